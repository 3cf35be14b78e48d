// Stand-in for the wlogin QQ sign-in SDK's ticket: a signature, its key and its lifetime (seconds).
package oicq.wlogin_sdk.request;

public class Ticket {
    public byte[] _sig;
    public byte[] _sig_key;
    public long _create_time;
    public long _expire_time;

    Ticket(byte[] sig, byte[] sigKey, long createTime, long expireTime) {
        _sig = sig;
        _sig_key = sigKey;
        _create_time = createTime;
        _expire_time = expireTime;
    }
}
