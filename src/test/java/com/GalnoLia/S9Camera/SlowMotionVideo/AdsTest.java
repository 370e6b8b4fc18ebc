/*
 * Checks under Robolectric that the banner with id adView on Trimonly, MainActivity and
 * VideoPlayer shows only while a mobile or Wi-Fi network is reported connected. network()
 * overwrites one network type's NetworkInfo in the shadow ConnectivityManager. assertBanner()
 * builds each screen afresh, so every screen reads whatever connectivity was set just before it.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The shadow info is built as detailed state, type, subtype 0, available, then coarse state,
     * and both states are kept in agreement.
     */
    private static void network(int type, boolean connected) {
        shadowOf(connectivity()).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The banner's visibility on each of the three screens. */
    private static void assertBanner(int visibility) {
        // Both extras name a file that doesn't exist, and the screens must still get through setup
        // so that the banner can be read.
        Intent intent = new Intent().putExtra("path", "/none.mp4").putExtra("filenew", "/none.mp4");
        for (Class<? extends Activity> screen : new Class[]{Trimonly.class, MainActivity.class, VideoPlayer.class}) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals(screen.getSimpleName(), visibility, activity.findViewById(R.id.adView).getVisibility());
        }
    }

    @Test
    public void bannerShowsOnlyWithMobileOrWifi() {
        // Mobile down and Wi-Fi up gives VISIBLE. Both down gives GONE. Mobile up while Wi-Fi is
        // still down gives VISIBLE again.
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertBanner(View.VISIBLE);
        network(ConnectivityManager.TYPE_WIFI, false);
        assertBanner(View.GONE);
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertBanner(View.VISIBLE);

        // With a null entry, the mobile network's info is null, and the banner must still show on
        // Wi-Fi instead of the app failing on the missing info.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
        network(ConnectivityManager.TYPE_WIFI, true);
        assertBanner(View.VISIBLE);
    }
}
