/*
 * Drives MainActivity, which previews a video and encodes it at a chosen speed, under Robolectric.
 * open() starts it as Trimonly would. With a video it also makes a real 2-second clip, registers a
 * 2000 ms length for it with the shadow MediaPlayer, and hands the activity the SurfaceTexture it
 * waits for. pick() picks a speed by its spinner label, submit() presses done and then submit, and
 * awaitEncoded() pumps the looper until VideoPlayer is started. The video field holds the clip
 * from the latest open(true), so tests compare the output's length with it.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File video;

    /** Opens the preview as Trimonly does, and does the host's part: the surface and the player's media. */
    private ActivityController<MainActivity> open(boolean withVideo) throws Exception {
        // Rotation 0 matches what Trimonly passes on for an upright clip, as TrimTest checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rotation", 0);
        if (withVideo) {
            video = Videos.make("preview.mp4", 2);
            // MediaInfo(2000, 0) gives a duration of 2000 ms and no preparation delay, which
            // matches the 2-second clip the shadow player will be asked to play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            intent.putExtra("path", video.getPath());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (withVideo) {
            // Robolectric makes no real surface, so the test calls the TextureView callback
            // itself. Giving the main looper 150 ms of clock lets the work the activity posted run
            // before the tests assert that playback has started.
            controller.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        return controller;
    }

    private static void pick(MainActivity activity, String label) {
        MaterialSpinner spinner = activity.findViewById(R.id.spinner1);
        // expand() opens the dropdown, and performItemClick runs the spinner's own item handling
        // as a tap would. Labels must match exactly, so "4x Slower" and "4x Slower Locked" stay
        // distinct.
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not in the list");
    }

    private static void submit(MainActivity activity) {
        // done is pressed first because it opens doneLayout, as the preview test shows, and submit
        // is pressed after it.
        activity.findViewById(R.id.done).performClick();
        activity.findViewById(R.id.submit).performClick();
    }

    private static File awaitEncoded(MainActivity activity) throws Exception {
        // Encoding runs off the main thread. peek only looks for a started activity, and
        // getNextStartedActivity then takes it.
        Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        File encoded = new File(next.getStringExtra("filenew"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SlowFastVideo"), encoded.getParentFile());
        // The name must be SlowFast followed by four digits and five "-NN" groups, for example
        // SlowFast1234-56-78-90-12-34.mp4.
        assertTrue(encoded.getName().matches("SlowFast\\d{4}(-\\d\\d){5}\\.mp4"));
        return encoded;
    }

    @Test
    public void previewPlaysPausesResumesAndLeaves() throws Exception {
        ActivityController<MainActivity> controller = open(true);
        MainActivity activity = controller.get();
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.play.getVisibility());

        // Pausing the activity must pause the player, and resuming must restart it.
        controller.pause();
        assertFalse(activity.mMediaPlayer.isPlaying());
        controller.resume();
        assertTrue(activity.mMediaPlayer.isPlaying());

        activity.done.performClick();
        assertEquals(View.VISIBLE, activity.doneLayout.getVisibility());
        // While doneLayout is open, back only closes it and the activity stays. The back button
        // both stops playback and finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.doneLayout.getVisibility());
        assertFalse(activity.isFinishing());

        activity.back.performClick();
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slowerSpeedEncodesALongerVideo() throws Exception {
        MainActivity activity = open(true).get();
        pick(activity, "3x Slower"); // time 2.0
        submit(activity);
        // Playback must already be stopped once submit has started encoding.
        assertFalse(activity.mMediaPlayer.isPlaying());

        File encoded = awaitEncoded(activity);
        // "3x Slower" maps to time 2.0, so the 2 s clip should come out at 2 × 2 = 4 s, within 0.3
        // s.
        assertEquals(2 * Videos.duration(video), Videos.duration(encoded), 0.3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.slowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedEncodeIsReportedAndOpensNothing() throws Exception {
        MainActivity activity = open(true).get();
        // Deleting the source after the preview has opened makes the encode fail. The progress
        // dialog must close, the failure must be toasted, and no player may be started.
        assertTrue(video.delete());
        submit(activity);
        Videos.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.encode_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // list() would give null if the folder were missing, so the folder must exist. It must
        // also be empty, which shows the failed output was not kept.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "SlowFastVideo").list().length);
    }

    @Test
    public void submitWithoutVideoEncodesNothing() throws Exception {
        MainActivity activity = open(false).get();
        // With no path extra, submit must refuse with a toast before any dialog appears or any
        // encode starts.
        submit(activity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_video_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockedSpeedAsksForTheUpgradeThatTheStoreRefuses() throws Exception {
        MainActivity activity = open(true).get();
        // Index 3 carries the "Locked" suffix while the "locked" preference is unset.
        MaterialSpinner spinner = activity.findViewById(R.id.spinner1);
        assertEquals("4x Slower Locked", spinner.getItems().get(3));

        pick(activity, "4x Slower Locked");
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade?", shadowOf(upgrade).getTitle().toString());
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets the dismissal posted by the No button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(upgrade.isShowing());

        // Submitting with the locked speed still selected asks again. Yes starts a purchase that
        // fails here, so nothing is encoded or started.
        submit(activity);
        upgrade = ShadowAlertDialog.getLatestAlertDialog();
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Unlike a failed encode, the output folder is not even created, so the purchase check
        // comes before any encoding work. The label also stays locked.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SlowFastVideo").exists());
        assertEquals("4x Slower Locked", spinner.getItems().get(3));
    }

    @Test
    public void purchasedSpeedEncodesStraightAway() throws Exception {
        // Storing true under "locked" before the activity starts unlocks the paid speeds. Picking
        // one then raises no upgrade dialog and encodes at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("locked", true).commit();
        MainActivity activity = open(true).get();
        pick(activity, "5x Faster"); // time 0.05
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        submit(activity);

        // Time 0.05 gives 2 s × 0.05 = 0.1 s, which is the clip's duration divided by 20, checked
        // within 0.1 s.
        assertEquals(Videos.duration(video) / 20, Videos.duration(awaitEncoded(activity)), 0.1);
    }
}
