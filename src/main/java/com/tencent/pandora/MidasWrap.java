/*
 * Bridges a Unity call to the Midas goods-purchase API and reports the outcome back to a Unity
 * object. launchPay sets the environment, builds one APMidasGoodsRequest, initializes the API with
 * it, then launches payment with the same request. The context must be an Activity, since it is
 * cast for launchPay. Each callback result sends one of four prebuilt JSON strings. These share a
 * context object echoing the request fields and differ only in result.
 */
package com.tencent.pandora;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.unity3d.player.UnityPlayer;

public class MidasWrap {

	public static void launchPay(final Context context, String env,
			String offerId, String openId, String openKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey,
			String goodsTokenUrl, final String unityObject,
			final String unityMethod) {
		Log.d("Unity MidasWrap", "MidasWrap");

		APMidasPayAPI.setEnv(env);

		// Token type is fixed at 1 and is echoed as the string "1" in the callback JSON.
		final int tokenType = 1;
		final APMidasGoodsRequest request = new APMidasGoodsRequest();
		request.offerId = offerId;
		request.openId = openId;
		request.openKey = openKey;
		request.sessionId = sessionId;
		request.sessionType = sessionType;
		request.zoneId = zoneId;
		request.pf = pf;
		request.pfKey = pfKey;
		request.goodsTokenUrl = goodsTokenUrl;
		request.tokenType = tokenType;
		// init runs before launchPay on every call, with the same request object.
		APMidasPayAPI.init(context, request);

		// Holds only the inner key-value pairs; each result message wraps them in braces under
		// context, e.g. {"context":{...},"result":"success"}.
		final String jsonParams = "\"offerId\":\"" + offerId + "\",\"openId\":\""
				+ openId + "\",\"openKey\":\"" + openKey + "\",\"sessionId\":\""
				+ sessionId + "\",\"sessionType\":\"" + sessionType + "\",\"zoneId\":\""
				+ zoneId + "\",\"pf\":\"" + pf + "\",\"pfKey\":\"" + pfKey + "\",\"goodsTokenUrl\":\""
				+ goodsTokenUrl + "\",\"tokenType\":\"" + Integer.toString(tokenType) + "\"";

		// Credentials (openKey, pfKey) are kept out of the log.
		Log.d("Unity MidasWrap", "offerId:" + offerId + ", zoneId:" + zoneId
				+ ", sessionType:" + sessionType + ", pf:" + pf);

		final String jsonSuccess = "{\"context\":" + "{" + jsonParams + "}"
				+ "," + "\"result\":\"success\"" + "}";
		final String jsonCancel = "{\"context\":" + "{" + jsonParams + "}"
				+ "," + "\"result\":\"cancel\"" + "}";
		final String jsonExpire = "{\"context\":" + "{" + jsonParams + "}"
				+ "," + "\"result\":\"expire\"" + "}";
		final String jsonFail = "{\"context\":" + "{" + jsonParams + "}" + ","
				+ "\"result\":\"fail\"" + "}";

		APMidasPayAPI.launchPay((Activity) context, request,
				new IAPMidasPayCallBack() {
					@Override
					public void MidasPayNeedLogin() {
						// A login request is reported to Unity as the expire result.
						Log.d("Unity MidasWrap", "MidasPayNeedLogin");
						UnityPlayer.UnitySendMessage(unityObject, unityMethod,
								jsonExpire);
					}

					@Override
					public void MidasPayCallBack(APMidasResponse response) {
						try {
							// Code 0 is success and 2 is cancel; every other code is reported as
							// fail.
							switch (response.resultCode) {
							case 0: {
								Log.d("Unity MidasWrap",
										"MidasPayCallBack PAYRESULT_SUCC");
								UnityPlayer.UnitySendMessage(unityObject,
										unityMethod, jsonSuccess);
								break;
							}
							case 2: {
								Log.d("Unity MidasWrap",
										"MidasPayCallBack PAYRESULT_CANCEL");
								UnityPlayer.UnitySendMessage(unityObject,
										unityMethod, jsonCancel);
								break;
							}
							default: {
								Log.d("Unity MidasWrap",
										"MidasPayCallBack default");
								UnityPlayer.UnitySendMessage(unityObject,
										unityMethod, jsonFail);
								break;
							}
							}
						} catch (Exception e) {
							// If sending throws, the error is only logged, and Unity gets no
							// message for this result.
							Log.e("Unity MidasWrap", Log.getStackTraceString(e));
						}

					}
				});

	}
}
