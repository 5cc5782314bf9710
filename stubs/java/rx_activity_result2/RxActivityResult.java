// Stand-in for RxActivityResult (a JitPack-only library): starts an intent for result from a
// small holder activity and emits the result once, as an Observable.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class RxActivityResult {
    static Intent pendingIntent;
    static ObservableEmitter<Result> pendingEmitter;
    static Activity pendingTarget;

    /**
     * Called once from Application.onCreate. Results come back through HolderActivity, so no
     * activity tracking is needed here.
     */
    public static void register(Application application) {
    }

    public static class Builder<T extends Activity> {
        private final T activity;

        public Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(Intent intent) {
            return Observable.create(emitter -> {
                pendingIntent = intent;
                pendingTarget = activity;
                pendingEmitter = (ObservableEmitter) emitter;
                activity.startActivity(new Intent(activity, HolderActivity.class));
            });
        }
    }

    /** Starts the pending intent for result and hands the result on. */
    public static class HolderActivity extends Activity {
        private ObservableEmitter<Result> emitter;
        private Activity target;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            emitter = pendingEmitter;
            target = pendingTarget;
            startActivityForResult(pendingIntent, 0);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
            emitter.onNext(new Result<>(target, resultCode, data));
            emitter.onComplete();
        }
    }
}
