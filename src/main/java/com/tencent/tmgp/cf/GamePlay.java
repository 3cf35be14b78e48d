/*
 * Declares one native entry that takes a file path and reports success as a boolean.
 */
package com.tencent.tmgp.cf;

public class GamePlay {
    public static native boolean IniMono(String devFile);
}
