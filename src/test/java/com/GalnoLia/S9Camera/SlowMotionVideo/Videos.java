/*
 * Runs the host's ffmpeg and ffprobe, because under Robolectric external storage is a folder on
 * the host. make() renders a test pattern with a sine tone, and probe() and duration() read fields
 * back. await() alternates real sleeps with main-looper time, so background ffmpeg runs and their
 * posted callbacks both make progress.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Makes and measures small videos with sound in external storage with Debian's ffmpeg. */
final class Videos {
    static File make(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // name may include folders, which are created first. ffmpeg's combined output goes to
        // name.log beside the clip, and a nonzero exit fails the test. Frames are 160×120 at 15
        // fps.
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath())
                .redirectErrorStream(true).redirectOutput(new File(file.getPath() + ".log")).start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /** ffprobe's answer for the entries of the first video stream and the format, e.g. "width,height". */
    static String probe(File file, String entries) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", entries, "-of", "csv=p=0", file.getPath()).start();
        // The \A delimiter makes next() return the whole output, which is read before waitFor.
        // csv=p=0 drops the section prefix, giving for example "120,160".
        String out = new Scanner(ffprobe.getInputStream()).useDelimiter("\\A").next().trim();
        assertEquals(0, ffprobe.waitFor());
        return out;
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** Runs the main looper, its clock included, until the work on other threads is done. */
    static void await(BooleanSupplier done) throws Exception {
        // At most 1200 rounds of 50 ms, about 60 s of real time. Each round also moves the looper
        // clock 50 ms, so delayed posts run.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
