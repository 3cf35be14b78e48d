package com.tencent.tp;

import android.content.Context;
import android.os.AsyncTask;

class ContextTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;

    public ContextTask(Context contextt, boolean bol1, boolean bol2, boolean bol3) {
        this.context = contextt;
        this.flag1 = bol1;
        this.flag2 = bol2;
        this.flag3 = bol3;
    }

    //the actual background task
    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Passes the application context rather than the one given. Exceptions are swallowed,
            // so the task always finishes with a null result.
            new TaskRunner(flag1, flag2, flag3).run(context.getApplicationContext());
        } catch (Exception e) {

        }

        return null;
    }
}
