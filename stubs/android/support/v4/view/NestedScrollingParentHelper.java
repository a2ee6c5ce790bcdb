// Stand-in for the support library class SmartRefreshLayout 2.x is built against (AndroidX apps run it through Jetifier): maps it onto the AndroidX helper.
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
