// Stand-in for the YouTube extractor library's YouTubeExtractor (no registry serves that library,
// and the site it reads can't be reached here).
//
// It reads a video's streams from the address that the system property youtubeExtractor.streams
// gives, with %s standing for the video id (by default the site's own page for that video). Each
// non-blank line there is one stream: "itag url height audioBitrate", separated by whitespace, with
// -1 for a height or bitrate that the stream lacks. The reading runs off the main thread, and
// onExtractionComplete gets the streams keyed by itag on the main thread, or null when the reading
// fails.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {
    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=)([\\w-]+)");

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * The library uses parseDashManifest and includeWebM to decide which streams to add, but this
     * stub ignores both.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Thread(() -> {
            SparseArray<YtFile> files = read(youtubeLink);
            new Handler(Looper.getMainLooper()).post(
                    () -> onExtractionComplete(files, files == null ? null : new VideoMeta()));
        }).start();
    }

    private static SparseArray<YtFile> read(String youtubeLink) {
        Matcher m = VIDEO_ID.matcher(youtubeLink);
        if (!m.find()) {
            return null;
        }
        String address = String.format(System.getProperty("youtubeExtractor.streams",
                "https://www.youtube.com/watch?v=%s"), m.group(1));
        SparseArray<YtFile> files = new SparseArray<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].isEmpty()) {
                    continue;
                }
                int itag = Integer.parseInt(f[0]);
                files.put(itag, new YtFile(new Format(Integer.parseInt(f[2]), Integer.parseInt(f[3])), f[1]));
            }
            return files;
        } catch (Exception e) {
            return null;
        }
    }
}
