/* Stand-in for BounceLayout (com.blcodes.views.refresh, not served by any registry): the project only
 * declares a field of this type, so it is a plain container. */
package com.blcodes.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BounceLayout extends FrameLayout {

    public BounceLayout(Context context) {
        super(context);
    }

    public BounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
