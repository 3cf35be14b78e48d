/*
 * Session-environment report that adds the user type, an optional config object and device
 * attributes to the common report body.
 */
package com.tencent.msdk.stat.report;

import android.content.Context;

import com.tencent.msdk.stat.StatSpecifyReportedInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话环境数据
 *
 */
public class SessionEnvItem extends ReportItem {

	private com.tencent.msdk.stat.common.DeviceInfo attrs = null;

	private JSONObject config = null;

	public SessionEnvItem(Context context, int sequence, JSONObject cfg,
			StatSpecifyReportedInfo reportedInfo) {
		super(context, sequence, reportedInfo);
		// DeviceInfo is built from the same reportedInfo that the base constructor received.
		this.attrs = new com.tencent.msdk.stat.common.DeviceInfo(context, reportedInfo);
		this.config = cfg;
	}

	@Override
	public ReportType getType() {
		return ReportType.SESSION_ENV;
	}

	@Override
	public boolean fillSpecific(JSONObject json) throws JSONException {
		// Writes ut again with the same user type fillCommon already put.
		if ((this.userInfo != null)) {
			json.put("ut", this.userInfo.getUserType());
		}

		if (this.config != null) {
			// Unlike com and cc in the base class, cfg is stored as a nested object rather than a
			// string.
			json.put("cfg", this.config);
		}

		if (com.tencent.msdk.stat.common.CommonUtil.shouldReportNcts(context)) {
			json.put("ncts", 1 );
		}

		// Device attributes go into the same JSON object. Since this method returns true, a
		// failure here surfaces only as an exception, which fillCommon turns into false.
		this.attrs.encode(json, null);

		return true;
	}
}
