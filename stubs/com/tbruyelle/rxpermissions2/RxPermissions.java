// Stand-in for RxPermissions: asks for runtime permissions through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.*;

import io.reactivex.*;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) { this.activity = activity; }

    /** Emits one Permission for all the names: at once when all are granted, else after the system dialog. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(emitter -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    fragment().request(permissions, emitter);
                    return;
                }
            }
            emit(emitter, permissions, true, false);
        });
    }

    private static void emit(ObservableEmitter<Permission> emitter, String[] permissions, boolean granted, boolean mayAskAgain) {
        emitter.onNext(new Permission(TextUtils.join(", ", permissions), granted, mayAskAgain));
        emitter.onComplete();
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(PermissionsFragment.TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, PermissionsFragment.TAG).commitNow();
        }
        return fragment;
    }

    /**
     * The fragment is not retained and pending emitters live only in this instance, so a request
     * still open when the activity is recreated never emits. RxPermissions keeps its fragment
     * retained.
     */
    public static class PermissionsFragment extends Fragment {
        static final String TAG = "RxPermissions.PermissionsFragment";

        private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<>();
        private int nextRequestCode = 1;

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            pending.put(nextRequestCode, emitter);
            requestPermissions(permissions, nextRequestCode++);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = pending.get(requestCode);
            if (emitter == null) return;
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0; // empty: the request was cancelled
            boolean mayAskAgain = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
                granted = false;
                if (shouldShowRequestPermissionRationale(permissions[i])) mayAskAgain = true;
            }
            emit(emitter, permissions, granted, mayAskAgain);
        }
    }
}
