/*
 * Exercises Trimonly, the trimming screen, under Robolectric with real clips made by Videos.
 * open() starts it on a path, save() presses the trimmer view's Save button, and awaitPreview()
 * pumps the looper until MainActivity starts. Trimming runs on another thread, and its result goes
 * through rotation correction before reaching the preview. What MainActivity receives is the
 * "path" and "rotation" extras, which is what the tests check.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    private static Trimonly open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Trimonly.class).putExtra("path", video.getPath());
        return Robolectric.buildActivity(Trimonly.class, intent).setup().get();
    }

    private static void save(Trimonly trimonly) {
        ArrayList<View> found = new ArrayList<>();
        // The trimmer view builds its buttons in code without ids, so Save is found by its text.
        trimonly.findViewById(R.id.timeLine).findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Intent awaitPreview(Trimonly trimonly) throws Exception {
        ShadowActivity shadow = shadowOf(trimonly);
        Videos.await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void saveHandsTheTrimmedVideoToThePreview() throws Exception {
        // A 12 s clip must come out as a new file of at most about 10 s, with 0.05 s of slack for
        // container rounding, and with rotation 0 because the clip carries no rotation tag.
        File video = Videos.make("long.mp4", 12);
        Trimonly trimonly = open(video);
        save(trimonly);
        // The progress dialog must show as soon as Save returns, since the trim continues on
        // another thread. It must be gone once the preview has started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent next = awaitPreview(trimonly);
        File trimmed = new File(next.getStringExtra("path"));
        assertNotEquals(video, trimmed);
        assertTrue(Videos.duration(trimmed) <= 10.05);
        assertEquals(0, next.getIntExtra("rotation", -1));
        assertFalse(progress.isShowing());
    }

    /** Hands a video with the given rotation to the corrector, as the trimmer does, and returns what reaches the preview. */
    private static Intent correct(File video, String rotation) throws Exception {
        // The shadow retriever answers this rotation string for the path. getResult is then called
        // directly, so no trim runs.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        Trimonly trimonly = open(video);
        trimonly.getResult(Uri.fromFile(video));
        return awaitPreview(trimonly);
    }

    @Test
    public void rotatedVideosAreTurnedUpright() throws Exception {
        // Corrected output always goes to the same Video_slow_test/Video1.mp4, which the second
        // call overwrites. Paths containing spaces and folders must work too.
        File upright = new File(Environment.getExternalStorageDirectory(), "Video_slow_test/Video1.mp4");
        Intent next = correct(Videos.make("my videos/rotated.mp4", 1), "90");
        assertEquals(upright.getPath(), next.getStringExtra("path"));
        assertEquals(90, next.getIntExtra("rotation", -1));
        // A 90 turns the 160×120 clip into 120×160, while 180 keeps it at 160×120. Each time, the
        // rotation extra reports the angle that was corrected.
        assertEquals("120,160", Videos.probe(upright, "stream=width,height"));

        next = correct(Videos.make("upside down.mp4", 1), "180");
        assertEquals(180, next.getIntExtra("rotation", -1));
        assertEquals("160,120", Videos.probe(upright, "stream=width,height"));
    }

    @Test
    public void videoThatCannotBeTurnedIsHandedOnAsItIs() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // Text bytes can't be turned, so the untouched path and rotation 0 are passed on instead.
        Files.write(broken.toPath(), "not a video".getBytes());
        Intent next = correct(broken, "90");
        assertEquals(broken.getPath(), next.getStringExtra("path"));
        assertEquals(0, next.getIntExtra("rotation", -1));
    }

    @Test
    public void failedTrimIsToasted() throws Exception {
        // A missing source makes ffmpeg exit nonzero. LoadJNI's "ffmpeg exited with" message
        // reaches the toast through the listener's onError, and the progress dialog must close.
        Trimonly trimonly = open(new File(Environment.getExternalStorageDirectory(), "missing.mp4"));
        save(trimonly);
        Videos.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ffmpeg exited with"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
