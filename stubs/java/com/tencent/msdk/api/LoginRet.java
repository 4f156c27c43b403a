/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.api;

import java.util.ArrayList;

public class LoginRet {
    public int flag, platform;
    public String desc = "", open_id = "", pf = "", pf_key = "";
    public ArrayList<TokenRet> token = new ArrayList<>();
}
