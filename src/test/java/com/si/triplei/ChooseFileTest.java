/*
 * Follows one pick end to end: chooseFile starts NormalFilePickActivity under code 1024, a picker
 * built from that intent lists files, a click picks one, and its result goes back to
 * PlayerActivity, which must send the path to native code.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vincent.filepicker.activity.NormalFilePickActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest
{
    @Test
    public void pickedFileReachesNativeCode() throws Exception
    {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        File storage = Environment.getExternalStorageDirectory();
        File a = new File(storage, "a.mp4");
        new File(storage, "sub").mkdirs();
        // Three files across the root and a subfolder, of which the list must show two, a.mp4
        // among them.
        for (File file : new File[] {a, new File(storage, "sub/b.dthf"), new File(storage, "c.txt")}) {
            file.createNewFile();
        }

        PlayerActivity.chooseFile();
        // Idling the main looper runs anything chooseFile posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1024, request.requestCode);
        assertEquals(NormalFilePickActivity.class.getName(), request.intent.getComponent().getClassName());

        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed, so the position of a.mp4 is looked up: if item 0 isn't it,
        // item 1 is.
        int position = "a.mp4".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        shadowOf(list).performItemClick(position);

        // The picker's result code and intent are handed to PlayerActivity by hand, under the
        // original request intent.
        shadowOf(player).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(List.of("onChooseFile " + a.getPath()), NativeMethodShadow.calls);
    }
}
