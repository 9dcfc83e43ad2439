package com.transsion.athena.config.data.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TidConfigGroupTest {

    @Test
    public void canSendNowFollowsThePingTimeAndTheRetries() {
        TidConfigGroup group = new TidConfigGroup();
        assertTrue(group.canSendNow(60000, 0)); // never pinged
        long now = System.currentTimeMillis();
        // A ping time one second in the past makes the group due.
        group.setNextPingTime(now - 1000);
        group.setRetryCount(2);
        // the JSON round trip keeps the ping time and the retries
        TidConfigGroup read = TidConfigGroup.fromJsonString(group.toJsonString());
        // 2 retries used, below the limit of 3.
        assertTrue(read.canSendNow(60000, 3)); // due, a retry left
        assertFalse(read.canSendNow(60000, 2)); // due, no retry left
        assertTrue(read.canSendNow(-1, 0)); // no interval

        read.setNextPingTime(now + 30000);
        read.setRetryCount(2);
        assertFalse(read.canSendNow(60000, 3)); // not yet due
        // The next ping was 30 s ahead, yet with a 1000 ms interval the group sends now.
        assertTrue(read.canSendNow(1000, 0)); // an interval away: sends and starts again from now
        assertTrue(read.canSendNow(60000, 1)); // with the retries reset
    }
}
