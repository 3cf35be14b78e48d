/*
 * Runs a quick-login flow through the wtlogin SDK and passes the resulting ticket to native code.
 * Init must run first: it binds the activity, creates the SDK helper once, registers the listener
 * and parses the app id. BeginQuickLogin starts the SDK's quick-login activity, and its result
 * comes back through QuickLoginEnd, which resolves the returned signature and asks the SDK for a
 * ticket. The SDK replies through the listener, which stores the ticket's signature and key in
 * m_ST and m_STKey and the uin in m_UIN, then calls native LoginSuccess; failure paths call native
 * LoginFailed instead. All of this state lives on the one shared instance.
 */
package com.elriren.apollo.adapters.wtlogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.RSACrypt;
import oicq.wlogin_sdk.tools.util;

public class WTLoginHelperAdapter {
	
	public static int TYPE_REQ_QQ = 0;
	public static int TYPE_REQ_MOBILE = 1;
	public static int TYPE_REQ_ID = 2;
	public static int TYPE_REQ_EMAIL = 3;
		
	/**
	 * Signature bitmap passed to GetStWithPasswd in QuickLoginEnd; it is public and static, so it
	 * can be changed before a login starts.
	 */
	public static int mMainSigMap = 0x000452C0;	
	private static WTLoginHelperAdapter m_instance = null;
	
	/**
	 * Request code for the quick-login activity; QuickLoginEnd acts only when this same code comes
	 * back.
	 */
	public final int REQ_QLOGIN = 0x100;

	/**
	 * Overwritten on each successful listener callback and passed to LoginSuccess; null until the
	 * first success.
	 */
	public byte[] m_ST;
	public byte[] m_STKey;
	
	private RSACrypt mRsa;

	public final int REQ_VCODE = 0x02;
	
	/**
	 * Decimal text of the uin read from the SDK's basic user info after a successful login.
	 */
	String m_UIN = "";
	
	private Activity mActivity = null;
	private int		 mAppid = 0;
	private int		 mOpenid = 0;
	private WtloginHelper	mLoginHelper = null;
	
	public WTLoginHelperAdapter()
	{}
	
	/**
	 * Creates the shared instance lazily, checking again under the class lock so two first callers
	 * do not each create one.
	 */
	public static WTLoginHelperAdapter GetInstance()
	{
		if(m_instance == null)
		{
			synchronized(WTLoginHelperAdapter.class)
			{
				if (m_instance == null)
				{
					m_instance = new WTLoginHelperAdapter();
				}
			}
		}
		return m_instance;
	}
	
	/**
	 * Must run before BeginQuickLogin, which uses mLoginHelper and mActivity. strAppid must be
	 * decimal text: "1001" gives 1001, and anything else makes parseInt throw
	 * NumberFormatException. A repeat call keeps the existing helper but registers the listener
	 * again and replaces the activity used to launch intents.
	 */
	public boolean Init(Activity atv, String strAppid)
	{
		mActivity = atv;
		if (mLoginHelper == null)
		mLoginHelper = new WtloginHelper(atv);
		mLoginHelper.SetListener(mLoginListener);
		mRsa	  = new RSACrypt(mActivity);
		mAppid = Integer.parseInt(strAppid);
		
		return true;
	}
	
    private WtloginListener mLoginListener = new WtloginListener()
    {
        // Takes the ticket from the locally stored signature for this uin, not from the
        // userSigInfo argument.
        private void OnLoginSuccess(String uin, WUserSigInfo userSigInfo) {
            Log.e("TAG_CZ","OnLoginSuccess");
            Ticket ticket = WtloginHelper.GetUserSigInfoTicket(mLoginHelper.GetLocalSig(uin, mAppid), 128);
            m_ST = ticket._sig;
            m_STKey = ticket._sig_key;
            WloginSimpleInfo info = new WloginSimpleInfo();
            mLoginHelper.GetBasicUserInfo(uin, info);
            m_UIN = String.valueOf(info._uin);
            util.LOGI("create_time:" + ticket._create_time + " expire_time:" + ticket._expire_time + "UIN:" + m_UIN);
            LoginSuccess(m_ST, m_STKey, m_UIN);
        }

        // Called after a ticket request made without a password; ret 0 means success, and every
        // other code goes to OnLoginFailed.
        @Override
        public void OnGetStWithoutPasswd(String uin, long dwSrcAppid,
                long dwDstAppid, int dwMainSigMap, long dwSubDstAppid,
                WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
        	Log.e("TAG_CZ","OnGetStWithoutPasswd");
            if (ret == 0) {
                // Reads back the ticket the SDK stored for this uin and source app id, then
                // resolves the numeric uin for native code.
                Ticket ticket = mLoginHelper.GetLocalTicket(uin, dwSrcAppid, 128);
                m_ST = ticket._sig;
                m_STKey = ticket._sig_key;
                WloginSimpleInfo info = new WloginSimpleInfo();
                mLoginHelper.GetBasicUserInfo(uin, info);
                m_UIN = String.valueOf(info._uin);
                util.LOGI("create_time:" + ticket._create_time + " expire_time:" + ticket._expire_time);
                LoginSuccess(m_ST, m_STKey, m_UIN);
			} else {
                	OnLoginFailed(errMsg);
            }
        }

		@Override
		public void OnGetStWithPasswd(String uin, long dwSrcAppid, int dwMainSigMap,
				long dwSubDstAppid, String userPasswd, WUserSigInfo userSigInfo, int ret,
				ErrMsg errMsg) {
			Log.e("TAG_CZ","OnGetStWithPasswd");
			// Codes 2 and 160 ask for a step this adapter does not offer, so they are reported as
			// failures.
			if(ret == 2)
			{
				OnLoginFailed(errMsg);
			}
			else if(ret == 160)
			{
				OnLoginFailed(errMsg);
			}
			else if(ret == 0)
			{
                // Follows the same success path as OnGetStWithoutPasswd.
                Ticket ticket = mLoginHelper.GetLocalTicket(uin, dwSrcAppid, 128);
                m_ST = ticket._sig;
                m_STKey = ticket._sig_key;
                WloginSimpleInfo info = new WloginSimpleInfo();
                mLoginHelper.GetBasicUserInfo(uin, info);
                m_UIN = String.valueOf(info._uin);
                util.LOGI("create_time:" + ticket._create_time + " expire_time:" + ticket._expire_time);
                LoginSuccess(m_ST, m_STKey, m_UIN);
			} else {
                	OnLoginFailed(errMsg);
            }
		}
		
    };
	
