/*
 * Watches the phone's call state through a listener that is built once and reused. When a call
 * rings while setGameStatus last marked the game as in front, it records the number, the time and
 * any contact name in an in-memory list. If the float bit is set in the mode, it also shows the
 * call at once through WindowHelper's floating dialog. init must supply the context before start
 * or stop, because both fetch the TelephonyManager from it. Records survive stop until
 * clearBlockRecords, and showRemindDialogIfNecessary shows a snapshot of them.
 */
package com.tencent.tp.gamekeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.tp.gamekeeper.ui.ListAdapter;
import com.tencent.tp.gamekeeper.ui.Res;
import com.tencent.tp.gamekeeper.ui.WindowHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps phone calls from breaking into the game: while started it watches the phone state, records
 * each call that rings with the game in front and floats it at once; after stop the player is
 * offered the records.
 */
public class TssGameKeeper {
    /**
     * The host sets this through setGameStatus; only FRONTEND lets a ringing call be recorded.
     */
    public enum GameStatus { GAME_STATUS_FRONTEND, GAME_STATUS_BACKEND }

    private static final int MODE_FLOAT = 1;    //来电即时浮窗显示

    /**
     * Created lazily by getInstance, which is synchronized so two first callers cannot build two
     * instances.
     */
    private static TssGameKeeper mThis;

    private Context mContext;
    private int mMode;
    private GameStatus mGameStatus = GameStatus.GAME_STATUS_FRONTEND;
    private PhoneStateListener mListener;
    /**
     * Each record maps Res.STR_NUMBER and Res.STR_TIME to strings, plus Res.STR_NAME when a
     * contact matched; the list grows until clearBlockRecords empties it.
     */
    private List<Map<String, String>> mRecords = new ArrayList<Map<String, String>>();

    public static synchronized TssGameKeeper getInstance() {
        if (mThis == null) {
            mThis = new TssGameKeeper();
        }
        return mThis;
    }

    /**
     * context must be the game's activity (the floating windows run on its ui thread); start says
     * whether to start watching with mode at once.
     */
    public void init(Context context, int mode, boolean start) {
        mContext = context;
        if (start) {
            start(mode);
        }
    }

    /**
     * Watches the phone state until stop(); call it on a thread with a Looper (the ui thread),
     * where the listener's calls arrive.
     */
    public void start(int mode) {
        mMode = mode;
        try {
            // The same listener object is reused, so calling start again registers that one object
            // with the new mode instead of adding a second one.
            if (mListener == null) {
                mListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String number) {
                        if (state == TelephonyManager.CALL_STATE_RINGING && mGameStatus == GameStatus.GAME_STATUS_FRONTEND) {
                            onIncomingCall(number);
                        }
                    }
                };
            }
            getTelephonyManager().listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable e) {
            Debug.Log(e);
        }
    }

    public void stop() {
        try {
            if (mListener != null) {
                // LISTEN_NONE unregisters the listener; mListener is kept, so a later start
                // registers the same object again.
                getTelephonyManager().listen(mListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Throwable e) {
            Debug.Log(e);
        }
    }

    public void setGameStatus(GameStatus status) {
        Debug.Log("game status:" + status);
        mGameStatus = status;
    }

    public void clearBlockRecords() {
        mRecords.clear();
    }

    /**
     * Offers the records of the last watch, if any: HANDLE lists them, CANCEL closes.
     */
    public void showRemindDialogIfNecessary(final Context context) {
        // A copy is taken first, so both dialogs show a fixed snapshot even if calls keep arriving
        // or the records are cleared while they are open.
        final List<Map<String, String>> records = new ArrayList<Map<String, String>>(mRecords);
        if (records.isEmpty()) {
            return;
        }

        // The message is STR_REMIND_ONE, then the count, then STR_REMIND_TWO; with three records,
        // 3 sits between the two strings.
        new AlertDialog.Builder(context)
                .setMessage(Res.STR_REMIND_ONE + records.size() + Res.STR_REMIND_TWO)
                .setPositiveButton(Res.STR_HANDLE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // HANDLE opens a second dialog that lists the snapshot, with rows read
                        // from the STR_NUMBER and STR_TIME keys; the item listener is null, so
                        // tapping a row does nothing.
                        new AlertDialog.Builder(context)
                                .setCustomTitle(WindowHelper.getInstance(context).getTitleView(records.size() + Res.STR_RECORD_TITLE_TWO))
                                .setAdapter(new ListAdapter(context, records, new String[] { Res.STR_NUMBER, Res.STR_TIME }), null)
                                .show();
                    }
                })
                .setNegativeButton(Res.STR_CANCEL, null)
                .show();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void onIncomingCall(String number) {
        // A null number becomes Res.STR_, so the record and the floating text always hold a
        // string, and getContactName can call length() without a null check.
        if (number == null) {
            number = Res.STR_;
        }
        String name = getContactName(number);

        Map<String, String> record = new HashMap<String, String>();
        record.put(Res.STR_NUMBER, number);
        record.put(Res.STR_TIME, new SimpleDateFormat(Res.STR_TIME_FORMAT).format(new Date()));
        if (name != null) {
            record.put(Res.STR_NAME, name);
        }
        mRecords.add(record);
        Debug.Log("incoming:" + record);

        // mMode is a bit set and only bit 1 is tested: with mode 1 or 3 the call floats, with 0 or
        // 2 it is only recorded.
        if ((mMode & MODE_FLOAT) != 0) {
            // The text is the contact name and a space when one matched, otherwise Res.STR_,
            // followed by the number, a space and STR_INCOMING.
            WindowHelper.getInstance(mContext).safeFloatDialog(((name != null) ? name + " " : Res.STR_) + number + " " + Res.STR_INCOMING);
        }
    }

    //通讯录中的名字，没有则为null
    private String getContactName(String number) {
        // An empty number skips the query and counts as having no contact.
        if (number.length() == 0) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The number is URI-encoded and appended to Res.STR_CONTACT_URL; only the
            // STR_DISPLAY_NAME column of the first row is read.
            cursor = mContext.getContentResolver().query(Uri.parse(Res.STR_CONTACT_URL + Uri.encode(number)),
                    new String[] { Res.STR_DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            // Query errors are logged and fall through to the final null, so a failed lookup looks
            // the same as no match.
            Debug.Log(e);
        } finally {
            // Closing in finally also covers the early return of a found name.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
