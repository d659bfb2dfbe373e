/*
 * Stand-in for the Yodo1 MAS ad SDK (stubs/, see README): no ad network is reached.
 */
package com.yodo1.mas;

import android.app.Activity;

import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.helper.model.Yodo1MasAdBuildConfig;

public class Yodo1Mas {

    public interface InitListener {
        void onMasInitSuccessful();

        void onMasInitFailed(Yodo1MasError error);
    }

    private static final Yodo1Mas INSTANCE = new Yodo1Mas();

    public static Yodo1Mas getInstance() {
        return INSTANCE;
    }

    public void setAdBuildConfig(Yodo1MasAdBuildConfig config) {
    }

    /** There is no ad network here: initialisation always fails. */
    public void init(Activity activity, String appKey, InitListener listener) {
        listener.onMasInitFailed(new Yodo1MasError("No ad network in this build (" + appKey + ")"));
    }
}