    /**
     * Logs the SDK's title, message and extra info, then reports the failure to native code;
     * errmsg must not be null.
     */
    public void OnLoginFailed(ErrMsg errmsg)
    {
        String title =  errmsg.getTitle();
        String msg =  errmsg.getMessage();
        String otherinfo = errmsg.getOtherinfo();

    	Log.e("Apollo", "title:" + title);
    	Log.e("Apollo", "message:" + msg);
    	Log.e("Apollo", "url:" + otherinfo);
    		LoginFailed();
    }
	
	public int getAppid()
	{
		return mAppid;
	}
	
	public void setAppid(int nAppid)
	{
		this.mAppid = nAppid;
	}
	
	public int getOpenid()
	{
		return mOpenid;
	}
	
	public void setOpenid(int nOpenid)
	{
		this.mOpenid = nOpenid;
	}
	
	/**
	 * Fails at once if the SDK returns no intent or if starting the activity throws. Otherwise the
	 * result arrives later through QuickLoginEnd.
	 */
	public void BeginQuickLogin() {
		Log.i("TAG_CZ","mAppid:"+mAppid);
		 Intent qloginIntent = mLoginHelper.PrepareQloginIntent(mAppid, 1, "1");
	    	if (qloginIntent == null) {
	    		LoginFailed();
	    		return;
	        }
	        
	        try {
	        	mActivity.startActivityForResult(qloginIntent, REQ_QLOGIN);
	        } catch (Exception e) {
	        	LoginFailed();
	        }
   
	}
	
	/**
	 * The outcome depends only on requestCode and data; resultCode is not read.
	 */
	public void QuickLoginEnd(int requestCode, int resultCode, Intent data)
	{
		Log.e("TAG_CZ","QuickLoginEnd");
		switch (requestCode) {
        
        case REQ_QLOGIN:    // 快速登录返回
        	Log.e("TAG_CZ","REQ_QLOGIN");
            try {
                // A missing intent or an unresolved signature is reported as a failure.
                if (data == null) {
                    util.LOGI("用户异常返回");
                    LoginFailed();
                    return;
                }

                WUserSigInfo userSigInfo = mLoginHelper.ResolveQloginIntent(data);
                if (userSigInfo == null) {
                    util.LOGI("快速登录失败");
                    LoginFailed();
                    return;
                }
                String uin = userSigInfo.uin;
           		Log.e("TAG_CZ","GetStWithPasswd");
                // Exchanges the resolved signature for a ticket using an empty password; the
                // answer arrives later in OnGetStWithPasswd.
                mLoginHelper.GetStWithPasswd(uin, mAppid, 1,
                							   mMainSigMap, "",
                							   userSigInfo);
            } catch (Exception e) {
                // An exception here is only logged, so neither LoginSuccess nor LoginFailed is
                // called for this attempt.
                util.printException(e);
            }
            break;
        default:
            break;
		}
	}
	
	/**
	 * Static entry point, so a caller needs no reference to the instance to start a quick login.
	 */
	public static void StartQuickLogin()
	{
		Log.i("Apollo", "StartQuickLogin");
		WTLoginHelperAdapter.GetInstance().BeginQuickLogin();
	}
	
	// implemented in native code
    private native void LoginSuccess(byte[] st, byte[] key, final String uin);
    private native void LoginFailed();
	
}
