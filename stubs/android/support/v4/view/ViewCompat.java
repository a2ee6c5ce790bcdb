// Stand-in for the support library class SmartRefreshLayout 2.x is built against (AndroidX apps run it through Jetifier): maps it onto the AndroidX statics (inherited).
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
