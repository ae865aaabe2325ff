/*
 * Runs MainActivity's update check end to end against a MockWebServer whose dispatcher answers
 * /version with the JSON in the version field and any other path with the APK bytes, or with
 * apkStatus when that is not 200. Every requested path is logged in paths, so count() shows
 * whether a check or a download happened. Each test arranges permissions, channel metadata, a file
 * on disk or the response, calls start(), then waits with await and settle for the background work
 * and reads results from Robolectric's dialog and activity shadows. tearDown destroys any activity
 * still open and stops the server.
 */
package com.zensanex;

import java.util.Map;
import java.lang.reflect.Field;
import android.support.v4.content.FileProvider;
import static android.os.Looper.getMainLooper;
import static com.zensanex.JsRecorder.await;
import static com.zensanex.JsRecorder.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.utility.PhoneHelper;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app update job as MainActivity runs it (CheckUpdateApkHandler checks on create and on
 * focus): GET /version from a loopback server, storage permission, silent APK download, the
 * update dialog, and the install paths; then the branches it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Only its bytes are compared after a download, so it need not be a valid package.
     */
    private static final byte[] APK = "not really an apk".getBytes();
    /**
     * Order matters: the requested permissions are compared with assertArrayEquals.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the dispatcher thread and read on the test thread, hence synchronized.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds at most one controller, because start() closes the previous activity before adding.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private MockWebServer server;
    /**
     * Set on the test thread and read by the dispatcher thread; volatile makes a change made
     * before start() visible to the next request.
     */
    private volatile String version;
    private volatile int apkStatus = 200;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it resolved for the process, and each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field; without clearing it, a root resolved in an earlier
        // test would keep pointing at that test's storage folder and the install URI would not
        // match.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The download writes under external storage, so storage is reported mounted before any
        // check runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The body is read per request, so calling answer() between starts changes what
                // the next check receives.
                if (request.getPath().equals("/version")) return new MockResponse().setBody(version);
                // Any status other than 200 applies to every path except /version, which is how
                // failed downloads are produced.
                if (apkStatus != 200) return new MockResponse().setResponseCode(apkStatus);
                return new MockResponse().setBody(new Buffer().write(APK));
            }
        });
        server.start();
        DataController.setServerAddress(server.url("/").toString());
        // Default answer is version code 38, not forced; tests needing another call answer() again
        // before start().
        answer(38, false);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity still open so its posted checks cannot add dialogs or requests to
        // the next test.
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void newerVersionIsDownloadedSilentlyOfferedAndInstalled() throws Exception {
        // Storage permission is not granted here, so the check first asks for it and downloads
        // nothing before the grant.
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        await("permission request", () -> shadow.getLastRequestedPermission() != null);
        assertEquals(107, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(0, count("/app.apk"));

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not deliver the grant by itself; it is passed in by hand with request
        // code 107 and 0, PERMISSION_GRANTED, for both.
        activity.onRequestPermissionsResult(107, STORAGE, new int[]{0, 0});
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog comes only after the silent download has written the APK at PhoneHelper's
        // path for version 38.
        assertArrayEquals(APK, Files.readAllBytes(new File(PhoneHelper.apkDownloadFilePath(38)).toPath()));
        // A fixed heading carrying version name 2.5, a newline, then the message from /version.
        assertEquals("新版本特性_2.5\nwhat is new", text(update, R.id.tuotian_message));
        // Not forced, so the cancel button stays visible.
        assertEquals(View.VISIBLE, update.findViewById(R.id.tuotian_message_cancl).getVisibility());

        // no install permission yet: a prompt leads to the unknown-sources settings
        update.findViewById(R.id.tuotian_message_ok).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请设置安装未知应用权限以完成安装", text(prompt, R.id.dialog_content));
        prompt.findViewById(R.id.dialog_button_affirm).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(10002, settings.requestCode);
        // Cleared so the next read sees only what the activity result starts.
        shadow.clearNextStartedActivities();

        // granted there: back in MainActivity, the installer opens once, through the FileProvider
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Request code 10002 matches the settings intent above; with installs now allowed, the
        // result handler opens the installer.
        activity.onActivityResult(10002, Activity.RESULT_OK, null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI is built from the FileProvider authority, the carrent_download root and a file
        // named after version code 38; clearing sCache in setUp keeps this root right in every
        // test.
        assertEquals("content://com.zensanex.carrent.fileprovider/carrent_download/carrent_38.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Null proves the installer was started exactly once.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void noNewerVersionOrTheXiaomiStoreChannelOffersNothing() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Code 37 is answered with force set, so nothing appearing shows force does not override
        // the version comparison.
        answer(37, true);
        start();
        await("version check", () -> count("/version") > 0);
        // settle gives background work time to act, so no dialog and no download afterwards means
        // nothing was offered.
        settle(500);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(0, count("/app.apk"));

        // the "xiaomi" channel asks the store's update agent (no update) and never /version
        int asked = count("/version");
        // The channel is read from the CHANNEL meta-data, so changing it in the package info
        // affects the next activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "xiaomi");
        // Version 38 forced would be offered on the default channel; no dialog and no new request
        // show this channel skips the server.
        answer(38, true);
        start();
        settle(500);
        assertEquals(asked, count("/version"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void apkAlreadyThereIsOfferedFreeUpdateOncePerVersionForcedEveryTime() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The APK for version 38 already exists, so the dialog follows the check without any
        // download.
        apk();
        start();
        await("one dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
        settle(500);
        // A second start with the same unforced version shows no second dialog: the offer is
        // remembered per version.
        start();
        await("second version check", () -> count("/version") == 2);
        settle(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Forced, the same version is offered again on each start.
        answer(38, true);
        start();
        await("two dialogs", () -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog forced = ShadowDialog.getLatestDialog();
        // A forced dialog hides cancel and its separator, leaving only the confirm button.
        assertEquals(View.GONE, forced.findViewById(R.id.tuotian_message_cancl).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.seperator_v).getVisibility());
        settle(500);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // No download in all three starts, because the file was already present.
        assertEquals(0, count("/app.apk"));
    }

    @Test
    public void failedDownloadsOfferNothingAndTheDownloadDialogRetries() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Every APK request now answers 404.
        apkStatus = 404;
        MainActivity activity = start();
        await("apk download", () -> count("/app.apk") > 0);
        settle(500);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // A failed download leaves no file behind and offers nothing.
        assertFalse(PhoneHelper.IsApkExits(38));

        // with the APK there, a focus check offers it; when it is gone by the affirm, the
        // download dialog fetches it, closing on failure and on finish
        apk();
        // A focus change reruns the check without a new activity; idling runs its posted work.
        activity.onWindowFocusChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        await("one dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog update = ShadowDialog.getLatestDialog();
        // Deleted after the dialog shows, so confirm finds no file and opens the download dialog
        // instead.
        new File(PhoneHelper.apkDownloadFilePath(38)).delete();
        update.findViewById(R.id.tuotian_message_ok).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        // The server still answers 404, so the download fails, the dialog closes and no file is
        // left.
        await("download dialog closed", () -> !download.isShowing());
        assertFalse(PhoneHelper.IsApkExits(38));

        apkStatus = 200;
        // The same update dialog is still usable: its confirm opens a new download dialog, which
        // now succeeds.
        update.findViewById(R.id.tuotian_message_ok).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        await("retry dialog closed", () -> !retry.isShowing());
        assertEquals("100%", text(retry, R.id.download_percent));
        assertArrayEquals(APK, Files.readAllBytes(new File(PhoneHelper.apkDownloadFilePath(38)).toPath()));
        // The update dialog plus the two download dialogs.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void huaweiChannelOffersAFreeUpdateOnlyTwoDaysAfterFindingIt() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "huawei");
        apk();
        start();
        await("version check", () -> count("/version") > 0);
        settle(500);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // On the "huawei" channel the first check only records when version 38 was found, under
        // checkUpdateDate_38, and offers nothing.
        long found = app.getSharedPreferences("TuoTianFileCache", 0).getLong("checkUpdateDate_38", 0);
        assertTrue(found > 0);

        // Subtracts 3 * 24 * 3600 = 259200, three days in seconds, so more than the two-day wait
        // appears to have passed and the next start offers the update.
        app.getSharedPreferences("TuoTianFileCache", 0).edit().putLong("checkUpdateDate_38", found - 3 * 24 * 3600).commit();
        start();
        await("one dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
    }

    /** Starts MainActivity (the previous one is closed) and runs its update checks' posts. */
    private MainActivity start() {
        // Only one MainActivity stays alive, so leftover checks from an earlier one cannot add
        // dialogs or requests.
        if (!started.isEmpty()) started.remove(0).pause().stop().destroy();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        // setup() posts the update checks to the main looper; advancing it 100 ms runs them before
        // the test waits on the network.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return c.get();
    }

    /**
     * Builds the /version body; answer(38, false) gives
     * {"force":false,"url":"<server>/app.apk","message":"what is
     * new","version":"2.5","versionCode":38}.
     */
    private void answer(int versionCode, boolean force) {
        version = "{\"force\":" + force + ",\"url\":\"" + server.url("/app.apk") + "\",\"message\":\"what is new\","
                + "\"version\":\"2.5\",\"versionCode\":" + versionCode + "}";
    }

    /**
     * Leaves the file where a finished download for version 38 would, creating its folder first.
     */
    private static void apk() throws Exception {
        File file = new File(PhoneHelper.apkDownloadFilePath(38));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), APK);
    }

    private int count(String path) {
        // The copy goes through the synchronized list's toArray, so a request logged mid-count
        // cannot disturb it.
        return Collections.frequency(new ArrayList<>(paths), path);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
