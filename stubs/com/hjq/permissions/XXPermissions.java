// Stand-in for XXPermissions' com.hjq.permissions.XXPermissions (not served by any registry here).
// Checks with ContextCompat.checkSelfPermission; asks the platform through PermissionFragment and
// answers the callback with what the platform answered.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

	private final Context context;
	private final List<String> permissions = new ArrayList<>();

	private XXPermissions(Context context) {
		this.context = context;
	}

	public static XXPermissions with(Context context) {
		return new XXPermissions(context);
	}

	public XXPermissions permission(String... permissions) {
		for (String p : permissions) {
			if (!this.permissions.contains(p)) {
				this.permissions.add(p);
			}
		}
		return this;
	}

	/** Answers at once when all are granted already; otherwise after the platform's request. */
	public void request(OnPermissionCallback callback) {
		if (isGranted(context, permissions.toArray(new String[0]))) {
			callback.onGranted(new ArrayList<>(permissions), true);
			return;
		}
		Context c = context;
		while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		if (!(c instanceof FragmentActivity)) {
			throw new IllegalArgumentException("XXPermissions.with needs a FragmentActivity to ask for permissions");
		}
		PermissionFragment.request((FragmentActivity) c, new ArrayList<>(permissions), callback);
	}

	public static boolean isGranted(Context context, String... permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Opens the app's page in the system settings, where the user can grant the permissions by hand. */
	public static void startPermissionActivity(Context context, List<String> permissions) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
