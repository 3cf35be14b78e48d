/*
 * Supplies the floating window's images and fixed colors. The image getters decode embedded PNG
 * bytes through DrawableHelper on every call, with nothing cached, and the color getters pack
 * opaque ARGB ints with makeColor.
 */
package com.tencent.tp.gamekeeper.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.tp.gamekeeper.ui.res.PngRes_FLOAT_NUMBER_BG_PNG;
import com.tencent.tp.gamekeeper.ui.res.PngRes_FLOAT_NUMBER_BTN_CLOSE_PNG;

public class ResHelper {
    /*
     * 获取浮动框背景
     */
    public static Drawable getFloatDialogBackgroundDrawable(Context context) {
        // Null if the bytes fail to decode, which CustomDialog treats as no background.
        return DrawableHelper.getDrawable(context, PngRes_FLOAT_NUMBER_BG_PNG.FLOAT_NUMBER_BG_PNG);
    }

    /*
     * 获取对话框关闭按钮背景
     */
    public static Drawable getFloatDialogCloseBtnBackgroundDrawable(Context context) {
        Drawable normalDrawable = DrawableHelper.getDrawable(context, PngRes_FLOAT_NUMBER_BTN_CLOSE_PNG.FLOAT_NUMBER_BTN_CLOSE_PNG);
    
        // Normal and pressed use the same image, so pressing leaves the look unchanged; a failed
        // decode makes getSelector return null.
        StateListDrawable bg = DrawableHelper.getSelector(normalDrawable, normalDrawable);
        
        return bg;
    }

    /**
     * 获取文本颜色，0xff7C7C7C
     */
    public static int getDialogTxtColor() {
        return makeColor(0x7c, 0x7c, 0x7c, 0xff);
    }
    
    /**
     * 获取文本颜色，0xffffffff
     */
    public static int getDialogBtnTxtColor() {
        return makeColor(0xff, 0xff, 0xff, 0xff);
    }
    
    /**
     * 获取弹出说明颜色，0xff3194D8
     */
    public static int getTipsTxtColor() {
        return makeColor(0x31, 0x94, 0xd8, 0xff);
    }
    
    /**
     * 获取确定按钮颜色，0xff40C144
     */
    public static int getGreenColor() {
        return makeColor(0x40, 0xc1, 0x44, 0xff);
    }
    
    /**
     * 获取超链接颜色，0xff1492df
     * @return
     */
    public static int getLinkLabelColor() {
        return makeColor(0x14, 0x92, 0xdf, 0xff);
    }
    
    /**
     * 颜色生成
     * @param r
     * @param g
     * @param b
     * @param alpha
     * @return
     */
    public static int makeColor(int r, int g, int b, int alpha) {
        // Arguments come in r, g, b, alpha order but the int is ARGB; each part is masked to 8
        // bits, so (0x31, 0x94, 0xd8, 0xff) gives 0xff3194d8.
        return ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
