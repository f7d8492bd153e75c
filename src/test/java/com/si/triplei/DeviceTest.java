/*
 * Checks PlayerActivity's static probes against Robolectric shadows: display and root detection,
 * emulator and phone checks, recorder detection from usage stats, device strings, the video
 * SurfaceView's layout and native callbacks, and asset copying. Each test sets shadow state, calls
 * a static method and reads the native call record. The static calls act on the activity built in
 * the field, and their view work is posted, so idle() must run before views are read.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    /**
     * JUnit makes a new instance per test, so every test gets a freshly set-up activity.
     */
    private final PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

    /**
     * Runs everything posted to the main looper, where the view changes asked for by the static
     * calls happen.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void externalDisplayOrRootIsDetected()
    {
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        // With only the built-in display and the default build tags nothing is detected, and
        // native code hears nothing.
        assertFalse(PlayerActivity.checkDisplays());
        assertTrue(NativeMethodShadow.calls.isEmpty());

        // Every display that Robolectric adds is named "Built-in screen": an HDMI one is renamed,
        // and the change tells the display listener.
        int external = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        shadowOf(activity.getSystemService(DisplayManager.class).getDisplay(external)).setName("HDMI Screen");
        ShadowDisplayManager.changeDisplay(external, "w1920dp-h1080dp");
        idle();
        // The listener reports the renamed display once to native code, and checkDisplays agrees.
        assertEquals(List.of("onDisplayDetected"), NativeMethodShadow.calls);
        assertTrue(PlayerActivity.checkDisplays());

        ShadowDisplayManager.removeDisplay(external);
        assertFalse(PlayerActivity.checkDisplays());
        // With the external display gone, the test-keys tag alone makes checkDisplays true again.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(PlayerActivity.checkDisplays());
    }

    @Test
    public void deviceChecks()
    {
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        // A real-device profile, set field by field, on which checkVM must be false.
        ShadowBuild.setProduct("sunfish");
        ShadowBuild.setFingerprint("google/sunfish/sunfish:13/TQ3A/9812345:user/release-keys");
        ShadowBuild.setModel("Pixel 4a");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("sunfish");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertFalse(PlayerActivity.checkVM());
        // Only the fingerprint changes here, so this value alone is enough to make checkVM true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(PlayerActivity.checkVM());

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // GSM passes and NONE fails; only the failing call sends onNonePhoneDetected.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertTrue(PlayerActivity.checkPhone());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(PlayerActivity.checkPhone());
        assertEquals(List.of("onNonePhoneDetected"), NativeMethodShadow.calls);

        ShadowUsageStatsManager usage = shadowOf(activity.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        // A record for an ordinary player package, used within the last minute, leaves
        // checkRecorders1 false; the second record differs only in package name and makes it true.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.player").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).build());
        assertFalse(PlayerActivity.checkRecorders1());
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.screenrecorder").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).build());
        assertTrue(PlayerActivity.checkRecorders1());
    }

    @Test
    public void deviceInfo()
    {
        // deviceModel joins ABIs, device, model and hardware with commas in that order;
        // getDeviceModel is the model alone, and configPath the files directory.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        ShadowBuild.setDevice("sunfish");
        ShadowBuild.setModel("Pixel 4a");
        ShadowBuild.setHardware("qcom");
        assertEquals("arm64-v8a,armeabi-v7a,sunfish,Pixel 4a,qcom", PlayerActivity.deviceModel());
        assertEquals("Pixel 4a", PlayerActivity.getDeviceModel());
        assertEquals(activity.getFilesDir().getPath(), PlayerActivity.configPath());
    }

    @Test
    public void videoSurface()
    {
        // Native code is marked not ready here, so the surface callbacks below must reach nothing,
        // while getSurface still keeps the surface.
        PlayerActivity.nativeMethodInited = false;
        NativeMethodShadow.calls.clear();
        PlayerActivity.createSurface();
        idle();
        // createSurface adds the SurfaceView as the decor view's first child, hidden until
        // showSurface(true).
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        assertEquals(View.INVISIBLE, view.getVisibility());
        PlayerActivity.showSurface(true);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());

        PlayerActivity.requestFullScreen(true);
        idle();
        FrameLayout.LayoutParams full = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Full screen means landscape, full parent height and a top margin equal to the status bar
        // height, which must be above zero.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, full.height);
        assertEquals(PlayerActivity.getStatusBarHeight(), full.topMargin);
        assertTrue(full.topMargin > 0);
        PlayerActivity.requestFullScreen(false);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Leaving full screen restores portrait and a 16:9 height from the width: 1080 pixels
        // gives 1080*720/1280 = 607, with the integer division dropping the .5.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 720 / 1280, view.getLayoutParams().height);

        // A real Surface is handed out by an overriding fake holder, so the test can check which
        // Surface the activity keeps.
        Surface surface = new Surface(new SurfaceTexture(1));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override public Surface getSurface() { return surface; }
        };
        // The activity registered itself as a holder callback, so calling its methods directly
        // plays the window system's part.
        assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().contains(activity));
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, PixelFormat.RGBX_8888, 640, 360);
        activity.surfaceDestroyed(holder);
        assertTrue(NativeMethodShadow.calls.isEmpty());
        assertSame(surface, PlayerActivity.getSurface());

        PlayerActivity.setNativeMethodInited();
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, PixelFormat.RGBX_8888, 640, 360);
        activity.surfaceDestroyed(holder);
        // Once ready, native code gets attach with the surface, then the new width and height,
        // then detach, in that order.
        assertEquals(List.of("attachSurface " + surface, "changeSurface 640 360", "detachSurface"), NativeMethodShadow.calls);
    }

    @Test
    public void helperFilesAreCopiedOnceAndMadeExecutable()
    {
        // Setting up the activity has already copied the helper assets into configPath, and each
        // must be non-empty.
        String dir = PlayerActivity.configPath();
        for (String name : new String[] {"cacert.pem", "youtube-dl", "ytdl/python3", "ytdl/python38.zip", "ytdl/youtube-dl"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }
        // The interpreter and both scripts need the execute bit; the certificate bundle must not
        // have it.
        for (String name : new String[] {"youtube-dl", "ytdl/python3", "ytdl/youtube-dl"}) {
            assertTrue(name, new File(dir, name).canExecute());
        }
        assertFalse(new File(dir, "cacert.pem").canExecute());

        // A second launch finds all five files in place and logs one skip per file under the
        // dthPlayer tag.
        ShadowLog.clear();
        Robolectric.buildActivity(PlayerActivity.class).setup();
        assertEquals(5, ShadowLog.getLogsForTag("dthPlayer").stream()
                .filter(l -> l.msg.startsWith("Skipping copy of asset file")).count());
    }
}
