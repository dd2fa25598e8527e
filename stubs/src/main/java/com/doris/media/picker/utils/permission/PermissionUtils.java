package com.doris.media.picker.utils.permission;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the private picker library's PermissionUtils: asks for the permissions that are
 * not granted yet (the system dialog), then calls the listener when all are granted; a refusal
 * shows the reason.
 */
public final class PermissionUtils {
    private static final AtomicInteger nextKey = new AtomicInteger();

    public interface PermissionListener {
        void onGranted();
    }

    private PermissionUtils() {
    }

    public static void requestPermissions(FragmentActivity activity, String reason, PermissionListener listener,
                                          String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onGranted();
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("picker_permission_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        listener.onGranted();
                    } else {
                        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
                    }
                });
        launcher[0].launch(permissions);
    }
}
