/*
 * Holds rendered page bitmaps under a size limit in kilobytes, split into a queue of active pages
 * and a queue of passive pages. New renders enter through addPage, which trims the cache first;
 * activatePage moves a found passive page back to active, and demoteActivePages turns every active
 * page passive. Trimming evicts passive pages before active ones and recycles each evicted bitmap.
 * The lock guards both queues and both byte totals.
 */
package com.lorvatix.mobile.pdfreader;

import android.support.annotation.Nullable;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.util.DebugFlags;
import com.lorvatix.mobile.pdfreader.util.DisplayUtil;
import com.lorvatix.mobile.pdfreader.util.FloatUtils;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

class PageCache {
    /**
     * Compared with passiveKBytes plus activeKBytes; each total must match the sizes of the pages
     * in its queue.
     */
    private final int maxKBytes;

    private final Object lock = new Object();

    private int passiveKBytes = 0;
    private int activeKBytes = 0;

    /**
     * The head of each queue is the next page evicted; 100 is only the initial capacity.
     */
    private final PriorityQueue<CFCAPDFPage> passivePages = new PriorityQueue<CFCAPDFPage>(100, new ZoomPriorityComparator());

    private final PriorityQueue<CFCAPDFPage> activePages = new PriorityQueue<CFCAPDFPage>(100, new CacheOrderComparator());

    /**
     * Construct a page cache instance with default max size.
     */
    public PageCache() {
        this(DisplayUtil.getCacheSizeKBytes(0.4f));
    }

    /**
     * Construct a page cache instance with the specified max size
     */
    public PageCache(int maxKBytes) {
        this.maxKBytes = maxKBytes;
    }

    @Nullable
    private static CFCAPDFPage findPage(PriorityQueue<CFCAPDFPage> pages, CFCAPDFPageInfo pageInfo) {
        Iterator<CFCAPDFPage> iterator = pages.iterator();
        CFCAPDFPage page;
        while (iterator.hasNext()) {
            page = iterator.next();
            if (page.getPageInfo().equals(pageInfo)) {
                return page;
            }
        }

        return null;
    }

    private void trimCache() {
        synchronized (this.lock) {
            // Passive pages go while the total reaches the limit or passive alone reaches half of
            // it, so with a 1000 KB limit and 500 KB passive they are evicted even with nothing
            // active. Active pages go only if the total still reaches the limit once the passive
            // queue is empty.
            while ((passiveKBytes + activeKBytes >= this.maxKBytes || passiveKBytes >= this.maxKBytes / 2)
                    && !passivePages.isEmpty()) {
                CFCAPDFPage item = passivePages.poll();
                passiveKBytes -= item.getPageKBytes();
                item.getRenderedBitmap().recycle();
            }

            while (passiveKBytes + activeKBytes >= this.maxKBytes
                    && !activePages.isEmpty()) {
                CFCAPDFPage item = activePages.poll();
                activeKBytes -= item.getPageKBytes();
                item.getRenderedBitmap().recycle();
            }
        }
    }

    /**
     * Move all active pages to the passive pages
     */
    public void demoteActivePages() {
        synchronized (this.lock) {
            // Pages are re-sorted by the zoom comparator as they enter the passive queue, and
            // their byte total moves with them.
            passivePages.addAll(activePages);
            passiveKBytes += activeKBytes;
            activePages.clear();
            activeKBytes = 0;
        }
    }

    /**
     * Adds the page to the active pages after trimming the cache
     */
    public void addPage(CFCAPDFPage page) {
        synchronized (this.lock) {
            // Trimming runs before the new page is counted, so the totals can exceed the limit
            // until the next trim.
            trimCache();
            activePages.offer(page);
            activeKBytes += page.getPageKBytes();

            if (DebugFlags.DEBUG) {
                LoggerFacade.verbose("ContentValues", "Passive Left: ");
                for (CFCAPDFPage item :
                        passivePages) {
                    LoggerFacade.verbose("ContentValues", item.toString()
                            +" "+ item.getPageKBytes());
                }
                LoggerFacade.verbose("ContentValues", "Active Left: ");
                for (CFCAPDFPage item :
                        activePages) {
                    LoggerFacade.verbose("ContentValues", item.toString()
                            +" "+ item.getPageKBytes());
                }
            }
        }
    }

