/*
 * A GLSurfaceView renderer that records the GL renderer, vendor, version and extension strings in
 * public static fields when its surface is created. It also runs a registered callback once, on
 * the next drawn frame. The static fields start empty and are overwritten each time a surface is
 * created.
 */
package com.tencent.tmgp.cf;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SystemInfoSurfaceRender implements GLSurfaceView.Renderer {
    public static String glRendererString = "";
    public static String glVendorString = "";
    public static String glVersion = "";
    public static String glExtensions = "";

    public interface CallBack {
        void onDrawFrame();
    }

    /**
     * Holds at most one pending callback; calling setCallBack again before a frame replaces the
     * earlier one.
     */
    CallBack m_call;

    public void setCallBack(CallBack c) {
        m_call = c;
    }

    public SystemInfoSurfaceRender() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        glRendererString = gl.glGetString(GL10.GL_RENDERER);
        glVendorString = gl.glGetString(GL10.GL_VENDOR);
        glVersion = gl.glGetString(GL10.GL_VERSION);
        glExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
        Log.i("SystemInfo", "GL10 - GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
        Log.i("SystemInfo", "GL10 - GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
        Log.i("SystemInfo", "GL10 - GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
        Log.i("SystemInfo", "GL10 - GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int in_width, int in_height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (m_call != null) {
            m_call.onDrawFrame();
            // Cleared after one call, so later frames do nothing until setCallBack is called
            // again.
            m_call = null;
        }
    }
}
