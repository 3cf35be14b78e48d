/*
 * Builds the shared body of each analytics report. The constructor takes identity, version,
 * channel, user and device values from the caller's reported info and StatConfig. fillCommon
 * writes them under short JSON keys, then passes the same object to the subclass's fillSpecific.
 * toJsonString runs that pass and returns the result as a string. The local mid is held in a
 * static field, so once it is valid every item in the process shares it.
 */
package com.tencent.msdk.stat.report;

import android.content.Context;
import android.os.Build;

import com.tencent.msdk.mid.util.MidUtil;
import com.tencent.msdk.stat.StatConfig;
import com.tencent.msdk.stat.StatSpecifyReportedInfo;
import com.tencent.msdk.stat.UserStore;
import com.tencent.msdk.stat.common.CommonUtil;
import com.tencent.msdk.stat.common.JsonUtil;
import com.tencent.msdk.stat.common.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共上报类
 *
 */
public abstract class ReportItem {

	// Report types whose index is taken from the type value instead of the stored counter.
	private static final List<ReportType> reportTypes= Arrays.asList(ReportType.NETWORK_DETECTOR);

	// Time of this report item occurs.
	protected long timestamp;

	protected Context context;

	/**
	 * Report index: the next value from CommonUtil.getNextIndex for most types, or the negated
	 * type value for types in reportTypes, so those types never consume the counter.
	 */
	protected int index;

	// Current mid for local storage.
	protected static String localMid = null;

	protected String appKey = null;

	protected int sequence;

	protected UserInfo userInfo = null;

	protected String customUserId = null;
	protected String installChannel = null;
	protected String appVersion = null;

	protected boolean important = false;

	protected boolean detectorFlag = false;

	protected int jailbroken = 0;

	protected StatSpecifyReportedInfo reportedInfo = null;

	abstract public ReportType getType();

	  // fill data independently.
	abstract public boolean fillSpecific(JSONObject json) throws JSONException;

	/**
	 * Values from reportedInfo win only when non-empty. Otherwise appKey and installChannel fall
	 * back to StatConfig, and appVersion keeps the value read from the package. getType() is
	 * called here, before subclass fields are assigned, so subclass implementations must not
	 * depend on those fields.
	 */
	ReportItem(Context context, int sequence, StatSpecifyReportedInfo reportedInfo) {
		this.context = context;
		// Stored in seconds, not milliseconds, and sent as ts.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.sequence = sequence;
		this.appVersion = com.tencent.msdk.stat.common.CommonUtil.getAppVersion(context);

		if (reportedInfo != null) {
			this.reportedInfo = reportedInfo;

			if (CommonUtil.isNotEmpty(reportedInfo.getAppKey())) {
				this.appKey = reportedInfo.getAppKey();
			}
			if (CommonUtil.isNotEmpty(reportedInfo.getInstallChannel())) {
				this.installChannel = reportedInfo.getInstallChannel();
			}
			if (CommonUtil.isNotEmpty(reportedInfo.getVersion())) {
				this.appVersion = reportedInfo.getVersion();
			}
			this.important = reportedInfo.isImportant();
		}

		if (!CommonUtil.isNotEmpty(this.appKey)) {
			this.appKey = StatConfig.getAppKey(context);
		}
		if (!CommonUtil.isNotEmpty(this.installChannel)) {
			this.installChannel = StatConfig.getInstallChannel(context);
		}
		// The custom user id comes from StatConfig, never from reportedInfo.
		this.customUserId = StatConfig.getCustomUserId(context);

		this.userInfo = UserStore.getInstance(context).getUser(context);

		ReportType type = getType();

		if (!reportTypes.contains(type)) {
			this.index = com.tencent.msdk.stat.common.CommonUtil.getNextIndex(context);
		} else {
			this.index = -getType().getValue();

			if (type != ReportType.NETWORK_DETECTOR) {
				this.detectorFlag = true;
			}
		}

		// The shared mid is reloaded only while the current one is not valid; when nothing is
		// stored, the string "0" is used instead.
		if (!MidUtil.isMidValid(ReportItem.localMid)) {
			ReportItem.localMid = StatConfig.getLocalMidOnly(context);
			if (!CommonUtil.isNotEmpty(ReportItem.localMid)) {
				ReportItem.localMid = "0";
			}
		}
		this.jailbroken = CommonUtil.getJailbreakStatus(context);
	}

