/* Stand-in for Tencent Midas (billing), which can't be had here; it never completes a payment. */
package com.tencent.midas.api.request;

/**
 * All these fields, extendInfo included, appear in the inherited reflective toString.
 */
public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int mallType, tokenType;
    public String prodcutId, goodsTokenUrl, reserv;
    public final ExtendInfo extendInfo = new ExtendInfo();

    public static class ExtendInfo {
        public String unit;
        public boolean isShowListOtherNum;

        @Override
        public String toString() {
            return "unit=" + unit + " isShowListOtherNum=" + isShowListOtherNum;
        }
    }

    public void setMallType(int v) { mallType = v; }
    public void setTokenType(int v) { tokenType = v; }
    public void setProdcutId(String v) { prodcutId = v; }
    public void setGoodsTokenUrl(String v) { goodsTokenUrl = v; }
    public void setReserv(String v) { reserv = v; }
}
