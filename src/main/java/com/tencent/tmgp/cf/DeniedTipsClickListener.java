/*
 * Clears the hub's pending-permission flag when the denial dialog's OK button is pressed, so
 * CheckAndRequestPermissions may request again.
 */
package com.tencent.tmgp.cf;

import android.content.DialogInterface;

class DeniedTipsClickListener implements DialogInterface.OnClickListener
{
    final DeniedTipsRunnable owner;
    
    DeniedTipsClickListener(DeniedTipsRunnable o)
    {
        owner=o;
    }
    
    public void onClick(DialogInterface dialog, int which){
    	WeNZMessageHub.MY_PERMISSIONS_REQUEST_WAITING_CALLBACK = false;
    }
}
