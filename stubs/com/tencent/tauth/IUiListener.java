// Stand-in for the QQ open SDK's IUiListener, because the QQ SDK (com.tencent.tauth) is not served by Maven here.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
