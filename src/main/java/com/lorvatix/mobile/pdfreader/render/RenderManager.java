/*
 * Coordinates page rendering. submit records a task as active, numbers it, and routes it. An
 * uncacheable task goes straight to the pending queue. Any other task goes through the ready
 * queue, where CacheDispatchThread checks the cache and sends misses on to RenderThread. A task
 * whose key is already in flight is parked in pendingByKey and put back on the ready queue when
 * onTaskFinished runs for the earlier one, so it can then be served from the cache. getInstance
 * keeps a shared instance and starts both threads once for it. Results return to the main thread
 * through a Handler.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RenderManager {
    /**
     * Static, so task numbers are shared by all instances and start at 1.
     */
    private static AtomicInteger sequence = new AtomicInteger(1);

    private final Set<RenderTask> activeTasks;
    private final BlockingQueue<RenderTask> pendingQueue;
    private final BlockingQueue<RenderTask> readyQueue;
    /**
     * A key mapped to null means one task is in flight and none are waiting. A list holds the
     * tasks staged behind it.
     */
    private final Map<String, Queue<RenderTask>> pendingByKey;
    private final PageCache cache;
    private final PageRenderer renderer;
    private final ResultDeliverer deliverer;
    private AtomicBoolean started = new AtomicBoolean(false);
    public static RenderManager instance;

    private RenderThread renderThread;
    private CacheDispatchThread dispatchThread;

    public RenderManager(Context ctx) {
        CacheConfig config = new CacheConfig(ctx, "Bitmap");
        config.memoryCacheEnabled = false;

        this.cache = new DiskLruPageCache(config);
        this.pendingQueue = new LinkedBlockingQueue<>();
        this.readyQueue = new LinkedBlockingQueue<>();
        this.activeTasks = new HashSet<>();
        this.pendingByKey = new HashMap<>();
        this.renderer = new WidgetPageRenderer();
        // Results are posted to the main looper, so callbacks run on the UI thread.
        this.deliverer = new HandlerResultDispatcher(new Handler(Looper.getMainLooper()));
    }

    public static RenderManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new RenderManager(ctx);
        }

        // compareAndSet ensures the threads are started only once per instance.
        if (instance.started.compareAndSet(false, true)) {
            instance.startThreads();
        }

        return instance;
    }

    private void startThreads() {
        // Any earlier threads are told to quit first. On the first start both fields are null.
        stopThreads();

        // Both threads share the cache, the deliverer and pendingQueue. The dispatch thread fills
        // that queue and the render thread drains it.
        renderThread = new RenderThread(cache, renderer, pendingQueue, deliverer);
        renderThread.start();

        dispatchThread = new CacheDispatchThread(cache, readyQueue, pendingQueue, deliverer);
        dispatchThread.start();
    }

    private void stopThreads() {
        if (renderThread != null) {
            renderThread.quit();
        }

        if (dispatchThread != null) {
            dispatchThread.quit();
        }
    }

    private static int nextSequence() {
        return sequence.getAndAdd(1);
    }

    /**
     * Tasks are only marked canceled here. They stay in activeTasks until a thread takes them and
     * calls finish.
     */
    public void cancelAll() {
        synchronized (this.activeTasks) {
            for (RenderTask request : this.activeTasks) {
                request.cancel();
            }
        }
    }

    public void submit(RenderTask task) {
        // Add the request to the set of current requests unless an equal one is still active.
        synchronized (this.activeTasks) {
            for (RenderTask active : this.activeTasks) {
                if (active.getCacheKey().equals(task.getCacheKey()) && !active.isCanceled()) {
                    // The dropped task never gets a manager or an index, and its callback is never
                    // called.
                    return; // duplicated active task
                }
            }
            this.activeTasks.add(task);
        }
        task.setManager(this);

        // Number requests in the order they are added.
        task.setTaskIndex(nextSequence());

        // If the request is uncacheable, skip the cache queue and go straight to rendering.
        if (!task.shouldCache()) {
            // Uncacheable tasks never enter pendingByKey, and onTaskFinished skips them in the
            // same way.
            this.pendingQueue.add(task);
            return;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        synchronized (this.pendingByKey) {
            String cacheKey = task.getCacheKey();
            // For example, the first task with key "a1" stores ("a1", null) and goes to the ready
            // queue. A second task with "a1" creates the list [t2] and waits there.
            if (this.pendingByKey.containsKey(cacheKey)) {
                Queue<RenderTask> stagedRequests = this.pendingByKey.get(cacheKey);
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<>();
                }
                stagedRequests.add(task);
                this.pendingByKey.put(cacheKey, stagedRequests);
            } else {
                this.pendingByKey.put(cacheKey, null);
                this.readyQueue.add(task);
            }
        }
    }

    public void cancelMatching(TaskPredicate predicate) {
        synchronized (this.activeTasks) {
            for (RenderTask active : this.activeTasks) {
                if (predicate.apply(active)) {
                    active.cancel();
                }
            }
        }
    }

    /**
     * RenderTask.finish calls this whenever a task ends.
     */
    void onTaskFinished(RenderTask task) {
        // Remove from the set of requests currently being processed.
        synchronized (this.activeTasks) {
            this.activeTasks.remove(task);
        }

        if (task.shouldCache()) {
            synchronized (this.pendingByKey) {
                String cacheKey = task.getCacheKey();
                // Removing the key means the next submit with it goes to the ready queue again.
                // The staged tasks are released together without being registered in pendingByKey
                // again.
                Queue<RenderTask> stagedRequests = this.pendingByKey.remove(cacheKey);
                if (stagedRequests != null) {
                    this.readyQueue.addAll(stagedRequests);
                }
            }
        }
    }

    public static interface TaskPredicate {
        boolean apply(RenderTask task);
    }
}
