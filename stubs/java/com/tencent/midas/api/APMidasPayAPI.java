// Stand-in for the Midas billing SDK's entry point. Billing is not rebuilt: a request without
// openId or openKey is asked to log in, and every other one is answered unpaid. Only a test's own
// call to answerNextPaymentWith changes the answer, and only for the next payment.
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    // Not paid: neither 0 (paid) nor 2 (cancelled).
    private static final int RESULT_UNPAID = -1;

    private static String sEnv;
    private static Integer sNextResult;

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static void init(Context context, APMidasGoodsRequest request) {
        Log.d(TAG, "init env:" + sEnv + " offerId:" + request.offerId);
    }

    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        Integer result = sNextResult;
        sNextResult = null;
        if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = result != null ? result : RESULT_UNPAID;
        Log.d(TAG, "launchPay env:" + sEnv + " offerId:" + request.offerId + " resultCode:" + response.resultCode);
        callBack.MidasPayCallBack(response);
    }

    // For tests only (package-private, so neither the game nor the start can reach it): the next
    // payment gets this result code instead of unpaid.
    static void answerNextPaymentWith(int resultCode) {
        sNextResult = resultCode;
    }
}
