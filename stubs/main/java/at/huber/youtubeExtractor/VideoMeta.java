// Stand-in for the YouTube extractor library's VideoMeta (no registry serves that library). The
// code only passes it along, so it carries nothing.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
