package com.tencent.tmgp.cf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the game activity and records what Unity is told (told(): GameClient.OnNativeMsgRecv; out: all). */
public abstract class HubTestBase {
    static final String TOLD = "UnitySendMessage GameClient OnNativeMsgRecv ";
    protected AFMainActivity act;
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream sysOut;

    @Before
    public void startGame() {
        sysOut = System.out;
        // Autoflush, so every printed line is in out before told() reads it. It is swapped in
        // before the activity starts, so messages sent while it starts are caught too.
        System.setOut(new PrintStream(out, true));
        act = Robolectric.buildActivity(AFMainActivity.class).setup().get();
    }

    @After
    public void restoreOut() {
        // Restored, so later tests print to the real stream again.
        System.setOut(sysOut);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Unity was told so far, each on its own line, and forgets them. */
    protected String told() {
        // Run posted main-looper tasks first, so messages they send are included.
        idle();
        StringBuilder sb = new StringBuilder();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(TOLD)) {
                sb.append(line.substring(TOLD.length())).append('\n');
            }
        }
        // Cleared, so the next call returns only newer messages.
        out.reset();
        return sb.toString();
    }
}
