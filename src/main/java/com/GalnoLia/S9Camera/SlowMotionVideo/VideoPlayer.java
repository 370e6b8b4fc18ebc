/*
 * Plays a saved video named by the "filenew" extra, shows its path and offers share buttons.
 * onCreate loads a banner ad, hidden when neither mobile nor Wi-Fi is connected, and an
 * interstitial ad. It then starts playback and wires each button to a listener. Most listeners use
 * isAppInstalled to check that the target package exists, then call shareVideo, and some first
 * show the interstitial if it is loaded. shareVideo wraps the file in a FileProvider content URI
 * and sends ACTION_SEND to that package; when the package is missing, a Snackbar asks the user to
 * install it. The more button opens a system chooser instead, and onResume and onStop start and
 * stop playback.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoPlayer extends Activity {

    VideoView video;
    /**
     * Share buttons; email is bound to the view with id R.id.emial.
     */
    ImageView facebook, instagram, more, email, messenger, youtube, line, whatsapp;
    int check;
    File file;
    Intent intent;
    /**
     * Path from the "filenew" extra; every share listener builds its File and content URI from it.
     */
    String pathvideo;
    RelativeLayout mainlayout;
    boolean connected = false;
    AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);

    mainlayout =(RelativeLayout) findViewById(R.id.mainlayout);
    video = (VideoView) findViewById(R.id.video);
    adView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
            .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")  // An example device ID
            .build();
    adView.loadAd(adRequest);
    
    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // The banner is visible only when a mobile or Wi-Fi network reports CONNECTED, and each lookup
    // is null-checked before its state is read.
    if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
            connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
        connected = true;
        adView.setVisibility(View.VISIBLE);
    } else {
        connected = false;
        adView.setVisibility(View.GONE);
    }

    ImageView back = (ImageView) findViewById(R.id.back);
    back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
    facebook = (ImageView) findViewById(R.id.facebook);
    instagram = (ImageView) findViewById(R.id.instagram);
    more = (ImageView) findViewById(R.id.more);
    email = (ImageView) findViewById(R.id.emial);
    youtube = (ImageView) findViewById(R.id.youtube);
    messenger = (ImageView) findViewById(R.id.messenger);
    line = (ImageView) findViewById(R.id.line);
    whatsapp = (ImageView) findViewById(R.id.whatsapp);

    // interstitial is declared further down but must be created and loaded here, before any
    // listener calls isLoaded; its ad unit id comes from the add_idntra string.
    interstitial = new InterstitialAd(VideoPlayer.this);
    interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
    AdRequest interstitialRequest = new AdRequest.Builder().build();
    interstitial.loadAd(interstitialRequest);

    // If the extra is missing, pathvideo is null and new File(pathvideo) below throws
    // NullPointerException.
    pathvideo = getIntent().getStringExtra("filenew");
    video.setVideoPath(pathvideo);
    TextView saved = (TextView) findViewById(R.id.saved);
    saved.setText("video saved at : " + pathvideo);

    // start may be called before the video is prepared; VideoView begins playback once preparation
    // finishes.
    video.start();
    file = new File(pathvideo);

    facebook.setOnClickListener(facebookclick);
    instagram.setOnClickListener(instagramclick);
    whatsapp.setOnClickListener(whatsappclick);
    email.setOnClickListener(mailclick);
    youtube.setOnClickListener(youtubeclick);
    messenger.setOnClickListener(messengerclick);
    line.setOnClickListener(lineclick);
    more.setOnClickListener(moreclick);
}


/**
 * Asks PackageManager for the package's ApplicationInfo; NameNotFoundException means the package
 * is not installed, so the method returns false.
 */
