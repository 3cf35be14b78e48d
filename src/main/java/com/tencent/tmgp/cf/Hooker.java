/*
 * Declares static native methods implemented in native code; the Java side holds only the
 * signatures callers depend on.
 */
package com.tencent.tmgp.cf;

public class Hooker {
    // Native interfaces
    public static native int HookFunc();

    public static native int GetModuleAddr();

    public static native boolean IsNeonSupported();

    public static native boolean EnableOpenGLES3AndGPUSkin(String model, boolean bFixDxt5Bug, boolean bFixEmptyShader);
}
