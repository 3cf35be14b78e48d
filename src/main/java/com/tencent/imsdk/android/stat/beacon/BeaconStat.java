/*
 * Implements IStat on top of the beacon UserAction library, dispatching on a methodName string to
 * report events, set user attributes or read values. Two fields hold shared state: the app key
 * last given to UserAction and the open ID last set as its user ID. The constructor initialises
 * UserAction and sets the first user ID. Before doing any work, reportEvent and setAttribute both
 * re-check the configured app key, and reportEvent also re-syncs the open ID.
 */
package com.tencent.imsdk.android.stat.beacon;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.interfaces.IStat;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.List;

/**
 * android端灯塔统计接口实现
 */
public class BeaconStat implements IStat
{
    /**
     * Last open ID pushed to UserAction, never null, because getOpenId maps null to "".
     */
    private String mOpenId = "";
    private Context mCtx;

    /**
     * Last app key passed to UserAction, kept so resetAppKey re-initialises only when the
     * configured key changes.
     */
    private String mCurrentAppKey = "";

    private static final String APP_KEY = "IMSDK_BEACON_APP_KEY";

    public BeaconStat(Context context)
    {
        if (mCtx == null)
        {
            new InnerStat.Builder(context, "2.0.6", UserAction.getSDKVersion());

            mCtx = context;
            boolean isDebug = T.isDebug();
            UserAction.setLogAble(isDebug, isDebug);

            // Runs before setOpenId, so UserAction already has its app key and is initialised when
            // the first user ID is set.
            resetAppKey();

            mOpenId = getOpenId();
            setOpenId(mOpenId);
        }
    }

    /**
     * Reads the configured key. If it changed, for example from A to B, UserAction gets key B and
     * is initialised again; an unchanged key does nothing.
     */
    private void resetAppKey()
    {
        if (!mCurrentAppKey.equals(IMSDKConfig.getOrMetaData(APP_KEY, APP_KEY)))
        {
            mCurrentAppKey = IMSDKConfig.getOrMetaData(APP_KEY, APP_KEY);

            UserAction.setAppkey(mCurrentAppKey);

            UserAction.initUserAction(mCtx, true);
        }
    }

    @Override
    public void reportEvent(String methodName, IMSDKStatEventParams params)
    {
        IMLogger.d(methodName + " " + params.eventName + " is executing");
        // The app key is refreshed first so that both the user-ID sync and the event go to the
        // current key.
        resetAppKey();
        setOpenIdWhileNotSame();

        if ("eventReport".equals(methodName))
        {
            // event record
            if (!UserAction.onUserAction(params.eventName, params.isSucceed, params.elapse, params.size, params.extraParams, params.isRealTime))
            {
                // A false return from onUserAction is only logged and is not reported back to the
                // caller.
                IMLogger.w("beacon event record error, make an attend on beacon log");
            }
            else
            {
                IMLogger.d(methodName + " " + params.eventName + " success");
            }
        }
        else if ("testSpeedReport".equals(methodName))
        {
            // testSpeed ip/url(block)
            List<String> values = params.extraList;
            // A null or empty extraList sends nothing.
            if (values != null && values.size() > 0)
            {
                for (String s : values)
                {
                    // The "http" prefix, which also matches "https", selects the domain speed
                    // test, and any other entry selects the IP test.
                    if (s.startsWith("http"))
                    {
                        UserAction.testSpeedDomain(values);
                    }
                    else
                    {
                        UserAction.testSpeedIp(values);
                    }
                }
            }
        }
        else
        {
            // Unknown method names are only logged and have no other effect.
            IMLogger.d(methodName + " is not exist, check your type again");
        }
    }

    @Override
    public void setAttribute(String methodName, IMSDKStatUserAttribute attribute)
    {
        IMLogger.d(methodName + " is executing");
        resetAppKey();

        if ("setUserId".equals(methodName))
        {
            UserAction.setUserID(attribute.userId);
        }
        else if ("setChannelId".equals(methodName))
        {
            UserAction.setChannelID(attribute.channelId);
        }
        else if ("setChannel".equals(methodName))
        {
            UserAction.setQQ(attribute.channel);
        }
        else
        {
            // Unknown attribute names are logged as warnings, and nothing is changed.
            IMLogger.w(methodName + " is not exist, check your type again");
        }
    }

    @Override
    public <E> E getAttribute(Class<?> clazz, String methodName, Object... values)
    {
        // Stays null for getUserId, for unknown names and for a failed cast.
        Object res = null;

        try
        {
            IMLogger.d(methodName + " is executing");

            if ("getIMEI".equals(methodName))
            {
                // clazz.cast checks that the value matches the type the caller asked for, and a
                // mismatch lands in the catch below.
                res = clazz.cast(UserAction.getQIMEI());

            }
            else if ("getVersion".equals(methodName))
            {
                res = clazz.cast(UserAction.getSDKVersion());

            }
            else if ("getUserId".equals(methodName))
            {
                // not exist yet
            }
            else
            {
                IMLogger.d(methodName + " is not exist, check your type again");
            }
        }
        catch (ClassCastException ex)
        {
            IMLogger.w("beacon error : " + ex.getMessage());
        }

        // The cast to E is unchecked, so the caller's E must match the clazz it passed.
        return (E) res;
    }

    private void setOpenId(String openId)
    {
        if (openId != null)
        {
            // The constructor passes the result of getOpenId, which is never null, so only other
            // callers could reach the null branch.
            UserAction.setUserID(openId);
        }
        else
        {
            IMLogger.d("setOpenId failed, openId is null");
        }
    }

    /**
     * Pushes a user ID only when the stored open ID differs from the cached one. For example, a
     * login changing "" to 42 sets 42 once, and later calls with 42 do nothing.
     */
    private void setOpenIdWhileNotSame()
    {
        String newOpenId = getOpenId();
        if (!mOpenId.equals(newOpenId))
        {
            IMLogger.d("setOpenId while not the same : " + mOpenId + " to " + newOpenId);
            UserAction.setUserID(newOpenId);

            mOpenId = newOpenId;
        }
    }

    private String getOpenId()
    {
        String openId = null;
        if (mCtx != null)
        {
            openId = IMSDKDB4Login.getOpenId(mCtx);

            // This comparison only logs a change, and updating mOpenId is left to
            // setOpenIdWhileNotSame.
            if (!mOpenId.equals(openId))
            {
                IMLogger.d("get new openId : " + openId);
            }
        }

        // Returns "" when there is no context or no stored open ID, so callers can call equals on
        // the result without a null check.
        return openId == null ? "" : openId;
    }

}
