// Stand-in for RxPermissions (not served here): asks for runtime permissions through the
// activity and reports whether they are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Asks for each permission not yet granted and emits, per permission, whether it is granted. */
    public Observable<Boolean> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(permission -> {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{permission}, 42);
            }
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        });
    }

    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
            return false;
        });
    }
}
