/*
 * A lazily created singleton that wraps TssGameKeeper and tracks whether it has been initialised.
 * The first Start initialises the library; later Start calls restart it and clear its block
 * records. Stop, onResume and onPause do nothing until that first Start, and after it they forward
 * stop and foreground or background status.
 */
package com.tencent.tmgp.cf;

import android.content.Context;

import com.tencent.tp.gamekeeper.TssGameKeeper;

public class TssGameKeeperAdapter {
    private boolean m_Inited;
    private static TssGameKeeperAdapter m_Instance;

    public static TssGameKeeperAdapter getInstance() {
        if (m_Instance == null)
            m_Instance = new TssGameKeeperAdapter();
        return m_Instance;
    }

    /**
     * The first call runs init with arguments 1 and true instead of start.
     */
    public void Start(Context context) {
        if (!m_Inited) {
            TssGameKeeper.getInstance().init(context, 1, true);
            // m_Inited is never reset, so after Stop the next Start takes the restart branch.
            m_Inited = true;
        } else {
            TssGameKeeper.getInstance().start(1);
            TssGameKeeper.getInstance().clearBlockRecords();
        }
    }

    public void Stop(Context context) {

        //end game keeper
        if (m_Inited) {
            TssGameKeeper.getInstance().stop();
            TssGameKeeper.getInstance().showRemindDialogIfNecessary(context);
        }
    }

    public void onResume() {
        if (m_Inited) {
            TssGameKeeper.getInstance().setGameStatus(TssGameKeeper.GameStatus.GAME_STATUS_FRONTEND);
        }
    }

    public void onPause() {
        if (m_Inited) {
            TssGameKeeper.getInstance().setGameStatus(TssGameKeeper.GameStatus.GAME_STATUS_BACKEND);
        }
    }
}
