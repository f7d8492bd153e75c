/*
 * Covers both ways into MeetActivity: openMeetView starting it with the room, and the page's file
 * chooser, whose pick or cancel must reach the WebView's callback through PlayerActivity's result
 * handling. PlayerActivity is set up in a field first, so it already exists when MeetActivity
 * starts the chooser from it.
 */
package com.si.triplei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MeetViewTest
{
    private static final String ROOM = "https://meet.example.org/room1";

    private final ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();

    /**
     * Builds MeetActivity with the intent and takes the WebView it set as its whole content.
     */
    private static WebView webViewOf(Intent intent)
    {
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) meet.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void openMeetViewLoadsRoomAndResumeRestoresPortrait()
    {
        PlayerActivity.openMeetView(ROOM);
        Intent started = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(MeetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ROOM, started.getStringExtra("room"));
        // Opening the meeting leaves the orientation unspecified; pausing and resuming
        // PlayerActivity brings portrait back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.get().getRequestedOrientation());
        // The shadow WebView records loadUrl, so the room address can be read back from it.
        assertEquals(ROOM, shadowOf(webViewOf(started)).getLastLoadedUrl());

        player.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.get().getRequestedOrientation());
    }

    @Test
    public void pageFileChooserRunsThroughPlayerActivity()
    {
        WebView web = webViewOf(new Intent().putExtra("room", ROOM));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A minimal chooser request for any file type; only createIntent decides what gets
        // started.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();

        // A second request before any result answers the first callback with null and leaves the
        // second pending.
        assertTrue(chrome.onShowFileChooser(web, first::add, params));
        chrome.onShowFileChooser(web, second::add, params);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // The result goes to PlayerActivity under the chooser's request code, and the pick reaches
        // the pending second callback as an array of one URI.
        ShadowActivity.IntentForResult request = shadowOf(player.get()).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.INPUT_FILE_REQUEST_CODE, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/7");
        shadowOf(player.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, second.get(0));

        // A cancelled chooser with no data still answers its callback, with null.
        List<Uri[]> cancelled = new ArrayList<>();
        chrome.onShowFileChooser(web, cancelled::add, params);
        request = shadowOf(player.get()).getNextStartedActivityForResult();
        shadowOf(player.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));
    }
}
