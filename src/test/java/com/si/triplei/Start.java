/*
 * Launches whatever activity the manifest names, then plays the native side's opening steps by
 * hand: it marks native code ready, creates and shows the video surface and fires the surface
 * callbacks. It then prints the toast, permission, orientation, surface state and native call
 * record, and asserts nothing.
 */
package com.si.triplei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README: mvn -q test -Dtest=Start): Android, here Robolectric, launches the
 * manifest's launcher activity; then native code's first steps run, and what came back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager rather than named, so the run
        // follows the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, which set the toast, permission request and
        // orientation printed below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched: " + activity.getClass().getName());

        PlayerActivity.setNativeMethodInited();
        PlayerActivity.createSurface();
        // Each idle runs the posted view work, so the surface exists and then is visible before
        // its holder is used.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity.showSurface(true);
        shadowOf(Looper.getMainLooper()).idle();

        View surface = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        // What the device's window system does once a SurfaceView is shown: it creates the
        // surface and tells the holder's callbacks.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // emitSurfaceChanged passes the format and the view's current size to every registered
        // callback.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("permission requested: "
                + String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The portrait constant is printed beside it so the number can be read.
        System.out.println("requested orientation: " + activity.getRequestedOrientation()
                + " (" + android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT + " is portrait)");
        System.out.println("video surface: " + surface.getClass().getSimpleName() + ", "
                + (surface.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        System.out.println("native calls: " + NativeMethodShadow.calls);
    }
}
