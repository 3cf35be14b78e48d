// Stand-in for the Midas billing SDK's payment result: its result code only.
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
}