	/**
	 * Writes the common keys into root, then appends subclass data through fillSpecific and
	 * returns its result. Any Throwable, including one from fillSpecific, yields false, but keys
	 * already put stay in root.
	 */
	public boolean fillCommon(JSONObject root) {
		boolean ret = false;
		try {
			 // app key
			JsonUtil.putString(root, "ky", this.appKey);

			 // event type.
			root.put("et", getType().getValue());

			if (this.userInfo != null) {
				root.put("ui", this.userInfo.getUserId());
				JsonUtil.putString(root, "mc", this.userInfo.getMac());
				int userType = this.userInfo.getUserType();
				root.put("ut", userType);

				// The ia flag is set only for user type 0 with activation flag 1; any other
				// combination omits the key.
				if (userType == 0 && com.tencent.msdk.stat.common.CommonUtil.getActivationFlag(this.context) == 1) {
					  root.put("ia", 1);
				}
			}

			JsonUtil.putString(root, "cui", this.customUserId);
			String cfgVersion = StatConfig.getAppVersion();
			// With no configured version, av carries the item's own version. Otherwise av carries
			// the configured one and appv the item's, e.g. configured 2.0 and item 1.5 give
			// av=2.0, appv=1.5.
			if (!CommonUtil.isNotEmpty(cfgVersion)) {
				JsonUtil.putString(root, "av", this.appVersion);
			} else {
				JsonUtil.putString(root, "av", cfgVersion);
				JsonUtil.putString(root, "appv", this.appVersion);
			}


			if (this.important) {
				root.put("impt", 1);
			}

			JsonUtil.putString(root, "mid", ReportItem.localMid);

			root.put("idx", this.index);

			root.put("si", this.sequence);

			root.put("ts", this.timestamp);

			JSONObject commonAttr = StatConfig.getCommonAttr(this.context);
			// Missing or empty common attributes are omitted; a non-empty object is sent as its
			// string form, not as a nested object.
			if ((commonAttr != null) && (commonAttr.length() > 0)) {
				root.put("com", commonAttr.toString());
			}

			root.put("dts", com.tencent.msdk.stat.common.CommonUtil.getDeviceStatus(this.context, false));

			root.put("os", 1);

			JsonUtil.putString(root, "ov", Integer.toString(Build.VERSION.SDK_INT));

			JsonUtil.putString(root, "md", Build.MODEL);

			root.put("jb", this.jailbroken);

			JsonUtil.putString(root, "mf", Build.MANUFACTURER);

			JSONObject customGlobalReportContent = StatConfig.getCustomGlobalReportContent();
			if ((customGlobalReportContent != null) && (customGlobalReportContent.length() > 0)) {
				root.put("cc", customGlobalReportContent.toString());
			}

			JsonUtil.putString(root, "qq", StatConfig.getQQ());

			ret = fillSpecific(root);
		} catch (Throwable e) {
			ret = false;
		}
		return ret;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public StatSpecifyReportedInfo getReportedInfo() {
		return this.reportedInfo;
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Assemble all data to JSON string.
	 */
	public String toJsonString() {
		// The boolean from fillCommon is not checked, so a failed fill still returns whatever keys
		// were written. An empty string is returned only if creating or serializing the object
		// throws.
		String ret = "";
		try {
			JSONObject root = new JSONObject();
			// fill JSON object with common and specific data.
			fillCommon(root);
			ret = root.toString();
		} catch (Throwable e) {
			return ret;
		}
		return ret;
	}

	public boolean isImportant() {
		return this.important;
	}
}
