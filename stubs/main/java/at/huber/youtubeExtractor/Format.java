// Stand-in for the YouTube extractor library's Format (no registry serves that library): a
// stream's video height and audio bitrate, -1 where the stream has none.
package at.huber.youtubeExtractor;

/**
 * This stub keeps only height and audio bitrate; the library's Format also has itag, extension,
 * codecs and fps.
 */
public class Format {
    private final int height;
    private final int audioBitrate;

    Format(int height, int audioBitrate) {
        this.height = height;
        this.audioBitrate = audioBitrate;
    }

    public int getHeight() {
        return height;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}
