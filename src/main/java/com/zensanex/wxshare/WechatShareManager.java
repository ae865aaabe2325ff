package com.zensanex.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zensanex.MainApplication;
import com.zensanex.common.utility.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares a web page to WeChat through MainApplication.iwxapi (registered in
 * MainApplication.onCreate).
 *
 * 使用方法：
 * ShareContent content = WechatShareManager.getInstance(context).getShareContentWebpage(title, text, url, imgUrl);
 * WechatShareManager.getInstance(context).shareByWebchat(content, SendMessageToWX.Req.WXSceneSession);
 */
public class WechatShareManager {

    /**
     * WeChat refuses a thumbnail of more than 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int THUMB_SIZE = 150;
    private static final int TIME_OUT = 10000;

    private static WechatShareManager mInstance = null;

    /**
     * What a shared web page shows: title, description text, the page's address and the address
     * of its thumbnail image (may be empty).
     */
    public static class ShareContent {
        public String title;
        public String content;
        public String url;
        public String imgUrl;
    }

    /**
     * One shared instance; the context is not kept (sharing goes through MainApplication.iwxapi).
     */
    public static WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager();
        }
        return mInstance;
    }

    private WechatShareManager() {
    }

    public ShareContent getShareContentWebpage(String title, String content, String url, String imgUrl) {
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.content = content;
        shareContent.url = url;
        shareContent.imgUrl = imgUrl;
        return shareContent;
    }

    /**
     * Sends the page to WeChat. type is the WeChat scene (SendMessageToWX.Req.WXSceneSession 0 a
     * chat, WXSceneTimeline 1 Moments). The thumbnail is fetched on a worker thread; the request
     * goes to WeChat on the main thread, without a thumbnail when it can't be had.
     */
    public void shareByWebchat(final ShareContent shareContent, final int type) {
        new Thread() {
            public void run() {
                final byte[] thumbData = loadThumbData(shareContent.imgUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        WXWebpageObject webpage = new WXWebpageObject(shareContent.url);
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareContent.title;
                        msg.description = shareContent.content;
                        msg.thumbData = thumbData;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        req.scene = type;
                        MainApplication.iwxapi.sendReq(req);
                    }
                });
            }
        }.start();
    }

    /**
     * The image at imgUrl as a JPEG of at most 150x150 px and 32 KB, or null.
     */
    private static byte[] loadThumbData(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(StringUtils.fullUrl(imgUrl)).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (bitmap == null) {
            return null;
        }

        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 20;
            baos.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.size() > THUMB_MAX_BYTES ? null : baos.toByteArray();
    }
}
