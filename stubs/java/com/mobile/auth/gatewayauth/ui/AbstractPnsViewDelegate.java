/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): the app's own views on the sign-in page; findViewById looks in
 * the view handed to onViewCreated. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the sign-in page once its custom layout is inflated. */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
