/*
 * Turns encoded image bytes into drawables, choosing a NinePatchDrawable when the decoded bitmap
 * carries a valid nine-patch chunk and a plain BitmapDrawable otherwise. It also combines
 * drawables into a StateListDrawable for button states.
 */
package com.tencent.tp.gamekeeper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableHelper {
    /**
     * 获取ninepatch图片
     * 
     * @param bytedata
     * @return
     */
    public static Drawable getDrawable(Context context, byte[] bytedata) {
        Drawable drawable = null;
        
        // bytedata must not be null, since its length is read; bytes that do not decode give a
        // null bitmap and a null result.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
        
        if (bmp != null) {
            byte[] chunk = bmp.getNinePatchChunk();
            // Only bitmaps decoded from compiled nine-patch PNGs carry a chunk; anything else is
            // drawn as a plain bitmap.
            if (chunk != null && chunk.length > 0 && NinePatch.isNinePatchChunk(chunk)) {
                // An empty Rect means no padding is taken from the image.
                drawable = new NinePatchDrawable(context.getResources(), bmp, chunk, new Rect(), null);
            }
            else {
                drawable = new BitmapDrawable(context.getResources(), bmp);
            }
        } else {
            drawable = null;
        }

        return drawable;
    }

    /**
     * 生成状态背景
     * @param normalDrawable Normal状态背景
     * @param pressedDrawable Clicked状态背景
     * @return
     */
    public static StateListDrawable getSelector(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable bg = null;
        
        // Both drawables are required; if either is null, the method returns null.
        if(normalDrawable != null && pressedDrawable != null) {
            bg = new StateListDrawable();
            
            //pressed and focused状态
            Drawable focusedDrawable = null;
            // StateListDrawable uses the first entry whose states all match, so
            // pressed-and-enabled is tested before the enabled-only fallback.
            bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
    
            bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusedDrawable);
            bg.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
            bg.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
            
            Drawable unableDrawable = null;
            bg.addState(new int[] { android.R.attr.state_window_focused }, unableDrawable);
        }

        return bg;
    }
}
