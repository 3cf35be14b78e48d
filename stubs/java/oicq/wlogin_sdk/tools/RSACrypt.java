// Stand-in for the wlogin QQ sign-in SDK's RSA helper: the code only creates it, so it holds nothing.
package oicq.wlogin_sdk.tools;

import android.content.Context;

public class RSACrypt {
    public RSACrypt(Context context) {
    }
}
