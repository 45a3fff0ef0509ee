/*
 * A pull-to-refresh container with no behaviour of its own. It has only the code constructor, so
 * it is created in code.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container that the cloud-mall screens put around their web view.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    public CustomRefreshLayout(Context context) {
        super(context);
    }
}
