/*
 * Keeps one disk LRU cache per named folder under the app cache directory, each entry a
 * Java-serialized object stored under the lowercase md5 of its key. getInstance opens a cache on
 * first request for a folder and registers it in a static SparseArray, so later calls share it;
 * put, get and remove all hash the key the same way. getAllHistoryEntity lists the cache
 * directory, treats each file name up to its first dot as a hashed key and reads the objects back
 * through an in-memory LRU that it creates on first use. clearSingle, clearAll and closeAll delete
 * or close caches and drop them from the registry, so a later getInstance opens a fresh one.
 */
package com.belvono.mono.persistence;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.jakewharton.disklrucache.DiskLruCache;
import com.belvono.mono.model.Entity;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * lru 文件缓存
 */

public class FileCacheUtil {
    public static final String CACHE_MEOW_SONG = "cache_meow_song";
    public static final String CACHE_HISTORY = "cache_history";
    public static final String CACHE_CURRENT = "cache_current";

    private static final String TAG = FileCacheUtil.class.getSimpleName();

    /**
     * Registry keyed by the folder string's hashCode, so repeated getInstance calls with the same
     * folder return one object.
     */
    private static SparseArray<FileCacheUtil> mFileCacheArray = new SparseArray<>();

    private DiskLruCache mDiskLruCache;
    /**
     * Stays null until getWithMemoryCache first runs; while null, disk reads are not copied into
     * memory, which isMemoryCacheNull reports.
     */
    private android.support.v4.util.LruCache<String, Object> mHistoryCache;

