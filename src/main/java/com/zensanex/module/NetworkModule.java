/*
 * Bridges JavaScript HTTP calls to BaseService. Each of the four request methods parses the params
 * JSON string and builds a fresh BaseService on the UI queue thread. It then dispatches through
 * the matching BaseService call. On success the listener passes the raw response string to the
 * success callback. On failure it passes the status code and a JSON error string from getErrMsg to
 * the failed callback, if one was given. Each call creates its own BaseService, so concurrent
 * requests never share param.
 */
package com.zensanex.module;

import com.android.volley.NetworkResponse;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.zensanex.approot.AppDef;
import com.zensanex.common.network.baseservice.BaseService;
import com.zensanex.module.vo.ErrMsgVO;

import org.json.JSONObject;

public class NetworkModule  extends ReactContextBaseJavaModule{
    private static final String REACT_CLASS = "NetworkModule";

    private ReactContext reactContext;

    public NetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void postService(final String api,final String params,final Callback success,final Callback failed) {
        // The request is set up on the UI queue thread rather than the native-module thread that
        // runs React methods.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    // Params that are not a JSON object, including null, leave jsonObject null,
                    // and the request goes out with a null param instead of failing here.
                    jsonObject = new JSONObject(params);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = jsonObject;
                service.postWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService baseService, String response) {
                        // Per request, the listener calls only one of success or failed. This
                        // matters because a React Native Callback can be invoked only once.
                        success.invoke(response);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if(failed != null){
                            // The status code is passed first and the error JSON second, so
                            // JavaScript receives them as (status, message).
                            failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void putService(final String api,final String params,final Callback success,final Callback failed) {
        // Same flow as postService, but dispatched through putWithApi.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = jsonObject;
                service.putWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService baseService, String response) {
                        success.invoke(response);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if(failed != null){
                            failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getService(final String api,final String params,final Callback success,final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = jsonObject;
                // The parsed params are handed to getWithApi as well; how they are placed on the
                // request is up to BaseService.
                service.getWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService baseService, String response) {
                        success.invoke(response);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if(failed != null){
                            failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void deleteService(final String api,final String params,final Callback success,final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = jsonObject;
                // Same flow as postService, but dispatched through deleteWithApi.
                service.deleteWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService baseService, String response) {
                        success.invoke(response);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if(failed != null){
                            failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Turns an error response into a JSON ErrMsgVO string. It tries the body as an object with a
     * string message, then as a body with a message array, then a fixed fallback text. Status 1000
     * (NetHandler's code for a request that got no answer) overrides all of these.
     */
    private String getErrMsg(NetworkResponse networkResponse){
        ErrMsgVO message = null;
        Gson gson = new Gson();
        try{
            // new String(data) decodes with the platform default charset. An empty body makes Gson
            // return null, and a body that doesn't match ErrMsgVO makes it throw; either way
            // control moves on to the array fallback.
            String errMsg = new String(networkResponse.data);
            message = gson.fromJson(errMsg, ErrMsgVO.class);
        }catch (Exception e){
        }

        // Fall back to an error body whose message is an array
        if(message == null){
            try{
                String errMsg = new String(networkResponse.data);
                ErrMsgVO.ErrArrMsgVO errMsgVO = gson.fromJson(errMsg, ErrMsgVO.ErrArrMsgVO.class);
                // Example: the body {"message":["Name required","Phone invalid"]} fails the first
                // parse and yields "Name required" here. An empty array, a missing array or an
                // empty body throws instead, which leaves message null for the fixed text.
                String firstMessage = errMsgVO.message.get(0);
                message = new ErrMsgVO();
                message.message = firstMessage;
            }catch (Exception e){
            }
        }

        if(message == null) {
            message = new ErrMsgVO();
            message.message = "请求数据失败";
        }
        // A status code of 1000 discards any parsed message and always reports this fixed text
        // instead.
        if(networkResponse.statusCode == AppDef.TTErrorCodeServerError){
            message = new ErrMsgVO();
            message.message = "没有网络连接";
        }
        // A non-null object is always serialized, so the failed callback never receives a null
        // message string.
        return gson.toJson(message);
    }
}
