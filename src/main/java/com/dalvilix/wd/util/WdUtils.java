/*
 * Date and probability helpers for the ad display rules.
 */
package com.dalvilix.wd.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WdUtils {

    private static final Random RANDOM = new Random();

    /**
     * 当天日期，用作每日展示次数的key前缀
     */
    public static String getCurrentDay() {
        // Uses the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 按展示概率(0~1)决定本次是否展示
     */
    public static boolean rate(float showRate) {
        // nextFloat lies in [0,1), so a rate of 1 always shows and 0 never does. A rate of 0.3
        // shows about 30% of the time.
        return RANDOM.nextFloat() < showRate;
    }
}
