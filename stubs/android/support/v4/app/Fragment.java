// Stand-in for the support library class SmartRefreshLayout 2.x is built against (AndroidX apps run it through Jetifier): maps it onto the AndroidX fragment; nothing creates one.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
