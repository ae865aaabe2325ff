/*
 * Tests CarRentModule, obtained from CarRentPackage with a JsRecorder passed as the React context,
 * by calling its JS-facing methods. Results are read from what reaches JS: events through
 * js.payloads(name) and callback arguments through JsRecorder.Calls. Tests that need an Activity
 * start MainActivity through startMainScreen, which calls setupReactContext first, and network
 * tests point DataController at a MockWebServer. setUp clears static state that would carry across
 * tests. tearDown sets ZMCertification's test answer back to (true, false, 0, null), ends the
 * screen and stops the server.
 */
package com.zensanex;

import java.util.Map;
import java.lang.reflect.Field;
import android.support.v4.content.FileProvider;
import static android.os.Looper.getMainLooper;
import static com.zensanex.JsRecorder.await;
import static com.zensanex.JsRecorder.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.module.CarRentModule;
import com.zensanex.module.CarRentPackage;
import com.zensanex.module.vo.UploadPicManager;
import com.zmxy.ZMCertification;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** CarRentModule's device jobs (issue 10), played from JS through the module CarRentPackage registers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CarRentDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JsRecorder js;
    private CarRentModule module;
    private ActivityController<MainActivity> screen;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it resolved for the process, and each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is reached by reflection; clearing it makes FileProvider
        // resolve its roots against this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // With no context, events sent before setupReactContext have nowhere to go, as the first
        // test checks.
        MainApplication.reactContext = null;
        js = new JsRecorder();
        module = (CarRentModule) new CarRentPackage().createNativeModules(js).get(0);
    }

    @After
    public void tearDown() throws Exception {
        ZMCertification.answerForTests(true, false, 0, null);
        // Ends MainActivity's lifecycle in order, so no live screen reaches the next test.
        if (screen != null) screen.pause().stop().destroy();
        if (server != null) server.shutdown();
    }

    private MainActivity startMainScreen() {
        // Set before the Activity starts, so device events sent during startup reach js.
        module.setupReactContext();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    private void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Upload paths asserted below resolve against this server's base address.
        DataController.setServerAddress(server.url("/").toString());
    }

    private List<Object> uploadEvents() {
        return js.payloads("tianchi.UploadPicNotification");
    }

    @Test
    public void eventsReachJsOnlyAfterSetupReactContext() {
        // Sent before setupReactContext, this payload is lost: only "sent" is recorded.
        MainApplication.sendDeviceEvent("serverAddressUpdate", "dropped");
        module.setupReactContext();
        MainApplication.sendDeviceEvent("serverAddressUpdate", "sent");
        assertEquals(Collections.singletonList("sent"), js.payloads("serverAddressUpdate"));
    }

    @Test
    public void initializeAndBaseParamDescribeAppAndScreen() throws Exception {
        DataController.setUserCity("杭州");
        // The ANDROID_ID written here is what baseParam reports as deviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JsRecorder.Calls init = new JsRecorder.Calls();
        JsRecorder.Calls base = new JsRecorder.Calls();
        module.initialize(init);
        module.baseParam(base);

        // Each callback receives one JSON string; last() returns the arguments of the latest call.
        JSONObject info = new JSONObject((String) init.last()[0]);
        assertEquals("2.4.4", info.getString("appVersion"));
        assertTrue(info.getBoolean("fullScreen"));
        assertEquals(24, info.getInt("statusbarHeight"));
        // initialize reports size in dp as numbers: 360 by 640, from the @Config qualifiers.
        assertEquals(360, info.getInt("screenW"));
        assertEquals(640, info.getInt("screenH"));
        assertEquals("杭州", info.getString("userCity"));
        assertFalse(info.getBoolean("debug"));

        JSONObject param = new JSONObject((String) base.last()[0]);
        assertEquals("android", param.getString("platform"));
        assertEquals("official", param.getString("channel"));
        assertEquals("2.4.4", param.getString("appVersion"));
        assertEquals(Build.VERSION.RELEASE, param.getString("osVersion"));
        assertEquals("a1b2c3", param.getString("deviceId"));
        assertEquals(Build.MODEL, param.getString("deviceModel"));
        // baseParam reports pixels as strings: 360 dp at xxhdpi (x3) is 1080, and 640 dp is 1920.
        assertEquals("1080", param.getString("screenW"));
        assertEquals("1920", param.getString("screenH"));
    }

    @Test
    public void refreshScreenHeightSendsVisibleHeightInDp() {
        startMainScreen();
        // Drops the events sent during startup, so only this call's payload remains.
        js.events.clear();
        module.refreshScreenHeight();
        // The visible height in dp matches the qualifier's 640 here.
        assertEquals(Collections.singletonList("{\"height\":640}"), js.payloads("onGlobalLayout"));
    }

    @Test
    public void statusBarTextTurnsLightThenDark() {
        View decor = startMainScreen().getWindow().getDecorView();
        module.setupLightStatusBar();
        // The flags change on the main looper, so it is idled before they are read.
        shadowOf(getMainLooper()).idle();
        // Light clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving light text; dark sets it, giving
        // dark text.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        module.setupDarkStatusBar();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void miPushAliasIsThePhoneNumber() {
        module.setMiPushAlias("13800000000");
        // The alias is the number passed in, and unsetting it leaves no alias.
        assertEquals(Collections.singletonList("13800000000"), MiPushClient.getAllAlias(app));
        module.unsetMiPushAlias("13800000000");
        assertTrue(MiPushClient.getAllAlias(app).isEmpty());
    }

    @Test
    public void clickedPushPayloadIsHandedToJsOnce() {
        // The broadcast carries a MiPushMessage holding orderId 7 under key_message; idling
        // delivers it.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("key_message", new MiPushMessage(false, Collections.singletonMap("orderId", "7"))));
        shadowOf(getMainLooper()).idle();
        JsRecorder.Calls first = new JsRecorder.Calls();
        JsRecorder.Calls second = new JsRecorder.Calls();
        module.getMiPushData(first);
        module.getMiPushData(second);
        // The first read returns the extras as JSON and the second returns an empty string, so the
        // payload is handed out once.
        assertEquals("{\"orderId\":\"7\"}", first.last()[0]);
        assertEquals("", second.last()[0]);
    }

    @Test
    public void getDaysCountsWholeDaysAndZeroWhenUnparsable() {
        JsRecorder.Calls days = new JsRecorder.Calls();
        // The first pair is three days apart; the second end date is not written as yyyy-MM-dd, so
        // getDays answers 0.
        module.getDays("2024-02-27", "2024-03-01", days);
        module.getDays("2024-02-27", "1 March", days);
        assertEquals(3, days.calls.get(0)[0]);
        assertEquals(0, days.calls.get(1)[0]);
    }

    /** The device's address book: a contacts provider over SQLite that sorts as it is asked. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * One in-memory table, phones, with the columns the test inserts. query passes selection
         * and order straight to SQLite, insert answers with the new row id appended to the URI,
         * and the other operations do nothing.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (display_name TEXT, sort_key TEXT, contact_id INTEGER, data1 TEXT)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("phones", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void grantedContactsComeInSortKeyOrder() throws Exception {
        // Registered under the contacts authority, so queries on the phone content URI land here.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        String[][] rows = {{"张三", "zhang san", "13900000001"}, {"李四", "li si", "13900000002"}, {"Amy", "amy", "13900000003"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("display_name", row[0]);
            values.put("sort_key", row[1]);
            // Each number's hash gives its row its own contact id.
            values.put("contact_id", row[2].hashCode());
            values.put("data1", row[2]);
            app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        startMainScreen();
        JsRecorder.Calls cb = new JsRecorder.Calls();
        module.getContacts(cb);
        // The answer comes after work on the main looper, so the looper is idled before cb is
        // read.
        shadowOf(getMainLooper()).idle();

        JSONObject book = new JSONObject((String) cb.last()[0]);
        assertEquals(0, book.getInt("status"));
        JSONArray contacts = book.getJSONArray("contacts");
        assertEquals(3, contacts.length());
        // Sorted by sort_key, the row inserted last comes first and the row inserted first comes
        // last.
        assertEquals("Amy", contacts.getJSONObject(0).getString("name"));
        assertEquals("李四", contacts.getJSONObject(1).getString("name"));
        assertEquals("13900000001", contacts.getJSONObject(2).getString("phone"));
    }

    @Test
    public void deniedContactsAnswerStatusOneAndSettingsOpenTheAppPage() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = startMainScreen();
        JsRecorder.Calls cb = new JsRecorder.Calls();
        module.getContacts(cb);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Asked with code 101, and the callback waits until the permission result arrives.
        assertEquals(101, asked.requestCode);
        assertTrue(cb.calls.isEmpty());
        // Feeding a denial back through onRequestPermissionsResult produces status 1.
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"status\":1}", cb.last()[0]);

        JsRecorder.Calls settings = new JsRecorder.Calls();
        module.openContactSettings(settings);
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings page opened is this app's own package page, and openContactSettings never
        // calls its callback.
        assertEquals("package:com.zensanex.carrent", opened.getDataString());
        assertTrue(settings.calls.isEmpty());
    }

    private File video() throws Exception {
        File video = new File(app.getCacheDir(), "zm_video.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            // Known bytes, so the upload body can be searched for them.
            out.write("recorded-face-video".getBytes("UTF-8"));
        }
        return video;
    }

    @Test
    public void zmCertAnswersCancelledPassedFailed() {
        JsRecorder.Calls cb = new JsRecorder.Calls();
        module.startZMCert("biz1", cb);
        // Each answerForTests call sets what the next startZMCert sees; the three callbacks come
        // out in order as 1 (cancelled), 0 (passed) and -1 (failed).
        ZMCertification.answerForTests(false, true, 0, null);
        module.startZMCert("biz2", cb);
        ZMCertification.answerForTests(false, false, 7, null);
        module.startZMCert("biz3", cb);
        assertEquals(1, cb.calls.get(0)[0]);
        assertEquals(0, cb.calls.get(1)[0]);
        assertEquals(-1, cb.calls.get(2)[0]);
    }

    @Test
    public void zmCertUploadsTheRecordedVideo() throws Exception {
        startServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        ZMCertification.answerForTests(false, true, 0, video().getPath());
        JsRecorder.Calls cb = new JsRecorder.Calls();
        module.startZMCert("biz", cb);
        assertEquals(0, cb.last()[0]);

        // Waits up to 5 s for the upload the module starts after it answers.
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", upload.getMethod());
        assertEquals("/v2/zm/face-recognition/upload-video", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"zm_video.mp4\""));
        assertTrue(body.contains("recorded-face-video"));
        // After settling, a count of one shows that no retry follows a success.
        settle(300);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void zmVideoUploadIsRetriedOnceWhileTheFileExists() throws Exception {
        startServer();
        // Three 500 responses are queued, but only two requests arrive: one try and one retry.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setResponseCode(500));
        File video = video();
        ZMCertification.answerForTests(false, false, 3, video.getPath());
        module.startZMCert("biz", new JsRecorder.Calls());
        await("two uploads", () -> server.getRequestCount() == 2);
        settle(500);
        assertEquals(2, server.getRequestCount());
        // The video file is still there after both failures.
        assertTrue(video.exists());
    }

    @Test
    public void albumPhotoIsPickedThenUploaded() throws Exception {
        startServer();
        // The server answers with the stored path, which the complete event carries as image_path.
        server.enqueue(new MockResponse().setBody("{\"file_names\":[\"upload/2024/car.jpg\"]}"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMainScreen();
        module.selectImageFromAlbum("g1");
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 201 is the album request; the started intent carries the pick intent under EXTRA_INTENT.
        assertEquals(201, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(app.getCacheDir(), "car.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's Uri as the result makes the module emit imagePicked with a picId.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject picked = new JSONObject((String) uploadEvents().get(0));
        assertEquals("imagePicked", picked.getString("status"));
        assertEquals("g1", picked.getString("groupId"));

        module.upload("g1", picked.getString("picId"));
        // The three events are imagePicked, uploading and complete, in that order.
        await("three upload events", () -> uploadEvents().size() == 3);
        assertEquals("uploading", new JSONObject((String) uploadEvents().get(1)).getString("status"));
        JSONObject done = new JSONObject((String) uploadEvents().get(2));
        assertEquals("complete", done.getString("status"));
        assertEquals(picked.getString("picId"), done.getString("picId"));
        assertEquals("upload/2024/car.jpg", done.getString("image_path"));

        RecordedRequest upload = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/upload-file", upload.getPath());
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The image is sent as the form part file0.
        assertTrue(upload.getBody().readUtf8().contains("name=\"file0\""));
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMainScreen();
        module.selectImageFromCamera("g2");
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // 200 is the camera request; EXTRA_OUTPUT is a FileProvider content Uri under the app's
        // authority.
        assertEquals(200, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.zensanex.carrent.fileprovider/carrent_download/tc_image.jpg", output.toString());

        // Writing through the resolver plays the camera app saving its photo to the output Uri.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent comes back, as with a camera given EXTRA_OUTPUT, and imagePicked must
        // still follow.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONObject picked = new JSONObject((String) uploadEvents().get(0));
        assertEquals("imagePicked", picked.getString("status"));
        assertEquals("g2", picked.getString("groupId"));
    }

    @Test
    public void deniedCameraAsksForPermissionAndStartsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity activity = startMainScreen();
        module.selectImageFromCamera("g3");
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 104 asks for camera and storage together; when both are denied, a toast names the need.
        assertEquals(104, asked.requestCode);
        activity.onRequestPermissionsResult(104, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机和读写文件权限", ShadowToast.getTextOfLatestToast());
        // Drains every started-for-result intent and checks that none is an image capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    @Test
    public void failedUploadIsReportedAsError() throws Exception {
        startServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        module.setupReactContext();
        // addTask queues a bitmap under g4 and returns its picId, with no picker involved.
        String picId = UploadPicManager.sharedInstance()
                .addTask("g4", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        module.upload("g4", picId);
        await("three upload events", () -> uploadEvents().size() == 3);
        JSONObject failed = new JSONObject((String) uploadEvents().get(2));
        assertEquals("error", failed.getString("status"));
        // A 500 response turns the third event into error, with no image_path.
        assertFalse(failed.has("image_path"));
    }
}
