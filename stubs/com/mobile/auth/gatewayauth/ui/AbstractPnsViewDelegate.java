// Stand-in for the Aliyun number-auth SDK's AbstractPnsViewDelegate, because that SDK is not served by
// Maven here. The delegate is handed the custom view of the login page and finds its children in it.
package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    /**
     * Called by the helper once the custom view exists.
     */
    public void bindView(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView == null ? null : rootView.getContext();
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
