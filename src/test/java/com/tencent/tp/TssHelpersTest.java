/*
 * Checks small helpers: the HTTP downloader against a local server, the int packing in Util, and
 * native engine calls once the Unity player class has loaded its libraries.
 */
package com.tencent.tp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.cf.GamePlay;
import com.tencent.tmgp.cf.Hooker;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TssHelpersTest {
    @Test
    public void downloadGetsTheBodyOrNull() throws Exception {
        final byte[] body = "tss rules".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules.dat", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(body, HttpDownloader.download(base + "/rules.dat"));
            // The server answers 404 for a path with no context, and download then returns null.
            assertNull(HttpDownloader.download(base + "/missing.dat"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void packAndEngineNativesAnswer() throws Exception {
        // The expected value puts the fourth argument in the top byte, then the first, second and
        // third, and the bits above the low byte of 0x122 and 0x211 leave no trace.
        assertEquals(0x11223344, Util.pack(0x122, 0x33, 0x44, 0x211));
        // The engine's libraries are loaded with the Unity player, as in the game.
        Class.forName("com.unity3d.player.UnityPlayer");
        // NEON is reported exactly when the host JVM runs on aarch64.
        assertEquals(System.getProperty("os.arch").equals("aarch64"), Hooker.IsNeonSupported());
        assertEquals(0, Hooker.HookFunc());
        // Given /dev/null as its path, IniMono answers true.
        assertTrue(GamePlay.IniMono("/dev/null"));
    }
}
