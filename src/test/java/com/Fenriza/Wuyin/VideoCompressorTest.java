/*
 * Runs VideoCompressor.compress on a file whose tracks are declared to the shadow media extractor
 * and records each listener callback as a string. Compression ends asynchronously, so the helper
 * waits and drains the main looper until a success or failure call appears. One test expects
 * start, progress from 0.0 up to 0.99, then success with the output path; the other expects
 * failure when there is no video track.
 */
package com.Fenriza.Wuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressorTest {
    /** Compresses a file whose tracks the device's extractor is given, and returns the listener's calls. */
    private static List<String> compress(MediaFormat... tracks) throws InterruptedException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "in.mp4").getAbsolutePath();
        for (MediaFormat track : tracks) {
            // Tracks are keyed by the input path's data source, each with a 16-byte sample, so no
            // real file is needed.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), track, new byte[16]);
        }
        List<String> calls = new ArrayList<>();
        VideoCompressor.compress(RuntimeEnvironment.getApplication(), input, new File(dir, "out.mp4").getAbsolutePath(),
                640, 360, new VideoCompressor.CompressListener() {
                    public void onStart() { calls.add("start"); }
                    public void onProgress(float progress) { calls.add("progress " + progress); }
                    public void onSuccess(String outputPath) { calls.add("success " + outputPath); }
                    public void onFailure(String error) { calls.add("failure " + error); }
                });
        // Polls at most 400 × 50 ms, about 20 seconds, idling the main looper each time so posted
        // callbacks run; it reads the last entry, so start must already be recorded, and it stops
        // once that entry is a success or failure.
        for (int i = 0; i < 400 && !calls.get(calls.size() - 1).matches("(success|failure).*"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void compressReportsStartProgressThenTheOutputPath() throws InterruptedException {
        // A 1280x720 AVC track plus AAC audio, compressed toward 640x360.
        List<String> calls = compress(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2));
        assertEquals("start", calls.get(0));
        assertEquals("progress 0.0", calls.get(1));
        assertEquals("progress 0.99", calls.get(calls.size() - 2));
        assertTrue(calls.get(calls.size() - 1), calls.get(calls.size() - 1).matches("success .*/out\\.mp4"));
    }

    @Test
    public void aFileWithoutAVideoTrackFails() throws InterruptedException {
        List<String> calls = compress(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2));
        // With audio only, compression stops right after start with no progress calls.
        assertEquals(List.of("start", "failure 找不到视频轨道"), calls);
    }
}
