package com.zensanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.UIManagerModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the JavaScript side in tests: a ReactApplicationContext whose device events are recorded
 * (installed as MainApplication.reactContext), and Callbacks that record what they are given.
 * Also what tests share: a stand-in bridge ({@link #attachBridge}) and waiting on the main looper
 * ({@link #await}, {@link #settle}).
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
        return proxy(type, (proxy, method, args) -> {
            if (method.getName().equals("emit")) events.add(args);
            return null;
        });
    }

    /** React Native's UI queue is the main looper: the runnable is posted there, as RN does. */
    @Override
    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * React Native's bridge can't run on a JVM: attaches a stand-in CatalystInstance, so that
     * ThemedReactContexts and view managers work. Its queues all run on the main looper;
     * getNativeModule(UIManagerModule.class) answers uiManager (may be null), other modules null.
     */
    public void attachBridge(UIManagerModule uiManager) {
        Handler main = new Handler(Looper.getMainLooper());
        MessageQueueThread queue = proxy(MessageQueueThread.class, (p, m, a) -> {
            if (m.getName().equals("runOnQueue")) main.post((Runnable) a[0]);
            return m.getReturnType() == boolean.class ? Boolean.valueOf(main.getLooper().isCurrentThread()) : null;
        });
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) -> queue);
        initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) ->
                m.getName().equals("getReactQueueConfiguration") ? queues
                : m.getName().equals("getNativeModule") && a[0] == UIManagerModule.class ? uiManager
                : m.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /**
     * Runs the main looper, where work done on other threads is delivered, until done holds; fails
     * after 20 s naming what was awaited. done is tested first, and after each run of the looper only
     * after a pause: work that run started on other threads has had its time (a retry's request has
     * arrived, say).
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that many ms of real time, then once more: lets answers on their way arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(millis + " ms", () -> System.currentTimeMillis() >= end);
        shadowOf(Looper.getMainLooper()).idle();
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
