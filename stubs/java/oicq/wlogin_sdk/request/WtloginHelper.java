// Stand-in for the wlogin QQ sign-in SDK's helper. QQ's sign-in service is not rebuilt: quick login
// asks the QQ app (when installed) to sign in, reads the uin it answers with, and exchanges that
// answer for tickets this helper issues itself and keeps in memory, one for each type asked for.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_QLOGIN = QQ_PACKAGE + ".QLOGIN";
    // Extras of the request to QQ; QQ answers with the uin and the appid it signed in for.
    private static final String EXTRA_APPID = "appid";
    private static final String EXTRA_SUBAPPID = "subappid";
    private static final String EXTRA_VERSION = "version";
    private static final String EXTRA_UIN = "uin";
    /**
     * Real ticket lifetimes come from the server; here every ticket gets 86,400 seconds (24
     * hours).
     */
    private static final long TICKET_LIFETIME_SECONDS = 24 * 60 * 60;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();
    // Signed-in users' tickets, by uin and appid.
    private final Map<String, WUserSigInfo> mSigs = new HashMap<String, WUserSigInfo>();
    private WtloginListener mListener;

    public WtloginHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void SetListener(WtloginListener listener) {
        mListener = listener;
    }

    // The request that asks QQ to sign in, or null when QQ is not installed.
    public Intent PrepareQloginIntent(long appid, long subAppid, String version) {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Intent intent = new Intent(ACTION_QLOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APPID, appid);
        intent.putExtra(EXTRA_SUBAPPID, subAppid);
        intent.putExtra(EXTRA_VERSION, version);
        return intent;
    }

    // QQ's answer: the uin it signed in, or null when it holds none.
    public WUserSigInfo ResolveQloginIntent(Intent data) {
        long uin = data.getLongExtra(EXTRA_UIN, 0);
        if (uin <= 0) {
            return null;
        }
        WUserSigInfo userSigInfo = new WUserSigInfo();
        userSigInfo.uin = String.valueOf(uin);
        userSigInfo.appid = data.getLongExtra(EXTRA_APPID, 0);
        return userSigInfo;
    }

    // Exchanges QQ's sign-in for the tickets of each type in mainSigMap; the listener hears later,
    // with ret 0, or 1 when QQ signed in for another appid.
    public void GetStWithPasswd(final String uin, final long appid, final long subAppid, final int mainSigMap,
            final String passwd, final WUserSigInfo userSigInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean signed = userSigInfo != null && userSigInfo.appid == appid;
                if (signed) {
                    long now = System.currentTimeMillis() / 1000;
                    for (int type = 1; type != 0; type <<= 1) {
                        if ((mainSigMap & type) != 0) {
                            userSigInfo.tickets.put(type, new Ticket(randomBytes(32), randomBytes(16), now,
                                    now + TICKET_LIFETIME_SECONDS));
                        }
                    }
                    mSigs.put(uin + ":" + appid, userSigInfo);
                }
                if (mListener != null) {
                    mListener.OnGetStWithPasswd(uin, appid, mainSigMap, subAppid, passwd, userSigInfo,
                            signed ? 0 : 1, signed ? new ErrMsg("", "", "")
                                    : new ErrMsg("Login failed", "QQ signed in for another app", ""));
                }
            }
        });
    }

    public WUserSigInfo GetLocalSig(String uin, long appid) {
        return mSigs.get(uin + ":" + appid);
    }

    public Ticket GetLocalTicket(String uin, long appid, int type) {
        return GetUserSigInfoTicket(GetLocalSig(uin, appid), type);
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo userSigInfo, int type) {
        return userSigInfo == null ? null : userSigInfo.tickets.get(type);
    }

    // Fills in the uin of a signed-in user.
    public void GetBasicUserInfo(String uin, WloginSimpleInfo info) {
        for (WUserSigInfo userSigInfo : mSigs.values()) {
            if (userSigInfo.uin.equals(uin)) {
                info._uin = Long.parseLong(uin);
            }
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        mRandom.nextBytes(bytes);
        return bytes;
    }
}
