/*
 * Runs the real launch path. It takes the launcher component from the package manager instead of
 * naming a class, and starts it through create, start and resume with Robolectric. It then prints
 * the visibility of the splash, content and no-internet views and the URL the WebView was asked to
 * load. It asserts nothing, so it fails only if launching throws.
 */
package com.selrerio.india.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity and prints
 * what its screen shows. Run on its own with mvn -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws NullPointerException if the manifest declares no launcher activity, since launch
        // is then null.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast ties the printout to MainActivity's binding; any other launcher class throws
        // ClassCastException here.
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher activity: " + launcher.getName());
        System.out.println("Splash overlay:     " + shown(main.binding.splashOverlay.root));
        System.out.println("Web content:        " + shown(main.binding.webView));
        System.out.println("No-internet screen: " + shown(main.binding.errorLayout));
        // Robolectric records loadUrl calls; null here means nothing was loaded, as happens when
        // there is no connection.
        System.out.println("URL asked for:      " + shadowOf(main.binding.webView).getLastLoadedUrl());
    }

    /**
     * INVISIBLE and GONE both print as hidden.
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
