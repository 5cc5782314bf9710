// Stand-in for RxPermissions (not served here): asks for runtime permissions through the
// activity's result registry and reports, once the user answers, whether they are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;
    private int requests;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the permissions not yet granted and emits, per permission, whether it is granted:
     * at once when all are, else when the user answers the system request.
     */
    public Observable<Boolean> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register("rxpermissions#" + requests++,
                    new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                        launcher[0].unregister();
                        for (String permission : permissions) {
                            emitter.onNext(Boolean.TRUE.equals(granted.get(permission)));
                        }
                        emitter.onComplete();
                    });
            launcher[0] = request;
            request.launch(permissions);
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
