// Stand-in for the wlogin QQ sign-in SDK's error message.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String mTitle;
    private final String mMessage;
    private final String mOtherinfo;

    public ErrMsg(String title, String message, String otherinfo) {
        mTitle = title;
        mMessage = message;
        mOtherinfo = otherinfo;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getOtherinfo() {
        return mOtherinfo;
    }
}
