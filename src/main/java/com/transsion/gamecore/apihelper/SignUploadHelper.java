/*
 * Uploads the app key, the SHA-256 of the signing certificate and the package name, and records
 * success in encrypted preferences under "sp.key.signupload". sSync moves through WILL, DOING and
 * DONE: syncUploadSign starts a request only in WILL and sets DOING, and the callback sets DONE on
 * success or WILL on failure. After a failure the callback retries at once while the network state
 * is not -1, until five attempts have completed. It also registers a net-state observer that
 * retries whenever connectivity changes. The observer is added and removed on the main thread
 * through the initializer's handler.
 */
package com.transsion.gamecore.apihelper;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.SignApi;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.UploadSignInfo;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SignatureUtil;

public class SignUploadHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "SignUploadHelper";
    private static final int WILL = 0;
    private static final int DOING = 1;
    private static final int DONE = 2;
    /**
     * Limit on retries started directly by the callback; it counts completed requests, not
     * requests started.
     */
    private static final int RETRY_TIMES = 5;
    private static final String SP_KEY_SIGN_UPLOAD = "sp.key.signupload";
    /**
     * Volatile because it is read and written on the calling thread, the request callback thread
     * and the executor.
     */
    private static volatile int sSync;
    private static String cacheUploadSign;
    private static int sSyncCount;
    /**
     * At most one observer is registered at a time; the check and the assignment happen under the
     * TAG lock.
     */
    private static volatile Observer<Integer> sNetStateObserver;

    public static String doUpload() {
        // Returns the stored value when there is one. With nothing stored, it starts an upload and
        // returns the empty or null value at once, without waiting for the result.
        return readOrCreateUploadSignSafely();
    }

    private static String getDefaultUploadSign() {
        return GameCoreInitializer.get().channel;
    }

    private static void lockSafeCheck(){
        if (Thread.holdsLock(SignUploadHelper.class)){
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    private static boolean nonSync() {
        // True in DOING or DONE, the states in which no new request may start.
        return sSync != WILL;
    }

    private static synchronized String readCacheUploadSign() {
        if (TextUtils.isEmpty(cacheUploadSign)) {
            cacheUploadSign = EncryptSP.getString(SP_KEY_SIGN_UPLOAD, null);
        }
        return cacheUploadSign;
    }

    private static synchronized String readOrCreateUploadSign() {
        String uploadSign = readCacheUploadSign();
        if (TextUtils.isEmpty(uploadSign)) {
            // Called while holding the class lock; enqueue returns without waiting, so the lock is
            // released before the callback runs.
            syncUploadSign();
        } else {
            GameSDKUtils.LOG.i("Get UploadSign from storage is " + uploadSign);
        }
        return uploadSign;
    }

    private static String readOrCreateUploadSignSafely(){
        lockSafeCheck();
        return readOrCreateUploadSign();
    }

    private static void removeNetStateObserver(){
        // Observer bookkeeping uses the TAG string as its lock, separate from the class lock taken
        // by the synchronized methods.
        synchronized (TAG) {
            if (sNetStateObserver != null) {
                final Observer<Integer> observer = sNetStateObserver;
                // The field is cleared under the lock, but the LiveData removal is posted to the
                // main thread, where LiveData requires observer changes to run.
                sNetStateObserver = null;
                GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetStateSync.getNetStateLiveData().removeObserver(observer);
                    }
                });
            }
        }
    }

    private static void addNetStateObserver(){
        synchronized (TAG) {
            if (sNetStateObserver == null) {
                final Observer<Integer> observer = createNetStateObserver();
                sNetStateObserver = observer;
                GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetStateSync.getNetStateLiveData().observeForever(observer);
                    }
                });
            }
        }
    }

    /**
     * 联网状态监听
     */
    static class NetStateObserver implements Observer<Integer>{
        @Override
        public void onChanged(Integer state) {
            // -1 means no connection; any other state retries, but only in WILL, so a request in
            // flight or a finished upload is left alone.
            if (state != -1) {
                if (!nonSync()) {
                    // onChanged is delivered on the main thread, so the request is handed to the
                    // initializer's executor.
                    GameCoreInitializer.get().executor.execute(new SyncUploadTask(this));
                }
            }
        }
    }
    private static Observer<Integer> createNetStateObserver() {
        return new NetStateObserver();
    }

    public static void syncUploadSign() {
        if (nonSync()) {
            return;
        }
        // The check above and this write are separate steps, so two threads that both see WILL
        // could each start a request.
        sSync = DOING;
        GameCoreInitializer initializer = GameCoreInitializer.get();
        UploadSignInfo baseData = new UploadSignInfo();
        baseData.appKey = initializer.appKey;
        baseData.sha256 = SignatureUtil.getSignatureSha256(CoreUtil.getContext());

        baseData.packageName  = CoreUtil.getContext().getPackageName();
        //补齐post数据
        GcmEncryptResult encryptResult = DataParse.requestFormat(baseData);
        // If the payload cannot be built, the state goes back to WILL so that a later call can try
        // again; no observer is registered on this path.
        if (encryptResult == null) {
            sSync = WILL;
            return;
        }
        GameSDKUtils.LOG.i("sha256 "+baseData.sha256);
        SignApi api = RetrofitHelper.create(SignApi.class);
        // Asynchronous; SyncResultCallback handles the result.
        api.uploadSign(encryptResult.requestFormat).enqueue(new SyncResultCallback());
        return;
    }

    static class SyncResultCallback extends  EncryptCB{
        /**
         * Set only by successful(); end() reads it to choose DONE or WILL and whether to keep the
         * observer.
         */
        private boolean succeeded = false;
        @Override
        public void end(int code, boolean dataValid) {
            // Example: after four failures with the network up, each one retries at once. On the
            // fifth completion sSyncCount becomes 5, so no further immediate retry happens; only
            // the observer can start one.
            sSyncCount++;
            sSync = succeeded ? DONE : WILL;
            if (succeeded) {
                removeNetStateObserver();
            } else {
                addNetStateObserver();
            }
            // After a success sSync is DONE, so the syncUploadSign call below returns straight
            // away.
            if (sSyncCount < RETRY_TIMES) {
                if (NetStateSync.getNetState() != -1) {
                    syncUploadSign();
                }
            }
            GameSDKUtils.LOG.i("sync channel result is " + dataValid);
        }

        @Override
        public void successful(boolean dataValid, int code, Object data) {
            String response = (String) data;
            if (dataValid) {
                // Success needs both valid data and a non-null response; the literal "success" is
                // stored, not the response.
                if (response != null) {
                    succeeded = true;
                    // lockSafeCheck throws if this callback thread already holds the class lock.
                    writeUploadSignSafely("success");
                    GameSDKUtils.LOG.i("sync channel successfully, new channel is " + response);
                }
            }
        }
    }

    private static void writeUploadSignSafely(String sign) {
        lockSafeCheck();
        writeUploadSign(sign);
    }

    /**
     * Writes only to preferences; the in-memory cacheUploadSign is not updated here.
     */
    private static synchronized void writeUploadSign(String uploadSign) {
        EncryptSP.putString(SP_KEY_SIGN_UPLOAD, uploadSign);
    }

}
