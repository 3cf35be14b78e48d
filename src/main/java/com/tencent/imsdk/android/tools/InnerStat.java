/*
 * Builds a usage event for one plug-in method and writes it to the IMSDK debug log; nothing is
 * sent anywhere. The Builder takes the context and both versions up front, setMethod adds the
 * method name (null if never called), and create copies them into an immutable event.
 */
package com.tencent.imsdk.android.tools;

import android.content.Context;

import com.tencent.imsdk.android.tools.log.IMLogger;

/**
 * A plug-in's own usage event: which method of which plug-in version ran, over which SDK version.
 */
public class InnerStat {
	private final String mPackageName;
	private final String mPluginVersion;
	private final String mSdkVersion;
	private final String mMethod;

	private InnerStat(Builder builder) {
		// The context must be non-null; its package name is read once, when create runs.
		mPackageName = builder.mCtx.getPackageName();
		mPluginVersion = builder.mPluginVersion;
		mSdkVersion = builder.mSdkVersion;
		mMethod = builder.mMethod;
	}

	public void reportEvent() {
		IMLogger.d("stat event " + mMethod + ", plugin " + mPluginVersion + ", sdk " + mSdkVersion + ", app " + mPackageName);
	}

	public static class Builder {
		private final Context mCtx;
		private final String mPluginVersion;
		private final String mSdkVersion;
		private String mMethod;

		public Builder(Context ctx, String pluginVersion, String sdkVersion) {
			mCtx = ctx;
			mPluginVersion = pluginVersion;
			mSdkVersion = sdkVersion;
		}

		public Builder setMethod(String method) {
			mMethod = method;
			return this;
		}

		public InnerStat create() {
			return new InnerStat(this);
		}
	}
}
