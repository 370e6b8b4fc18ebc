// Stand-in for ffmpeg4android's native runner: runs the same command with Debian's ffmpeg
// (args[0] is "ffmpeg") in workFolder, waits for it and keeps its output in workFolder/vk.log.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {
    public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(args)
                .directory(new File(workFolder))
                .redirectErrorStream(true)
                .redirectOutput(new File(workFolder, "vk.log"))
                .start();
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IOException("ffmpeg exited with " + exit + ", see " + workFolder + "/vk.log");
        }
    }
}
