// Working replacement for the RxPermissions library (com.tbruyelle.rxpermissions), written for this project over rxjava 1.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Runtime permissions as an Observable. {@link #request(String...)} emits one Boolean, true only
 * when every permission is granted, then completes. Permissions already granted give true at
 * once; otherwise they are requested through a headless fragment added to the activity, whose
 * onRequestPermissionsResult emits the answer.
 */
public class RxPermissions {
    static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (permissions == null || permissions.length == 0) {
                    emit(subscriber, true);
                    return;
                }
                final List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (!isGranted(p)) {
                        missing.add(p);
                    }
                }
                if (missing.isEmpty()) {
                    emit(subscriber, true);
                    return;
                }
                if (Build.VERSION.SDK_INT < 23 || activity.isFinishing()) {
                    // Before Android 6 permissions cannot be asked for at run time.
                    emit(subscriber, false);
                    return;
                }
                PermissionsFragment fragment = fragment();
                if (fragment == null) {
                    emit(subscriber, false);
                    return;
                }
                fragment.ask(missing.toArray(new String[0]), new ResultListener() {
                    @Override
                    public void onResult(boolean allGranted) {
                        emit(subscriber, allGranted);
                    }
                });
            }
        });
    }

    /** Whether the permission is granted now. */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void emit(Subscriber<? super Boolean> subscriber, boolean value) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof PermissionsFragment) {
            return (PermissionsFragment) existing;
        }
        PermissionsFragment fragment = new PermissionsFragment();
        try {
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            return null;
        }
        return fragment;
    }

    interface ResultListener {
        void onResult(boolean allGranted);
    }

    /** Headless fragment that asks for permissions and hands back the answers. */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, ResultListener> pending = new HashMap<>();
        private int nextCode = 1;

        public PermissionsFragment() {
        }

        void ask(String[] permissions, ResultListener listener) {
            int code = nextCode;
            nextCode = nextCode >= 0xff ? 1 : nextCode + 1;
            pending.put(code, listener);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ResultListener listener = pending.remove(requestCode);
            if (listener == null) {
                return;
            }
            // An empty answer means the request was interrupted: not granted.
            boolean all = grantResults != null && grantResults.length > 0;
            if (all) {
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        all = false;
                        break;
                    }
                }
            }
            listener.onResult(all);
        }
    }
}
