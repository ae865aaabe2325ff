/*
 * Base for API calls: a subclass fills param, then one of the four WithApi methods sends it
 * through the NetHandler singleton and forwards the outcome to a Listener. Every instance
 * registers itself in a static list when constructed. It leaves that list when its response or
 * error arrives or when it is cancelled, so cancelAll can reach services still in flight, either
 * by groupTag or all at once. The list is guarded by one lock. cancelAll reports a cancel-coded
 * failure to each listener and then detaches it, and the response callbacks read mListener when
 * they run, so a service stopped by cancelAll gets no later callback.
 */
package com.zensanex.common.network.baseservice;

import com.android.volley.NetworkResponse;
import com.zensanex.approot.AppDef;
import com.zensanex.common.network.nethandler.NetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * BaseService: Service基础类
 * 1. Service发起网络请求
 * 2. 解析网络请求结果
 * 3. 通过Listener回调通知请求结果
 */
public class BaseService {
    /**
     * Registry of services that have not yet finished or been cancelled; cancelAll walks it.
     * The constructor, removeService and both cancelAll methods access it only while holding
     * serviceListLock.
     */
    private static List<BaseService> mServiceList = new ArrayList<>();
    /**
     * Reentrant, so a listener running inside cancelAll that constructs or cancels a service on
     * the same thread can take the lock again instead of blocking on itself.
     */
    private static Lock serviceListLock = new ReentrantLock();

    /**
     * Listener: 请求结果监听回调接口
     *
     * onServiceSuccess：请求成功
     * onServiceFailed：请求错误
     */
    public interface Listener {
        /**
         * Called on success with the raw JSON text that parseResponse stored in result.
         */
        void onServiceSuccess(BaseService service, String serviceData);

        /**
         * Called with the server's error response, or with a NetworkResponse built here or in
         * NetHandler whose status is an AppDef error code when there is no response or the request
         * was cancelled.
         */
        void onServiceFailed(BaseService service, NetworkResponse errorResponse);
    }

    //服务唯一标识
    public Object requestTag;
    //服务的组唯一标识 cancelAll(int groupTag)
    public int groupTag;

    // 请求参数
    public JSONObject param;

    // 服务请求结果
    public String result;

    // 动作和服务应答的监听者
    public Listener mListener;
    public String userInfo;

    /**
     * Registration happens here, not at send time, so an instance stays listed until a callback,
     * cancel or cancelAll removes it, even if it never sends.
     */
    public BaseService() {
        serviceListLock.lock();
        try {
            mServiceList.add(this);
        } finally {
            serviceListLock.unlock();
        }
    }

