/*
 * Checks the launch path under Robolectric. The application class is PhotoPerfectApp,
 * PickVideoActivity asks ACTION_PICK on the external video store, and a returned file Uri reaches
 * Trimonly as its plain path while the launcher finishes.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void pickedVideoOpensTheTrimmer() throws Exception {
        File video = Videos.make("picked.mp4", 1);
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoPerfectApp);

        PickVideoActivity activity = Robolectric.buildActivity(PickVideoActivity.class).setup().get();
        ShadowActivity launcher = shadowOf(activity);
        // Robolectric records the picker intent instead of running a picker, so the test can
        // inspect it and answer it.
        Intent pick = launcher.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent next = launcher.getNextStartedActivity();
        assertEquals(Trimonly.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }
}
