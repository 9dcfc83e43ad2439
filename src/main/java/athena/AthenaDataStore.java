/*
 * Gives the SDK one access point for stored configs, tracked events and event files, backed by an
 * AthenaDatabase named athena.db and two directories under the app's private files dir. Most
 * database calls are wrapped so that an AthenaException goes to ErrorReporter and the caller gets
 * a fallback value such as null, 0, -1 or false instead of an exception. processPendingFiles
 * claims per-app files in the big-file directory and hands each one to a FileCallback as an upload
 * task. cleanupEvents and clearAll delete those files together with the matching event rows.
 */
package athena;

import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidConfigGroup;
import com.transsion.athena.data.AppIdData;
import com.transsion.athena.data.AthenaDatabase;
import com.transsion.athena.data.DataCallback;
import com.transsion.athena.data.EventGroup;
import com.transsion.athena.data.EventQueryResult;
import com.transsion.athena.data.Track;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.ga.AthenaException;
import com.transsion.ga.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AthenaDataStore {

    private String storageDir;
    private AthenaDatabase database;

    public AthenaDataStore() {
        AppUtil.getVersionName();
        AthenaInfo.getTimeZoneOffset();
        database = new AthenaDatabase(CoreUtil.getContext(), "athena.db");
        // Every file path in this class is built from this directory plus a Constants subdirectory
        // name.
        storageDir = CoreUtil.getContext().getFilesDir().getPath();
    }

    /**
     * Files whose names already contain "upload" were claimed on an earlier pass and are handed
     * back as they are. Files starting with f_ or r_ are claimed by appending "upload" and the
     * current millis, so f_42-a becomes something like f_42-aupload<millis>. If the rename fails,
     * the file is skipped until a later pass. Files with any other name are ignored here. The
     * callback runs synchronously, once per claimed file, inside the loop.
     */
    public void processPendingFiles(long appId, FileCallback callback) {
        String bigFileDir = storageDir + File.separator + Constants.BIG_FILE_DIR;
        if (new File(bigFileDir).exists()) {
            List<File> pendingFiles = FileUtils.listFiles(bigFileDir, appId);
            Iterator<File> it = pendingFiles.iterator();
            while (it.hasNext()) {
                File file = it.next();
                File uploadFile = null;
                if (!file.getName().contains("upload")) {
                    if (file.getName().startsWith("f_") || file.getName().startsWith("r_")) {
                        // Mark the file as being uploaded by renaming it
                        File newFile = new File(file.getPath() + "upload" + System.currentTimeMillis());
                        if (file.renameTo(newFile)) {
                            uploadFile = newFile;
                        }
                    }
                } else {
                    uploadFile = file;
                }
                if (uploadFile != null) {
                    callback.onFileReady(
                            new PostEventFileTask(appId, uploadFile, ConfigManager.getInstance().getConfig(appId)));
                }
            }
        }
        // The trash directory is removed after every call, even when no files were pending.
        String trashFileDir = storageDir + File.separator + Constants.TRASH_FILE_DIR;
        if (new File(trashFileDir).exists()) {
            try {
                FileUtils.deleteDir(trashFileDir);
            } catch (Exception e) {
                AthenaInfo.logger.e(Log.getStackTraceString(e));
            }
        }
    }

    public void flush() {
        database.flush(true);
    }

    // ----Config----
    public List<AppIdData> getAppIdConfigs() {
        try {
            return database.queryAppIds(AthenaDatabase.Table.APPID_CONFIG);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    public void loadAppIdConfigs(final DataCallback<SparseArray<TidConfigGroup>> callback) {
        try {
            database.queryConfigs(callback);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void saveAppIdConfig(TidConfigGroup config, boolean isResetConfig) {
        try {
            database.saveConfig(AthenaDatabase.Table.APPID_CONFIG, config, isResetConfig);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void saveTidConfig(TidConfigBean config) {
        try {
            database.saveTidConfig(AthenaDatabase.Table.TID_CONFIG, config);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void addAppIdData(AppIdData appIdData) {
        try {
            database.insertAppId(AthenaDatabase.Table.APPID_CONFIG, appIdData);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void addAppIdDataList(List<AppIdData> appIdData) {
        try {
            database.insertAppIds(AthenaDatabase.Table.APPID_CONFIG, appIdData);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // ----Event----
    public int insertTrack(Track track) {
        // Flags 1 and 2 mark the track as urgent (1), and every other flag gives 0. For example,
        // flag 2 gives 1 and flag 0 gives 0.
        int urgent = track.getTrackFlag() != 1 && track.getTrackFlag() != 2 ? 0 : 1;
        try {
            return database.insertTrack(AthenaDatabase.Table.EVENTS, track, urgent);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        // A failed insert also returns 0, so it cannot be told apart from a result of 0 from the
        // database.
        return 0;
    }

    public int insertTracks(ArrayList<Track> tracks, DataCallback<LongSparseArray<Integer>> callback) {
        try {
            return database.insertTracks(AthenaDatabase.Table.EVENTS, tracks, callback);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        return 0;
    }

    public int countEventsInRange(long start, long end, String appIds) {
        try {
            return database.countEvents(AthenaDatabase.Table.EVENTS, start, end, appIds);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        return 0;
    }

    public EventQueryResult queryEvents(long start, long end, String appIds, int dataCount, int typeCode) {
        try {
            return database.queryEvents(AthenaDatabase.Table.EVENTS, start, end, appIds, dataCount, typeCode);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    /**
     * When deleteFiles is true, f_ and r_ files are deleted only if their tid is in tids. Files
     * with any other prefix in the big-file directory are always deleted. The database rows for
     * tids are deleted whether or not deleteFiles is set.
     */
    public void cleanupEvents(List<Long> tids, boolean deleteFiles,
                              DataCallback<String> callback) {
        if (deleteFiles) {
            String bigFileDir = storageDir + File.separator + Constants.BIG_FILE_DIR;
            if (new File(bigFileDir).exists()) {
                List<File> files = FileUtils.listAllFiles(bigFileDir);
                for (File file : files) {
                    String name = file.getName();
                    if (name.startsWith("f_") || name.startsWith("r_")) {
                        // The tid is the text between the two-character prefix and the first '-'.
                        // For example, r_42-x gives 42. Files already renamed with an upload
                        // suffix keep this prefix, so they match as well. The name must contain a
                        // '-' after a numeric tid.
                        String tid = name.substring(2, name.indexOf('-'));
                        if (tids.contains(Long.parseLong(tid))) {
                            boolean result = FileUtils.deleteFile(file);
                            AthenaInfo.logger.d("cleanupEvents deleteFile " + name + " " + result);
                        }
                    } else {
                        boolean result = FileUtils.deleteFile(file);
                        AthenaInfo.logger.d(
                                "cleanupEvents deleteFile " + name + " " + result);
                    }
                }
            }
            // The trash directory is cleared only on the deleteFiles path.
            String trashFileDir = storageDir + File.separator + Constants.TRASH_FILE_DIR;
            if (new File(trashFileDir).exists()) {
                try {
                    FileUtils.deleteDir(trashFileDir);
                } catch (Exception e) {
                    AthenaInfo.logger.e(Log.getStackTraceString(e));
                }
            }
        }

        try {
            database.deleteEvents(AthenaDatabase.Table.EVENTS, tids, callback);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    public int fetchEvents(int limit, DataCallback<String> callback) {
        try {
            return database.fetchEvents(AthenaDatabase.Table.EVENTS, limit, callback);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
        // Returns -1 on failure, so it can be told apart from a fetch that legitimately returns 0.
        return -1;
    }

    /**
     * Returns false only when the database reports an AthenaException, and true otherwise.
     */
    public boolean removeEvents(int count) {
        try {
            database.removeEvents(AthenaDatabase.Table.EVENTS, count);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
            return false;
        }
        return true;
    }

    public void updateAppIdConfigs(List<AppIdData> appids, int targetStatus) {
        try {
            database.updateAppIds(AthenaDatabase.Table.APPID_CONFIG, appids, targetStatus);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Runs against the events table, not the appid config table, and associates the given app ids'
     * events with the batch string.
     */
    public void bindAppIds(List<AppIdData> appids, String batch) {
        try {
            database.bindAppIds(AthenaDatabase.Table.EVENTS, appids, batch);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Sets the state of events tagged with batch, as tagged through bindAppIds.
     */
    public void updateEventState(String batch, long state) {
        try {
            database.updateEventState(AthenaDatabase.Table.EVENTS, batch, state);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void queryEventsForApps(List<AppIdData> appids, long start, String batch,
                                   DataCallback<SparseArray<EventGroup>> callback) {

        try {
            database.queryEventsForApps(AthenaDatabase.Table.EVENTS, appids, start, batch, callback);
        } catch (AthenaException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * database.clear sits outside the try, so any exception it throws propagates to the caller.
     * Both directory deletions share one try, so if deleting the big-file directory throws, the
     * trash directory is left in place.
     */
    public void clearAll() {
        database.clear();
        try {
            FileUtils.deleteDir(storageDir + File.separator + Constants.BIG_FILE_DIR);
            FileUtils.deleteDir(storageDir + File.separator + Constants.TRASH_FILE_DIR);
        } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 文件回调
     */
    public interface FileCallback {
        /**
         * Called from processPendingFiles on the same thread, once for each file it claims, with a
         * PostEventFileTask that carries the app id, the file and that app's config.
         */
        void onFileReady(Task task);
    }
}
