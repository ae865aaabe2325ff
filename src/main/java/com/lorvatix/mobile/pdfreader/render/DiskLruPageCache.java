/*
 * Two-tier PageCache made of an optional in-memory LruCache weighed in kilobytes and a DiskCache
 * holding one stream per key. clear() creates both tiers from CacheConfig. get checks memory first
 * and then disk. put writes to memory, and to disk only when the key is not stored there yet.
 * remove evicts the key from both tiers. All disk access is serialized on diskCacheLock, and
 * getFromDisk waits while diskCacheInitializing is set until initDiskCache clears it and calls
 * notifyAll. IO failures are logged rather than thrown, so a failed read behaves as a miss.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.util.LruCache;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.DiskCache;
import com.lorvatix.mobile.pdfreader.util.FileHashUtils;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruPageCache implements PageCache {
    /**
     * Guards diskCache and diskCacheInitializing, and also serves as the monitor for the
     * wait/notifyAll handshake.
     */
    private final Object diskCacheLock = new Object();
    private final CacheConfig config;
    /**
     * Stays null while the memory tier is disabled, and every access checks for that.
     */
    private LruCache<String, CFCAPDFPage> memoryCache;
    private DiskCache diskCache;
    private boolean diskCacheInitializing;

    public DiskLruPageCache(CacheConfig config) {
        this.config = config;
    }

    private void initMemoryCache() {
        if (this.config.memoryCacheEnabled) {
            LoggerFacade.debug("Cache", "Memory cache created (size = " + this.config.memoryCacheSize + ")");

            // The maximum is counted in the same kilobyte units that sizeOf returns. Each enabled
            // call builds a new LruCache, which discards the earlier entries.
            this.memoryCache = new LruCache<String, CFCAPDFPage>(this.config.memoryCacheSize) {
                protected int sizeOf(String key, CFCAPDFPage page) {
                    return pageSize(key, page);
                }

                // size in kilobytes, at least 1
                protected int pageSize(String key, CFCAPDFPage page) {
                    // A 300,000-byte page weighs 292. A 500-byte page would weigh 0, so it is
                    // counted as 1 and every entry takes up some of the limit.
                    int byteCount = page.getPageBytes() / 1024;
                    return byteCount == 0 ? 1 : byteCount;
                }
            };
        }
    }

    private CFCAPDFPage getFromMemory(String key) {
        CFCAPDFPage page = null;

        if (this.memoryCache != null) {
            page = this.memoryCache.get(key);
        }

        if (page != null) {
            LoggerFacade.debug("Cache", "Memory cache hit");
        }

        return page;
    }

    private void initDiskCache() {
        synchronized (this.diskCacheLock) {
            // A disk cache that is already open is kept, so calling clear again leaves the disk
            // entries in place.
            if (this.diskCache == null || this.diskCache.isClosed()) {
                File dir = this.config.diskCacheDir;
                if (this.config.diskCacheEnabled && dir != null) {
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    long usableSpace = FileHashUtils.getUsableSpace(dir);
                    // The disk tier opens only if the free space exceeds the configured size. With
                    // 20 MB free and a 30 MB limit, no disk cache exists and every disk lookup
                    // returns null.
                    if (usableSpace > this.config.diskCacheSize) {
                        try {
                            // Entries are written and read at index 0 (newOutputStream(0) and
                            // getInputStream(0)).
                            this.diskCache = DiskCache.open(dir, 1, 1, this.config.diskCacheSize);
                            LoggerFacade.debug("Cache", "Disk cache initialized");
                        } catch (IOException e) {
                            // Setting the directory to null makes later calls skip the disk tier
                            // for this config.
                            this.config.diskCacheDir = null;
                            LoggerFacade.error("Cache", "initDiskCache - " + e);
                        }
                    }
                }
            }

            // Waiters are released even when no disk cache could be opened. They then see
            // diskCache as null.
            this.diskCacheInitializing = false;
            this.diskCacheLock.notifyAll();
        }
    }

    private CFCAPDFPage getFromDisk(String key) {
        CFCAPDFPage page = null;

        synchronized (this.diskCacheLock) {
            while (this.diskCacheInitializing) {
                try {
                    // Interrupts are swallowed and the wait continues until the flag clears.
                    this.diskCacheLock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            if (this.diskCache != null) {
                DiskCache.Snapshot snapshot = null;
                try {
                    snapshot = this.diskCache.get(key);
                    if (snapshot != null) {
                        LoggerFacade.debug("Cache", "Disk Cache hit");
                        InputStream ins = snapshot.getInputStream(0);
                        if (ins != null) {
                            // Only IOException is caught here. Other exceptions from reading the
                            // page pass to the caller, after the finally block has closed the
                            // snapshot.
                            page = CFCAPDFPage.readFromStream(ins);
                        }
                    }
                } catch (IOException e) {
                    LoggerFacade.error("Cache", "getPageFromDiskCache - " + e);
                } finally {
                    if (null != snapshot) {
                        snapshot.close();
                    }
                }
            }
        }

        return page;
    }

    @Override
    public CFCAPDFPage get(String key) {
        CFCAPDFPage page = getFromMemory(key);
        if (page == null) {
            // A page found on disk is not copied into the memory tier.
            page = getFromDisk(key);
        }

        return page;
    }

    @Override
    public void clear() {
        initMemoryCache();
        initDiskCache();
    }

    @Override
    public void put(String key, CFCAPDFPage page) {
        // A null key or page is ignored without any error.
        if (key == null || page == null) {
            return;
        }

        if (this.memoryCache != null) {
            this.memoryCache.put(key, page);
        }

        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                OutputStream out = null;
                DiskCache.Editor editor = null;
                try {
                    DiskCache.Snapshot snapshot = this.diskCache.get(key);
                    // An existing disk entry is kept, and only its snapshot is closed. The first
                    // page stored under a key stays on disk.
                    if (snapshot == null) {
                        editor = this.diskCache.edit(key);
                        if (editor != null) {
                            out = editor.newOutputStream(0);
                            page.writeToStream(config.compressFormat, config.compressQuality, out);
                            editor.commit();
                            out.close();
                        }
                    } else {
                        snapshot.close();
                    }
                } catch (IOException e) {
                    LoggerFacade.error("Cache", "putBitmapToCache - " + e);
                } catch (Exception e) {
                    LoggerFacade.error("Cache", "putBitmapToCache - " + e);
                } finally {
                    FileHashUtils.closeQuietly(out);
                    // A write that failed before its commit releases the entry for later edits.
                    if (editor != null) {
                        editor.abortUnlessCommitted();
                    }
                }
            }
        }
    }

    @Override
    public void remove(String key) {
        if (key == null) {
            return;
        }

        if (this.memoryCache != null) {
            this.memoryCache.remove(key);
        }

        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                try {
                    // The key is removed from disk under the same lock as reads and writes.
                    this.diskCache.remove(key);
                } catch (IOException e) {
                    LoggerFacade.error("Cache", "putBitmapToCache - " + e);
                }
            }
        }
    }
}
