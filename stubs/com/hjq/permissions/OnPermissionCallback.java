// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback (not served by any registry here).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

	/** The permissions the platform granted; all is true when every requested one was granted. */
	void onGranted(List<String> permissions, boolean all);

	/** The permissions the platform refused; never is true when one of them may not be asked again. */
	default void onDenied(List<String> permissions, boolean never) {
	}
}
