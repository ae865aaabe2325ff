package com.lorvatix.mobile.pdfreader.render;

import com.lorvatix.mobile.pdfreader.util.Result;

/**
 * Hands a task's result or error back to the task.
 */
public interface ResultDeliverer {

    void deliver(RenderTask task, Result<?> result);
}
