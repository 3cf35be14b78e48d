/*
 * Holds one permission-name string, nested as Manifest.permission.C2D_MESSAGE.
 */
package com.tencent.imsdk.android.push.firebase;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.tencent.tmgp.cfmnac.permission.C2D_MESSAGE";
    }
}
