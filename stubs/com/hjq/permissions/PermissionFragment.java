// Stand-in part of XXPermissions (com.hjq.permissions, not served by any registry here): an invisible
// Fragment that asks the platform for permissions and forwards its answer to the callback.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionFragment extends Fragment {

	private static final int REQUEST_CODE = 1025;

	private List<String> permissions;
	private OnPermissionCallback callback;

	static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
		PermissionFragment fragment = new PermissionFragment();
		fragment.permissions = permissions;
		fragment.callback = callback;
		activity.getSupportFragmentManager().beginTransaction()
				.add(fragment, "XXPermissions" + System.identityHashCode(fragment))
				.commitNowAllowingStateLoss();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (callback == null) {
			// recreated by the system after the request it belonged to was lost
			remove();
			return;
		}
		requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
		if (requestCode != REQUEST_CODE || callback == null) {
			return;
		}
		OnPermissionCallback cb = callback;
		callback = null;
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		List<String> answered = Arrays.asList(asked);
		for (String p : permissions) {
			int i = answered.indexOf(p);
			if (i >= 0 && i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(p);
			} else {
				denied.add(p);
			}
		}
		boolean never = false;
		for (String p : denied) {
			// refused and no rationale to show: the platform will not ask again
			if (!shouldShowRequestPermissionRationale(p)) {
				never = true;
			}
		}
		remove();
		if (!granted.isEmpty()) {
			cb.onGranted(granted, denied.isEmpty());
		}
		if (!denied.isEmpty()) {
			cb.onDenied(denied, never);
		}
	}

	private void remove() {
		if (isAdded()) {
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
