package com.tencent.tp;

import android.util.Log;

public class Util {

    // Packs four bytes into an int; the last argument becomes the most significant byte.
    public static int pack(int byte2, int byte1, int byte0, int byte3) {

        // Each argument is masked to its low byte, so pack(0x22, 0x33, 0x44, 0x11) gives
        // 0x11223344.
        return (byte3 & 0xFF) << 24 | (byte2 & 0xFF) << 16 | (byte1 & 0xFF) << 8 | (byte0 & 0xFF);

    }

    public static void log(String message) {
        Log.d("tss", message);
    }

}
