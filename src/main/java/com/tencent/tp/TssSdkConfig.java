/*
 * Holds settings decoded from a UTF-8 byte buffer: a caller sets data and ret, calls parse, then
 * reads the getters, which return zero or false until a parse succeeds.
 */
package com.tencent.tp;

import java.io.UnsupportedEncodingException;

public class TssSdkConfig {
	public byte[] data;
	/**
	 * Only the value 1 lets parse run; any other value leaves every setting untouched.
	 */
	public int ret;
	private int m_gray;
	private boolean m_bRepDevInfo;
	private boolean m_bRepApkInfo;
	private boolean m_bIgnoreSysAppInfo;
	private int m_iApkSizeLimit;

	public int GetGray()
	{
		return m_gray;
	}
	
	public boolean IsReportDevInfo()
	{
		return m_bRepDevInfo;
	}

	public boolean IsReportApkInfo() {
		return m_bRepApkInfo;
	}

	public boolean IsIgnoreSysApp() {
		return m_bIgnoreSysAppInfo;
	}
	
	public int GetApkSizeLimit()
	{
		return m_iApkSizeLimit;
	}
	
	/**
	 * Returns false with no fields changed unless ret is 1; a non-numeric Gray or ApkSizeLimit
	 * makes Integer.parseInt throw NumberFormatException, possibly after earlier fields were set.
	 */
	public boolean parse() throws UnsupportedEncodingException {
		boolean bRet = false;
		if (ret == 1 ) {
			String szConfData;
			szConfData = new String(data, "utf-8");
			u ini = new u();
			ini.a(szConfData);
			String szTmp = ini.a("Info", "Gray");
			if(null != szTmp)
			{
				m_gray = Integer.parseInt(szTmp);
			}
			
			szTmp = ini.a("Info", "RepDevInfo");
			if (null != szTmp) {
				// Only the exact string "1" turns the flag on; "true" or " 1" count as off.
				if (0 == szTmp.compareTo("1")) {
					m_bRepDevInfo = true;
				} else {
					m_bRepDevInfo = false;
				}

			} else {
				m_bRepDevInfo = true;
			}

			szTmp = ini.a("Info", "RepApkInfo");
			if (null != szTmp) {
				if (0 == szTmp.compareTo("1")) {
					m_bRepApkInfo = true;
				} else {
					m_bRepApkInfo = false;
				}

			} else {
				// APK reporting defaults to off when absent, unlike device info and ignoring
				// system apps.
				m_bRepApkInfo = false;
			}

			szTmp = ini.a("Info", "IgnoreSysApp");
			if (null != szTmp) {
				if (0 == szTmp.compareTo("1")) {
					m_bIgnoreSysAppInfo = true;
				} else {
					m_bIgnoreSysAppInfo = false;
				}

			} else {
				m_bIgnoreSysAppInfo = true;
			}

			szTmp = ini.a("Info", "ApkSizeLimit");
			if (null != szTmp) {
				m_iApkSizeLimit = Integer.parseInt(szTmp);
				// Values below 1024 fall back to 10 MiB: 512 becomes 10485760, while 2048 is kept.
				if (m_iApkSizeLimit < 1024) {
					m_iApkSizeLimit = 1024 * 1024 * 10;
				}
			} else {
				m_iApkSizeLimit = 1024 * 1024 * 10;
			}

			bRet = true;

		}
		return bRet;
	}

}
