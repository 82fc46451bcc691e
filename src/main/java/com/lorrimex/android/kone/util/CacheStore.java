/*
 * Offers two key-value caches behind one API. The persistent singleton serializes each value into
 * its own file under the app's cache directory, and the in-memory singleton holds values through
 * soft references in a concurrent map. The file store keeps lru, a list of file paths in access
 * order guarded by lruLock, which get, put and remove update. A daemon thread reads lru every two
 * minutes while trimming the directory: it deletes files an hour old or older, then deletes the
 * older half of the listed files if what remains totals 2 MB or more.
 */
package com.lorrimex.android.kone.util;

import com.lorrimex.android.kone.common.KoneApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CacheStore {

    /**
     * Static initialization builds this store, and its constructor starts the cleaning thread the
     * first time CacheStore is used.
     */
    public static CacheStore persistentStore() {
        return persistentCacheStore;
    }

    public static CacheStore inMemoryStore() {
        return inMemoryCacheStore;
    }

    /**
     * Returns null when the key is absent or, in memory, when its value was collected; the cast to
     * T is unchecked, so a wrong T fails where the caller uses the result.
     */
    public abstract <T>T get(String key);

    public abstract <T>T get(String key, T defaultValue);

    public abstract <T>void put(String key, T value);

    public abstract void remove(String key);

    public abstract boolean exists(String key);

    // Store data where the caches are 
    private static final PersistentCacheStore persistentCacheStore = new PersistentCacheStore();

    // Store data until VM is destroyed
    private static final InMemoryCacheStore inMemoryCacheStore = new InMemoryCacheStore();

    private static class PersistentCacheStore extends CacheStore {

        // ROM occupation quota : 2 MB
        private static final int ROM_QUOTA = 1024 * 1024 * 2;
        /**
         * Guards lru, which the cleaning thread and caller threads change concurrently.
         */
        private static final Object lruLock = new Object();

        // all files cached in ROM are lived about 1h 
        private static final long EXPIRATION_TIME = 1000 * 3600;
        // data cleaning happens every 2 min
        private static final long CLEANING_INTERVAL = 1000 * 120;

        /**
         * Read at construction, so the application instance must already exist when CacheStore is
         * first touched.
         */
        private File cacheRoot = KoneApplication.instance().getCacheDir();
        /**
         * Head is the least recently read or written path and the tail the most recent; put adds
         * paths of newly created files, and get moves or adds a path to the tail.
         */
        private LinkedList<String> lru = new LinkedList<String>();
        /**
         * Matches : / $ ? = ! * % # @ ( ) + , { }, and escapeFileName replaces each match with an
         * underscore.
         */
        private final Pattern p;

        public PersistentCacheStore() {
            p = Pattern.compile(":|/|\\$|\\?|=|\\!|\\*|%|#|@|\\(|\\)|\\+|,|\\{|\\}");
            Thread t = new Thread() {

                @Override
                public void run() {
                    // Runs for the life of the process and stops only if listFiles returns null,
                    // as it does when the cache directory is missing or can't be read.
                    while (true) {
                        File[] files = cacheRoot.listFiles();
                        if (files == null) {
                            break;
                        }

                        Date now = new Date();
                        // Expiry pass: a file last modified an hour or more ago is deleted, or
                        // marked for deletion at exit if delete fails, and its path leaves lru
                        // either way.
                        int i = files.length - 1;
                        while (i >= 0) {
                            File f = files[i];
                            long exp = now.getTime() - f.lastModified();
                            if (exp >= EXPIRATION_TIME) {
                                if (!f.delete()) {
                                    f.deleteOnExit();
                                }
                                synchronized (lruLock) {
                                    lru.remove(f.getAbsolutePath());
                                }
                            }
                            --i;
                        }

                        // Lists the directory again, so the size total counts only files that
                        // survived the expiry pass.
                        files = cacheRoot.listFiles();
                        if (files == null) {
                            break;
                        }

                        long occupation = 0;
                        i = 0;
                        while (i < files.length) {
                            occupation += files[i].length();
                            ++i;
                        }

                        // Example: with 10 paths in lru and 2.5 MB on disk, removedNum is 5 and
                        // the five oldest paths are deleted; files whose paths are not in lru are
                        // never chosen here.
                        if (occupation >= ROM_QUOTA) {
                            // Aliases the live list, so every removal happens under lruLock; the
                            // emptiness check ends early if other threads shrank the list
                            // meanwhile.
                            LinkedList<String> removedFilesInfo = lru;
                            int j = 0;
                            int removedNum = removedFilesInfo.size() / 2;
                            while (j < removedNum) {
                                String path;
                                synchronized (lruLock) {
                                    if (removedFilesInfo.isEmpty()) {
                                        break;
                                    }
                                    path = removedFilesInfo.removeFirst();
                                }
                                File f = new File(path);
                                if (!f.delete()) {
                                    f.deleteOnExit();
                                }
                                ++j;
                            }

                        }

                        try {
                            Thread.sleep(CLEANING_INTERVAL);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(String key) {
            // Key is escaped as in put, so keys that differ only in escaped characters share one
            // file; "a:b" and "a/b" both map to "a_b".
            File file = new File(cacheRoot, escapeFileName(key));

            if (file.exists()) {
                FileInputStream fileInputStream = null;
                ObjectInputStream is = null;
                Object result;
                try {
                    fileInputStream = new FileInputStream(file);
                    is = new ObjectInputStream(fileInputStream);
                    result = is.readObject();
                    // Only a successful read refreshes the path, moving it to the tail so
                    // size-based eviction reaches it last.
                    String absolutePath = file.getAbsolutePath();
                    synchronized (lruLock) {
                        lru.remove(absolutePath);
                        lru.addLast(absolutePath);
                    }
                    return (T) result;
                } catch (FileNotFoundException e) {

                } catch (StreamCorruptedException e) {
                    // A stream that can't be read is deleted so later gets don't hit it again,
                    // while a missing class leaves the file in place.
                    remove(key);
                } catch (IOException e) {
                    remove(key);
                } catch (ClassNotFoundException e) {

                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ex) {
                    }
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
            return null;
        }

        @Override
        public <T> T get(String key, T defaultValue) {
            T result = get(key);
            if (result == null) {
                return defaultValue;
            }
            return result;
        }

        @Override
        public <T> void put(String key, T value) {
            File file = new File(cacheRoot, escapeFileName(key));
            // createNewFile returns false when the file already exists; if it throws,
            // alreadyExists stays true and the path is not added to lru.
            boolean alreadyExists = true;
            try {
                alreadyExists = !file.createNewFile();
            } catch (IOException ex) {

            }

            ObjectOutputStream os = null;
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream truncates any existing file, so a later put replaces the
                // earlier value.
                fileOutputStream = new FileOutputStream(file);
                os = new ObjectOutputStream(fileOutputStream);
                os.writeObject(value);

                if (!alreadyExists) {
                    synchronized (lruLock) {
                        if (!alreadyExists) {
                            lru.addLast(file.getAbsolutePath());
                        }
                    }
                }

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ex) {
                }
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException ex) {
                }
            }
        }

        @Override
        public void remove(String key) {
            // A file that can't be deleted now is marked for deletion at exit, and its path still
            // leaves lru so eviction won't pick it.
            File file = new File(cacheRoot, escapeFileName(key));
            if (file.exists()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
                synchronized (lruLock) {
                    lru.remove(file.getAbsolutePath());
                }
            }
        }

        @Override
        public boolean exists(String key) {
            File f = new File(cacheRoot, escapeFileName(key));
            return f.exists();
        }

        /**
         * Example: "user:42/info" becomes "user_42_info".
         */
        private String escapeFileName(String fileName) {
            Matcher m = p.matcher(fileName);
            return m.replaceAll("_");
        }

    }

    private static class InMemoryCacheStore extends CacheStore {

        /**
         * Soft references let the garbage collector drop values under memory pressure while the
         * map entry stays, so exists can return true while get returns null.
         */
        private final ConcurrentHashMap<String, SoftReference<?>> cache = new ConcurrentHashMap<String, SoftReference<?>>();

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(String key) {
            SoftReference<T> ref = (SoftReference<T>) cache.get(key);
            if (ref != null) {
                return ref.get();
            }
            return null;
        }

        @Override
        public <T> T get(String key, T defaultValue) {
            T result = get(key);
            if (result == null) {
                // Also stores the default, so the next plain get returns it; a null default leaves
                // an entry whose get returns null.
                put(key, defaultValue);
                return defaultValue;
            }
            return result;
        }

        @Override
        public <T> void put(String key, T value) {
            // A new reference replaces any earlier entry for the key.
            cache.put(key, new SoftReference<T>(value));
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public boolean exists(String key) {
            return cache.containsKey(key);
        }

    }

}
