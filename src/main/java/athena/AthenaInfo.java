/*
 * Holds process-wide device and runtime details in static fields and offers helpers that read
 * them. Hinge and fold state come from `detectHinge`, which probes the sensors and restores the
 * screen type that `setScreenType` saved in `AthenaPreferences` under "_scr_type". Call
 * `detectHinge` first, because until then `getScreenTypeCode` and `getHingeState` reflect only the
 * field defaults. The athena id and OneID values are fetched lazily and kept in memory. The other
 * helpers classify the network, format the time zone, check permissions and detect a first launch.
 */
package athena;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.config.data.model.ConfigModel;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.ObjectLogUtils;
import com.transsion.sdk.oneid.OneID;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class AthenaInfo {

    /**
     * Shared logger with the "Athena" tag, also used by other classes in this package.
     */
    public static ObjectLogUtils logger = new ObjectLogUtils.Builder()
            .setGlobalTag("Athena")
            .setLogHeadSwitch(true)
            .setBorderSwitch(false)
            .create();
    /**
     * Starts empty, so `getScreenTypeCode` reports "0" or "" until `detectHinge` or
     * `setScreenType` assigns a value.
     */
    private static volatile String screenType = "";
    private static volatile String hingeState = "";
    /**
     * A negative value means no angle has been reported yet; `getHingeAngle` turns it into an
     * empty string.
     */
    private static volatile float hingeAngle = -1f;
    private static volatile boolean hasHingeSensor = false;
    /**
     * Holds only non-empty OneID values, so a failed lookup is retried later rather than cached.
     */
    private static final Map<String, String> oneIdCache = new ConcurrentHashMap<>();
    private static volatile String athenaId;
    public static boolean enabled = true;
    /**
     * Once cleared by `isFirstLaunch` it stays false for the life of the process and is not
     * checked again.
     */
    private static boolean firstLaunch = true;
    /**
     * The `elapsedRealtime` of the last empty OneID lookup, with 0 meaning no failure is pending.
     * One timestamp is shared across all keys.
     */
    private static long oneIdFailTime = 0L;

    /**
     * Returns an empty string while the negative sentinel is in place; a reading of 90 becomes
     * "90.0".
     */
    public static String getHingeAngle() {
        if (hingeAngle < 0f) {
            return "";
        }
        return String.valueOf(hingeAngle);
    }

    /**
     * Only API 30 and above is checked for a hinge. It first asks for the default hinge-angle
     * sensor, then scans all sensors by string type.
     */
    public static void detectHinge(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE);
            if (sensor == null) {
                List<Sensor> list = sm.getSensorList(Sensor.TYPE_ALL);
                for (int i = 0; i < list.size(); i++) {
                    Sensor s = list.get(i);
                    if (s.getStringType().equals("android.sensor.hinge") || s.getStringType().equals("android.sensor.hinge_angle")) {
                        sensor = s;
                        break;
                    }
                }
            }
            hasHingeSensor = sensor != null;
        } else {
            hasHingeSensor = false;
        }
        AthenaPreferences preferences = AthenaPreferences.getInstance(context);
        if (preferences != null) {
            screenType = preferences.getString("_scr_type");
        }
        // With no hinge sensor, "0" overrides whatever screen type was just restored from
        // preferences.
        if (!hasHingeSensor) {
            hingeState = "0";
            screenType = "0";
        }
    }

    public static void setAthenaId(String id) {
        athenaId = id;
    }

    public static void setHingeState(String state) {
        hingeState = state;
    }

    public static String getHingeState() {
        // An exact angle of 0 on a device with a hinge counts as state "1", whatever was set
        // through `setHingeState`.
        if (hingeAngle == 0f && hasHingeSensor) {
            return "1";
        }
        return hingeState;
    }

    public static String getScreenType() {
        return screenType;
    }

    /**
     * Maps FOLD to "1" and HINGE to "2". Any other value gives "" when a hinge sensor exists (the
     * type is unknown) and "0" when none does.
     */
    public static String getScreenTypeCode() {
        if ("FOLD".equals(screenType)) {
            return "1";
        } else if ("HINGE".equals(screenType)) {
            return "2";
        }
        if (hasHingeSensor) {
            return "";
        }
        return "0";
    }

    public static boolean isConfigEnabled() {
        return ConfigModel.isPrimaryConfigEnabled() ||
                ConfigModel.isSecondaryConfigEnabled();
    }

    public static boolean hasHingeSensor() {
        return hasHingeSensor;
    }

    public static void setHingeAngle(float hingeAngle) {
        AthenaInfo.hingeAngle = hingeAngle;
    }

    /**
     * While the cached id is empty, each call tries `IdProvider` and then the "athena_id"
     * preference. An `IdProvider` exception is logged and still reaches the fallback. The result
     * can remain empty, in which case the next call tries again.
     */
    public static String loadAthenaId() {
        if (TextUtils.isEmpty(athenaId)) {
            Context context = CoreUtil.getContext();
            try {
                athenaId = IdProvider.getInstance(context).getId();
            } catch (Exception e) {
                logger.e(Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(athenaId)) {
                athenaId = AthenaPreferences.getInstance(context).getString("athena_id");
            }
        }
        return athenaId;
    }

    public static String getTimeZoneOffset() {
        try {
            // The raw offset leaves out daylight saving time.
            int offset = TimeZone.getDefault().getRawOffset();
            int hour;
            int minutes;
            String sign;
            // An offset of -12600000 ms gives sign "-", hour 3 and 210 total minutes; 210 % 60 =
            // 30, which yields "GMT-03:30".
            if (offset < 0) {
                sign = "-";
                hour = -offset/3600000;
                minutes = -offset/60000;

            } else {
                sign = "+";
                hour = offset/3600000;
                minutes = offset /60000;
            }
            StringBuilder builder = new StringBuilder(9);
            builder.append("GMT").append(sign);
            appendNumber(builder, 2, hour);
            builder.append(':');
            appendNumber(builder, 2, minutes % 60);
            return builder.toString();
        } catch (Throwable e) {
            logger.e(Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * Left-pads `value` with zeros to `count` digits, so 5 becomes "05". Longer values are
     * appended whole.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * True only when the "com.hoffnung" package is installed and declares a provider with the
     * dataservice authority. A missing package throws, is logged and gives false.
     */
    public static boolean hasDataServiceProvider(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo[] provider = packageManager.getPackageInfo("com.hoffnung",
                    PackageManager.GET_PROVIDERS).providers;
            if (provider != null && provider.length > 0) {
                for (ProviderInfo item : provider) {
                    if (TextUtils.equals("com.transsion.dataservice.provider", item.authority)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logger.e(Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Order matters: Wi-Fi that is connected or connecting wins, then Ethernet, and only an
     * available active mobile network is graded by subtype. Any other active network, no network,
     * or an exception leaves `NETWORK_UNKNOWN`.
     */
    @SuppressLint("MissingPermission")
    public static NetworkType getNetworkType(Context context) {
        NetworkType netType = NetworkType.NETWORK_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return netType;
        }
        try {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return NetworkType.NETWORK_WIFI;
                }
            }
            wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return NetworkType.NETWORK_ETHERNET;
                }
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return netType;
            }
            if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                return netType;
            }
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM: {
                    netType = NetworkType.NETWORK_2G;
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA: {
                    netType = NetworkType.NETWORK_3G;
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is counted as 4G here.
                case TelephonyManager.NETWORK_TYPE_IWLAN: {
                    netType = NetworkType.NETWORK_4G;
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_NR: {
                    netType = NetworkType.NETWORK_5G;
                    break;
                }
                default: {
                    // Unlisted subtypes are graded by name, compared without regard to case; a
                    // name that does not match stays unknown.
                    String subName = networkInfo.getSubtypeName();
                    if (subName.equalsIgnoreCase("TD-SCDMA")
                            || subName.equalsIgnoreCase("WCDMA")
                            || subName.equalsIgnoreCase("CDMA2000")) {
                        netType = NetworkType.NETWORK_3G;
                    }
                    break;
                }
            }
        } catch (Exception ignore) {

        }
        return netType;
    }

    /**
     * Any non-empty "first_launch" preference or an existing global.cfg in the config directory
     * means this is not a first launch. An exception is logged and leaves the flag unchanged.
     */
    public static boolean isFirstLaunch(Context context) {
        try {
            if (firstLaunch) {
                boolean launched = !TextUtils.isEmpty(AthenaPreferences.getInstance(context).getString("first_launch"));
                if (launched) {
                    firstLaunch = false;
                } else {
                    File cfg = new File(context.getFilesDir()
                            + File.separator
                            + ConfigModel.configDir, "global.cfg");
                    if (cfg.exists()) {
                        firstLaunch = false;
                    }
                }
            }
        } catch (Exception e) {
            logger.e(Log.getStackTraceString(e));
        }
        return firstLaunch;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            // On API 23 and above, only Wi-Fi, cellular, VPN or Ethernet transports count as
            // connected. Any other transport returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc != null) {
                        return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            } else {
                // Before API 23 the answer comes from `isConnected` on the active `NetworkInfo`.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Updates the in-memory value at once. It is persisted only when `CoreUtil` has a context, so
     * `detectHinge` can restore it on a later run.
     */
    public static void setScreenType(String type) {
        AthenaInfo.screenType = type;
        Context context = CoreUtil.getContext();
        if (context != null) {
            AthenaPreferences.getInstance(context).putString("_scr_type", type);
        }
    }

    /**
     * Unlike `loadAthenaId`, this never triggers a lookup and turns null into "".
     */
    public static String getCachedAthenaId() {
        return athenaId == null ? "" : athenaId;
    }

    /**
     * A cached value is returned directly. Otherwise `OneIdProvider` is queried only when OneID is
     * enabled and no failure happened in the last 600000 ms. For example, after a failure at
     * 100000 ms, calls return "" without querying until 700000 ms. Exceptions also return "".
     */
    public static String getOneIdValue(Context context, String key) {
        if (oneIdCache.containsKey(key)) {
            return oneIdCache.get(key);
        }
        try {
            if (OneID.isEnable()) {
                long nowTime = SystemClock.elapsedRealtime();
                // after a failed lookup, wait ten minutes before asking again
                if (oneIdFailTime == 0L || nowTime - oneIdFailTime >= 10 * 60 * 1000) {
                    String value = OneIdProvider.getInstance(context).getValue(key);
                    if (!TextUtils.isEmpty(value)) {
                        oneIdCache.put(key, value);
                        oneIdFailTime = 0L;
                        return value;
                    }
                    // An empty result starts the retry window for every key.
                    oneIdFailTime = nowTime;
                }
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Ids of 999 or less, including negatives, give 0. Larger ids give their first four decimal
     * digits, so 1234567 becomes 1234.
     */
    public static int getLeadingDigits(long id) {
        int result = 0;
        if (id > 999) {
            String rawString = String.valueOf(id);
            String sub4 = rawString.substring(0, 4);
            result = Integer.parseInt(sub4);
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        // For fine location only, a process running as the system uid with a non-null requested
        // list is answered by whether the permission is declared.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] perms = info.requestedPermissions;
                // system uid: decide from the declared permissions
                if (info.applicationInfo != null && info.applicationInfo.uid == Process.SYSTEM_UID) {
                    if (perms != null) {
                        boolean found = false;
                        for (String perm : perms) {
                            if (TextUtils.equals(perm, permission)) {
                                found = true;
                                break;
                            }
                        }
                        return found;
                    }
                }

            } catch (Exception ignored) {

            }
        }
        // All other cases, including errors above, use `checkCallingOrSelfPermission`; a thrown
        // exception gives false.
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignore) {

        }
        return false;
    }

    public static String formatTwoDigits(int hour) {
        // Values below 10 get a leading zero, so 7 becomes "07".
        return hour >= 10 ? "" + hour : "0" + hour;
    }

    /**
     * Logs at error level, framed by dashed lines and blank lines, so the message stands out in
     * logcat.
     */
    public static void logBanner(String message) {
        Log.e("Athena", "------------------------------------------------------------");
        Log.e("Athena", "");
        Log.e("Athena", message);
        Log.e("Athena", "");
        Log.e("Athena", "------------------------------------------------------------");
    }

    public static boolean isFourDigitNumber(long id) {
        // True for 1000 to 9999 inclusive.
        return id > 999 && id <= 9999;
    }

    public enum NetworkType {
        NETWORK_UNKNOWN,
        NETWORK_WIFI,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        NETWORK_5G,
        NETWORK_ETHERNET
    }

}
