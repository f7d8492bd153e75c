/*
 * Keeps the time of the last asking press; each press goes to native code first, once
 * PlayerActivity flags it ready.
 */
package com.si.triplei;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back key handling for PlayerActivity: the first press asks for a second one, and a second press
 * within two seconds finishes the activity. Native code hears of every press.
 */
public class BackPressedForFinish {
    private static final long FINISH_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;

    public BackPressedForFinish(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (PlayerActivity.nativeMethodInited) {
            NativeMethod.onBack();
        }

        long now = System.currentTimeMillis();
        // With the field at 0, the first press only asks; presses at 5000 and 6500 ms differ by
        // 1500, under 2000, so the second finishes.
        if (now - backKeyPressedTime < FINISH_INTERVAL) {
            activity.finish();
            return;
        }
        backKeyPressedTime = now;
        Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
    }
}
