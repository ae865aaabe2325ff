/*
 * Runs the app's HTTP layer end to end against a MockWebServer on a free loopback port, whose root
 * URL is stored as the server address before each test so relative paths resolve to it. JS-facing
 * calls go through NetworkModule and StorageModule, taken from their packages with a JsRecorder.
 * Answers arrive asynchronously as recorded callback arguments that the tests poll with await.
 * Where the check is that nothing more arrives, settle waits a fixed time instead. Each test
 * queues its responses first, because MockWebServer answers requests in enqueue order, then reads
 * each RecordedRequest back to check method, path, headers and body. The shared got list collects
 * what the NetHandler and FileDownloader listeners from the helper methods report.
 */
package com.zensanex;

import static com.zensanex.JsRecorder.await;
import static com.zensanex.JsRecorder.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.filedownloader.FileDownloader;
import com.zensanex.common.network.baseservice.BaseService;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.module.NetworkModule;
import com.zensanex.module.NetworkPackage;
import com.zensanex.module.StorageModule;
import com.zensanex.module.StoragePackage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The networking jobs against a loopback MockWebServer that the server address setting points at:
 * JS's REST relay (NetworkModule), cancellation (BaseService), uploads and downloads (NetHandler),
 * FileDownloader.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own server; setUp starts it and
     * tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Record the arguments of the success and failure callbacks handed to NetworkModule; tests
     * count their calls to know that an answer has arrived.
     */
    private final JsRecorder.Calls ok = new JsRecorder.Calls(), failed = new JsRecorder.Calls();
    /**
     * Filled in arrival order by the netListener, downloads and download-test listeners with mixed
     * values: response strings, status codes, "finish"/"failed"/"error" markers and [total,
     * downloaded] size lists.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Ends with a slash, so base + "missing.apk" forms a full URL that FileDownloader uses as
     * given.
     */
    private String base;
    private NetworkModule network;
    private StorageModule storage;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Read only after start, because the URL needs the bound port.
        base = server.url("/").toString();
        JsRecorder js = JsRecorder.install();
        // Each package is expected to create this module as its first (index 0) entry.
        network = (NetworkModule) new NetworkPackage().createNativeModules(js).get(0);
        storage = (StorageModule) new StoragePackage().createNativeModules(js).get(0);
        // Stored last, so the modules and the BaseService/NetHandler/FileDownloader calls in every
        // test all reach the mock server.
        DataController.setServerAddress(base);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void serverAddressIsTheStoredSettingWithTheConstantAsDefault() {
        // Clearing the preferences file named by StorageModule.preferenceKey removes the address
        // stored in setUp, so getServerUrl must fall back to its built-in default.
        RuntimeEnvironment.getApplication().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE)
                .edit().clear().commit();
        JsRecorder.Calls url = new JsRecorder.Calls();
        storage.getServerUrl(url);
        assertEquals("https://api.carrent.example/", url.last()[0]);
        // Storing the address again shows that the stored setting wins over the default and
        // reaches JS unchanged.
        DataController.setServerAddress(base);
        storage.getServerUrl(url);
        assertEquals(base, url.last()[0]);
    }

    @Test
    public void postAndPutSendTheJsonBodyWithTheAppHeadersAndGiveJsTheAnswer() throws Exception {
        // The token field of the stored loginUser JSON is what must appear as the "token" header
        // below.
        storage.setValue("loginUser", "{\"token\":\"tk1\",\"personalInfo\":{\"mobile\":\"13800000000\"}}", new JsRecorder.Calls());
        server.enqueue(new MockResponse().setBody("{\"id\":7}"));
        // Path given with a leading slash here and without one at the PUT below; both arrive as
        // "/orders…", so the module joins either form to the base address.
        network.postService("/orders", "{\"car\":\"A1\"}", ok, failed);
        // Waiting on the callback first ensures JS was answered before the request is inspected.
        await("answer", () -> ok.calls.size() == 1);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /orders", post.getMethod() + " " + post.getPath());
        assertEquals("{\"car\":\"A1\"}", post.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("tk1", post.getHeader("token"));
        assertEquals("Android", post.getHeader("platform"));
        assertEquals("YES", post.getHeader("MobileApp"));
        assertEquals("application/json", post.getHeader("Accept"));
        assertEquals("2.4.4", post.getHeader("appVersion"));
        // JS receives the raw response body string, not a re-serialised object.
        assertEquals("{\"id\":7}", ok.last()[0]);

        // An empty MockResponse has an empty body; the assertion below shows JS then gets "{}".
        server.enqueue(new MockResponse());
        network.putService("orders/7", "{\"car\":\"B2\"}", ok, failed);
        await("second answer", () -> ok.calls.size() == 2);
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /orders/7 {\"car\":\"B2\"}", put.getMethod() + " " + put.getPath() + " " + put.getBody().readUtf8());
        assertEquals("{}", ok.last()[0]);
        assertTrue(failed.calls.isEmpty());
    }

    @Test
    public void getAndDeleteSendTheParamsAsAnEncodedQueryWithoutBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"cars\":[]}"));
        // Both answers are queued up front; the DELETE later consumes the second one.
        server.enqueue(new MockResponse().setBody("{}"));
        // The params trace to the query checked next: "a b&c" becomes a+b%26c; the empty string,
        // JSON null and the string "null" are all dropped; the non-ASCII city is percent-encoded
        // as UTF-8 bytes; the remaining keys keep their JSON order.
        network.getService("/cars", "{\"q\":\"a b&c\",\"empty\":\"\",\"gone\":null,\"text\":\"null\",\"city\":\"北京\"}", ok, failed);
        await("answer", () -> ok.calls.size() == 1);
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /cars?q=a+b%26c&city=%E5%8C%97%E4%BA%AC", get.getMethod() + " " + get.getPath());
        assertEquals(0, get.getBodySize());
        // No loginUser is stored in this test, so no token header is sent.
        assertNull(get.getHeader("token"));
        assertEquals("{\"cars\":[]}", ok.last()[0]);

        // Params that aren't JSON produce no query string and still succeed rather than failing.
        network.deleteService("/cars/3", "not json", ok, failed);
        await("second answer", () -> ok.calls.size() == 2);
        RecordedRequest delete = server.takeRequest();
        assertEquals("DELETE /cars/3", delete.getMethod() + " " + delete.getPath());
        assertEquals(0, delete.getBodySize());
    }

    @Test
    public void httpErrorsGiveJsTheStatusAndTheServersMessage() {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"登录已过期\"}"));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"message\":[\"first\",\"second\"]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // Requests go one at a time, each waiting for its failure, so each takes the next queued
        // response in order.
        for (int i = 1; i <= 3; i++) {
            network.postService("/orders", "{}", ok, failed);
            final int n = i;
            await("failure " + n, () -> failed.calls.size() == n);
        }
        // Failures reach JS as (status code, JSON string); a string message is passed through as
        // the server sent it.
        assertArrayEquals(new Object[]{401, "{\"message\":\"登录已过期\"}"}, failed.calls.get(0));
        // When the server's message is an array, only its first element is kept.
        assertArrayEquals(new Object[]{400, "{\"message\":\"first\"}"}, failed.calls.get(1));
        // A 500 with no body gets a fixed default message in its place.
        assertArrayEquals(new Object[]{500, "{\"message\":\"请求数据失败\"}"}, failed.calls.get(2));
        assertTrue(ok.calls.isEmpty());
    }

    @Test
    public void noServerGivesJsTheNoNetworkMessage() throws Exception {
        // With the server down the connection fails, and JS gets code 1000 and a fixed message
        // instead of an HTTP status.
        server.shutdown();
        network.getService("/orders", "{}", ok, failed);
        await("failure", () -> failed.calls.size() == 1);
        assertArrayEquals(new Object[]{1000, "{\"message\":\"没有网络连接\"}"}, failed.last());
    }

    @Test
    public void cancelAnswers999AndCancelAllStopsOnlyThatGroup() throws Exception {
        // Four answers are queued so that no request that still goes out can hang for lack of a
        // response.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("{\"done\":true}"));
        List<Object> one = new ArrayList<>(), two = new ArrayList<>(), three = new ArrayList<>(), four = new ArrayList<>();
        BaseService first = new BaseService();
        // Cancelled right after starting and without a group; the expected list shows its listener
        // still gets a failure with status 999.
        first.getWithApi("/one", record(one));
        first.cancel();
        BaseService second = new BaseService();
        // Second and fourth share group 81 and third is in 82, so cancelAll(81) must stop two
        // services and leave the third running.
        second.groupTag = 81;
        second.getWithApi("/two", new BaseService.Listener() {
            @Override
            public void onServiceSuccess(BaseService service, String serviceData) {
                two.add(serviceData);
            }

            @Override
            public void onServiceFailed(BaseService service, NetworkResponse errorResponse) {
                two.add(errorResponse.statusCode);
                // Assigns a group to a fresh service from inside the cancel callback; the test
                // passes only if cancelAll(81) still cancels fourth and completes despite this.
                new BaseService().groupTag = 83; // the failure starts another service
            }
        });
        BaseService third = new BaseService();
        third.groupTag = 82;
        third.getWithApi("/three", record(three));
        BaseService fourth = new BaseService();
        fourth.groupTag = 81;
        fourth.getWithApi("/four", record(four));
        BaseService.cancelAll(81);
        // Third's success shows the server answered; the 300 ms settle then lets any late answer
        // to a cancelled service show up as an extra list entry, and each list must hold exactly
        // one.
        await("third answered", () -> !three.isEmpty());
        settle(300);
        assertEquals(Collections.singletonList(999), one);
        assertEquals(Collections.singletonList(999), two);
        assertEquals(Collections.singletonList(999), four);
        assertEquals(Collections.singletonList("{\"done\":true}"), three);
    }

    @Test
    public void fileDownloaderReportsProgressAndRenamesOrFails() throws Exception {
        // FileDownloader is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stores token tk2 so the download request can be checked for the token header.
        storage.setValue("loginUser", "{\"token\":\"tk2\",\"personalInfo\":{\"mobile\":\"1\"}}", new JsRecorder.Calls());
        byte[] apk = new byte[10000];
        Arrays.fill(apk, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.enqueue(new MockResponse().setResponseCode(404));
        // A chunked body carries no Content-Length; the third download, which gets it, must fail.
        server.enqueue(new MockResponse().setChunkedBody("no length", 3));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        File apkFile = new File(dir, "app.apk");

        // A relative path is resolved against the server address; downloads write to a ".tmp" file
        // that is renamed to the target on success.
        new FileDownloader("/files/app.apk", apkFile.getPath(), downloads()).start();
        await("finish", () -> got.contains("finish"));
        // The entry just before "finish" is the last progress report, with total and downloaded
        // both 10000.
        assertEquals(Arrays.asList(10000L, 10000L), got.get(got.size() - 2));
        assertEquals(10000, apkFile.length());
        assertFalse(new File(dir, "app.apk.tmp").exists());
        RecordedRequest request = server.takeRequest();
        // Request path and token header are joined to check both at once.
        assertEquals("/files/app.apk tk2", request.getPath() + " " + request.getHeader("token"));

        got.clear();
        // A full URL is used as given, and the 404 answer leads to downloadFailed.
        new FileDownloader(base + "missing.apk", new File(dir, "missing.apk").getPath(), downloads()).start();
        await("failed", () -> got.contains("failed"));
        new FileDownloader("/chunked.apk", new File(dir, "chunked.apk").getPath(), downloads()).start();
        // Two entries means both failures were reported and nothing else.
        await("second answer", () -> got.size() == 2);
        assertEquals(Arrays.asList("failed", "failed"), got);
        // Neither failure leaves a file behind: no target for the 404 and no leftover temp file
        // for the chunked body.
        assertFalse(new File(dir, "missing.apk").exists() || new File(dir, "chunked.apk.tmp").exists());
    }

    @Test
    public void fileUploadsSendStringPartsAndFileParts() throws Exception {
        // Two small UTF-8 files in the cache directory serve as upload sources.
        File a = write("a.txt", "alpha"), b = write("b.txt", "beta");
        Map<String, String> fields = Collections.singletonMap("kind", "video");
        List<Object> progress = new ArrayList<>();
        server.enqueue(new MockResponse().setBody("{\"file_names\":[\"p1\"]}"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"message\":\"full\"}"));

        // One file plus a field: the field goes as a string part named "kind", and a single file
        // goes as a part named "file". The progress callback records whether sent equals total, so
        // the last entry must be true.
        NetHandler.sharedInstance().sendUploadFileRequest("/upload-file", fields, Collections.singletonList(a.getPath()),
                netListener(), (sent, total) -> progress.add(sent == total));
        await("answer", () -> got.size() == 1);
        assertEquals("{\"file_names\":[\"p1\"]}", got.get(0));
        assertEquals(Boolean.TRUE, progress.get(progress.size() - 1));
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"kind\"") && body.contains("video"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"a.txt\"") && body.contains("alpha"));

        // Null fields and a null progress callback are accepted. A path without a leading slash
        // still arrives as "/v2/upload", and with two files the parts are named file0 and file1.
        NetHandler.sharedInstance().sendUploadFileRequest("v2/upload", null, Arrays.asList(a.getPath(), b.getPath()), netListener(), null);
        await("second answer", () -> got.size() == 2);
        // The empty success body reaches the listener as {"message":"ok"}.
        assertEquals("{\"message\":\"ok\"}", got.get(1));
        RecordedRequest two = server.takeRequest();
        body = two.getBody().readUtf8();
        assertEquals("/v2/upload", two.getPath());
        assertTrue(body, body.contains("name=\"file0\"; filename=\"a.txt\"") && body.contains("name=\"file1\"; filename=\"b.txt\""));

        NetHandler.sharedInstance().sendUploadFileRequest("/upload-file", null, Collections.singletonList(a.getPath()), netListener(), null);
        await("third answer", () -> got.size() == 3);
        // A 500 reaches onErrorResponse as its status code; the server's message body is not
        // checked.
        assertEquals(500, got.get(2));
    }

    @Test
    public void imageUploadsSendJpegPartsAndReportFailures() throws Exception {
        // A 4x4 bitmap is enough to produce a JPEG part.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        server.enqueue(new MockResponse().setBody("{\"file_names\":[\"p2\"]}"));
        server.enqueue(new MockResponse().setResponseCode(500));

        NetHandler.sharedInstance().sendUploadImageRequest("/upload-file", Collections.singletonMap("kind", "car"),
                Collections.singletonList(bitmap), netListener());
        await("answer", () -> got.size() == 1);
        assertEquals("{\"file_names\":[\"p2\"]}", got.get(0));
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        // The field part has exactly this CRLF layout, with a blank line between the header and
        // the value.
        assertTrue(body, body.contains("name=\"kind\"\r\n\r\ncar\r\n"));
        // Image parts are named file0 onward, with a file name made from the bitmap's hashCode
        // plus ".jpg" and an image/jpeg content type.
        assertTrue(body, body.contains("name=\"file0\"; filename=\"" + bitmap.hashCode() + ".jpg\"\r\nContent-Type: image/jpeg"));

        NetHandler.sharedInstance().sendUploadImageRequest("/upload-file", null, Collections.singletonList(bitmap), netListener());
        await("second answer", () -> got.size() == 2);
        // Unlike the file upload, a 500 with no body is reported to the image listener as status
        // 1000.
        assertEquals(1000, got.get(1));
    }

    @Test
    public void downloadRequestsFinishOrAreCancelledByTheirTag() throws Exception {
        // Two answers are queued, but the second request is cancelled, so its answer must never
        // reach the listener.
        server.enqueue(new MockResponse().setBody("image bytes"));
        server.enqueue(new MockResponse().setBody("image bytes"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.png");
        NetHandler.DownloadListener listener = new NetHandler.DownloadListener() {
            @Override
            public void onDownloadFinish(String filePath) {
                got.add(filePath);
            }

            @Override
            public void onDownloadError() {
                got.add("error");
            }
        };
        NetHandler.sharedInstance().sendDownloadRequest("/img.png", file.getPath(), listener, null);
        await("answer", () -> got.size() == 1);
        assertEquals(file.getPath(), got.get(0));
        assertEquals("image bytes", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // sendDownloadRequest returns the tag that cancelRequest takes; cancelling at once must
        // stop both the finish and the error callback.
        Object tag = NetHandler.sharedInstance().sendDownloadRequest("/img.png", file.getPath(), listener, null);
        NetHandler.sharedInstance().cancelRequest(tag);
        settle(300);
        // After 300 ms there is still only the first download's path.
        assertEquals(1, got.size());
    }

    /**
     * Success adds the body string and failure adds the status code, so a cancelled service shows
     * up as 999.
     */
    private BaseService.Listener record(final List<Object> into) {
        return new BaseService.Listener() {
            @Override
            public void onServiceSuccess(BaseService service, String serviceData) {
                into.add(serviceData);
            }

            @Override
            public void onServiceFailed(BaseService service, NetworkResponse errorResponse) {
                into.add(errorResponse.statusCode);
            }
        };
    }

    /**
     * Writes into the shared got list: JSONObject results as strings and failures as status codes.
     */
    private NetHandler.Listener netListener() {
        return new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                got.add(response.toString());
            }

            @Override
            public void onErrorResponse(NetworkResponse errorResponse) {
                got.add(errorResponse.statusCode);
            }
        };
    }

    /**
     * Each progress report is stored as a [total, downloaded] list, so finished downloads can be
     * checked by the entry before "finish".
     */
    private FileDownloader.DownloadListener downloads() {
        return new FileDownloader.DownloadListener() {
            @Override
            public void downloadProgress(long totalSize, long downloadSize) {
                got.add(Arrays.asList(totalSize, downloadSize));
            }

            @Override
            public void downloadFailed() {
                got.add("failed");
            }

            @Override
            public void downloadFinish() {
                got.add("finish");
            }
        };
    }

    /**
     * Overwrites any earlier file of the same name in the cache directory and returns it for use
     * as an upload source.
     */
    private static File write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
