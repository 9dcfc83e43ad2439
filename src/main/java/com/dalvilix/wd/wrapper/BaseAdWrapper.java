/*
 * Shared base for each ad wrapper. init records the activity weakly, along with the game's openId
 * and param, and looks up that openId's display rules in the assets config; canShow is set only
 * when rules are found. Every initialised wrapper joins a static list, so destroyAds can later
 * destroy those of one type that belong to one activity. initPosition turns a meta-data string
 * into gravity flags and pixel margins. Subclasses supply the actual init, load, show and destroy
 * of the ad.
 */
package com.dalvilix.wd.wrapper;

import android.app.Activity;
import android.view.Gravity;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.AssetsUtil;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.wd.listener.WBaseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 各类广告的公共部分：所属Activity、游戏的回调和param、openId的展示规则(mAdBean)、位置(mPositionBean)
 */
public abstract class BaseAdWrapper<L extends WBaseListener> {

    private static final String TAG = "BaseAdWrapper";
    /**
     * openId的展示规则，随应用放在assets中：{"openId": {"interval": 秒, "blankTime": 秒, "showLimit": 每日次数(-1不限),
     * "free": 免广告, "showRate": 0~1, "delayTime": 毫秒}, ...}
     */
    public static final String AD_CONFIG_FILE = "wd_ad_config.json";
    /**
     * The two arrays are parallel: a name's index in GRAVITY_NAMES picks its value in
     * GRAVITY_VALUES, so both must keep the same order and length.
     */
    private static final String[] GRAVITY_NAMES = {"top", "bottom", "left", "right", "center", "center_horizontal", "center_vertical"};
    private static final int[] GRAVITY_VALUES = {Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER,
            Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL};
    /**
     * Holds every wrapper that init has run on. Entries leave only through destroyAds.
     */
    private static final List<BaseAdWrapper<?>> sWrappers = new ArrayList<>();

    /**
     * Held weakly so that a wrapper does not keep a finished activity alive; get() gives null once
     * the activity is collected.
     */
    protected WeakReference<Activity> mActivity;
    protected L mListener;
    protected String mOpenId;
    protected int mParam;
    protected AdBean mAdBean;
    protected PositionBean mPositionBean;
    /**
     * Becomes true only when the config file has an entry for this openId.
     */
    protected boolean canShow;
    protected boolean isAdReady;

    public abstract void initAd();

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract void destroyAd();

    @SuppressWarnings("unchecked")
    public void setAdListener(WBaseListener listener) {
        mListener = (L) listener;
    }

    /**
     * Must run before anything reads mActivity, mOpenId or mAdBean. Each call also registers the
     * wrapper, adding one more entry to the static list.
     */
    protected final void init(Activity activity, String type, String openId, int param, int extra) {
        mActivity = new WeakReference<>(activity);
        mOpenId = openId;
        mParam = param;
        String config = AssetsUtil.readFileFromAssets(activity.getApplicationContext(), AD_CONFIG_FILE);
        try {
            // A missing file, a null openId or no entry for that openId leaves mAdBean null and
            // canShow false. Malformed JSON is logged below with the same result.
            JSONObject settings = config == null || openId == null ? null : new JSONObject(config).optJSONObject(openId);
            if (settings != null) {
                mAdBean = new AdBean(settings);
                canShow = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, AD_CONFIG_FILE + "格式错误", e);
        }
        LogUtils.e(TAG, "init---type:" + type + ", openId:" + openId + ", param:" + param + ", canShow:" + canShow);
        // The wrapper is registered even when canShow is false, so destroyAds still finds it.
        sWrappers.add(this);
    }

