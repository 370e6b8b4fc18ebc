/*
 * Checks VideoPlayer, which plays the encoded file and shares it. open() makes a clip under
 * SlowFastVideo with an encoder-style name and passes it as "filenew". The tests cover playback
 * across the lifecycle, sending the file to seven apps either by package or through a chooser, and
 * the prompt shown when an app is missing. assertServed() resolves each shared Uri through the
 * app's FileProvider to prove that it is the encoded file.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private File encoded;

    /** Opens the player as MainActivity does, on an encoded file. */
    private ActivityController<VideoPlayer> open() throws Exception {
        // The name follows the pattern that MainActivityTest's awaitEncoded checks.
        encoded = Videos.make("SlowFastVideo/SlowFast2026-03-16-20-00-00.mp4", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("filenew", encoded.getPath());
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
    }

    @Test
    public void playsTheEncodedVideoAndSaysWhereItIs() throws Exception {
        ActivityController<VideoPlayer> controller = open();
        VideoPlayer player = controller.get();
        ShadowVideoView video = shadowOf(player.video);
        assertEquals(encoded.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("video saved at : " + encoded.getPath(), ((TextView) player.findViewById(R.id.saved)).getText().toString());

        // Pausing and stopping must stop the VideoView, and restarting and resuming must start it
        // again.
        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        controller.restart().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    // One test for every FileProvider Uri: the provider keeps its roots in a static cache, and each
    // Robolectric test has its own external storage.
    @Test
    public void sharesToEachInstalledAppOrThroughAChooser() throws Exception {
        VideoPlayer player = open().get();
        // buttons and packages are parallel arrays, so index i pairs a share button with the
        // package its intent must target. Each package is installed just before its click, so the
        // direct path is taken.
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.emial, R.id.youtube, R.id.messenger, R.id.line};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.google.android.gm",
                "com.google.android.youtube", "com.facebook.orca", "jp.naver.line.android"};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(player.getPackageManager()).addPackage(packages[i]);
            player.findViewById(buttons[i]).performClick();
            Intent send = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            assertServed(player, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // more names no app. It wraps a plain ACTION_SEND in a chooser titled "Share", so every
        // handler is offered.
        player.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertServed(player, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The stream is served by the manifest's FileProvider, and is the encoded file. */
    private void assertServed(VideoPlayer player, Uri stream) {
        // Querying with a null projection returns OpenableColumns. Matching the encoded file's
        // name and byte size ties the Uri to that exact file.
        assertEquals("com.GalnoLia.S9Camera.SlowMotionVideo.myfileprovider", stream.getAuthority());
        try (Cursor cursor = player.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(encoded.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(encoded.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void appThatIsNotInstalledIsAskedFor() throws Exception {
        // No package is installed, so the Facebook button must show a message in the window after
        // the looper runs, and start nothing.
        VideoPlayer player = open().get();
        player.findViewById(R.id.facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> shown = new ArrayList<>();
        // Exactly one view in the window must carry the prompt text.
        player.getWindow().getDecorView().findViewsWithText(shown, "Please Install Application", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
