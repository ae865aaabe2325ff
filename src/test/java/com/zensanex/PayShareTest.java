/*
 * Tests PayModule and ShareModule as their packages create them, with JS answers captured by
 * JsRecorder.Calls. Each test first calls with no WeChat package present to check the
 * not-installed answer. It then uses installWechat to register the package with the shadow
 * PackageManager and to replace MainApplication.iwxapi with a proxy that records what is sent. A
 * WeChat payment result is delivered by launching WXPayEntryActivity with a PayResp bundle; the
 * proxy's handleIntent turns that intent back into a PayResp for the activity's handler, which
 * answers the pending JS callback. Alipay results come from PayTask.answerForTests, cleared after
 * each test.
 */
package com.zensanex;

import static android.os.Looper.getMainLooper;
import static com.zensanex.JsRecorder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zensanex.carrent.wxapi.WXPayEntryActivity;
import com.zensanex.module.PayModule;
import com.zensanex.module.PayPackage;
import com.zensanex.module.ShareModule;
import com.zensanex.module.SharePackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Payment and share jobs (PayModule, ShareModule) as their packages register them. Without WeChat
 * the served SDK answers "not installed"; the test plays the WeChat app behind
 * MainApplication.iwxapi, and the Alipay stand-in's answer is set through its test hook.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {

    /**
     * out_trade_no and payTime reappear in the success answer as tradeNo and payTime; the sign
     * sent to WeChat is checked against a value the test computes itself.
     */
    private static final String WX_ORDER = "{\"prepay_id\":\"wx201\",\"nonce_str\":\"n5k\","
            + "\"out_trade_no\":\"T88\",\"payTime\":\"2024-05-01 10:00:00\",\"sign\":\"ignored\"}";
    private static final String ALI_ORDER = "{\"notify_url\":\"http://127.0.0.1:9/notify\","
            + "\"out_trade_no\":\"A88\",\"subject\":\"rent\",\"total_fee\":\"0.01\"}";

    /**
     * Every request the proxy's sendReq received, in order, so a test can read the latest PayReq
     * or the share request.
     */
    private final List<Object> sentToWechat = new ArrayList<>();
    /**
     * Counts openWXApp calls on the proxy.
     */
    private int wechatOpened;

    @After
    public void tearDown() {
        // Clearing the answer makes the next test start from PayTask's default, the cancel answer
        // checked first in aliPayAnswersWithAlipaysResult.
        PayTask.answerForTests(null);
    }

    @Test
    public void wxPaySendsASignedRequestAndAnswersWithWechatsResult() throws Exception {
        PayModule pay = (PayModule) new PayPackage().createNativeModules(new JsRecorder()).get(0);
        JsRecorder.Calls none = new JsRecorder.Calls();
        // Without the WeChat package the answer is immediate, code -1 with a fixed message.
        pay.WXPay(WX_ORDER, none);
        assertEquals("{\"code\":-1,\"message\":\"未安装微信，支付失败\"}", none.last()[0]);

        installWechat();
        // Each error code is paired with the answer at the same index: 0 gives code 0 with tradeNo
        // and payTime from the order, -2 gives code 1, and -5 gives code -1.
        int[] errCodes = {0, -2, -5};
        String[] answers = {
                "{\"code\":0,\"message\":\"支付成功\",\"tradeNo\":\"T88\",\"payTime\":\"2024-05-01 10:00:00\"}",
                "{\"code\":1,\"message\":\"用户取消支付\"}",
                "{\"code\":-1,\"message\":\"支付失败\"}"};
        for (int i = 0; i < errCodes.length; i++) {
            JsRecorder.Calls cb = new JsRecorder.Calls();
            pay.WXPay(WX_ORDER, cb);
            PayReq req = (PayReq) sentToWechat.get(sentToWechat.size() - 1);
            assertEquals("wx201", req.prepayId);
            assertEquals("n5k", req.nonceStr);
            assertEquals("Sign=WXPay", req.packageValue);
            // The timestamp is in seconds and must be within 60 of the current time.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(req.timeStamp)) < 60);
            // The expected sign joins the request fields in alphabetical key order with "&",
            // appends the key, and takes the MD5 digest as 32 uppercase hex digits; %032X keeps
            // any leading zeros.
            String signed = "appid=" + req.appId + "&noncestr=n5k&package=Sign=WXPay&partnerid=" + req.partnerId
                    + "&prepayid=wx201&timestamp=" + req.timeStamp + "&key=YOUR_WECHAT_PAY_KEY";
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
            assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
            // Nothing is answered until WeChat responds through the entry activity.
            assertTrue(cb.calls.isEmpty());

            // WeChat answers by starting the entry activity with its response
            PayResp resp = new PayResp();
            resp.errCode = errCodes[i];
            resp.prepayId = req.prepayId;
            Bundle extras = new Bundle();
            // The response is written into extras, which the proxy's handleIntent reads back.
            resp.toBundle(extras);
            Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    WXPayEntryActivity.class.getName()).putExtras(extras);
            // setup runs the activity's creation; it must hand the response over and finish
            // itself.
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            assertTrue(entry.isFinishing());
            // Exactly one answer per payment, so a callback isn't reused across payments.
            assertEquals(1, cb.calls.size());
            assertEquals(answers[i], cb.last()[0]);
        }
    }

    @Test
    public void aliPayAnswersWithAlipaysResult() throws Exception {
        PayModule pay = (PayModule) new PayPackage().createNativeModules(new JsRecorder()).get(0);
        // With no test answer set, AliPay reports a cancel as code "1"; answers are compared as
        // Gson maps, so key order doesn't matter.
        assertEquals(map("code", "1", "message", "用户取消支付"), aliPay(pay));

        // resultStatus 9000 counts as success: trade_no becomes tradeNo and timestamp becomes
        // payTime.
        PayTask.answerForTests(map("resultStatus", "9000", "result",
                "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"2024050122\",\"timestamp\":\"2024-05-01 10:00:00\"}}"));
        assertEquals(map("code", "0", "message", "支付成功", "payTime", "2024-05-01 10:00:00",
                "tradeNo", "2024050122"), aliPay(pay));

        // resultStatus 4000 maps to code -1.
        PayTask.answerForTests(map("resultStatus", "4000", "result", ""));
        assertEquals(map("code", "-1", "message", "支付失败"), aliPay(pay));
    }

    @Test
    public void openWechatOpensItOrSaysItIsMissing() {
        PayModule pay = (PayModule) new PayPackage().createNativeModules(new JsRecorder()).get(0);
        JsRecorder.Calls cb = new JsRecorder.Calls();
        // Without the package, JS gets code -1 and a fixed message.
        pay.OpenWechat(cb);
        assertEquals("{\"code\":-1,\"message\":\"未安装微信，打开失败\"}", cb.last()[0]);

        installWechat();
        JsRecorder.Calls opened = new JsRecorder.Calls();
        // With WeChat present, the app is opened once and JS receives no callback.
        pay.OpenWechat(opened);
        assertEquals(1, wechatOpened);
        assertTrue(opened.calls.isEmpty());
    }

    @Test
    public void shareSendsAWebPageWithItsThumbnailToWechat() throws Exception {
        ShareModule share = (ShareModule) new SharePackage().createNativeModules(new JsRecorder()).get(0);
        // Scene 0 with no image URL; the missing-WeChat toast only appears once the main looper
        // runs.
        share.shareScence(0, "t", "c", "", "http://127.0.0.1:9/page", new JsRecorder.Calls());
        shadowOf(getMainLooper()).idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        installWechat();
        // A 400x300 red PNG is served as the thumbnail.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // Started after the response is queued, on a port the system picks.
        server.start();
        try {
            share.shareScence(1, "Weekend deal", "Two days for one", server.url("/img/thumb.png").toString(),
                    "http://127.0.0.1:9/page", new JsRecorder.Calls());
            // The thumbnail is fetched asynchronously, so the test waits until the share request
            // reaches the proxy.
            await("request to WeChat", () -> !sentToWechat.isEmpty());
            assertEquals("/img/thumb.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        } finally {
            server.shutdown();
        }
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWechat.get(0);
        assertEquals(1, req.scene);
        assertEquals("Weekend deal", req.message.title);
        assertEquals("Two days for one", req.message.description);
        assertEquals("http://127.0.0.1:9/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        // The thumbnail bytes must stay within 32 KB.
        assertTrue(req.message.thumbData.length <= 32 * 1024);
    }

    /** Plays the installed WeChat app: the package is present, and MainApplication.iwxapi talks to it. */
    private void installWechat() {
        // A package named com.tencent.mm is what the modules look for to decide that WeChat is
        // installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // The dynamic proxy implements IWXAPI. sendReq records its request, openWXApp is counted,
        // and handleIntent reads the intent's extras into a PayResp and passes it to the handler
        // given as the second argument.
        MainApplication.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sentToWechat.add(args[0]);
                            return true;
                        case "openWXApp":
                            wechatOpened++;
                            return true;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(new PayResp(((Intent) args[0]).getExtras()));
                            return true;
                        default:
                            // Any other call succeeds quietly, returning true for boolean, 0 for
                            // int and null otherwise.
                            return method.getReturnType() == boolean.class ? (Object) true
                                    : method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                });
    }

    /**
     * Runs one AliPay call, waits for its single asynchronous answer and parses that JSON into a
     * map.
     */
    private static Map<String, String> aliPay(PayModule pay) throws Exception {
        JsRecorder.Calls cb = new JsRecorder.Calls();
        pay.AliPay(ALI_ORDER, cb);
        await("AliPay's answer", () -> !cb.calls.isEmpty());
        assertEquals(1, cb.calls.size());
        @SuppressWarnings("unchecked")
        Map<String, String> answer = new Gson().fromJson((String) cb.last()[0], Map.class);
        return answer;
    }

    /**
     * Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
