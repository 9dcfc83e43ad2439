/*
 * Writes each byte as two lower-case hex digits with colons between; for example {0, 26, -1} gives
 * "00:1a:ff", and an empty array gives an empty string.
 */
package com.transsion.gamecore.util;

class MacAddressFormatter {

    /** "aa:bb:cc:dd:ee:ff" for a hardware address, null for none. */
    static String format(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
