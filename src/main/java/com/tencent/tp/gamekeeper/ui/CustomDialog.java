/*
 * Shows a small floating, semi-transparent strip with a message text and a close button, added
 * straight to the WindowManager instead of through the Dialog's own window. show(msg, lv) builds
 * the views with getLayoutView, takes start coordinates from getViewLayoutParam and, for a row
 * index 0 to 3, moves y to that row. dismiss removes the view, frees the dialog's slot in
 * WindowHelper and lowers a counter shared by all instances. Dragging the message area moves the
 * window through updateViewPosition, and every size comes from getBtnSideLen, which is picked from
 * the screen width in dip.
 */
package com.tencent.tp.gamekeeper.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.tp.gamekeeper.Debug;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Upper bound for the shared counter and for the row indexes show accepts, so rows 0 to 3 are
     * valid.
     */
    final private int CFG_MAX_COUNT     = 4;      //最大叠加4个

    final private int CFG_MARGIN_NUMBER_BTN     = 1;      //左右空隙
    final private int CFG_MAX_TEXT_SIZE         = 18;      //来电文本最大大小
    final private int CFG_NUMBER_LEFT_MARGIN    = 20;      //来电号码文本左边距
    final private int CFG_NUMBER_RIGHT_MARGIN   = 20;      //来电号码文本右边距
    final private float CFG_ALPHA               = 0.8f;       //浮窗透明度
    
    //横屏的默认位置
    final private float CFG_POSITION_X_H        = 0.18f;    //窗口x坐标(横屏)
    final private float CFG_POSITION_X_V        = 0.25f;    //窗口x坐标(竖屏)
    final private float CFG_POSITION_Y          = 0.11f;    //窗口y坐标

    private int CFG_ADJUST_DRAG                 = 60;
    
    /**
     * Static, so all instances share it: show raises it and dismiss lowers it, clamped to
     * 0..CFG_MAX_COUNT, and getViewLayoutParam uses it to stack a new window one row below the
     * ones already counted.
     */
    private static int mCount = 0;          //用于显示的对话框计数器
    
    private Context mContext;                   //上下文环境
    private WindowManager mWindowMgr;           //Window管理器
    private WindowManager.LayoutParams mWindowParams;    //Window参数
    private View mWindowView;                   //窗口view
    private Button mCloseBtn;
    
    /**
     * Touch point inside the touched view at ACTION_DOWN; subtracting it while dragging keeps the
     * grabbed spot under the finger.
     */
    private float mTouchStartX;                     //按住时X坐标
    private float mTouchStartY;                     //按住时Y坐标
    /**
     * Raw screen coordinates of the latest touch event, refreshed on every event, not only on
     * down.
     */
    private float mAbsX;                            //按下时X坐标
    private float mAbsY;                            //按下时Y坐标
    
    public CustomDialog(Context context) {
        super(context);
        
        mContext = context;
        
        // If the screen size cannot be read, the field keeps its default of 60.
        try {
            int height = ScreenHelper.getScreenHeight(mContext);
            
            // 4% of the screen height, capped at 60: a height of 1080 gives 43, while 1920 gives
            // 76 and is cut to 60.
            CFG_ADJUST_DRAG = (int)(height * 0.04f);
            
            if(CFG_ADJUST_DRAG > 60) {
                CFG_ADJUST_DRAG = 60;
            }
        }catch (Throwable e) {
            Debug.Log(e);
        }
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Debug.Log("CustomDialog onCreate");
    }
    
    private LinearLayout getLayoutView(String msg) {
        LinearLayout.LayoutParams outSideLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LinearLayout outSideLayout = new LinearLayout(mContext);
        outSideLayout.setLayoutParams(outSideLayoutParam);
        outSideLayout.setOrientation(LinearLayout.HORIZONTAL);
        outSideLayout.setGravity(Gravity.TOP);
        
        // Alpha on the outer layout applies to every child, so text, background and button are all
        // drawn at 80%.
        outSideLayout.setAlpha(CFG_ALPHA);
        
        LinearLayout.LayoutParams dialogLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout dialogLayout = new LinearLayout(mContext);
        dialogLayout.setLayoutParams(dialogLayoutParam);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        outSideLayout.addView(dialogLayout);

        // A null message builds only the close button, with no text area and nothing to drag by.
        if(msg != null) {
            //取得来电显示区域
            int numberViewHeight = getNumberViewHeight();
            
            // The strip's height equals the button side in px, so the text strip and the square
            // button line up.
            LinearLayout.LayoutParams floatLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, numberViewHeight);
            LinearLayout floatLayout = new LinearLayout(mContext);
            floatLayout.setLayoutParams(floatLayoutParam);
            //设置浮窗背景
            Drawable title_bg_drawable = ResHelper.getFloatDialogBackgroundDrawable(mContext);
            // The background is decoded from embedded bytes on each call; a null result leaves the
            // strip without a background.
            if(title_bg_drawable != null) {
                //兼容不同版本
                int sdkVer = android.os.Build.VERSION.SDK_INT;
                // setBackground exists only from API 16, so older systems use the deprecated
                // setBackgroundDrawable.
                if(sdkVer < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    floatLayout.setBackgroundDrawable(title_bg_drawable);
                }else {
                    floatLayout.setBackground(title_bg_drawable);
                }
            }
            
            floatLayout.setGravity(Gravity.CENTER);
            
            LinearLayout.LayoutParams numberLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            
            numberLayoutParam.leftMargin = CFG_NUMBER_LEFT_MARGIN;
            numberLayoutParam.rightMargin = CFG_NUMBER_RIGHT_MARGIN;
            
            //设置来电号码的文本
            int numberTextSize = (int)(getBtnSideLen() * 0.5);
            
            TextView numberText = new TextView(mContext);                     //来电号码新建一个文本
            numberText.setText(msg);                                    //设置来电号码文本
            numberText.setTextColor(0xff1483cc);             //设置来电号码文本颜色
            // The text size is half the button side in dip, read by TextView as sp and capped at
            // CFG_MAX_TEXT_SIZE; a side of 26 gives 13.
            numberText.setTextSize((numberTextSize > CFG_MAX_TEXT_SIZE) ? CFG_MAX_TEXT_SIZE:numberTextSize);                       //设置来电号码文本大小            
            numberText.setLayoutParams(numberLayoutParam);
            floatLayout.addView(numberText);                          //将层添加到来电显示区域
            
            //添加UI布局
            floatLayout.setOnTouchListener(windowTouchListener);
            // Only the text strip has the drag listener, so touches on the close button that
            // follows still arrive as clicks.
            dialogLayout.addView(floatLayout);
        }
        
        //按钮区域
        View btnPanel = getButtonPanel();
        if(btnPanel != null) {
            dialogLayout.addView(btnPanel);
        }
        
        return outSideLayout;
    }
    
    private WindowManager.LayoutParams getViewLayoutParam() {
        int screenWidth = ScreenHelper.getScreenWidth(mContext);
        int screenHeight = ScreenHelper.getScreenHeight(mContext);
  
        // FLAG_NOT_TOUCH_MODAL lets touches outside this small window reach the windows below it.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams (
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, which the drag code
        // relies on when it writes raw screen positions into them.
        param.gravity = Gravity.TOP|Gravity.LEFT;
        
        // Landscape starts at 18% of the width and portrait at 25%; a 1920-wide landscape screen
        // gives x = 345.
        if(screenWidth > screenHeight) {
            param.x = (int)(screenWidth * CFG_POSITION_X_H);        //横屏靠左位置
        }else {
            param.x = (int)(screenWidth * CFG_POSITION_X_V);        //竖屏靠中位置
        }
        
        // One row is the button side converted to px plus 1 px; if the side converts to 60 px, the
        // pitch is 61.
        int rowPitch = ScreenHelper.dip2px(mContext, this.getBtnSideLen()) + CFG_MARGIN_NUMBER_BTN;
        
        Debug.Log("mCount:" + mCount + "," + rowPitch);
        
        // Rows stack down from 11% of the height; with height 1080, mCount 2 and pitch 61, y =
        // 118.8 + 122, truncated to 240.
        param.y = (int)(screenHeight * CFG_POSITION_Y + mCount * rowPitch);         //纵向位置
        
        param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        
        return param;
    }
    
    @Override
    public void dismiss() {
        // The counter and helper slot are touched only if show() actually added the view, so
        // dismissing a dialog never shown, or already dismissed, leaves them alone.
        if ( mWindowMgr != null && mWindowView != null ) {
            // After the view is removed, WindowHelper frees this dialog's slot and queue entry, so
            // the next floating dialog can take its row.
            mWindowMgr.removeView(mWindowView);
            mWindowView = null;
            //从管理中去掉
            WindowHelper.getInstance(mContext).removeDialog(this);
            
            decreaseCount();
        }
        
        // The base Dialog is dismissed whether or not a window was shown.
        super.dismiss();
    }
    
    /**
     * lv of -1, or any value outside 0..3, keeps the counter-based y from getViewLayoutParam,
     * while 0..3 puts the window on that row. A null context or window manager makes the call do
     * nothing.
     */
    public void show(String msg, int lv) {
        if (mContext != null) {
            
            mWindowMgr = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        
            if(mWindowMgr != null) {
                // A window this dialog already shows is replaced, not left behind.
                if (mWindowView != null) {
                    mWindowMgr.removeView(mWindowView);
                    decreaseCount();
                }
                // The layout is rebuilt on each call, which also replaces mCloseBtn with a new
                // button.
                mWindowView = getLayoutView(msg);
                // Read before increaseCount, so with lv = -1 the new window lands just below the
                // windows already counted.
                mWindowParams = getViewLayoutParam();
                
                //自适配位置(顺序加入)
                if(lv == -1) {
                    //do nothing
                }else if(lv < CFG_MAX_COUNT && lv >= 0) {
                    int rowPitch = ScreenHelper.dip2px(mContext, this.getBtnSideLen()) + CFG_MARGIN_NUMBER_BTN;
                    int screenHeight = ScreenHelper.getScreenHeight(mContext);
                    
                    // Same formula as getViewLayoutParam with the slot index in place of the
                    // counter: lv 1, height 1080 and pitch 61 give y = 179.
                    mWindowParams.y = (int)(screenHeight * CFG_POSITION_Y + lv * rowPitch);
                }

                // Adding the view to the window manager is what makes it visible; the Dialog's own
                // show is not called here.
                mWindowMgr.addView(mWindowView, mWindowParams);
                
                //加1
                increaseCount();
            }
        }
    }
    
    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View btn) {
        Debug.Log("click:" + btn);
        
        if(btn != null) {
            // Only the current close button dismisses the dialog; any other view is just logged.
            if(btn == mCloseBtn) {
                Debug.Log("close");
                dismiss();
            }
            else {
                Debug.Log("btn:" + btn);
            }
        }
    }
    
    private boolean isWidthScreen() {
        int width = ScreenHelper.getScreenWidth(mContext);
        int height = ScreenHelper.getScreenHeight(mContext);
        
        return width > height;
    }
    
    /**
     * A quarter of the width in landscape and half in portrait; a 1920x1080 screen gives 480.
     */
    private int getNumberViewWidth() {
        int width = ScreenHelper.getScreenWidth(mContext);
        int height = ScreenHelper.getScreenHeight(mContext);

        return (width > height)?(int)(width * 0.25f):(int)(width * 0.5f);
    }
    
    //计算来电显示高度限度
    private int getNumberViewHeight() {
        // The text strip is as tall as the close button, converted to px.
        int sideLen = getBtnSideLen();
        
        return ScreenHelper.dip2px(mContext, sideLen);
    }
    
    /**
     * 获取按钮区域
     * @return
     */
    private View getButtonPanel() {
        LinearLayout layout = new LinearLayout(mContext);
        
        LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The 1 dip margin is converted to px here, while the row pitch adds the same constant as
        // raw px.
        int margin = ScreenHelper.dip2px(mContext, CFG_MARGIN_NUMBER_BTN);
        param.setMargins(margin, margin, margin, margin);
        
        layout.setLayoutParams(param);
        layout.setGravity(Gravity.CENTER);

        View closeBtn = getCloseBtn();
        if(closeBtn != null) {
            //添加按钮
            layout.addView(closeBtn);
        }
        else {
            layout = null;
        }

        return layout;
    }
    
    /**
     * 关闭按钮
     * @return
     */
    private View getCloseBtn() {
        LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //设置按钮大小
        int btnSideLen = getBtnSideLen();
        
        // Width and height are equal, so the button is a square with the side from getBtnSideLen.
        param.width = ScreenHelper.dip2px(mContext, btnSideLen);
        param.height = ScreenHelper.dip2px(mContext, btnSideLen);
        
        Button btn = new Button(mContext);
        btn.setGravity(Gravity.CENTER);
        
        //变色drawable
        Drawable bg = ResHelper.getFloatDialogCloseBtnBackgroundDrawable(mContext);
        
        //兼容不同版本
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        // The background is a state list built from the decoded close icon; if it is null, the
        // button keeps its default background.
        if(bg != null) {
            if(sdkVer < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackgroundDrawable(bg);
            }else {
                btn.setBackground(bg);
            }
        }
        
        btn.setLayoutParams(param);
        
        // Kept so onClick can tell the close button apart; each build replaces it.
        mCloseBtn = btn;
        mCloseBtn.setOnClickListener(this);
        
        return btn;
    }
    
    /*
     * 如果计算不出则返回默认按钮大小
     */
    private int getBtnSideLen() {
        // Screens wider than 400 dip get 30, over 350 get 26, over 300 get 22, and anything
        // narrower gets 28; a 360 dip screen gives 26.
        int screen_width = ScreenHelper.getScreenWidth(mContext);
        int screen_width_dip = ScreenHelper.px2dip(mContext, screen_width);
        
        if (screen_width_dip > 400) {
            return 30;
        }     
        else if (screen_width_dip > 350) {
            return 26;
        }    
        else if (screen_width_dip > 300) {
            return 22;
        }
        
        return 28;
    }
    
    /**
     * 监听Window上的触屏事件
     * 只能用于拖拽窗口
     */
    OnTouchListener windowTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are saved before the switch, so UP and MOVE both see the current
            // finger position.
            mAbsX = event.getRawX();
            mAbsY = event.getRawY();
            switch (event.getAction()) {            
            case MotionEvent.ACTION_DOWN:

                // Offset of the finger inside the touched view at press time.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            }
            // Returning true consumes ACTION_DOWN, which the later MOVE and UP events of the same
            // gesture need in order to reach this listener.
            return true;
        }
    };
    
    private void updateViewPosition() {
        if(mWindowView != null) {
            // The new window corner is the raw finger position minus the press offset: a raw x of
            // 500 with a start x of 40 moves the window to x = 460. The mWindowView check stops a
            // drag after dismiss from touching a removed view.
            mWindowParams.x = (int)(mAbsX - mTouchStartX);
            mWindowParams.y = (int) (mAbsY - mTouchStartY);
            mWindowMgr.updateViewLayout(mWindowView, mWindowParams);
        }
    }
    
    private void increaseCount() {
        // Clamped at CFG_MAX_COUNT, so the stacking offset stays within four rows even with more
        // shows than dismisses.
        if(mCount < CFG_MAX_COUNT) {
            mCount += 1;
        }
    }

    private void decreaseCount() {
        // Never goes below zero, so an extra dismiss does not shift later windows upward.
        if(mCount > 0) {
            mCount -= 1;
        }
    }
}
