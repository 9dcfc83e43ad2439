/*
 * Exercises AthenaDatabase on a Robolectric-backed SQLite file. One test stores three tracks, then
 * checks counting, the urgent-only and limited queries, binding a batch to an app id, the grouped
 * per-app query, and the delete, fetch and remove calls. The other saves a config group, inserts
 * and updates app ids, and reads both back. Results that arrive through callbacks land in the
 * one-slot result array via keep, and each step casts that slot to the type it expects.
 */
package com.transsion.athena.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidConfigGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AthenaDatabaseTest {
    private static final String EVENTS = AthenaDatabase.Table.EVENTS;
    private static final String APPIDS = AthenaDatabase.Table.APPID_CONFIG;
    /**
     * A new AthenaDatabase object is made for each test, since JUnit creates a new instance per
     * test method.
     */
    private final AthenaDatabase db = new AthenaDatabase(RuntimeEnvironment.getApplication(), "test.db");
    private final Object[] result = new Object[1];

    @Test
    public void eventQueries() throws Exception {
        // The returned values 1, 2 and 3 follow insertion order; the last argument matches each
        // Track's last value, 0 or 1.
        assertEquals(1, db.insertTrack(EVENTS, new Track(36221001, 3622, "a", 100, "a", 0), 0));
        assertEquals(2, db.insertTrack(EVENTS, new Track(36221002, 3622, "b", 200, "b", 1), 1));
        assertEquals(3, db.insertTrack(EVENTS, new Track(12341001, 1234, "c", 300, "c", 0), 0));

        // Only the tracks with 100 and 200 (a and b, both app 3622) fall within 100 to 250, so the
        // count is 2 even though 1234 is listed. With 0 to 1000 and only 1234, just c counts.
        assertEquals(2, db.countEvents(EVENTS, 100, 250, "3622,1234"));
        assertEquals(1, db.countEvents(EVENTS, 0, 1000, "1234"));
        // The final argument 1 keeps only b, the one track inserted with 1. With 0 and a limit of
        // 2, a and b are joined by a newline in insertion order, and count is 2.
        EventQueryResult urgent = db.queryEvents(EVENTS, 0, 1000, "3622,1234", 10, 1);
        assertEquals("b", urgent.data);
        EventQueryResult firstTwo = db.queryEvents(EVENTS, 0, 1000, "3622,1234", 2, 0);
        assertEquals("a\nb", firstTwo.data);
        assertEquals(2, firstTwo.count);

        // Only 3622 is bound to the batch, so the per-app query asking for 3622 and 1234 under
        // that batch yields one group keyed by 3622, holding a and b.
        db.bindAppIds(EVENTS, Collections.singletonList(new AppIdData(3622, 0)), "batch");
        db.queryEventsForApps(EVENTS, Arrays.asList(new AppIdData(3622, 0), new AppIdData(1234, 0)), 0, "batch",
                this::keep);
        SparseArray<EventGroup> groups = (SparseArray<EventGroup>) result[0];
        assertEquals(1, groups.size());
        assertEquals("a\nb", groups.get(3622).data.toString());
        assertEquals(2, groups.get(3622).count);

        // Deleting by b's tid reports 36221002:1 through the callback. A fetch limited to 1 then
        // returns a, removeEvents with 1 drops one event, and the next fetch sees only c.
        db.deleteEvents(EVENTS, Collections.singletonList(36221002L), this::keep);
        assertEquals("36221002:1", result[0]);
        assertEquals(1, db.fetchEvents(EVENTS, 1, this::keep));
        assertEquals("a", result[0]);
        db.removeEvents(EVENTS, 1);
        assertEquals(1, db.fetchEvents(EVENTS, 10, this::keep));
        assertEquals("c", result[0]);
    }

    @Test
    public void configQueries() throws Exception {
        // The group carries a version, url, state and two tid configs; queryConfigs later returns
        // it under key 3622.
        TidConfigGroup group = new TidConfigGroup();
        group.setVersion(7);
        group.setUrl("http://host/up");
        group.setState(1);
        group.addTidConfig(new TidConfigBean(36221001, "a"));
        group.addTidConfig(new TidConfigBean(36221002, "b"));
        db.saveConfig(APPIDS, group, true);
        db.insertAppIds(APPIDS, Arrays.asList(new AppIdData(1234, 0), new AppIdData(3622, 0)));
        // Only 1234 is set to status 2, so the loop below expects 1 for 3622, the one left
        // untouched.
        db.updateAppIds(APPIDS, Collections.singletonList(new AppIdData(1234, 0)), 2);

        db.queryConfigs(this::keep);
        SparseArray<TidConfigGroup> configs = (SparseArray<TidConfigGroup>) result[0];
        assertEquals(1, configs.size());
        TidConfigGroup read = configs.get(3622);
        assertEquals(7, read.getVersion());
        assertEquals("http://host/up", read.getUrl());
        assertEquals(1, read.getState());
        assertEquals("b", read.findTidConfigById(36221002).getEvent());
        assertEquals(36221001, read.findTidConfigByEvent("a").getTid());

        List<AppIdData> appIds = db.queryAppIds(APPIDS);
        assertEquals(2, appIds.size());
        for (AppIdData appId : appIds) {
            assertEquals(appId.appId == 1234 ? 2 : 1, appId.status);
        }
        // 1234 has an app id row but no saved config, so queryConfigs has no entry for it.
        assertNull(configs.get(1234));
    }

    /**
     * Callback target for every call that reports through a consumer. It overwrites the single
     * slot, so each read must come right after the call that filled it.
     */
    private void keep(Object value) {
        result[0] = value;
    }
}
