/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.api;

public class TokenRet {
    // 1 QQ access, 2 QQ pay, 3 WeChat access, 5 WeChat refresh
    public int type;
    public String value;
    // epoch seconds
    public long expiration;

    public TokenRet(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
