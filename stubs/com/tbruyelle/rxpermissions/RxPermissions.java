package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import rx.Observable;
import rx.functions.Func1;

/**
 * Stand-in for the RxPermissions library, which no registry serves. It keeps the members the app
 * calls: ensure(...) emits, for every upstream item, whether all the given permissions are granted.
 * Asking the user is the device's part and is not done here.
 */
public class RxPermissions {

    private final Context context;
    private boolean logging;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call returns a new instance here, while the library hands back one shared instance, so
     * a setLogging call on one returned object does not carry over to later ones.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public Observable.Transformer<Object, Boolean> ensure(final String... permissions) {
        return new Observable.Transformer<Object, Boolean>() {
            @Override
            public Observable<Boolean> call(Observable<Object> trigger) {
                return trigger.map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        for (String permission : permissions) {
                            boolean granted = ContextCompat.checkSelfPermission(context, permission)
                                    == PackageManager.PERMISSION_GRANTED;
                            if (logging) {
                                Log.d("RxPermissions", permission + " granted = " + granted);
                            }
                            if (!granted) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
            }
        };
    }
}
