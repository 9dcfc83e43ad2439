package com.transsion.gamecore.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.util.EncryptSP;

/** The signed-in account kept in EncryptSP ("sp.key.account", JSON); null while none is kept. */
public class AccountHelper {
    private static final String SP_KEY_ACCOUNT = "sp.key.account";

    public static AccountInfo getAccountInfo() {
        String json = EncryptSP.getString(SP_KEY_ACCOUNT, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AccountInfo.class);
    }
}
