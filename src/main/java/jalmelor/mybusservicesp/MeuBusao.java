/*
 * Application class whose only work is installing MultiDex as soon as its base context is
 * attached.
 */
package jalmelor.mybusservicesp;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MeuBusao extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
