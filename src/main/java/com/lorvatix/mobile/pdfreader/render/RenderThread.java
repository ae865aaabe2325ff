/*
 * Background thread that renders tasks taken from the pending queue with a PageRenderer. It stores
 * pages in the cache when the task allows caching, and hands each page or exception to the
 * deliverer. quit sets a volatile flag and then interrupts, so a blocked take ends the loop.
 * Interrupts without quit are ignored.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.os.Process;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.util.concurrent.BlockingQueue;

public class RenderThread extends Thread {
    private final PageRenderer renderer;
    private final PageCache cache;
    private final BlockingQueue<RenderTask> queue;
    private final ResultDeliverer deliverer;

    private volatile boolean quit;

    public RenderThread(PageCache cache, PageRenderer renderer, BlockingQueue<RenderTask> queue,
                        ResultDeliverer deliverer) {
        this.cache = cache;
        this.renderer = renderer;
        this.queue = queue;
        this.deliverer = deliverer;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            RenderTask task;
            try {
                task = queue.take();
            } catch (InterruptedException ignored) {
                if (quit) {
                    return;
                }
                continue;
            }

            try {
                task.addMarker("render-queue-take");

                if (task.isCanceled()) {
                    // A canceled task is finished so the manager drops it and releases staged
                    // tasks. Nothing is delivered.
                    task.finish("render-discard-canceled");
                    continue;
                }

                CFCAPDFPage page = renderer.render(task);
                task.addMarker("render-complete");

                // Only non-null pages with a bitmap are cached. A null page is still delivered as
                // a success. cache.put catches its own disk errors, so a failed write does not
                // turn a success into an error.
                if (task.shouldCache() && page != null && page.getRenderedBitmap() != null) {
                    cache.put(task.getCacheKey(), page);
                }

                deliverer.deliver(task, Result.success(page));
            } catch (Exception e) {
                LoggerFacade.error("CFCA-PDF", "Unhandled exception - " + e);
                // A failed render is delivered as an error, and nothing is removed from the cache.
                deliverer.deliver(task, Result.error(e));
            }
        }
    }
}
