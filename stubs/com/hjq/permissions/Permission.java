// Stand-in for XXPermissions' com.hjq.permissions.Permission (not served by any registry here):
// names of the platform permissions the app asks for.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

	public static final String CAMERA = Manifest.permission.CAMERA;

	private Permission() {
	}

	public static final class Group {

		/** Reading and writing external storage. */
		public static final String[] STORAGE = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};

		private Group() {
		}
	}
}
