// Replacement for XXPermissions' OnPermissionCallback: the outcome of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

/**
 * Every implementer must supply onDenied here, whereas XXPermissions declares it as a default
 * method with an empty body.
 */
public interface OnPermissionCallback {
    /** permissions: those granted; all: whether every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: whether one of them can now only be granted in system settings. */
    void onDenied(List<String> permissions, boolean never);
}
