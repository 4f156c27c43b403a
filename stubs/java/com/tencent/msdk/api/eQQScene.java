/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_Session, QQScene_QZone
}
