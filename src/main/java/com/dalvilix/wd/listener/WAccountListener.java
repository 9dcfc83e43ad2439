/*
 * Groups the account callback types under one outer interface; none of them declares a method.
 */
package com.dalvilix.wd.listener;

/**
 * AccountApi的回调类型
 */
public interface WAccountListener {

    interface LoginListener {
    }

    interface LogoutListener {
    }

    interface VerifiedListener {
    }

    interface SendInfoListener {
    }
}
