/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.api;

public class WakeupRet {
    public int flag, platform;
    public String desc = "", open_id = "";
}
