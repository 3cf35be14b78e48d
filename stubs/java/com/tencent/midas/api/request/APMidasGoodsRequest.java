// Stand-in for the Midas billing SDK's goods payment request: the fields a payment is made with.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String goodsTokenUrl;
    public int tokenType;
}
