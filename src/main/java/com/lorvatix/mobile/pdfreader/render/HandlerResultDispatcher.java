/*
 * Moves render results onto the Handler's thread. deliver wraps the task and its result in a
 * runnable and posts it through the handler. There, a canceled task is finished without
 * notification. Otherwise, a success stamps the page's cache order with the task priority and
 * notifies it, a failure notifies the error, and the task is finished in both cases.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.os.Handler;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.concurrent.Executor;

/**
 * A {@link ResultDeliverer} that relies on a {@link Handler} posting messages to their
 * associated {@link android.os.Looper}.
 */
public class HandlerResultDispatcher implements ResultDeliverer {

    /**
     * Used for posting responses through the handler.
     */
    private final Executor executor;

    public HandlerResultDispatcher(final Handler handler) {
        // This adapter lets delivery be written against Executor, with each runnable posted to the
        // handler's queue.
        executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    @Override
    public void deliver(RenderTask task, Result<?> result) {
        executor.execute(new DeliveryRunnable(task, result));
    }

    private static class DeliveryRunnable implements Runnable {

        private final RenderTask listener;

        private final Result result;

        private DeliveryRunnable(RenderTask listener, Result result) {
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void run() {
            // Cancellation is checked again on the handler thread, because a task can be canceled
            // after rendering but before this post runs.
            if (listener.isCanceled()) {
                listener.finish("canceled-at-delivery");
            } else {
                if (result.isSuccess()) {
                    ((CFCAPDFPage) result.getResult()).setCacheOrder(listener.getPriority());
                    listener.notifyResult((CFCAPDFPage) result.getResult());
                } else {
                    listener.notifyError(result.getError());
                }

                // finish runs after either notification, so it covers both success and error.
                listener.finish("done");
            }
        }
    }
}
