/*
 * Payment callbacks: the product list setup succeeds or fails, then each purchase succeeds, is
 * cancelled or fails.
 */
package com.dalvilix.wd.listener;

public interface WPayListener {

    void initPaySuc(String productsJson);

    void initPayFailed(String msg);

    void paySuccess(int param, String quantity);

    void payCancel(int param, String msg);

    void payFailed(int param, String msg);
}
