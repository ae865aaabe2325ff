/*
 * Puts a DiskLruCache behind its own Snapshot and Editor types, so callers use only this class.
 * open creates or reopens the cache in the directory. get gives a snapshot to read value streams
 * from, and edit gives an editor to write them; each must be finished with close or with commit
 * and abortUnlessCommitted.
 */
package com.lorvatix.mobile.pdfreader.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A disk LRU cache: hands on to JakeWharton's DiskLruCache. Keys must match [a-z0-9_-]{1,64}.
 */
public class DiskCache {

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * valueCount is the number of streams per entry, and stream indexes run from 0 to valueCount -
     * 1. When appVersion changes, DiskLruCache clears the entries already in the directory.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    /**
     * null when there is no readable entry for the key.
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * null when another edit of the key is in progress.
     */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public static class Snapshot {
        private final DiskLruCache.Snapshot snapshot;

        private Snapshot(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }

        public void close() {
            // Closes the snapshot's input streams; call it once reading is done.
            snapshot.close();
        }
    }

    public static class Editor {
        private final DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abortUnlessCommitted() {
            // When put in a finally block after commit, this does nothing once the commit
            // succeeded, and otherwise drops the edit so the key can be edited again.
            editor.abortUnlessCommitted();
        }
    }
}
