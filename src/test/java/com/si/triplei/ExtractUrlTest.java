/*
 * Runs extractUrl against stream lists kept in a temporary folder, whose location the
 * youtubeExtractor.streams property gives as a pattern with %s for the video id. The answer may
 * come later, so each test polls the native call record.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractUrlTest
{
    @Rule
    public final TemporaryFolder streams = new TemporaryFolder();

    @Before
    public void setUp()
    {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        // The folder's URI plus %s.txt: the id abc123 reads abc123.txt there.
        System.setProperty("youtubeExtractor.streams", streams.getRoot().toURI() + "%s.txt");
    }

    @After
    public void tearDown()
    {
        // Cleared so that later tests in the same JVM don't read this folder.
        System.clearProperty("youtubeExtractor.streams");
    }

    /** Runs extractUrl and waits, for up to five seconds, until native code hears back. */
    private static List<String> extract(String url) throws InterruptedException
    {
        PlayerActivity.extractUrl(url);
        // Each round also idles the main looper, since the answer may be posted there.
        for (int i = 0; i < 500 && NativeMethodShadow.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return NativeMethodShadow.calls;
    }

    @Test
    public void youtubeUrlGivesHighestStreamWithAudio() throws Exception
    {
        // Each line holds itag, URL, height and audio bitrate, with -1 for none; 720 wins because
        // the 1080 stream has no audio.
        Files.writeString(new File(streams.getRoot(), "abc123.txt").toPath(),
                "18 https://media.example/360.mp4 360 96\n"
                + "22 https://media.example/720.mp4 720 192\n"
                + "137 https://media.example/1080.mp4 1080 -1\n");
        assertEquals(List.of("onExtractUrl https://media.example/720.mp4"),
                extract("https://www.youtube.com/watch?v=abc123"));
    }

    @Test
    public void otherUrlPassesUnchanged() throws Exception
    {
        assertEquals(List.of("onExtractUrl https://example.com/v.mp4"), extract("https://example.com/v.mp4"));
    }

    @Test
    public void unreadableStreamsGiveTheUrlBack() throws Exception
    {
        // No missing.txt exists, so reading the streams fails and the URL itself comes back.
        assertEquals(List.of("onExtractUrl https://youtu.be/missing"), extract("https://youtu.be/missing"));
    }
}
