/*
 * Background thread that serves render tasks from the page cache. It takes each task from the
 * ready queue and drops it if canceled. A cached page is delivered at once, and a miss is passed
 * to the pending queue that RenderThread renders from. quit sets a volatile flag and then
 * interrupts the thread, so a blocked take ends the loop.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.os.Process;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.util.concurrent.BlockingQueue;

public class CacheDispatchThread extends Thread {
    private static final String LOG_TAG = CacheDispatchThread.class.getSimpleName();

    private final BlockingQueue<RenderTask> readyQueue;
    private final BlockingQueue<RenderTask> pendingQueue;
    private final PageCache cache;
    private final ResultDeliverer deliverer;

    private volatile boolean quit = false;

    public CacheDispatchThread(PageCache cache, BlockingQueue<RenderTask> readyQueue,
                               BlockingQueue<RenderTask> pendingQueue, ResultDeliverer deliverer) {
        this.cache = cache;
        this.pendingQueue = pendingQueue;
        this.readyQueue = readyQueue;
        this.deliverer = deliverer;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // In DiskLruPageCache this call sets up the memory and disk tiers. It runs on this thread
        // before the first lookup.
        cache.clear();

        while (true) {
            RenderTask request;
            try {
                request = readyQueue.take();
            } catch (InterruptedException ignored) {
                // An interrupt that does not come with quit is ignored, and the thread goes back
                // to waiting.
                if (quit) {
                    return;
                }
                continue;
            }

            try {
                request.addMarker("cache-queue-take");

                if (request.isCanceled()) {
                    // Finishing a canceled task tells the manager to release other tasks staged
                    // under the same key. No result or error is delivered.
                    request.finish("cache-discard-canceled");
                    continue;
                }

                CFCAPDFPage cachedPage = cache.get(request.getCacheKey());
                if (cachedPage == null) {
                    request.addMarker("cache-miss");
                    // On a miss the task goes to the render thread's queue. The queue built by
                    // RenderManager is unbounded, so put does not block.
                    pendingQueue.put(request);
                } else {
                    request.addMarker("cache-hit");
                    deliverer.deliver(request, Result.success(cachedPage));
                }
            } catch (Exception e) {
                LoggerFacade.debug(LOG_TAG, "Unhandled exception - " + e.getLocalizedMessage(), e);
                request.addMarker("cache-exception");
                // The key is evicted so a cached entry that failed here is not served again. The
                // error is delivered, which finishes the task and releases its key.
                cache.remove(request.getCacheKey());
                deliverer.deliver(request, Result.error(e));
            }
        }
    }
}
