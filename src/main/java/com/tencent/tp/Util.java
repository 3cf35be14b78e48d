package com.tencent.tp;

import android.util.Log;

public class Util {

    // Packs four bytes into an int; the last argument becomes the most significant byte.
    public static int pack(int _int16, int _int8, int _int0, int _int24) {

        // Each argument is masked to its low byte, so pack(0x22, 0x33, 0x44, 0x11) gives
        // 0x11223344.
        return (_int24 & 0xFF) << 24 | (_int16 & 0xFF) << 16 | (_int8 & 0xFF) << 8 | (_int0 & 0xFF);

    }

    public static void log(String _log) {
        Log.d("tss", _log);
    }

}
