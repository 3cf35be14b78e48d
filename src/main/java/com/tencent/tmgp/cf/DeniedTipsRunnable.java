/*
 * Shows the denial tips in an alert dialog on the hub's current activity, posted there by
 * onRequestPermissionsResult; its OK button clears the pending-permission flag.
 */
package com.tencent.tmgp.cf;

import android.app.AlertDialog;

class DeniedTipsRunnable implements Runnable
{
    private final String deniedTips;

    DeniedTipsRunnable(String msg)
    {
    	deniedTips = msg;
    }
    
    public void run() {
    	AlertDialog.Builder b = new AlertDialog.Builder(WeNZMessageHub.sInstance.mCurrentActivity); 
        b.setMessage(deniedTips);
        b.setPositiveButton("OK", new DeniedTipsClickListener(this));
        b.show();
    }
}
