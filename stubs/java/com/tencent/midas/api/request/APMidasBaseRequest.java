/* Stand-in for Tencent Midas (billing), which can't be had here; it never completes a payment. */
package com.tencent.midas.api.request;

import java.lang.reflect.Field;

/**
 * toString names the class and each public field, inherited ones too, through reflection, so
 * subclasses print their own fields without a toString.
 */
public class APMidasBaseRequest {
    public String offerId, openId, openKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue;
    public int resId;
    public boolean isCanChange = true;

    public void setOfferId(String v) { offerId = v; }
    public void setOpenId(String v) { openId = v; }
    public void setOpenKey(String v) { openKey = v; }
    public void setSessionId(String v) { sessionId = v; }
    public void setSessionType(String v) { sessionType = v; }
    public void setZoneId(String v) { zoneId = v; }
    public void setPf(String v) { pf = v; }
    public void setPfKey(String v) { pfKey = v; }
    public void setSaveValue(String v) { saveValue = v; }
    public void setResId(int v) { resId = v; }
    public void setIsCanChange(boolean v) { isCanChange = v; }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getClass().getSimpleName());
        for (Field field : getClass().getFields()) {
            try {
                text.append(' ').append(field.getName()).append('=').append(field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
