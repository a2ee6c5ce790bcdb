// Replacement for AndroidX's view binding runtime (served only outside Maven Central): the interface that
// generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
