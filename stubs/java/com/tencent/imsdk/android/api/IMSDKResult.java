// Stand-in for the IMSDK core's result (com.tencent.imsdk.android.api.IMSDKResult): the code the
// plug-ins report, the third party's code, a message and extra JSON.
package com.tencent.imsdk.android.api;

import com.tencent.imsdk.android.base.IMSDKErrCode;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKResult {
    public int imsdkRetCode;
    public int thirdRetCode;
    public String imsdkRetMsg;
    public String retExtraJson;

    public IMSDKResult(int imsdkRetCode) {
        this(imsdkRetCode, imsdkRetCode);
    }

    public IMSDKResult(int imsdkRetCode, int thirdRetCode) {
        this(imsdkRetCode, thirdRetCode, IMSDKErrCode.getMessage(imsdkRetCode));
    }

    public IMSDKResult(int imsdkRetCode, int thirdRetCode, String imsdkRetMsg) {
        this.imsdkRetCode = imsdkRetCode;
        this.thirdRetCode = thirdRetCode;
        this.imsdkRetMsg = imsdkRetMsg;
    }

    /** The extra JSON is embedded as an object, so a malformed one throws. */
    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imsdkRetCode", imsdkRetCode);
        json.put("thirdRetCode", thirdRetCode);
        json.put("imsdkRetMsg", imsdkRetMsg);
        if (retExtraJson != null) {
            json.put("retExtraJson", new JSONObject(retExtraJson));
        }
        return json.toString();
    }
}
