/*
 * Shows one banner ad slot, configured from manifest meta-data and gated by per-slot rules. The
 * constructor reads the slot's position and its size in dp, then builds the layout params once.
 * initAd records a start time and creates the Handler. showAd runs its checks in order: activity
 * present, openId ready, blank time, interval, ad switch, daily count and random rate. It then
 * bumps the stored daily count and posts a LoadAdRunnable that calls loadAd after the configured
 * delay. loadAd lazily creates one TGBannerView and forwards its close, failure and open events to
 * the slot listener, tagged with the slot param.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WBannerListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.impl.TGBannerView;

public class BannerAd extends BannerWrapper {

    /**
     * Default size in dp, kept when the banner_size_ meta-data is missing or has no '*'; parseSize
     * overwrites both values when the format is right.
     */
    public int bannerWidth = 600, bannerHeight = 100;

    public FrameLayout.LayoutParams layoutParams;

    public Handler handler;

    public boolean showLog;

    /**
     * Created lazily by loadAd and reused for later loads; destroyAd sets it to null, so the next
     * load builds a fresh view.
     */
    public TGBannerView bannerView;

    /**
     * Set by initAd; showAd refuses to show until blankTime seconds have passed since this moment.
     */
    public long initTime;

    public Activity activity;

    /**
     * Time in ms of the last call that passed the interval check; it starts at 0, so a first call
     * is not held back by the interval.
     */
    public long lastShowTime;

    public BannerAd(Activity activity,String type,String openId,int param,int extra){
        showLog=Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));
        this.activity=activity;
        // loadPosition and parseSize run after init because they build their meta-data keys from
        // mParam, and the layout params below need both of their results.
        init(activity,type,openId,param,extra);
        loadPosition();
        parseSize();
        // A width of 0 or less in meta-data, such as '0*50', means full width; otherwise a width
        // of 320 becomes dp2px(320) pixels. Height wraps content in both branches.
        if (bannerWidth <= 0) {
            LogUtils.e("BannerManager","'Banner广告'宽度全屏，高度自适应");
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            LogUtils.e("BannerManager","'Banner广告'宽度自定义，高度自适应");
            layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity,bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Copies gravity and margins from the position bean, so the banner is placed as
        // banner_position_<param> describes.
        layoutParams.gravity = mPositionBean.getGravity();
        layoutParams.topMargin = mPositionBean.getTopMargin();
        layoutParams.bottomMargin = mPositionBean.getBottomMargin();
        layoutParams.leftMargin = mPositionBean.getLeftMargin();
        layoutParams.rightMargin = mPositionBean.getRightMargin();
    }

    public final void loadPosition(){
        // Reads the position meta-data named by the slot param; for example, param 2 reads
        // banner_position_2.
        mPositionBean=initPosition(activity, "banner_position_" + mParam);
        LogUtils.e("BannerManager","'Banner广告'(param="+mParam+") 位置:"+mPositionBean.toString());
    }

    public final void parseSize(){
        String applicationMetaData;
        String metaName = "banner_size_" + mParam;
        LogUtils.e("BannerManager","initSize---metaName:"+metaName);
        applicationMetaData = AppUtils.getApplicationMetaData(activity.getApplicationContext(), metaName);
        if (TextUtils.isEmpty(applicationMetaData)) {
            LogUtils.e("BannerManager","'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else {
            // Expects 'width*height' in dp: '320*50' sets bannerWidth to 320 and bannerHeight to
            // 50. The '*' is escaped because split takes a regex, and non-numeric parts make
            // parseInt throw.
            if(applicationMetaData.contains("*")){
                String[] array = applicationMetaData.split("\\*");
                bannerWidth = Integer.parseInt(array[0]);
                bannerHeight = Integer.parseInt(array[1]);
            }else{
                LogUtils.e("BannerManager","'AndroidManifest.xml'中的'" + metaName + "'属性配置错误: 宽高必须以'*'分隔");
            }
        }
        LogUtils.e("BannerManager","'Banner广告'(param="+mParam+") 尺寸(dp) width:"+bannerWidth+", height:"+bannerHeight);
    }

    @Override
    public void closeBanner() {
        // Closing keeps the view, so a later load can reuse it.
        if (bannerView!=null) {
            bannerView.close(mActivity.get());
        }
    }

    @Override
    public void destroyAd() {
        if (bannerView!=null) {
            bannerView.destroy(mActivity.get());
            bannerView=null;
        }
    }

    @Override
    public void initAd() {
        initTime=System.currentTimeMillis();
        handler=new Handler();
    }

    @Override
    public void loadAd() {
        // When no activity was given, reports failure code 9999992 through the listener instead of
        // throwing.
        if (activity==null) {
            LogUtils.e("BannerManager", "activity对象为空，'Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'Banner广告'展示失败");
            }
            return;
        }

        LogUtils.e("BannerManager","showBanner，开始加载banner");

        // Only the first load creates the view and sets its listener; later loads reuse both.
        if (bannerView==null) {
            bannerView = AdHelper.newInstanceTGBannerView(mActivity.get());
            bannerView.setListener(new GameAdBannerListener() {
                @Override
                public void onAdClosed() {
                    LogUtils.e("BannerManager","onAdClosed");
                    // Each event is forwarded only when a slot listener is set, and is tagged with
                    // the slot param.
                    if (getCloseCheckListener(BannerAd.this)!=null) {
                        getCloseListener(BannerAd.this).onAdClose(getCloseParam(BannerAd.this));
                    }
                }

                @Override
                public void onAdFailedToLoad(int code, String reason) {
                    LogUtils.e("BannerManager","onAdFailedToLoad :"+code+","+reason);
                    if (getFailCheckListener(BannerAd.this)!=null) {
                        getFailListener(BannerAd.this).onAdFailed(getFailParam(BannerAd.this), code + "," + reason);
                    }
                }

                @Override
                public void onAdImpression() {
                    LogUtils.e("BannerManager","onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    LogUtils.e("BannerManager","onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    LogUtils.e("BannerManager","onAdOpened");
                    if (getClickCheckListener(BannerAd.this)!=null) {
                        getClickListener(BannerAd.this).onAdClick(getClickParam(BannerAd.this));
                    }
                }
            });
        }
        // Every load reuses the layout params built in the constructor.
        bannerView.load(mActivity.get(),true,layoutParams);
    }

    @Override
    public boolean showAd() {
        if (activity==null) {
            LogUtils.e("BannerManager", "activity对象为空，'Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'Banner广告'展示失败");
            }
            return false;
        }

        // Blocked while canShow is false, which the log reports as the openId data not yet having
        // arrived.
        if(!canShow){
            LogUtils.e("BannerManager", "'openId'数据还未请求到，'Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'Banner广告'展示失败");
            }
            return false;
        }

        int interval = mAdBean.getInterval();
        long blankTime=mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
        // blankTime is counted in seconds from initAd. With blankTime 5 and initAd 3 s ago, 3000 <
        // 5000, so the call fails.
        if (currentTime - initTime < blankTime*1000) {
            LogUtils.e("BannerManager", "空白时间内不允许展示广告");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        //过高频调用不展示广告
        if (currentTime - lastShowTime < (interval * 1000)) {
            LogUtils.e("BannerManager", "间隔时间不够"+interval+"秒，调用过于频繁，此次不调用",showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"间隔时间不够"+interval+"秒，调用过于频繁，此次不调用");
            }
            return false;
        }else {
            // lastShowTime is recorded here, before the switch, daily-limit and rate checks, so a
            // call rejected by those still restarts the interval. With an interval of 30, a second
            // call 10 s later gives 10000 < 30000 and fails.
            lastShowTime=currentTime;
        }

        //次数限制不展示广告
        String key = WdUtils.getCurrentDay()+"_banner_"+mParam;
        // The key joins the WdUtils.getCurrentDay() value, '_banner_' and the param, and is stored
        // in the wd_share prefs. Counts are therefore kept per slot and per day value, and a
        // missing key reads as 0.
        int oldShowCount = (int) SharedPrefsUtils.get(activity, "wd_share", key, 0);

        int showLimit = mAdBean.getShowLimit();
        LogUtils.e("BannerManager", "showAd---openId:" + mOpenId + ", limit:" + showLimit);

        // isFree() returning true is reported as the ad switch being off, and blocks the show
        // before the limit check runs.
        if(mAdBean.isFree()){
            LogUtils.e("BannerManager", "广告开关未打开或使用了错误的广告开关");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,广告开关未打开或使用了错误的广告开关");
            }
            return false;
        }
        // A showLimit of -1 disables the cap; otherwise, with a limit of 3 and a count of 3, the
        // call fails with code 9999993.
        if (oldShowCount >= showLimit&&showLimit!=-1) {
            LogUtils.e("BannerManager", "展示次数已达上限，'Banner广告'展示失败---已展示次数:"+oldShowCount);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999993,展示次数已达上限，'Banner广告'展示失败");
            }
            return false;
        }

        //概率限制
        float showRate=mAdBean.getShowRate();
        // WdUtils.rate decides from showRate whether this call may show; a false result fails with
        // code 9999994 and leaves the count unchanged.
        if (!WdUtils.rate(showRate)) {
            LogUtils.e("BannerManager", "本次不展示'banner广告'---展示概率:"+showRate);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999994,本次不展示'banner广告'");
            }
            return false;
        }

        // The count is bumped only after every check passes and before the ad loads, so a later
        // load failure still counts toward the limit.
        SharedPrefsUtils.put(activity,"wd_share",key,oldShowCount+1);
        LogUtils.e("BannerManager","showAd方法调用成功");
        int delayTime= mAdBean.getDelayTime();
        LogUtils.e("BannerManager","延迟时间："+delayTime+"毫秒",showLog);
        // Loading is deferred by delayTime ms through LoadAdRunnable; handler is created only in
        // initAd, so initAd must have run before this point.
        handler.postDelayed(new LoadAdRunnable(this),delayTime);

        return true;
       
    }

    /**
     * These static accessors each return either the same mListener or mParam; the banner callbacks
     * in loadAd read through them.
     */
    public static WBannerListener getClickListener(BannerAd banner) {
        return banner.mListener;
    }

    public static WBannerListener getClickCheckListener(BannerAd banner) {
        return banner.mListener;
    }

    public static int getClickParam(BannerAd banner) {
        return banner.mParam;
    }

    public static WBannerListener getCloseListener(BannerAd banner) {
        return banner.mListener;
    }

    public static WBannerListener getCloseCheckListener(BannerAd banner) {
        return banner.mListener;
    }

    public static int getCloseParam(BannerAd banner) {
        return banner.mParam;
    }

    public static WBannerListener getFailListener(BannerAd banner) {
        return banner.mListener;
    }

    public static WBannerListener getFailCheckListener(BannerAd banner) {
        return banner.mListener;
    }

    public static int getFailParam(BannerAd banner) {
        return banner.mParam;
    }
}
