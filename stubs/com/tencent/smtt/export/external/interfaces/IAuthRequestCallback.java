// Stand-in for the Tencent X5 (TBS) web engine's licence-check callback (see
// com.tencent.smtt.sdk.TbsFramework).
package com.tencent.smtt.export.external.interfaces;

public interface IAuthRequestCallback {

    void onFailed(int code, String message);

    void onResponse(String license);
}
