// Stand-in for the wlogin QQ sign-in SDK's basic user info: the uin.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
}
