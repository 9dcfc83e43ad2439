/*
 * Wraps one SQLite file with three tables: events awaiting upload, per-app config rows and per-tid
 * config rows. Query and write errors are rethrown as AthenaException with the method's name.
 * Multi-row writes run in a transaction that commits only when every row succeeds. DataCallback
 * results are handed over only after the data is complete. Events are read and removed in _id
 * order, which is insertion order, so fetchEvents and removeEvents act on the same oldest rows.
 */
package com.transsion.athena.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LongSparseArray;
import android.util.SparseArray;

import athena.AthenaInfo;

import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidConfigGroup;
import com.transsion.ga.AthenaException;

import java.util.ArrayList;
import java.util.List;

/** Athena's SQLite store: events, app id configs and tid configs. */
public class AthenaDatabase extends SQLiteOpenHelper {

    /**
     * Table names used by onCreate and by the fixed references in saveConfig, queryConfigs and
     * clear.
     */
    public static class Table {
        public static final String EVENTS = "events";
        public static final String APPID_CONFIG = "appid_config";
        public static final String TID_CONFIG = "tid_config";
    }

    public AthenaDatabase(Context context, String name) {
        // Schema version 1 with the default cursor factory; the caller supplies the file name.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // state starts at 0 and bind at null, and bindAppIds and updateEventState fill them in
        // later. AUTOINCREMENT keeps new _id values above all earlier ones, which the oldest-first
        // reads and deletes rely on.
        db.execSQL("CREATE TABLE " + Table.EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER,"
                + " appid INTEGER, event TEXT, ts INTEGER, data TEXT, urgent INTEGER, state INTEGER DEFAULT 0, bind TEXT)");
        // One row per app id, holding its status and config JSON.
        db.execSQL("CREATE TABLE " + Table.APPID_CONFIG + " (appid INTEGER PRIMARY KEY, status INTEGER, config TEXT)");
        // One row per tid. saveTidConfig derives appid from the tid.
        db.execSQL("CREATE TABLE " + Table.TID_CONFIG + " (tid INTEGER PRIMARY KEY, appid INTEGER, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Comma-joins app ids for an SQL IN list, e.g. ids 3 and 7 give "3,7". They are ints, so no
     * quoting is needed.
     */
    private static String joinIds(List<AppIdData> appIds) {
        StringBuilder sb = new StringBuilder();
        for (AppIdData data : appIds) {
            sb.append(sb.length() > 0 ? "," : "").append(data.appId);
        }
        return sb.toString();
    }

    /**
     * Reads every row of the given table, including rows whose config is null.
     */
    public List<AppIdData> queryAppIds(String table) throws AthenaException {
        List<AppIdData> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"appid", "status"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(new AppIdData(c.getInt(0), c.getInt(1)));
            }
        } catch (Exception e) {
            throw new AthenaException("queryAppIds", e);
        }
        return list;
    }

    public void insertAppId(String table, AppIdData appId) throws AthenaException {
        try {
            ContentValues values = new ContentValues();
            values.put("appid", appId.appId);
            values.put("status", appId.status);
            // CONFLICT_IGNORE leaves an existing row for the same app id untouched, status
            // included; updateAppIds is the way to change status.
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            throw new AthenaException("insertAppId", e);
        }
    }