    /**
     * postWithApi 封装了网络通信post请求并对请求结果解析的操作
     *
     * @param url     请求Api接口
     * @param listener 回调监听类用于更新view
     */
    public void postWithApi(String url, Listener listener) {
        // The listener is stored before sending because the callbacks read mListener when they
        // run; requestTag keeps the value NetHandler returns so cancel can find the queued
        // request.
        mListener = listener;
        requestTag = NetHandler.sharedInstance().sendPostRequest(url, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 解析json
                        BaseService.this.parseResponse(response);

                        // 回调通知activity或fragment更新view
                        if (mListener != null) {
                            // result was filled by parseResponse just above, so onServiceSuccess
                            // receives the text of this response.
                            mListener.onServiceSuccess(BaseService.this, BaseService.this.result);
                        }

                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse errorResponse) {
                        // An error also removes the service, so a failed call does not stay listed
                        // for cancelAll to report a second time.
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, errorResponse);
                        }
                        removeService(BaseService.this);
                    }
                }
        );
    }

    /**
     * getWithApi 封装了网络通信get请求并对请求结果解析的操作
     *
     * @param url     请求Api接口
     * @param listener 回调监听类用于更新view
     */
    public void getWithApi(String url, Listener listener) {
        // Same flow as postWithApi; for GET, NetHandler moves param into the query string and
        // sends no body.
        mListener = listener;
        requestTag = NetHandler.sharedInstance().sendGetRequest(url, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 解析json
                        BaseService.this.parseResponse(response);

                        // 回调通知activity或fragment更新view
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, BaseService.this.result);
                        }

                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse errorResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, errorResponse);
                        }
                        removeService(BaseService.this);
                    }
                }
        );
    }

    /**
     * putWithApi 封装了网络通信put请求并对请求结果解析的操作
     *
     * @param url     请求Api接口
     * @param listener 回调监听类用于更新view
     */
    public void putWithApi(String url, Listener listener) {
        // Same flow as postWithApi with PUT; param is sent as the JSON body.
        mListener = listener;
        requestTag = NetHandler.sharedInstance().sendPutRequest(url, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 解析json
                        BaseService.this.parseResponse(response);

                        // 回调通知activity或fragment更新view
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, BaseService.this.result);
                        }

                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse errorResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, errorResponse);
                        }

                        removeService(BaseService.this);
                    }
                }
        );
    }

    /**
     * deleteWithApi 封装了网络通信delete请求并对请求结果解析的操作
     *
     * @param url     请求Api接口
     * @param listener 回调监听类用于更新view
     */
    public void deleteWithApi(String url, Listener listener) {
        // Same flow as postWithApi; as with GET, NetHandler turns param into query parameters and
        // sends no body.
        mListener = listener;
        requestTag = NetHandler.sharedInstance().sendDeleteRequest(url, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 解析json
                        BaseService.this.parseResponse(response);

                        // 回调通知activity或fragment更新view
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, BaseService.this.result);
                        }

                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse errorResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, errorResponse);
                        }

                        removeService(BaseService.this);
                    }
                }
        );
    }

    /**
     * parseResponse 解析服务端返回的数据
     *
     * @param response 返回的数据
     */
    private void parseResponse(JSONObject response) {

        // result becomes the response's JSON text, for example {"id":5}; if response is null the
        // exception is caught and result keeps its earlier value.
        try {
            result = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel 取消当前提交request
     *
     */
    public void cancel() {
        // The tag is cleared after cancelling so a later cancel does not touch the queue again.
        if (requestTag != null) {
            NetHandler.sharedInstance().cancelRequest(requestTag);
            requestTag = null;
        }
        // The listener, if any, receives onServiceFailed with AppDef.TTErrorCodeRequestCancel, the
        // same signal cancelAll sends.
        if (mListener != null) {
            mListener.onServiceFailed(this, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
        }

        BaseService.removeService(this);
    }

    /**
     * cancelAll 取消指定组的所有提交request
     *
     */
    public static void cancelAll(int groupTag) {
        // The lock is taken before the try, so the finally only unlocks a lock this thread holds.
        serviceListLock.lock();

        ArrayList<BaseService> arrToDel = new ArrayList<>();

        try {
            // A copy is walked, so a listener that starts a new service does not break the loop.
            for (BaseService service : new ArrayList<>(mServiceList)) {
                // Only services that still have a listener are cancelled; completed or already
                // cancelled ones are skipped. Each listener is told about the failure first and
                // then detached, so a response arriving later triggers no second callback. A
                // listener that throws does not stop the others from being cancelled.
                if (service.mListener != null && service.groupTag == groupTag) {
                    // 服务已经请求了数据，但还未回呼
                    try {
                        service.mListener.onServiceFailed(service, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    service.mListener = null;
                    // 取消请求
                    NetHandler.sharedInstance().cancelRequest(service.requestTag);
                    arrToDel.add(service);
                }
            }

            // Removal waits until after the loop, in one step.
            mServiceList.removeAll(arrToDel);
        } catch (Exception e) {

        } finally {
            // Released even when the empty catch swallowed an exception that ended the walk early.
            serviceListLock.unlock();
        }
    }

    /**
     * Cancels every service regardless of group: each service that still has a listener is
     * notified with the cancel code and detached. One NetHandler call then cancels every queued
     * request, including downloads and uploads not owned by any service, and the registry is
     * emptied.
     */
    public static void cancelAll() {
        serviceListLock.lock();

        try {
            for (BaseService service : new ArrayList<>(mServiceList)) {
                if (service.mListener != null) {
                    // 服务已经请求了数据，但还未回呼
                    try {
                        service.mListener.onServiceFailed(service, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    service.mListener = null;
                }
            }
            NetHandler.sharedInstance().cancelAllRequest();
            mServiceList.clear();
        } catch (Exception e) {

        } finally {
            serviceListLock.unlock();
        }
    }

    /**
     * Called from both response callbacks and from cancel; removing a service that is no longer
     * listed changes nothing.
     */
    private static void removeService(BaseService service) {
        serviceListLock.lock();

        try {
            mServiceList.remove(service);
        } catch (Exception e) {

        } finally {
            serviceListLock.unlock();
        }
    }

}
