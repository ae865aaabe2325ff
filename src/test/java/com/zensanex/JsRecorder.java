package com.zensanex;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the JavaScript side in tests: a ReactApplicationContext whose device events are recorded
 * (installed as MainApplication.reactContext), and Callbacks that record what they are given.
 */
public class JsRecorder extends ReactApplicationContext {

    /** Each event as {name, payload}. */
    public final List<Object[]> events = new ArrayList<>();

    public JsRecorder() {
        super(RuntimeEnvironment.getApplication());
    }

    public static JsRecorder install() {
        JsRecorder recorder = new JsRecorder();
        MainApplication.reactContext = recorder;
        return recorder;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("emit")) events.add(args);
            return null;
        }));
    }

    /** React Native's UI queue is the main looper: the runnable is posted there, as RN does. */
    @Override
    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The payloads of the events with this name, in order. */
    public List<Object> payloads(String name) {
        List<Object> result = new ArrayList<>();
        for (Object[] event : events) if (event[0].equals(name)) result.add(event[1]);
        return result;
    }

    /** A Callback that records each call's arguments. */
    public static class Calls implements Callback {
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        public Object[] last() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }
}
