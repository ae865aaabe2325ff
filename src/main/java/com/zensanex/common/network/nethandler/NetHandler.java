/*
 * Wraps Volley: a lazily created singleton owns one RequestQueue bound to the application context
 * and builds JSON, multipart upload and file download requests for it. JSON requests are sent to
 * StringUtils.fullUrl of the given path, move parameters into the query string for GET and DELETE,
 * and report back through Listener with either the parsed body or a NetworkResponse. JSON and
 * upload requests take their headers from getRequestHeaders, which reads stored login data on each
 * call. Every request gets a new 30-second, zero-retry policy. The JSON and download methods
 * return a tag that cancelRequest accepts, and cancelAllRequest empties the whole queue.
 */
package com.zensanex.common.network.nethandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.JsonRequest;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.zensanex.MainApplication;
import com.zensanex.approot.AppDef;
import com.zensanex.common.utility.MyLogger;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.utility.StringUtils;
import com.zensanex.module.StorageModule;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * NetHandler是android前后端数据交换的请求分发器，连接着Service和网络
 *
 * 使用方法：
 * 1. 继承BaseService类
 * 2. 调用super.postWithApi发送请求，执行到回调接口onServiceSuccess返回请求成功结果
 *
 * 流程：
 * 1. 整合前端参数，生成JSON对象
 * 2. 将JSON对象与请求方法（post, get, put, delete）和成功，错误回调接口组装成JsonRequest
 * 3. 执行requestQueue().add(request)将请求加入请求队列
 * 4. 请求结果以JSONObject回调Listener的onResponse(JSONObject response)接口
 */
public class NetHandler {

    /**
     * Listener NetHandler回调接口
     *
     *  onResponse：请求成功回调，返回解析后的JSONObject
     *  onErrorResponse：请求错误回调，返回错误内容
     */
    public interface Listener {
        void onResponse(JSONObject response);                   // 请求成功
        void onErrorResponse(NetworkResponse errorResponse);    // 请求错误
    }

    /**
     * DownloadListener 下载NetHandler回调接口
     *
     *  onDownloadFinish：下载成功回调
     *  onDownloadError：下载错误回调
     */
    public interface DownloadListener {
        /**
         * Receives the path reported by the download request on success; onDownloadError carries
         * no detail about the failure.
         */
        void onDownloadFinish(String filePath);
        void onDownloadError();
    }

    /**
     * Created by the first sharedInstance call and kept for the life of the process.
     */
    private static NetHandler mInstance = null;

    /**
     * Every request from this class goes through this one queue, which is how cancelRequest and
     * cancelAllRequest reach them all.
     */
    private RequestQueue mRequestQueue;
    private MyLogger mLogger = MyLogger.getLogger(this.getClass().getCanonicalName());

    /**
     * The first call also creates the queue, so later calls find both ready.
     */
    public static NetHandler sharedInstance() {
        if (mInstance == null) {
            mInstance = new NetHandler();
            mInstance.mRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        }

        return mInstance;
    }