    /**
     * 读取位置meta-data，格式"gravity,上,下,左,右"（边距单位dp，gravity如bottom|center_horizontal）；未配置时底部居中
     */
    protected PositionBean initPosition(Activity activity, String metaName) {
        // Starts at bottom|center_horizontal with zero margins and is returned unchanged when the
        // meta-data is absent.
        PositionBean bean = new PositionBean();
        String value = AppUtils.getApplicationMetaData(activity.getApplicationContext(), metaName);
        if (value == null) {
            return bean;
        }
        String[] parts = value.split(",");
        // Once meta-data is present, gravity is rebuilt from the listed names only. Unknown names
        // are skipped, so "middle" alone gives gravity 0.
        bean.gravity = 0;
        // For example, "bottom|center_horizontal,0,10,0,0" gives BOTTOM | CENTER_HORIZONTAL and a
        // 10dp bottom margin converted to pixels.
        for (String name : parts[0].split("\\|")) {
            int index = Arrays.asList(GRAVITY_NAMES).indexOf(name.trim());
            if (index >= 0) {
                bean.gravity |= GRAVITY_VALUES[index];
            }
        }
        // Margins are read only when exactly four numbers follow the gravity; any other count
        // keeps them all at 0.
        if (parts.length == 5) {
            bean.topMargin = DensityUtils.dp2px(activity, Float.parseFloat(parts[1].trim()));
            bean.bottomMargin = DensityUtils.dp2px(activity, Float.parseFloat(parts[2].trim()));
            bean.leftMargin = DensityUtils.dp2px(activity, Float.parseFloat(parts[3].trim()));
            bean.rightMargin = DensityUtils.dp2px(activity, Float.parseFloat(parts[4].trim()));
        }
        return bean;
    }

    /**
     * 销毁为该Activity创建的、属于type类型的广告
     */
    public static void destroyAds(Activity activity, Class<?> type) {
        // Removing through the iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<BaseAdWrapper<?>> iterator = sWrappers.iterator();
        while (iterator.hasNext()) {
            BaseAdWrapper<?> wrapper = iterator.next();
            // isInstance also matches subclasses of type, and activities are compared by identity.
            // A wrapper whose activity was collected has get() null and never matches a live
            // activity.
            if (type.isInstance(wrapper) && wrapper.mActivity.get() == activity) {
                iterator.remove();
                // The wrapper leaves the list before destroyAd runs.
                wrapper.destroyAd();
            }
        }
    }

    /**
     * Holds one openId's rules. Missing keys get defaults: interval and blankTime 0, showLimit -1
     * (unlimited), free false, showRate 1 (always) and delayTime 0.
     */
    public static class AdBean {
        private final int interval;
        private final int blankTime;
        private final int showLimit;
        private final boolean free;
        private final float showRate;
        private final int delayTime;

        AdBean(JSONObject json) {
            interval = json.optInt("interval", 0);
            blankTime = json.optInt("blankTime", 0);
            showLimit = json.optInt("showLimit", -1);
            free = json.optBoolean("free", false);
            // optDouble gives a double, which is narrowed to float here.
            showRate = (float) json.optDouble("showRate", 1);
            delayTime = json.optInt("delayTime", 0);
        }

        public int getInterval() {
            return interval;
        }

        public int getBlankTime() {
            return blankTime;
        }

        public int getShowLimit() {
            return showLimit;
        }

        public boolean isFree() {
            return free;
        }

        public float getShowRate() {
            return showRate;
        }

        public int getDelayTime() {
            return delayTime;
        }
    }

    /**
     * Where an ad view goes: gravity flags plus margins already converted to pixels.
     */
    public static class PositionBean {
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private int topMargin;
        private int bottomMargin;
        private int leftMargin;
        private int rightMargin;

        public int getGravity() {
            return gravity;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public int getBottomMargin() {
            return bottomMargin;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public int getRightMargin() {
            return rightMargin;
        }

        @Override
        public String toString() {
            return "gravity=" + gravity + ", top=" + topMargin + ", bottom=" + bottomMargin
                    + ", left=" + leftMargin + ", right=" + rightMargin;
        }
    }
}
