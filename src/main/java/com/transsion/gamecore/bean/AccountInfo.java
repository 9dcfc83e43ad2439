/*
 * Holds an account's uid as its one public, mutable field.
 */
package com.transsion.gamecore.bean;

public class AccountInfo {
    public String uid;
}
