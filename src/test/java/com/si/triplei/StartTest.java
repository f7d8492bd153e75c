/*
 * Checks what launching PlayerActivity leaves behind and how it answers the storage permission
 * result, using code 100 from the launch's own request.
 */
package com.si.triplei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String DENIED_TOAST = "Please allow Write External Storage permission to use our app perfectly.";

    /**
     * A fresh activity for each test, already through setup, so each test starts after create and
     * resume.
     */
    private final PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

    @Test
    public void launchRunsCreateAndResumeToTheEnd()
    {
        // The launch must end with the notification-access toast, the storage request under code
        // 100, the screen kept on and portrait, showing that both create and resume ran to their
        // end.
        assertEquals("Please Enable Notification Access", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(100, request.requestCode);
        // The flags hold many bits, so only FLAG_KEEP_SCREEN_ON is masked out.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void storagePermissionDeniedFinishesAndGrantedStays()
    {
        activity.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        // When granted, the activity stays and the latest toast is not the denial one.
        assertFalse(DENIED_TOAST.equals(ShadowToast.getTextOfLatestToast()));

        // When denied, the denial toast shows and the activity finishes.
        activity.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
