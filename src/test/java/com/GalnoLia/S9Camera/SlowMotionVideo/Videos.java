package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;

/** Makes small videos with sound in external storage with Debian's ffmpeg. */
final class Videos {
    static File make(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath())
                .redirectErrorStream(true).redirectOutput(new File(file.getPath() + ".log")).start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }
}
