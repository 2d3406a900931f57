/*
 * Converts one playback snapshot into thirteen named analytics properties. Frame and underrun
 * counters are cumulative, so the tracker keeps the values from the last buildProperties call and
 * reports bucketed deltas. Calls therefore need to follow playback order. Buffer level and video
 * size are reduced to coarse labels.
 */
package media.codec;

import analytics.AnalyticsProperty;
import collections.CollectionUtils;
import java.util.LinkedHashMap;
import metrics.CountBucketizer;

public final class PlaybackStateTracker {
    public int audioUnderruns;
    public int droppedFrames;
    public int renderedFrames;

    public PlaybackStateTracker(int renderedFrames, int droppedFrames, int audioUnderruns) {
        this.renderedFrames = renderedFrames;
        this.droppedFrames = droppedFrames;
        this.audioUnderruns = audioUnderruns;
    }

    public final LinkedHashMap buildProperties(String playbackState, boolean isPlaying, boolean playWhenReady, String suppressionReason, boolean isLoading, long bufferedAheadMs, String selectedVideo, String selectedAudio, int renderedFrameCount, int droppedFrameCount, int audioUnderrunCount, boolean surfaceValid, int videoWidth, int videoHeight) {
        // Negative counts are treated as 0 before they are compared or stored.
        if (renderedFrameCount < 0) {
            renderedFrameCount = 0;
        }
        if (droppedFrameCount < 0) {
            droppedFrameCount = 0;
        }
        if (audioUnderrunCount < 0) {
            audioUnderrunCount = 0;
        }
        // Deltas never go negative, so a counter reset reports 0, and the lower value becomes the
        // new baseline.
        int renderedDelta = Math.max(0, renderedFrameCount - this.renderedFrames);
        int droppedDelta = Math.max(0, droppedFrameCount - this.droppedFrames);
        int underrunDelta = Math.max(0, audioUnderrunCount - this.audioUnderruns);
        this.renderedFrames = renderedFrameCount;
        this.droppedFrames = droppedFrameCount;
        this.audioUnderruns = audioUnderrunCount;
        // Example: 2000 ms falls in "2_10s" and 10001 ms in "gt_10s"; 0 or negative gives "zero".
        String bufferedBucket = bufferedAheadMs <= 0 ? "zero" : bufferedAheadMs < 2000 ? "lt_2s" : bufferedAheadMs <= 10000 ? "2_10s" : "gt_10s";
        String renderedBucket = CountBucketizer.toBucket(renderedDelta);
        String droppedBucket = CountBucketizer.toBucket(droppedDelta);
        String underrunBucket = CountBucketizer.toBucket(underrunDelta);
        // Uses the shorter side, so 1920x1080 gives 1080, which is "fhd"; 576 or less is "sd", and
        // any negative side is "unknown".
        String videoSizeBucket = (videoWidth < 0 || videoHeight < 0) ? "unknown" : (videoWidth == 0 || videoHeight == 0) ? "zero" : (Math.min(videoWidth, videoHeight) > 576 ? Math.min(videoWidth, videoHeight) <= 720 ? "hd" : Math.min(videoWidth, videoHeight) <= 1080 ? "fhd" : "uhd_plus" : "sd");
        AnalyticsProperty[] properties = new AnalyticsProperty[13];
        properties[0] = new AnalyticsProperty("playback_state", playbackState);
        properties[1] = new AnalyticsProperty("is_playing", isPlaying);
        properties[2] = new AnalyticsProperty("play_when_ready", playWhenReady);
        properties[3] = new AnalyticsProperty("suppression_reason", suppressionReason);
        properties[4] = new AnalyticsProperty("is_loading", isLoading);
        properties[5] = new AnalyticsProperty("buffered_ahead_bucket", bufferedBucket);
        properties[6] = new AnalyticsProperty("selected_video", selectedVideo);
        properties[7] = new AnalyticsProperty("selected_audio", selectedAudio);
        properties[8] = new AnalyticsProperty("rendered_frame_delta_bucket", renderedBucket);
        properties[9] = new AnalyticsProperty("dropped_frame_delta_bucket", droppedBucket);
        properties[10] = new AnalyticsProperty("audio_underrun_delta_bucket", underrunBucket);
        properties[11] = new AnalyticsProperty("surface_valid", surfaceValid);
        properties[12] = new AnalyticsProperty("video_size_bucket", videoSizeBucket);
        // LinkedHashMap keeps the keys in the insertion order used by CollectionUtils.putAll.
        LinkedHashMap map = new LinkedHashMap(CollectionUtils.mapCapacity(13));
        CollectionUtils.putAll(map, properties);
        return map;
    }

    /**
     * The counter baselines start at 0, so the first call reports the full counts as deltas.
     */
    public PlaybackStateTracker() {
    }
}