    /**
     * If any insert throws, setTransactionSuccessful is skipped, and endTransaction rolls back the
     * earlier inserts before the exception leaves.
     */
    public void insertAppIds(String table, List<AppIdData> appIds) throws AthenaException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppIdData appId : appIds) {
                insertAppId(table, appId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateAppIds(String table, List<AppIdData> appIds, int status) throws AthenaException {
        try {
            // The status is bound as an argument while the ids are inlined, e.g. "... WHERE appid
            // IN (3,7)".
            getWritableDatabase().execSQL("UPDATE " + table + " SET status = ? WHERE appid IN ("
                    + joinIds(appIds) + ")", new Object[]{status});
        } catch (Exception e) {
            throw new AthenaException("updateAppIds", e);
        }
    }

    public void saveConfig(String table, TidConfigGroup config, boolean isResetConfig) throws AthenaException {
        // The app id comes from the group's first tid, so the whole group is stored under that one
        // id.
        int appId = AthenaInfo.getLeadingDigits(config.getFirstTid());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("appid", appId);
            values.put("status", config.getState());
            values.put("config", config.toJsonString());
            // CONFLICT_REPLACE overwrites the app's previous row with the new status and config.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // On reset, the app's old tid rows are deleted before the new ones are written, so
            // tids missing from the new config disappear. saveTidConfig uses the same database
            // object, so its writes commit or roll back with this transaction.
            if (isResetConfig) {
                db.delete(Table.TID_CONFIG, "appid = ?", new String[]{String.valueOf(appId)});
                for (TidConfigBean bean : config.getTidConfigs()) {
                    saveTidConfig(Table.TID_CONFIG, bean);
                }
            }
            // Reached only when every write succeeded. Any exception skips it, so the app row and
            // its tid rows roll back together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new AthenaException("saveConfig", e);
        } finally {
            db.endTransaction();
        }
    }

    public void saveTidConfig(String table, TidConfigBean config) throws AthenaException {
        try {
            ContentValues values = new ContentValues();
            values.put("tid", config.getTid());
            // appid is derived from the tid so that the reset delete by appid in saveConfig finds
            // this row.
            values.put("appid", AthenaInfo.getLeadingDigits(config.getTid()));
            values.put("event", config.getEvent());
            // Replacing on the tid key updates the event of a tid that is already stored.
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new AthenaException("saveTidConfig", e);
        }
    }

    /** Hands over the stored configs by app id, each with its tid configs. */
    public void queryConfigs(DataCallback<SparseArray<TidConfigGroup>> callback) throws AthenaException {
        SparseArray<TidConfigGroup> groups = new SparseArray<>();
        SQLiteDatabase db = getReadableDatabase();
        // Pass one turns each app row that has config JSON into a group keyed by app id, with its
        // state taken from the status column. Rows whose JSON cannot be parsed are skipped.
        try (Cursor c = db.query(Table.APPID_CONFIG, new String[]{"appid", "status", "config"},
                "config IS NOT NULL", null, null, null, null)) {
            while (c.moveToNext()) {
                TidConfigGroup group = TidConfigGroup.fromJsonString(c.getString(2));
                if (group != null) {
                    group.setState(c.getInt(1));
                    groups.put(c.getInt(0), group);
                }
            }
        } catch (Exception e) {
            throw new AthenaException("queryConfigs", e);
        }
        // Pass two adds each tid row to its app's group. An app with tid rows but no parsed config
        // still gets a new, empty group.
        try (Cursor c = db.query(Table.TID_CONFIG, new String[]{"tid", "appid", "event"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                TidConfigGroup group = groups.get(c.getInt(1));
                if (group == null) {
                    group = new TidConfigGroup();
                    groups.put(c.getInt(1), group);
                }
                group.addTidConfig(new TidConfigBean(c.getLong(0), c.getString(2)));
            }
        } catch (Exception e) {
            throw new AthenaException("queryConfigs", e);
        }
        // The callback runs only when both passes succeeded.
        callback.onResult(groups);
    }

    /**
     * state and bind are left out, so new rows take state 0 and bind null.
     */
    private static ContentValues trackValues(Track track, int urgent) {
        ContentValues values = new ContentValues();
        values.put("tid", track.tid);
        values.put("appid", track.appId);
        values.put("event", track.event);
        values.put("ts", track.time);
        values.put("data", track.data);
        values.put("urgent", urgent);
        return values;
    }

    /** Stores the event and answers how many events are stored. */
    public int insertTrack(String table, Track track, int urgent) throws AthenaException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow(table, null, trackValues(track, urgent));
            // Answers the table's total row count after the insert, e.g. 41 when 40 events were
            // stored before.
            return (int) DatabaseUtils.queryNumEntries(db, table);
        } catch (Exception e) {
            throw new AthenaException("insertTrack", e);
        }
    }

    /** Stores the events in one transaction; the callback gets the count per tid. */
    public int insertTracks(String table, ArrayList<Track> tracks, DataCallback<LongSparseArray<Integer>> callback)
            throws AthenaException {
        LongSparseArray<Integer> counts = new LongSparseArray<>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Track track : tracks) {
                // Tracks with flag 1 or 2 are stored with urgent 1; every other flag gives 0.
                int urgent = track.getTrackFlag() != 1 && track.getTrackFlag() != 2 ? 0 : 1;
                db.insertOrThrow(table, null, trackValues(track, urgent));
                // Counts per tid, e.g. tracks with tids 5, 5 and 9 give {5:2, 9:1}.
                counts.put(track.tid, counts.get(track.tid, 0) + 1);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new AthenaException("insertTracks", e);
        } finally {
            db.endTransaction();
        }
        // Reached only after a commit, because a failure throws first.
        callback.onResult(counts);
        return tracks.size();
    }

    private static String rangeWhere(long start, long end, String appIds) {
        // Both ends are inclusive. For example, (100, 200, "3,7") gives "ts >= 100 AND ts <= 200
        // AND appid IN (3,7)", with appIds inserted as given.
        return "ts >= " + start + " AND ts <= " + end + " AND appid IN (" + appIds + ")";
    }

    public int countEvents(String table, long start, long end, String appIds) throws AthenaException {
        try {
            return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, rangeWhere(start, end, appIds));
        } catch (Exception e) {
            throw new AthenaException("countEvents", e);
        }
    }

    /** The events of the apps between the two times, urgent ones only when typeCode is 1. */
    public EventQueryResult queryEvents(String table, long start, long end, String appIds, int dataCount,
                                        int typeCode) throws AthenaException {
        // typeCode 1 narrows the result to urgent rows; any other value takes every row in the
        // range.
        String where = rangeWhere(start, end, appIds) + (typeCode == 1 ? " AND urgent = 1" : "");
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Returns at most dataCount rows, lowest _id first.
        try (Cursor c = getReadableDatabase().query(table, new String[]{"data"}, where, null, null, null,
                "_id", String.valueOf(dataCount))) {
            while (c.moveToNext()) {
                // Rows are joined with newlines and counted, e.g. rows a and b give "a\nb" and 2.
                sb.append(count++ > 0 ? "\n" : "").append(c.getString(0));
            }
        } catch (Exception e) {
            throw new AthenaException("queryEvents", e);
        }
        return new EventQueryResult(sb.toString(), count);
    }

    /** Deletes the events of the given tids; the callback gets "tid:count" pairs. */
    public void deleteEvents(String table, List<Long> tids, DataCallback<String> callback) throws AthenaException {
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Long tid : tids) {
                // For example, tids 11 and 12 with 3 and 0 matching rows give "11:3,12:0". All
                // deletes roll back together if one fails.
                int count = db.delete(table, "tid = ?", new String[]{String.valueOf(tid)});
                sb.append(sb.length() > 0 ? "," : "").append(tid).append(':').append(count);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new AthenaException("deleteEvents", e);
        } finally {
            db.endTransaction();
        }
        callback.onResult(sb.toString());
    }

    /** Hands the oldest events (one JSON line each) to the callback and answers their count. */
    public int fetchEvents(String table, int limit, DataCallback<String> callback) throws AthenaException {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Uses the same oldest-first order as removeEvents. After fetching n rows,
        // removeEvents(table, n) deletes exactly those rows, provided no older row was deleted in
        // between.
        try (Cursor c = getReadableDatabase().query(table, new String[]{"data"}, null, null, null, null,
                "_id", String.valueOf(limit))) {
            while (c.moveToNext()) {
                sb.append(count++ > 0 ? "\n" : "").append(c.getString(0));
            }
        } catch (Exception e) {
            throw new AthenaException("fetchEvents", e);
        }
        // An empty table hands the callback "" and returns 0.
        callback.onResult(sb.toString());
        return count;
    }

    /** Deletes the oldest events. */
    public void removeEvents(String table, int count) throws AthenaException {
        try {
            // count is inlined into the LIMIT clause, and the rows with the smallest _id go first.
            getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE _id IN (SELECT _id FROM " + table
                    + " ORDER BY _id LIMIT " + count + ")");
        } catch (Exception e) {
            throw new AthenaException("removeEvents", e);
        }
    }

    /** Marks the apps' unbound events as one batch. */
    public void bindAppIds(String table, List<AppIdData> appIds, String batch) throws AthenaException {
        try {
            ContentValues values = new ContentValues();
            values.put("bind", batch);
            // Only unbound rows change, so events already tied to an earlier batch keep that
            // batch.
            getWritableDatabase().update(table, values, "bind IS NULL AND appid IN (" + joinIds(appIds) + ")", null);
        } catch (Exception e) {
            throw new AthenaException("bindAppIds", e);
        }
    }

    public void updateEventState(String table, String batch, long state) throws AthenaException {
        try {
            ContentValues values = new ContentValues();
            values.put("state", state);
            // Sets the state of every event in the batch, whichever app it belongs to.
            getWritableDatabase().update(table, values, "bind = ?", new String[]{batch});
        } catch (Exception e) {
            throw new AthenaException("updateEventState", e);
        }
    }

    /** The batch's events after the given id, grouped by app id. */
    public void queryEventsForApps(String table, List<AppIdData> appIds, long start, String batch,
                                   DataCallback<SparseArray<EventGroup>> callback) throws AthenaException {
        SparseArray<EventGroup> groups = new SparseArray<>();
        // Takes rows after _id start, in _id order, so each group's lines keep insertion order. A
        // start of 0 takes the whole batch.
        try (Cursor c = getReadableDatabase().query(table, new String[]{"appid", "data"},
                "_id > " + start + " AND bind = ? AND appid IN (" + joinIds(appIds) + ")",
                new String[]{batch}, null, null, "_id")) {
            while (c.moveToNext()) {
                EventGroup group = groups.get(c.getInt(0));
                if (group == null) {
                    group = new EventGroup();
                    groups.put(c.getInt(0), group);
                }
                // Each group joins its lines with newlines and counts them, as fetchEvents does.
                group.data.append(group.count++ > 0 ? "\n" : "").append(c.getString(1));
            }
        } catch (Exception e) {
            throw new AthenaException("queryEventsForApps", e);
        }
        callback.onResult(groups);
    }

    /** Closes the database (it reopens on the next use) when asked to. */
    public void flush(boolean close) {
        if (close) {
            close();
        }
    }

    public void clear() {
        // Deletes every row of the three tables one after another, outside a transaction; the
        // tables themselves remain.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(Table.EVENTS, null, null);
        db.delete(Table.APPID_CONFIG, null, null);
        db.delete(Table.TID_CONFIG, null, null);
    }
}
