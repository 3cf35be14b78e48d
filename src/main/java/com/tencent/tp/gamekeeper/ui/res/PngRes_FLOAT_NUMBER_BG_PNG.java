/*
 * Embeds the image as a static byte array, so no Android resource file is needed; final fixes only
 * the reference, so any code that can reach the array can still change its bytes.
 */
package com.tencent.tp.gamekeeper.ui.res;

// Placeholder art: a 16x16 near-white PNG, the floating window's background.
public class PngRes_FLOAT_NUMBER_BG_PNG {
    public static final byte[] FLOAT_NUMBER_BG_PNG = {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16,
        0, 0, 0, 16, 8, 6, 0, 0, 0, 31, -13, -1, 97, 0, 0, 0, 26, 73, 68, 65,
        84, 120, -38, 99, -8, -6, -29, -9, 127, 74, 48, -61, -88, 1, -93, 6, -116, 26, 48, 92,
        12, 0, 0, -94, 115, -25, 46, -91, -126, -90, -45, 0, 0, 0, 0, 73, 69, 78, 68, -82,
        66, 96, -126,
    };
}
