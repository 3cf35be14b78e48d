/*
 * Runs one TaskRunner off the main thread, passing it the three flags given at construction and
 * the application context, and swallows any exception so the task always finishes with a null
 * result.
 */
package com.tencent.tp;

import android.content.Context;
import android.os.AsyncTask;

class ContextTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;

    public ContextTask(Context context, boolean flag1, boolean flag2, boolean flag3) {
        this.context = context;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    //the actual background task
    @Override
    protected Void doInBackground(Void... params) {

        try {
            new TaskRunner(flag1, flag2, flag3).run(context.getApplicationContext());
        } catch (Exception e) {

        }

        return null;
    }
}
