// Stand-in for the support library class SmartRefreshLayout 2.x is built against (AndroidX apps run it through Jetifier): maps it onto the AndroidX statics (inherited).
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
