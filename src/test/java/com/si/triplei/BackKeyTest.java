/*
 * Sends two back key-ups in a row through PlayerActivity.onKeyUp: the first must be consumed with
 * the toast and one native onBack call, and the second, well within two seconds, must finish the
 * activity.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest
{
    @Test
    public void firstBackAsksAndSecondFinishes()
    {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Flagging native code ready before the record is cleared makes onBack count, with no
        // setup calls left over.
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(List.of("onBack"), NativeMethodShadow.calls);

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