private boolean isAppInstalled(String packageName){
    boolean app_installed = false;

    try
    {
        PackageManager pm = getPackageManager();
        pm.getApplicationInfo(packageName, 0);
        app_installed = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
        app_installed = false;
    }

    return app_installed;
}

    /**
     * Loaded in onCreate; listeners show it only when isLoaded is true, so a click before loading
     * finishes simply shares.
     */
    InterstitialAd interstitial;

    private View.OnClickListener facebookclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For an installed target, the interstitial appears if loaded, and the share intent
            // starts right after without waiting for the ad to close.
            boolean installed = isAppInstalled("com.facebook.katana");
            if (installed) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                shareVideo("com.facebook.katana");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener youtubeclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same install check and share as facebookclick, without the interstitial.
            boolean installed = isAppInstalled("com.google.android.youtube");
            if (installed) {
                shareVideo("com.google.android.youtube");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener instagramclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean installed = isAppInstalled("com.instagram.android");
            if (installed) {
                shareVideo("com.instagram.android");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Builds the content URI inline and targets its fixed package directly, with no install check;
     * if that package has no activity for ACTION_SEND, startActivity throws
     * ActivityNotFoundException.
     */
    private View.OnClickListener instaclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            File videoFile = new File(pathvideo);
            Uri videoUri = FileProvider.getUriForFile(
                    VideoPlayer.this,
                    getPackageName()+".myfileprovider",
                    videoFile
            );
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.setPackage("com.instagram.android");
            startActivity(shareIntent);

        }
    };

    private View.OnClickListener whatsappclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Like facebookclick, this shows the interstitial when loaded and then shares.
            boolean installed = isAppInstalled("com.whatsapp");

            if (installed) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                shareVideo("com.whatsapp");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

    };

    private View.OnClickListener mailclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean installed = isAppInstalled("com.google.android.gm");
            if (installed) {
                    shareVideo("com.google.android.gm");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener lineclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean installed = isAppInstalled("jp.naver.line.android");
            if (installed) {
                        shareVideo("jp.naver.line.android");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener messengerclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean installed = isAppInstalled("com.facebook.orca");
            if (installed) {

                        shareVideo("com.facebook.orca");
            } else {
                Snackbar.make(mainlayout,
                        "Please Install Application", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener moreclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }

            File videoFile = new File(pathvideo);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
            Uri fileUri = FileProvider.getUriForFile(
                    VideoPlayer.this,
                    getPackageName()+".myfileprovider",
                    videoFile
            );
            // Grants the chosen app read access to the content URI carried by this intent.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // createChooser always presents the system picker, even when one app is set as the
            // default.
            startActivity(Intent.createChooser(sendIntent, "Share"));
        }


    };

    /**
     * Same direct share as instaclick, aimed at its own fixed package.
     */
    private View.OnClickListener twitterclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                 File videoFile = new File(pathvideo);
                 Uri videoUri = FileProvider.getUriForFile(
                     VideoPlayer.this,
                     getPackageName()+".myfileprovider",
                     videoFile
                 );
                 Intent shareIntent = new Intent(Intent.ACTION_SEND);
                 shareIntent.setType("video/*");
                 shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                 shareIntent.setPackage("com.twitter.android");
                 startActivity(shareIntent);


        }
    };

    public void onResume() {
        super.onResume();


            // Restarts playback whenever the screen returns to the foreground, for example after a
            // share activity closes.
            if (!video.isPlaying()) {
                video.start();
            }


    }

    boolean checker = false;

    /**
     * Wraps pathvideo in a content URI whose authority is the app's package name plus
     * ".myfileprovider"; FileProvider throws IllegalArgumentException unless a provider with that
     * authority covers the file's folder. setPackage limits the intent to packageName, so
     * startActivity throws ActivityNotFoundException when that app has no matching activity.
     */
    void shareVideo(String packageName) {
        File videoFile = new File(pathvideo);
        Uri fileUri = FileProvider.getUriForFile(
                VideoPlayer.this,
                getPackageName()+".myfileprovider",
                videoFile
        );
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setPackage(packageName);
        startActivity(shareIntent);
    }

  @Override
  protected void onStop() {
      super.onStop();
      // video is null only if the layout lacks R.id.video; stopPlayback releases the player, and
      // the next onResume calls start again.
      if (video != null) {
          if (video.isPlaying()) {
              video.stopPlayback();
          }
      }
  }
}