    /**
     * Make a cached page active
     *
     * @param pageInfo     The page info
     * @param cacheOrder New cache order
     * @return {@code true} if the page is cached
     */
    public boolean activatePage(CFCAPDFPageInfo pageInfo, int cacheOrder) {
        boolean activated = true;
        synchronized (this.lock) {
            CFCAPDFPage item = findPage(passivePages, pageInfo);
            if (item != null) {
                int pageKBytes = item.getPageKBytes();
                // The page leaves the passive queue before its cache order changes, because a
                // priority queue places an item by its order only on insertion. A page that is
                // already active keeps its old order and still counts as cached.
                passivePages.remove(item);
                passiveKBytes -= pageKBytes;
                item.setCacheOrder(cacheOrder);
                activePages.offer(item);
                activeKBytes += pageKBytes;
            } else {
                item = findPage(activePages, pageInfo);

                if (item == null) {
                    activated = false;
                }
            }
        }

        return activated;
    }

    public List<CFCAPDFPage> snapshotPages() {
        synchronized (this.lock) {
            // Returns a copy made under the lock, with passive pages first; the order within each
            // queue is not the eviction order.
            List<CFCAPDFPage> pages = new ArrayList<>(passivePages);
            pages.addAll(activePages);
            return pages;
        }
    }

    public void clear() {
        synchronized (this.lock) {
            Iterator<CFCAPDFPage> iterator = passivePages.iterator();
            CFCAPDFPage page;

            while (iterator.hasNext()) {
                page = iterator.next();
                // Every bitmap is recycled before the queues are emptied and both totals are reset
                // to 0.
                page.getRenderedBitmap().recycle();
            }

            passivePages.clear();
            passiveKBytes = 0;
            iterator = activePages.iterator();
            while (iterator.hasNext()) {
                page = iterator.next();
                page.getRenderedBitmap().recycle();
            }
            activePages.clear();
            activeKBytes = 0;
        }

    }

    private static class ZoomPriorityComparator implements Comparator<CFCAPDFPage> {
        @Override
        public int compare(CFCAPDFPage lhs, CFCAPDFPage rhs) {
            int result = 1;

            // Zoomed pages come before pages at zoom 1.0; pages of the same
            // kind are ordered by cache order.

            float lhsZoom = lhs.getPageInfo().getZoom();
            float rhsZoom = rhs.getPageInfo().getZoom();
            boolean lhsMinZoom = FloatUtils.isEqual(lhsZoom, 1.0f);
            boolean rhsMinZoom = FloatUtils.isEqual(rhsZoom, 1.0f);

            // Zoom counts as 1.0 when FloatUtils.isEqual says so. Since poll takes the smallest
            // page, zoomed pages leave the passive queue before 1.0 pages, and within a kind the
            // lowest cache order leaves first.
            if (lhsMinZoom && !rhsMinZoom) {
                result = 1;
            } else if (!lhsMinZoom && rhsMinZoom) {
                result = -1;
            } else {
                if (lhs.getCacheOrder() == rhs.getCacheOrder()) {
                    result = 0;
                } else {
                    if (lhs.getCacheOrder() > rhs.getCacheOrder()) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                }
            }

            return result;
        }
    }

    private static class CacheOrderComparator implements Comparator<CFCAPDFPage> {

        @Override
        public int compare(CFCAPDFPage lhs, CFCAPDFPage rhs) {
            int result = 1;
            // Ascending cache order, so the active queue evicts the lowest order first; comparing
            // instead of subtracting gives the right sign even where a difference would overflow.
            if (lhs.getCacheOrder() == rhs.getCacheOrder()) {
                result = 0;
            } else {
                if (lhs.getCacheOrder() > rhs.getCacheOrder()) {
                    result = 1;
                } else {
                    result = -1;
                }
            }
            return result;
        }
    }
}
