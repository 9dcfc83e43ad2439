package com.transsion.gamecore.bean;

import com.transsion.gamecore.util.GameSDKUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a sealed request. The body reaches it already opened by RetrofitHelper's converter:
 * successful() gets it, unsuccessful() gets an http error or a failure (code -1), end() comes last.
 */
public abstract class EncryptCB<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        if (response.isSuccessful()) {
            T data = response.body();
            successful(data != null, code, data);
            end(code, data != null);
            return;
        }
        String errorBody = null;
        try {
            errorBody = response.errorBody() == null ? null : response.errorBody().string();
        } catch (IOException ignored) {
        }
        unsuccessful(code, response.message(), errorBody);
        end(code, false);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        unsuccessful(-1, String.valueOf(t.getMessage()), null);
        end(-1, false);
    }

    public abstract void end(int code, boolean dataValid);

    public abstract void successful(boolean dataValid, int code, Object data);

    public void unsuccessful(int code, String msg, String errorBody) {
        GameSDKUtils.LOG.e("request failed, code = " + code + " , msg = " + msg + " , body = " + errorBody);
    }
}
