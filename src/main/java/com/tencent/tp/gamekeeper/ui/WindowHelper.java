/*
 * Keeps at most four floating CustomDialogs on screen through a process-wide singleton.
 * safeFloatDialog posts a SafeDialogRunnable to the activity's UI thread. The runnable puts its
 * dialog under a slot key 0 to 3 in mDialogMap, appends that key to mDialogQueue (oldest first)
 * and shows the dialog on that row, dismissing the oldest when every slot is taken.
 * CustomDialog.dismiss calls back into removeDialog to free the slot, and each runnable's own
 * timer dismisses its dialog after DURATION_TIME.
 */
package com.tencent.tp.gamekeeper.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.tp.gamekeeper.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class WindowHelper {
    /**
     * Slot keys run from 0 to MAX_COUNT-1, matching the four rows CustomDialog accepts.
     */
    final int MAX_COUNT = 4;    //同屏最多存在数量
    final long DURATION_TIME = 10 * 1000;       //窗口超时时间10s
    final int MSG_DISMISS = 1;
    
    private static WindowHelper mThis;

    private Context mContext;

    /**
     * A slot is free when its key is absent or maps to null; keys are never removed from the map
     * once added.
     */
    private HashMap<Integer, CustomDialog> mDialogMap;
    /**
     * Slot keys in show order, oldest at the head, used to pick the dialog to evict.
     */
    private Queue<Integer> mDialogQueue;

    private WindowHelper(Context context) {
        mContext = context;
        
        mDialogMap = new HashMap<Integer, CustomDialog>();
        mDialogQueue = new LinkedList<Integer>();
    }

    //双重校验单例
    public static WindowHelper getInstance(Context context) {
        // The latest call's context is kept, so a recreated activity replaces the one destroyed.
        if (mThis == null) {
            synchronized(WindowHelper.class) {
                if (mThis == null) {
                    mThis = new WindowHelper(context);
                }
            }
        }
        mThis.mContext = context;

        return mThis;
    }

    /**
     * 生成一个窗口对象
     * @param msg
     */
    public void safeFloatDialog(String msg) {
        Debug.Log("safeFloatDialog:" + msg);

        if (mContext != null) {
            // The context must be an Activity; any other kind fails the cast, and the error is
            // only logged.
            try {
                ((Activity) mContext).runOnUiThread(new SafeDialogRunnable(mContext, msg));
            }
            catch (Throwable th) {
                Debug.Log(th);
            }
        }

    }

    /**
     * 去除最旧弹窗，返回其key值
     */
    private int removeFirst() {
        // -1 is returned when the queue is empty and nothing is evicted.
        Integer first = -1;
        try {
            if(!mDialogQueue.isEmpty()) {
                first = mDialogQueue.poll();
                if(first != null) {
                    CustomDialog firstDialog = mDialogMap.get(first);
                    if(firstDialog != null) {
                        firstDialog.dismiss();
                    }
                }
                
                // dismiss calls removeDialog, which finds no queue entry for the key already
                // polled and so leaves the slot set; this put frees it.
                mDialogMap.put(first, null);
            }
            
        }catch(Throwable e) {
            Debug.Log(e);
        }
        
        return first;
    }

    /**
     * 移除某弹窗
     */
    public void removeDialog(CustomDialog dialog) {
        // Matches by identity: it scans slots 0..3 for this dialog, then drops every queue key
        // that still maps to it and nulls that slot. A dialog not held in any slot changes
        // nothing.
        try {
            if(!mDialogMap.isEmpty()) {
                //删除存在的对话框
                for(int i = 0; i < MAX_COUNT; ++i) {
                    CustomDialog curDialog = mDialogMap.get(i);
                    if(curDialog == dialog) {
                        Iterator<Integer> it = mDialogQueue.iterator();
                        
                        while(it.hasNext()) {
                            
                            Integer delNum = it.next();
                            CustomDialog needDelDialog = mDialogMap.get(delNum);
                            if(needDelDialog == dialog) {
                                it.remove();
                                mDialogMap.put(i, null);
                            }
                        }
                    }
                }
            }
            
        }catch(Throwable e) {
            Debug.Log(e);
        }
            
    }
    
    /**
     * Shows one dialog in the first free slot, evicting the oldest when all four are taken; it
     * also sets up a 10 s timer that dismisses this dialog, if it is still showing.
     */
    class SafeDialogRunnable implements Runnable {
        private String mMsg;
        private Context mContext;
        private Timer mTimer;
        private int mCount;
        private CustomDialog mDialog;
        
        /**
         * The handler is created while the runnable is constructed, so it delivers messages on the
         * looper of the thread that called safeFloatDialog.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case MSG_DISMISS:
                    Debug.Log("count:" + mCount++);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Cancelling after the single run ends the timer's background thread.
                    mTimer.cancel();
                    break;
                }
            }
        };
            
        /**
         * Runs on the Timer's own thread, so it only sends a message and leaves the dismiss to the
         * handler.
         */
        private TimerTask mTask = new TimerTask() {
            public void run() {
                try {
                    Message msg = new Message();
                    msg.what = MSG_DISMISS;
                    handler.sendMessage(msg);
                }catch (Throwable e) {
                    Debug.Log(e);
                }
            }
        };

        public SafeDialogRunnable(Context context, String msg) {
            mMsg = msg;
            mContext = context;
            
            mTimer = new Timer();
            // The countdown starts at construction, not when run executes, so the 10 s are counted
            // from the safeFloatDialog call.
            mTimer.schedule(mTask, DURATION_TIME);
        }

        @Override
        public void run() {            
            // Kept in mDialog so the timeout handler dismisses this exact dialog; if it was
            // already dismissed, its dismiss finds no window to remove.
            CustomDialog dialog = mDialog = new CustomDialog(mContext);
            //空则直接添加
            if(mDialogMap.isEmpty()) {
                // An empty map means no dialog has been placed yet, so slot 0 is used with lv -1,
                // and the row comes from CustomDialog's shared counter.
                mDialogMap.put(0, dialog);
                mDialogQueue.offer(Integer.valueOf(0));
                
                //传入自适应key值
                dialog.show(mMsg, -1);
            }
            else {
                //对话框个数未达到上限，直接添加
                for(int i = 0; i < MAX_COUNT; i++) {
                    // Slots are tried in order 0..3; the first key that is absent or holds null
                    // gets the dialog and its row index.
                    if( !mDialogMap.containsKey(i) ) {
                        mDialogMap.put(i, dialog);
                        mDialogQueue.offer(Integer.valueOf(i));
                        //传入自适应key值
                        dialog.show(mMsg, i);
                        break;
                    }
                    else {
                        //对话框已存在键值，判断当前是否有对象
                        if(mDialogMap.get(i) == null) {
                            mDialogMap.put(i, dialog);
                            mDialogQueue.offer(Integer.valueOf(i));
                            //传入自适应key值
                            dialog.show(mMsg, i);
                            break;
                        }
                        else {
                            // Eviction happens only when the last slot is also taken, that is,
                            // when all four hold dialogs.
                            if(i == MAX_COUNT - 1) {
                                //去除最旧对话框，返回队列最旧的键值
                                Integer first = removeFirst();
                                //传入自适应key值
                                if(first != -1) {
                                    mDialogMap.put(first, dialog);
                                    mDialogQueue.offer(first);
                                    // The new dialog takes the evicted dialog's key and row and
                                    // goes to the back of the queue.
                                    dialog.show(mMsg, first);
                                }
                                // If removeFirst returned -1, no slot was freed and this dialog is
                                // never shown; its timer still fires later and finds no window to
                                // remove.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The text height is 10% of the screen height capped at 120 px, the top margin is 30% of that,
     * and the bottom margin is the same but at most 15; a 1080 px height gives 108, 32 and 15.
     */
    public View getTitleView(String title) {
    
        LinearLayout titleLayout = null;
        
        try {
            LinearLayout.LayoutParams titleLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            
            titleLayout = new LinearLayout(mContext);
            titleLayout.setLayoutParams(titleLayoutParam);
            
            titleLayout.setGravity(Gravity.CENTER);
    
            int height = ScreenHelper.getScreenHeight(mContext);
    
            height = (int)(height * 0.1f);
            height = (height > 120)?120:height;
            int margin = (int)(height * 0.3);
            LayoutParams titleTextParam = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            
            titleTextParam.setMargins(0, margin, 0, (margin > 15)?15:margin);
            
            TextView titleTextView = new TextView(mContext);
            titleTextView.setText(title);
            titleTextView.setTextSize(18);
            
            titleTextView.setLayoutParams(titleTextParam);
            
            titleLayout.addView(titleTextView);
        }catch(Throwable e) {
            // On failure the error is logged, and the layout built so far, or null, is returned.
            Debug.Log(e);
        }

        return titleLayout;
    }
}
