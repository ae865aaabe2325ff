/*
 * Describes one render request: a document, the page info (page, sizes, patch, zoom), a callback,
 * and flag bits that choose caching and ARGB output. Its cache key is built from the document's
 * file hash and the page info's key. RenderManager sets the manager and a sequence index in
 * submit. The cache and render threads mark progress with addMarker and call finish, which reports
 * back so that staged tasks sharing the key are released. cancel clears the callback, so later
 * result or error notices do nothing. With debug logging on, a TaskLog records timed markers by
 * thread.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.util.ArrayList;
import java.util.List;

public class RenderTask implements Cancelable {
    private static final String TAG = RenderTask.class.getSimpleName();

    private final CFCAPDFDocument document;
    private final CFCAPDFPageInfo pageInfo;
    private final String cacheKey;
    /**
     * The log is null when logging is off. Every use checks ENABLED first, a constant fixed when
     * the class loads.
     */
    private final RenderTask.TaskLog log = RenderTask.TaskLog.ENABLED ? new RenderTask.TaskLog() : null;
    private RenderManager manager;
    private Callback<CFCAPDFPage> callback;
    private int taskIndex;
    private int priority;
    private int flags;
    private boolean canceled;

    public RenderTask(CFCAPDFDocument document, CFCAPDFPageInfo pageInfo, Callback<CFCAPDFPage> callback) {
        // A value of 3 sets both bits, so a new task caches its page and keeps ARGB by default.
        this.flags = 3;
        this.canceled = false;
        this.document = document;
        this.pageInfo = pageInfo;
        this.cacheKey = this.computeCacheKey();
        this.callback = callback;
    }

    // Bit 1: should cache, bit 2: keep ARGB bitmap
    private void setFlag(boolean on, int value) {
        if (on) {
            this.flags |= value;
        } else {
            // The mask ~value & 3 keeps only the two known bits. For example, flags 3 with value 1
            // gives 3 & 2 = 2.
            this.flags &= ~value & 3;
        }
    }

    private String computeCacheKey() {
        // The arithmetic is int and wraps on overflow. A hash code of 2 and a page key of 5 give
        // 67, written as "43". A negative sum such as -1 gives "ffffffff". The document must be
        // non-null, since the constructor calls this.
        return Integer.toHexString(this.document.getFileHash().hashCode() * 31 + this.pageInfo.getCacheKey());
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    void setManager(RenderManager manager) {
        this.manager = manager;
    }

    /**
     * The callback is null after cancel, so a canceled task gets no result.
     */
    void notifyResult(CFCAPDFPage page) {
        if (null != this.callback) {
            this.callback.onResult(page);
        }

    }

    void notifyError(Exception e) {
        if (null != this.callback) {
            this.callback.onError(e);
        }

    }

    /**
     * If the manager is null (the task was never accepted by submit), only the logging runs.
     */
    public void finish(final String tag) {
        if (this.manager != null) {
            this.manager.onTaskFinished(this);
        }

        if (RenderTask.TaskLog.ENABLED) {
            final long threadId = Thread.currentThread().getId();
            // When called off the main thread, the final entry and dump are posted to the main
            // looper. With logging on, a second finish or a marker after finish throws
            // IllegalStateException from addEntry.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        RenderTask.this.log.addEntry(tag, threadId);
                        RenderTask.this.log.dump(RenderTask.this.toString());
                    }
                });
            } else {
                this.log.addEntry(tag, threadId);
                this.log.dump(this.toString());
            }
        }

    }

    /**
     * With this bit clear, WidgetPageRenderer converts the bitmap to RGB_565.
     */
    public void setKeepArgb(boolean keepArgb) {
        this.setFlag(keepArgb, 2);
    }

    void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    void addMarker(String tag) {
        if (RenderTask.TaskLog.ENABLED) {
            this.log.addEntry(tag, Thread.currentThread().getId());
        }
    }

    public void setShouldCache(boolean shouldCache) {
        this.setFlag(shouldCache, 1);
    }

    public boolean shouldCache() {
        return (this.flags & 1) != 0;
    }

    public boolean keepArgb() {
        return (this.flags & 2) != 0;
    }

    /**
     * The task is not removed from the manager here. Each worker thread checks isCanceled when it
     * takes the task and finishes it then.
     */
    public void cancel() {
        this.callback = null;
        this.canceled = true;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public CFCAPDFDocument getDocument() {
        return document;
    }

    public CFCAPDFPageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public String toString() {
        // For example "[X]  Task 7 " followed by the page info for a canceled task.
        return (this.canceled ? "[X] " : "[ ] ") + " Task " + this.taskIndex +
                " " + this.pageInfo.toString();
    }

    static class TaskLog {
        public static final boolean ENABLED = LoggerFacade.isDebugEnabled();
        private final List<RenderTask.TaskLog.LogEntry> entries = new ArrayList();
        private boolean finished = false;

        TaskLog() {
        }

        /**
         * This is the time from the first marker to the last. With one entry or none it is 0.
         */
        private long totalElapsed() {
            long duration;
            if (this.entries.size() == 0) {
                duration = 0L;
            } else {
                long first = this.entries.get(0).timestamp;
                long last = this.entries.get(this.entries.size() - 1).timestamp;
                duration = last - first;
            }

            return duration;
        }

        public synchronized void dump(String header) {
            this.finished = true;
            long duration = this.totalElapsed();
            // A task whose markers all fall in the same millisecond prints nothing.
            if (duration > 0L) {
                long prevTime = this.entries.get(0).timestamp;
                LoggerFacade.debugFormat("PDF_Task", "(%-4d ms) %s", Long.valueOf(duration), header);
                for (RenderTask.TaskLog.LogEntry entry : this.entries) {
                    long thisTime = entry.timestamp;
                    // Each line shows the time since the previous marker, so the first line always
                    // shows +0.
                    LoggerFacade.debugFormat("PDF_Task", "(+%-4d) [%2d] %s", Long.valueOf(thisTime - prevTime),
                            Long.valueOf(entry.threadId), entry.name);
                    prevTime = thisTime;
                }
            }

        }

        public synchronized void addEntry(String name, long threadId) {
            if (this.finished) {
                throw new IllegalStateException("Marker added to finished log");
            } else {
                this.entries.add(new RenderTask.TaskLog.LogEntry(name, threadId, SystemClock.elapsedRealtime()));
            }
        }

        /**
         * A log collected without finish is dumped under a fixed header, which makes tasks that
         * never finished visible.
         */
        protected void finalize() throws Throwable {
            super.finalize();
            if (!this.finished) {
                this.dump("Request on the loose");
            }

        }

        private static class LogEntry {
            public final long timestamp;
            public final String name;
            public final long threadId;

            public LogEntry(String name, long threadId, long timestamp) {
                this.name = name;
                this.threadId = threadId;
                this.timestamp = timestamp;
            }
        }
    }
}
