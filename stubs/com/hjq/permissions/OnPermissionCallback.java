// Stand-in for XXPermissions (not served by a registry): the answer to a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions are the granted ones; all is true when every requested one is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions are the denied ones; never is true when the user chose not to be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
