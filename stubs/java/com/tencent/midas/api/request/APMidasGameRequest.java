/* Stand-in for Tencent Midas (billing), which can't be had here; it never completes a payment. */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
