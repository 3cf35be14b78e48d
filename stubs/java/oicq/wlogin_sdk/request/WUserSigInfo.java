// Stand-in for the wlogin QQ sign-in SDK's sign-in record: the uin, and the tickets issued to it.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class WUserSigInfo {
    public String uin;
    long appid;
    final Map<Integer, Ticket> tickets = new HashMap<Integer, Ticket>();
}
