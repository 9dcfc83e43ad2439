/*
 * Holds one group of TidConfigBean entries along with its version, url, dimension, opcode, state
 * and send schedule. Entries are appended and then looked up by event or by tid. canSendNow uses
 * nextPingTime and retryCount to throttle sending. toJsonString and fromJsonString save and
 * restore only the scalar schedule and settings fields, so tidConfigs and state do not survive the
 * round trip.
 */
package com.transsion.athena.config.data.model;

import android.text.TextUtils;
import android.util.Log;

import athena.AthenaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TidConfigGroup {
   /**
    * -1 means no ping time has been set, and canSendNow then always allows sending.
    */
   private long nextPingTime = -1;
   private int retryCount = 0;
   private long version;
   private String url;
   private int dimension;
   private String opcode;
   private int state;
   /**
    * Copy-on-write: each loop reads a snapshot, so addTidConfig during a lookup neither throws nor
    * disturbs it.
    */
   private List<TidConfigBean> tidConfigs = new CopyOnWriteArrayList<>();

   public void setState(int state) {
      this.state = state;
   }

   /**
    * Returns the first entry whose event matches, or null. TextUtils.equals treats two nulls as
    * equal.
    */
   public TidConfigBean findTidConfigByEvent(String event) {
      for (TidConfigBean tidConfig : tidConfigs) {
         if (TextUtils.equals(tidConfig.getEvent(), event)) {
            return tidConfig;
         }
      }
      return null;
   }

   public void setOpcode(String opcode) {
      this.opcode = opcode;
   }

   public int getRetryCount() {
      return retryCount;
   }

   public String getUrl() {
      return url;
   }

   /**
    * Returns 0 for an empty group, otherwise the tid of the earliest added entry.
    */
   public long getFirstTid() {
      if (CollectionUtils.isEmpty(tidConfigs)) {
         return 0;
      }
      return tidConfigs.get(0).getTid();
   }

   /**
    * Returns the live list, not a copy.
    */
   public List<TidConfigBean> getTidConfigs() {
      return tidConfigs;
   }

   public long getVersion() {
      return version;
   }

   public boolean isTidConfigsEmpty() {
      return CollectionUtils.isEmpty(tidConfigs);
   }

   public String toJsonString() {
      try {
         // Writes the keys npt, rt, ver, dim, url and opcode. Null is returned if building the
         // JSON throws.
         return new JSONObject().put("npt", nextPingTime)
            .put("rt", retryCount)
            .put("ver", version)
            .put("dim", dimension)
            .put("url", url)
            .put("opcode", opcode).toString();
      } catch (Exception e) {
         AthenaInfo.logger.e(Log.getStackTraceString(e));
      }
      return null;
   }

   public int getState() {
      return state;
   }

   public String getOpcode() {
      return opcode;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void addTidConfig(TidConfigBean tidConfig) {
      this.tidConfigs.add(tidConfig);
   }

   public int getDimension() {
      return dimension;
   }

   public void setVersion(long version) {
      this.version = version;
   }

   public TidConfigBean findTidConfigById(long tid) {
      for (TidConfigBean tidConfig : tidConfigs) {
         if (tidConfig.getTid() == tid) {
            return tidConfig;
         }
      }
      return null;
   }

   public void setDimension(int dimension) {
      this.dimension = dimension;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public void setNextPingTime(long nextPingTime) {
      this.nextPingTime = nextPingTime;
      // Any new ping time restarts the retry count.
      retryCount = 0;
   }

   public boolean canSendNow(final long interval, final int maxRetryCount) {
      if (nextPingTime == -1 || interval == -1) {
         return true;
      }
      final long nowMs = System.currentTimeMillis();
      final long difference = nowMs - nextPingTime;
      // Math.abs means a nextPingTime that is interval or more in the future also resets. Example:
      // nextPingTime 1000 and interval 500 gives true at 1600 (the ping time moves to 1600), the
      // retry check at 1200, and false at 800.
      if (Math.abs(difference) >= interval) {
         setNextPingTime(nowMs);
         return true;
      }
      // Inside the window, sending is allowed only once the ping time has passed, and then only
      // while retries remain.
      if (difference >= 0) {
         return retryCount < maxRetryCount;
      } else {
         return false;
      }
   }

   /**
    * Returns null for empty input or on any parse error. npt, rt and ver are required, since
    * getLong and getInt throw when they are absent. dim, url and opcode fall back to 0 and "". The
    * result has no entries and state 0.
    */
   public static TidConfigGroup fromJsonString(String jsonStr) {
      if (!TextUtils.isEmpty(jsonStr)) {
         try {
            JSONObject jo = new JSONObject(jsonStr);
            TidConfigGroup group = new TidConfigGroup();
            group.nextPingTime = jo.getLong("npt");
            group.retryCount = jo.getInt("rt");
            group.version = jo.getLong("ver");
            group.dimension = jo.optInt("dim");
            group.url = jo.optString("url");
            group.opcode = jo.optString("opcode");
            return group;
         } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
         }
      }
      return null;
   }
}