    private FileCacheUtil(DiskLruCache diskLruCache){
        this.mDiskLruCache = diskLruCache;
    }
    public static FileCacheUtil getInstance(String folder){

        int id = folder.hashCode();
        FileCacheUtil cacheUtil = mFileCacheArray.get(id);
        if (cacheUtil != null){
            return cacheUtil;
        }else {
            try {
                File cacheDir =  new File(FileUtil.getCacheDirPath(), folder);
                if (!cacheDir.exists()){
                    cacheDir.mkdirs();
                }

                Log.d(TAG, "getInstance: " + cacheDir.getAbsolutePath());
                // Default limit is 10 * 1024 * 1024 = 10485760 bytes; the history and current
                // folders get 2097152 bytes instead.
                long maxSize = 10 * 1024 * 1024;
                if (CACHE_HISTORY.equals(folder) || CACHE_CURRENT.equals(folder)){
                    maxSize = 1024 * 1024 * 2;
                }
                // One value per entry, so every object lives at value index 0, which put and
                // getWithOutMD5 both use.
                DiskLruCache diskLruCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
                cacheUtil = new FileCacheUtil(diskLruCache);
                mFileCacheArray.put(id, cacheUtil);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheUtil;
    }


    public void put(String key, Object object){
        // A closed cache, for example after closeAll, makes put a silent no-op.
        if (mDiskLruCache.isClosed()){
            return;
        }

        try {
            String md5 = StringUtils.md5(key).toLowerCase();
            // Drops any old entry first, so a failed write leaves no stale value under this key.
            mDiskLruCache.remove(md5);
            DiskLruCache.Editor editor = mDiskLruCache.edit(md5);
            // The library returns null when another edit on the same key is still open; the write
            // is then skipped.
            if (editor == null){
                return;
            }

            ObjectOutputStream os = new ObjectOutputStream(editor.newOutputStream(0));
            try {
                os.writeObject(object);
            } catch (IOException e) {
                // Aborting on a failed write keeps a half-written value from being committed; the
                // rethrow lands in the outer catch, which only logs.
                os.close();
                editor.abort();
                throw e;
            }
            os.close();
            editor.commit();

            Log.d(TAG, "put: key: " + md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void remove(String key){
        if (mDiskLruCache.isClosed()){
            return;
        }

        try {
            String md5 = StringUtils.md5(key).toLowerCase();
            mDiskLruCache.remove(md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object get(String key){
        // Hashed exactly as in put, so the md5 matches the entry written there.
        String md5 = StringUtils.md5(key).toLowerCase();
        return getWithOutMD5(md5);
    }

    /**
     * Takes an already hashed key, as getAll and getAllHistoryEntity derive it from file names.
     * Returns null when closed, absent, or when reading or deserializing fails.
     */
    private Object getWithOutMD5(String md5){
        if (mDiskLruCache.isClosed()){
            return null;
        }

        Object object = null;
        try {
            DiskLruCache.Snapshot value = mDiskLruCache.get(md5);
            if (value != null){
                try {
                    ObjectInputStream os = new ObjectInputStream(value.getInputStream(0));
                    object = os.readObject();
                    os.close();
                } finally {
                    // The snapshot is closed even if deserializing throws.
                    value.close();
                }

                Log.d(TAG, "get: key: " + md5);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (object != null && mHistoryCache != null){
            mHistoryCache.put(md5, object);
        }
        return object;
    }

    /**
     * The first call only creates the 50-entry memory LRU and still reads from disk; from then on,
     * every disk read through getWithOutMD5 also fills it.
     */
    private Object getWithMemoryCache(String md5){
        if (mHistoryCache != null){
            Object o = mHistoryCache.get(md5);
            if (o != null){
                return o;
            }
        }else {
            mHistoryCache = new android.support.v4.util.LruCache<>(50);
        }

        return getWithOutMD5(md5);
    }


    @Deprecated
    private List<Object> getAll() {
        List<Object> list = new ArrayList<>(1);

        if (mDiskLruCache.isClosed()){
            return list;
        }

        File dir = mDiskLruCache.getDirectory();
        File[] files = dir.listFiles();
        if (files != null && files.length > 0){
            list = new ArrayList<>(files.length);
            for (File file : files){
                String name = file.getName();
                // Names ending in .tmp are skipped, and so are names with no text before the first
                // dot; the rest yield their key, e.g. "abc.0" gives "abc".
                if (TextUtils.isEmpty(name) || name.endsWith(".tmp")){
                    continue;
                }

                int indexOf = name.indexOf(".");
                if (indexOf <= 0){
                    continue;
                }

                String substring = name.substring(0, indexOf);
                Object object = getWithOutMD5(substring);
                if (object != null){
                    list.add(object);
                }
            }
        }

        return list;
    }

    /**
     * With isHome the files are read newest first; otherwise in whatever order listFiles returns.
     */
    public List<Entity> getAllHistoryEntity(boolean isHome) {
        List<Entity> list = new ArrayList<>(1);

        if (mDiskLruCache.isClosed()){
            return list;
        }

        File dir = mDiskLruCache.getDirectory();
        File[] files = dir.listFiles();
        if (files != null){
            int length = files.length;

            if ( length > 0 ){
                if (isHome){
                    Arrays.sort(files, new ComparatorByLastModified());
                }

                int historyMax = 50;
                // The cap counts raw files, including ones skipped below, so 60 files means only
                // the first 50 are examined and fewer than 50 entities may come back.
                if (length > historyMax){
                    length = historyMax;
                }else if (length > 80){
                    mDiskLruCache.setMaxSize(2 * 1024 * 1024);
                }

                list = new ArrayList<>(length);
                for (int i = 0; i < length; i++){
                    File file = files[i];
                    String name = file.getName();
                    if (TextUtils.isEmpty(name) || name.endsWith(".tmp")){
                        continue;
                    }

                    int indexOf = name.indexOf(".");
                    if (indexOf <= 0){
                        continue;
                    }

                    String substring = name.substring(0, indexOf);
                    Object object = getWithMemoryCache(substring);
                    // Objects of any other type are left out.
                    if (object != null && object instanceof Entity){
                        Entity entity = (Entity) object;
                        list.add(entity);
                    }
                }
            }

        }

        return list;
    }

    private static class ComparatorByLastModified implements Comparator<File> {
        @Override
        public int compare(File file, File t1) {
            // Uses the sign of the long difference rather than casting it to int; e.g. 2000 vs
            // 1000 gives 1000, so -1, putting the newer file first.
            long f = file.lastModified() - t1.lastModified();
            return f > 0 ? -1 : (f == 0 ? 0 : 1);
        }
    }

    /**
     * Unregisters this instance before deleting its directory contents, so a later getInstance for
     * the same folder opens a new, empty cache. Errors are only logged.
     */
    public void clearSingle(){
        try {
            if (mFileCacheArray != null){
                int i = mFileCacheArray.indexOfValue(this);
                if (i != -1){
                    mFileCacheArray.removeAt(i);
                }
            }

            if (mDiskLruCache != null && !mDiskLruCache.isClosed()){
                mDiskLruCache.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not touch the registry; clearAll empties it after calling this on every instance.
     */
    private void clear(){
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()){
                mDiskLruCache.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAll(){
        if (mFileCacheArray !=  null){
            for (int i = 0; i < mFileCacheArray.size(); i ++){
                FileCacheUtil cacheUtil = mFileCacheArray.valueAt(i);
                if (cacheUtil != null){
                    cacheUtil.clear();
                }
            }
            mFileCacheArray.clear();
        }
    }

    /**
     * Closed instances stay usable as objects, but their put, remove and get return early;
     * getInstance reopens since the registry is emptied.
     */
    public static void closeAll(){
        if (mFileCacheArray != null){
            for (int i = 0; i < mFileCacheArray.size(); i ++){
                FileCacheUtil cacheUtil = mFileCacheArray.valueAt(i);
                if (cacheUtil != null){
                    cacheUtil.close();
                }
            }
            mFileCacheArray.clear();
        }
    }

    private void close(){
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()){
                mDiskLruCache.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMemoryCacheNull(){
        return mHistoryCache == null;
    }
}
