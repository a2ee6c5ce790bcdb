// Stand-in for the support library class SmartRefreshLayout 2.x is built against (AndroidX apps run it through Jetifier): maps it onto the AndroidX helper.
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
