// Replacement for the XXPermissions library, over the platform's permission calls: checks with
// ContextCompat.checkSelfPermission (all-files access with its app-op, as Environment.isExternalStorageManager),
// requests through Activity.requestPermissions (all-files access through its settings page) from a
// headless fragment that receives the results.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Environment.isExternalStorageManager() asks the same app-op, but only once a storage volume exists.
                int mode = context.getSystemService(android.app.AppOpsManager.class).unsafeCheckOpNoThrow(
                        android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), context.getPackageName());
                return mode == android.app.AppOpsManager.MODE_ALLOWED || (mode == android.app.AppOpsManager.MODE_DEFAULT
                        && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
            // Before Android 11 the same access comes from the storage permissions.
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, runtimeName(permission))
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The permission that stands for this one on the running Android version. */
    private static String runtimeName(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return permission;
    }

    private static boolean isSpecial(String permission) {
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Asks for every permission not yet granted and reports the outcome: onGranted with those granted
     * (if any), onDenied with those denied (if any). Without an Activity nothing can be asked, so the
     * current state is reported.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mContext, permission)) {
                missing.add(permission);
            }
        }
        // A context is used for asking only when it is itself an Activity. XXPermissions also
        // searches the base contexts of a ContextWrapper for one. So an Activity wrapped in, for
        // example, a ContextThemeWrapper gets only the current state reported, and no dialog is
        // shown.
        if (missing.isEmpty() || !(mContext instanceof Activity)) {
            report(mContext, mPermissions, callback, false);
            return;
        }
        Activity activity = (Activity) mContext;
        RequestFragment fragment = new RequestFragment();
        fragment.setRequest(new ArrayList<>(mPermissions), missing, callback);
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG)
                .commitAllowingStateLoss();
    }

    private static void report(Context context, List<String> permissions, OnPermissionCallback callback,
            boolean never) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /** Opens the system page where the user can grant these permissions by hand. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        if (permissions.size() == 1 && isSpecial(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Headless fragment that asks for the missing permissions (the all-files access settings page
     * first, then the runtime permissions in one dialog), reports, and removes itself.
     */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "XXPermissionsRequest";
        private static final int REQUEST_SPECIAL = 1024;
        private static final int REQUEST_RUNTIME = 1025;

        private List<String> mAll;
        private List<String> mMissing;
        private OnPermissionCallback mCallback;
        private boolean mRequested;

        void setRequest(List<String> all, List<String> missing, OnPermissionCallback callback) {
            mAll = all;
            mMissing = missing;
            mCallback = callback;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mCallback == null) {
                // Recreated by the system without a request behind it.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (mRequested) {
                return;
            }
            mRequested = true;
            for (String permission : mMissing) {
                if (isSpecial(permission)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName())), REQUEST_SPECIAL);
                    return;
                }
            }
            requestRuntime();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_SPECIAL) {
                requestRuntime();
            }
        }

        private void requestRuntime() {
            List<String> runtime = new ArrayList<>();
            for (String permission : mMissing) {
                if (!isSpecial(permission)) {
                    runtime.add(runtimeName(permission));
                }
            }
            if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finish(anySpecialDenied());
            } else {
                requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_RUNTIME) {
                return;
            }
            // Denied without the rationale being offered any more: only system settings can grant it.
            boolean never = anySpecialDenied();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRequestPermissionRationale(permissions[i])) {
                    never = true;
                }
            }
            finish(never);
        }

        /** All-files access can only be granted on its settings page, so a refusal there counts as final. */
        private boolean anySpecialDenied() {
            for (String permission : mMissing) {
                if (isSpecial(permission) && !isGranted(getActivity(), permission)) {
                    return true;
                }
            }
            return false;
        }

        private void finish(boolean never) {
            Activity activity = getActivity();
            OnPermissionCallback callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null && callback != null) {
                report(activity, mAll, callback, never);
            }
        }
    }
}