    /**
     * sendPostRequest 提交post请求
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param listener     返回结果的监听器
     */
    public Object sendPostRequest(String url, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.POST, url, param, listener);
    }

    /**
     * sendPutRequest 提交put请求
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param listener     返回结果的监听器
     */

    public Object sendPutRequest(String url, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.PUT, url, param, listener);
    }

    /**
     * sendGetRequest 提交get请求
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param listener     返回结果的监听器
     */

    public Object sendGetRequest(String url, JSONObject param, final Listener listener) {
        // param is not sent as a body for GET; sendRequest turns it into query parameters.
        return sendRequest(Request.Method.GET, url, param, listener);
    }

    /**
     * sendDeleteRequest 提交delete请求
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param listener     返回结果的监听器
     */
    public Object sendDeleteRequest(String url, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.DELETE, url, param, listener);
    }

    /**
     * sendRequest 提交请求
     *
     * @param method       提交的方法
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param mListener     返回结果的监听器
     */
    private Object sendRequest(int method, String url, JSONObject param, final Listener mListener) {
        // Example: GET with param {"page":2,"q":"a b"} adds page and q to the full URL through
        // addQueryParamsIfNeeded and sends no body, while POST and PUT keep the URL as it is and
        // send param as the JSON body.
        String fullUrl = StringUtils.fullUrl(url);
        fullUrl = addQueryParamsIfNeeded(method, fullUrl, param);
        JSONObject realParam = param;
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            realParam = null;
        }

        /*******************************************************
         *
         *   ********** 处理服务端返回的response **************
         *
         *******************************************************/
        JsonRequest<JSONObject> request;
        request = new TTJsonObjectRequest(method, fullUrl, realParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mListener != null) {
                            mListener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListener != null) {
                    // Timeouts and connection failures carry no networkResponse, so the listener
                    // gets a NetworkResponse with status AppDef.TTErrorCodeServerError instead and
                    // never receives null.
                    if (error.networkResponse != null) {
                        mListener.onErrorResponse(error.networkResponse);
                    } else {
                        mListener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
                    }
                }
            }
        }) {

            /*******************************************************
             *
             *   ********** getHeader HTTP 请求头并传递给服务端 **************
             *
             *******************************************************/
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the token read here is the
                // one stored at that moment.
                return NetHandler.this.getRequestHeaders();
            }
        };

        request.setRetryPolicy(getRetryPolicy());
        requestQueue().add(request);
        // The tag is set after adding; cancellation compares tags when cancelRequest runs, so it
        // still matches. The returned value is the request's hashCode boxed as an Integer.
        request.setTag(request.hashCode());
        return request.getTag();
    }

    /**
     * 添加文件，通过Post实现
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param arrFilePaths 要提交的文件地址，支持多个一起提交
     * @param listener     返回结果的监听器
     */
    public void sendUploadFileRequest(String url, Map<String, String> param, List<String> arrFilePaths, final Listener listener, final Response.ProgressListener progressListener) {
        // No tag is set or returned, so only cancelAllRequest can cancel an upload.
        String fullUrl = StringUtils.fullUrl(url);
        MultiPartRequest<String> multiPartRequest = new MultiPartRequest<String>(Request.Method.POST, fullUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response);
                            } catch (Exception e) {
                            }
                            // A body that is not a JSON object, though Volley counts it as
                            // success, still reaches the listener as onErrorResponse with
                            // AppDef.TTErrorCodeServerError.
                            if (jsonObj != null) {
                                listener.onResponse(jsonObj);
                            } else {
                                listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    if (error.networkResponse != null) {
                        listener.onErrorResponse(error.networkResponse);
                    } else {
                        listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
                    }
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> response1;
                try {
                    // The body is decoded with the request's protocol charset. An empty body
                    // becomes {"message":"ok"}, so the JSON parse in onResponse succeeds and the
                    // listener sees a success.
                    String strUTF8 = new String(response.data, getProtocolCharset());
                    if (TextUtils.isEmpty(strUTF8)) {
                        strUTF8 = "{\"message\":\"ok\"}";
                    }
                    response1 = Response.success(strUTF8,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    response1 = Response.error(new ParseError(e));
                }
                return response1;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetHandler.this.getRequestHeaders();
            }

        };

        // Each string parameter becomes its own form field; a null map adds none.
        if (param != null) {
            Set<String> keys = param.keySet();
            for (String key : keys) {
                String value = param.get(key);
                multiPartRequest.addStringParam(key, value);
            }
        }

        // One path is sent as field file and several as file0, file1 and so on in list order, so
        // three paths give file0 to file2; an empty list adds no file.
        if (arrFilePaths.size() == 1) {
            multiPartRequest.addFile("file", arrFilePaths.get(0));
        } else {
            for (int i = 0; i < arrFilePaths.size(); i++) {
                multiPartRequest.addFile("file" + i, arrFilePaths.get(i));
            }
        }

        multiPartRequest.setRetryPolicy(getRetryPolicy());
        multiPartRequest.setOnProgressListener(progressListener);
        requestQueue().add(multiPartRequest);
    }

    /**
     * 添加图片，通过Post实现
     *
     * @param url          服务器端的api地址
     * @param param        请求的内容
     * @param arrImages    要提交的图片，支持多个一起提交
     * @param listener     返回结果的监听器
     */
    public void sendUploadImageRequest(String url, Map<String, String> param, List<Bitmap> arrImages, final Listener listener) {
        String fullUrl = StringUtils.fullUrl(url);

        MultipartBitmapRequest mulRequest = new MultipartBitmapRequest(fullUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                    } catch (Exception e) {
                    }
                    // Only a success listener is passed to this request; a response that does not
                    // parse as JSON is still reported through onErrorResponse.
                    if (jsonObj != null) {
                        listener.onResponse(jsonObj);
                    } else {
                        listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));                                                      //解析失败也回调error
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return NetHandler.this.getRequestHeaders();
            }
        };
        MultipartEntity multi = mulRequest.getMultiPartEntity();
        if (param != null) {
            Set<String> keys = param.keySet();
            for (String key : keys) {
                String value = param.get(key);
                multi.addStringPart(key, value);
            }
        }
        // Each bitmap is compressed to JPEG at quality 80 and sent as field file plus its index,
        // even when there is only one, named after its hashCode. A bitmap whose compression throws
        // is skipped, and the others keep their indices.
        for (int i = 0; i < arrImages.size(); i++) {
            Bitmap bitmap = arrImages.get(i);

            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                String fileName = bitmap.hashCode() + ".jpg";
                multi.addImageBytesPart("file" + i, fileName, baos.toByteArray());
            } catch (Exception e) {

            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        mulRequest.setRetryPolicy(getRetryPolicy());
        mRequestQueue.add(mulRequest);
    }

    /**
     * 下载文件
     *
     * @param fileUrl            服务器端的api地址
     * @param saveFilePath          文件路径
     * @param listener       返回结果的监听器
     */
    public Object sendDownloadRequest(String fileUrl, String saveFilePath, final DownloadListener listener, Response.ProgressListener progressListener) {
        // Volley's DownloadRequest writes the body to saveFilePath; no extra headers are added
        // here, and the tag is returned as in sendRequest so cancelRequest can stop it.
        String fullUrl = StringUtils.fullUrl(fileUrl);
        DownloadRequest downloadRequest = new DownloadRequest(fullUrl, saveFilePath, new Response.Listener<String>() {
            @Override
            public void onResponse(String filePath) {
                mLogger.d("DOWNLOAD REQUEST response: " + filePath);
                if (listener != null) {
                    listener.onDownloadFinish(filePath);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onDownloadError();
                }
            }
        });

        downloadRequest.setRetryPolicy(getRetryPolicy());
        downloadRequest.setOnProgressListener(progressListener);
        requestQueue().add(downloadRequest);
        downloadRequest.setTag(downloadRequest.hashCode());
        return downloadRequest.getTag();
    }

    /**
     * Only GET and DELETE are changed. Each key whose value is neither empty nor the text null is
     * URL-encoded as UTF-8 and added, so {"q":"a b","x":""} passes only key q with value a+b to
     * StringUtils.addParamToUrl. A key that throws is logged and the remaining keys are still
     * added.
     */
    private String addQueryParamsIfNeeded(int method, String fullUrl, JSONObject params) {
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            if (params != null) {
                Iterator<?> keys = params.keys();

                while (keys.hasNext()) {
                    try {
                        String key = keys.next().toString();
                        String value = params.optString(key);
                        if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                            String encodedValue = URLEncoder.encode(value, "utf-8");
                            fullUrl = StringUtils.addParamToUrl(fullUrl, key, encodedValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return fullUrl;
    }

    /**
     * Recreates the queue if it is missing; sendUploadImageRequest and the cancel methods use the
     * field directly and rely on sharedInstance having set it.
     */
    private RequestQueue requestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        }
        return mRequestQueue;
    }

    /**
     * Cancels every queued request whose tag equals the given one; tags come from sendRequest and
     * sendDownloadRequest.
     */
    public void cancelRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void cancelAllRequest() {
        // The filter accepts every request, so all queued work is cancelled, whoever queued it.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * A new policy for each request, because MyRetryPolicy keeps its own retry count.
     */
    private RetryPolicy getRetryPolicy() {
        return new MyRetryPolicy();
    }

    /**
     * Built fresh on each call so a login or logout shows in the next request. The token header is
     * added only when the stored loginUser JSON parses and holds a token that is neither empty nor
     * the text null; otherwise the request goes out without it.
     */
    private Map<String, String> getRequestHeaders() {
        Map<String,String> params = new HashMap<>();
        params.put("Accept", "application/json");
        params.put("Accept-Language", "zh-Hans-CN");
        params.put("Control", "no-cache");
        params.put("platform", "Android");
        params.put("MobileApp", "YES");
        String appVersion= PhoneHelper.getAppVersionName();
        params.put("appVersion", appVersion);

        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        String userInfo = sharedpreferences.getString("loginUser", null);
        if (!TextUtils.isEmpty(userInfo)) {

            JSONObject jsonObj;

            try {
                jsonObj = new JSONObject(userInfo);
                String token = jsonObj.getString("token");
                if(!TextUtils.isEmpty(token)&&!token.equals("null")) {
                    params.put("token",token);
                }
            } catch (Exception e1) {}
        }

        return params;

    }

    /**
     * Fixed 30,000 ms timeout with no retries: the first retry call raises retryCount from 0 to 1,
     * which exceeds MAX_RETRIES of 0, so the error is rethrown and Volley hands it to the error
     * listener.
     */
    private class MyRetryPolicy implements RetryPolicy {

        // 请求初始化时最大超时时间
        private static final int TIMEOUT_MS = 30000;
        // 请求默认重试次数
        private static final int MAX_RETRIES = 0;

        // 当前重试次数
        private int retryCount;
        // 最大重试次数
        private int maxRetryTimes;

        public MyRetryPolicy() {
            retryCount = 0;
            maxRetryTimes = MAX_RETRIES;
        }

        @Override
        public int getCurrentTimeout() {
            return TIMEOUT_MS;
        }

        @Override
        public int getCurrentRetryCount() {
            return retryCount;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            retryCount++;
            if (retryCount > maxRetryTimes) {
                throw error;
            }

        }

    }

}
