/*
 * Previews a chosen video and re-encodes it with ffmpeg at a slower or faster speed picked from a
 * spinner. The video path and rotation arrive as intent extras. A MediaPlayer plays the source
 * onto a TextureView once its surface exists, and a one-shot layout listener scales the view to
 * the video's aspect ratio. The spinner position sets the shared time and tempo strings, which
 * compress later splices into the ffmpeg filter graph; four positions need a valid purchase from
 * the application before encoding runs. The submit button pauses playback and runs the async task,
 * which builds the output path, encodes on a worker thread, then opens VideoPlayer on the result
 * or toasts a failure, while lifecycle callbacks pause, resume and release the player.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own SurfaceTextureListener, so the player is built only after the TextureView's
 * surface exists; the encoding methods run on the async worker, the rest on the main thread.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainActivity extends Activity implements TextureView.SurfaceTextureListener {
    ImageView done;
    RelativeLayout relativeLayout1;
    Point resolutionPoint;
    private Uri selectedImage;
    private String pathvideo;
    private File file1;
    TextureView mTextureView;
    ImageView play;
    /**
     * Index of the last spinner choice; it starts at 0, matching the 1.0 defaults of time and
     * tempo, and the submit handler checks it against the locked indices 3, 4, 7 and 8.
     */
    int selectedPosition;
    Bitmap photo;
    ImageView back;
    LinearLayout doneLayout;
    String fotoname;
    File newDir, newDir1;
    MaterialSpinner spinner;
    /**
     * time is the factor applied to video timestamps and tempo the atempo value chain for audio;
     * both are strings because compress pastes them straight into the filter graph text.
     */
    String time = "1.0", tempo = "1.0";
    SharedPreferences pref;
    /**
     * Makes the first onResume skip the restart, since playback then begins from initMediaPlayer
     * once the surface is available.
     */
    boolean firsttime = true;
    public ProgressDialog progressBar;
    int videoValue = 1;
    /**
     * paused is set by onPause or submit so that onResume continues from the same point instead of
     * going through start.
     */
    boolean playing = false;
    boolean paused = false;
    /**
     * Output of the current encode; compressVideo assigns it and onPostExecute tests whether it
     * exists to tell success from failure.
     */
    File file;
    /**
     * Degrees read from the intent; initViews turns the TextureView by the negative of this value.
     */
    int rotation = 0;
    int height, width;
    Button submit;
    LoadJNI ffmpeg;
    MediaPlayer mMediaPlayer;
    InterstitialAd interstitial;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called when a locked spinner item is picked. It prompts only when the application reports no
     * valid purchase; time, tempo and selectedPosition already hold the locked choice, so the
     * submit handler checks the purchase again before encoding.
     */
    private void checkPurchase() {
        if (!getValidPurchase()) {
            ((PhotoPerfectApp) getApplication()).promptForUpgrade(MainActivity.this, new ICallBack() {

                @Override
                public void onComplete(Object object) {
                    // The prompt reports its outcome as a Boolean passed through the Object
                    // parameter.
                    boolean purchased = (boolean) object;
                    if (purchased) {
                        // Once the purchase succeeds, the labels are replaced without "Locked",
                        // and the current choice is selected again so the shown speed matches time
                        // and tempo.
                        spinner.setItems("1x Slower", "2x Slower", "3x Slower", "4x Slower", "5x Slower", "2x Faster", "3x Faster", "4x Faster", "5x Faster");
                        spinner.setSelectedIndex(selectedPosition);
                    }

                }

            });
        }
    }

    /**
     * Asks the application object each time instead of caching, so onCreate, checkPurchase and the
     * submit handler all see the current purchase state.
     */
    public boolean getValidPurchase() {
        return ((PhotoPerfectApp) getApplication()).getPurchaseValid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loading starts here so the interstitial can be ready when an encode finishes and
        // onPostExecute tries to show it.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interstitialRequest);
        // Ad banner
        AdView adView = (AdView) findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device may lack a mobile or a Wi-Fi network. The banner shows only when one of them is
        // connected.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        done = (ImageView) findViewById(R.id.done);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        doneLayout = (LinearLayout) findViewById(R.id.donelayout);
        spinner = (MaterialSpinner) findViewById(R.id.spinner1);
        // The locked labels sit at indices 3, 4, 7 and 8, the same positions the selection and
        // submit handlers treat as paid.
        if (getValidPurchase()) {
            spinner.setItems("1x Slower", "2x Slower", "3x Slower", "4x Slower", "5x Slower", "2x Faster", "3x Faster", "4x Faster", "5x Faster");

        } else {
            spinner.setItems("1x Slower", "2x Slower", "3x Slower", "4x Slower Locked", "5x Slower Locked", "2x Faster", "3x Faster", "4x Faster Locked", "5x Faster Locked");

        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // done and doneLayout swap: done opens the options panel here, and submit or the
                // back key closes it again.
                if (doneLayout.getVisibility() == View.GONE) {
                    doneLayout.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                }
            }
        });

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The position is stored before the branches so the submit handler and the
                // purchase callbacks can read it; each branch sets a time factor and a tempo chain
                // whose product is about 1/time.
                selectedPosition = position;
                if (position == 0) {
                    time = "1.0";
                    tempo = "1.0";
                } else if (position == 1) {
                    time = "1.5";
                    // 0.666667 approximates 1/1.5.
                    tempo = "0.666667";
                } else if (position == 2) {
                    time = "2.0";
                    tempo = "0.5";
                } else if (position == 3) {
                    time = "2.5";
                    // 0.5 × 0.8 = 0.4, which is 1/2.5, with each factor inside the range one
                    // atempo accepts.
                    tempo = "0.5,atempo=0.8";
                    checkPurchase();
                } else if (position == 4) {
                    time = "3.0";
                    // 0.5 × 0.666667 ≈ 0.333, the inverse of the 3.0 time factor.
                    tempo = "0.5,atempo=0.666667";

                    checkPurchase();
                } else if (position == 5) {
                    time = "0.5";
                    tempo = "2.0";
                } else if (position == 6) {
                    time = "0.25";
                    // 2.0 × 2.0 = 4, the inverse of 0.25.
                    tempo = "2.0,atempo=2.0";
                } else if (position == 7) {
                    time = "0.1";
                    // 2 × 2 × 2 × 1.25 = 10, the inverse of 0.1.
                    tempo = "2.0,atempo=2.0,atempo=2.0,atempo=1.25";

                    checkPurchase();
                } else if (position == 8) {
                    time = "0.05";
                    // 2 × 2 × 2 × 2 × 1.25 = 20, the inverse of 0.05.
                    tempo = "2.0,atempo=2.0,atempo=2.0,atempo=2.0,atempo=1.25";

                    checkPurchase();
                }
            }
        });

        play = (ImageView) findViewById(R.id.play);
        back = (ImageView) findViewById(R.id.back);
        Intent intent = getIntent();
        // When the extra is missing this stays null and the submit handler shows a toast instead
        // of encoding.
        pathvideo = intent.getStringExtra("path");
        rotation = intent.getIntExtra("rotation", 0);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // The play button stays hidden until playback is paused or reaches its end.
        play.setVisibility(View.GONE);
        // Must come after rotation is read, because initViews applies it to the TextureView.
        initViews();

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Resumes from the paused or finished position; the null check covers a player not
                // yet built or already released.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying() == false) {
                    mMediaPlayer.start();
                    playing = true;
                    paused = false;
                    play.setVisibility(View.GONE);
                }
            }
        });

        pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        videoValue = pref.getInt("videovalue", 1);
        submit = (Button) findViewById(R.id.submit);
        // One dialog is reused for every encode; the async task shows it before work and dismisses
        // it after.
        progressBar = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressBar.setMessage(getResources().getString(R.string.loading));
        ffmpeg = new LoadJNI();
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Submitting brings the done button back while the panel is hidden below.
                done.setVisibility(View.VISIBLE);
                if (pathvideo == null) {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_video_selected, Toast.LENGTH_SHORT)
                            .show();
                } else {

                        // Playback is paused so the preview does not run during the encode; the
                        // play button then lets the user resume.
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            paused = true;
                            play.setVisibility(View.VISIBLE);
                            playing = false;
                        }

                        play.setVisibility(View.VISIBLE);
                        doneLayout.setVisibility(View.GONE);

                    // These four indices are the locked choices: encoding runs at once with a
                    // valid purchase, after a successful prompt otherwise, and not at all if the
                    // prompt reports no purchase.
                    if (selectedPosition == 3 || selectedPosition == 4 || selectedPosition == 7 || selectedPosition == 8) {
                        if (getValidPurchase()) {
                            new async().execute();
                        } else {
                            ((PhotoPerfectApp) getApplication()).promptForUpgrade(MainActivity.this, new ICallBack() {

                                @Override
                                public void onComplete(Object object) {
                                    boolean purchased = (boolean) object;
                                    if (purchased) {
                                        spinner.setItems("1x Slower", "2x Slower", "3x Slower", "4x Slower", "5x Slower", "2x Faster", "3x Faster", "4x Faster", "5x Faster");
                                        spinner.setSelectedIndex(selectedPosition);
                                        // In the unpurchased case encoding starts only here, after
                                        // the prompt reports success.
                                        new async().execute();
                                    }

                                }
                            });
                        }
                    } else {
                        new async().execute();

                    }

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a playing player is stopped here; finishing the activity leads to
                // onDestroy, which releases it through recycle.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                finish();
            }
        });

        // set video resolution
        mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is read and applied
                // once, after the view has the laid-out width and height adjustAspectRatio needs.
                mTextureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                final Point point = getWidthHeightVideo(pathvideo);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // a size of 0,0 means the frame could not be read; the view is left as it is
                        if (point.x > 0 && point.y > 0) {
                            adjustAspectRatio(point.x, point.y);
                        }

                    }
                });


            }
        });
    }

    private void initViews() {
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        // Android rotates positive angles clockwise, so a rotation extra of 90 turns the view 90
        // degrees counterclockwise.
        mTextureView.setRotation(-rotation);
        // With the listener set here, onSurfaceTextureAvailable builds the player as soon as the
        // surface exists.
        mTextureView.setSurfaceTextureListener(this);
    }

    /**
     * Output goes to SlowFastVideo under external storage. The name uses the date and a 24-hour
     * HH-mm-ss time.
     */
    public void compressVideo() {
        String root = Environment.getExternalStorageDirectory().toString();

        try {

            newDir = new File(root + "/SlowFastVideo");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // mkdir creates only the last directory, so the storage root must already exist.
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
        String currentDate = dateFormat.format(new Date());
        String currenttime = timeFormat.format(new Date());
        // A run at 14:05:09 gives SlowFast followed by the date and -14-05-09.mp4; two encodes
        // within one second get the same name.
        String videoname = "SlowFast" + currentDate + "-" + currenttime
                + ".mp4";
        file = new File(newDir, videoname);
        // compress reads the file field, so it must be assigned before this call.
        compress();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The application's helper gets first claim on each result; only results it does not
        // handle reach the default handling.
        if (!((PhotoPerfectApp) getApplication()).getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Size comes from decoding one frame with getFrameAtTime and taking the bitmap's width and
     * height. Any failure, such as a bad path or a null frame, is swallowed and leaves the point
     * at 0,0.
     */
    private Point getWidthHeightVideo(String path) {
        Bitmap bmp = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Point point = new Point();

        try {
            retriever.setDataSource(path);
            bmp = retriever.getFrameAtTime();
            retriever.release();
            point.x = bmp.getWidth();
            point.y = bmp.getHeight();


        } catch (Exception e) {

        }
        return point;
    }

    public void compress() {
        try {
            // The app's private files directory is handed to LoadJNI as its working folder.
            String workFolder = getApplicationContext().getFilesDir()
                    .getAbsolutePath();
            // setpts multiplies every video timestamp by time, so 2.0 doubles the running length
            // (slower) and 0.5 halves it (faster). atempo changes audio speed by tempo, 1/time, so the
            // sound keeps pace with the picture. A single atempo filter accepts 0.5 to 2.0, so the
            // spinner table chains several for larger changes. The graph reads [0:a], so the
            // source must have an audio stream. "-y" overwrites an existing output file of the
            // same name.
            String[] complexCommand = { "ffmpeg", "-y", "-i", pathvideo,
                    "-strict", "experimental", "-filter_complex",
                    "[0:v]setpts="+time+"*PTS[v];[0:a]atempo="+tempo+"[a]",
                    "-map", "[v]", "-map", "[a]",
                    "-b", "2097k",
                    "-r", "60",
                    "-vcodec", "mpeg4",
                    "-preset", "ultrafast",
                    file.toString()

            };
            // This is reached from doInBackground through compressVideo, so the encode runs off
            // the UI thread; the media store insert and notify below then register the new file.
            ffmpeg.run(complexCommand, workFolder, getApplicationContext());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getPath());
            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);


        } catch (Throwable e) {

            // Catching Throwable also covers errors from the native call, not only exceptions.
            e.printStackTrace();
            // no output is left behind, so onPostExecute reports the failure
            file.delete();
        }

    }

    /**
     * Encodes off the UI thread while a non-cancelable dialog blocks input. The result opens in
     * VideoPlayer once the work is done; a failed encode is toasted instead.
     */
    public class async extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown on the main thread before the worker starts, and made non-cancelable so only
            // onPostExecute dismisses it.
            progressBar.show();
            progressBar.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // compressVideo builds the output path and then runs compress, both on this worker
            // thread.
            compressVideo();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // compress deletes the output when it throws, so a missing file marks failure; this
            // also covers an encode that never wrote a file.
            if (!file.exists()) {
                Toast.makeText(getApplicationContext(), R.string.encode_failed, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.slowed), Toast.LENGTH_LONG).show();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            MainActivity.this.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            MainActivity.this.getApplication().getContentResolver()
                    .notifyChange(Uri.parse("file://" + file.getAbsolutePath()), null);
            // VideoPlayer receives the output path under filenew and the constant 1 under value.
            Intent intent = new Intent(MainActivity.this, VideoPlayer.class);
            intent.putExtra("filenew", file.getAbsolutePath());
            intent.putExtra("value", 1);
            startActivity(intent);

            // The interstitial appears only if the load begun in onCreate has finished by now.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // Errors are caught so a source that cannot be played leaves the preview empty instead
            // of ending the activity.
            initMediaPlayer(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Stops the player if needed, releases it and nulls the field so later null checks skip it; a
     * second call finds null and does nothing. Called from onBackPressed and onDestroy.
     */
    public void recycle() {
        if (this.mMediaPlayer != null) {
            if (this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.stop();
                this.playing = false;
            }
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    /**
     * prepare runs synchronously before the surface is attached, and start is posted 150 ms later
     * on the main thread's Handler.
     */
    public void initMediaPlayer(SurfaceTexture surfaceTexture) {
        try {
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setDataSource(this.pathvideo);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.setSurface(new Surface(surfaceTexture));
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    start();
                }
            }, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the TextureView and relativeLayout1 the same explicit width and height, in the form of
     * the Point that resize returns.
     */
    private void updateTextureViewSize(int videoWidth, int videoHeight) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) relativeLayout1.getLayoutParams();
        lp.addRule(RelativeLayout.END_OF);
        lp1.addRule(RelativeLayout.END_OF);
        lp.height = videoHeight;
        lp.width = videoWidth;
        lp1.height = videoHeight;
        lp1.width = videoWidth;
        relativeLayout1.setLayoutParams(lp1);
        mTextureView.setLayoutParams(lp);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set only when playback was actually running, so onResume resumes only what
        // this method stopped.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying() == true) {
                mMediaPlayer.pause();
                paused = true;
                playing = false;

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning here skips the start branch, so a paused video continues rather than being
        // started again.
        if (paused) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                playing = true;
                paused = false;
                play.setVisibility(View.GONE);
            }
            return;
        }

        // On the first resume the player does not exist yet; later resumes restart through start,
        // which does nothing when the player is null.
        if (firsttime) {
            firsttime = false;
        } else {
            start();
            playing = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycle();
    }

    /**
     * runOnUiThread lets the delayed Handler callback or onResume call this; on the UI thread the
     * runnable runs at once. It hides play, starts the player and installs a listener that shows
     * play again when the video ends.
     */
    private void start() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                play.setVisibility(View.GONE);
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    playing = true;
                    mMediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(
                                        MediaPlayer mp) {
                                    play.setVisibility(View.VISIBLE);
                                    playing = false;
                                }
                            });
                }
            }
        });
    }

    /**
     * Fits a video size inside the screen width and the screen height less 200 pixels, keeping its
     * ratio. On a 1080x1920 screen a 1920x1080 video is capped to width 1080 and height 1080 ×
     * 0.5625 = 607; a 720x2000 video is capped to height 1720 and width 619; a 640x480 video that
     * fits both is widened to 1080 by 810.
     */
    public Point resize(int widthnew, int heightnew) {
        float widthf = widthnew, heightf = heightnew;
        float widthreal = width, heightreal = height - 200;

        float ratio1 = widthf / heightf;
        float ratio2 = heightf / widthf;
        if (widthf > widthreal) {
            widthf = widthreal;
            heightf = widthf * ratio2;
        } else if (heightf > heightreal) {
            heightf = heightreal;
            widthf = heightf * ratio1;
        } else {
            widthf = widthreal;
            heightf = widthf * ratio2;
        }
        Point resize = new Point();
        resize.x = (int) widthf;
        resize.y = (int) heightf;
        return resize;
    }

    @Override
    public void onBackPressed() {

        // The first back press closes the options panel; a later one releases the player before
        // leaving.
        if (doneLayout.getVisibility() == View.VISIBLE) {
            doneLayout.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
        } else {
            recycle();
            done.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    /**
     * Fits the video inside the view by scaling the view's content with a matrix, keeping the
     * view's own size and centering the picture. With a 1920x1080 video in a 1080x1800 view,
     * aspectRatio is 0.5625, the height becomes 607, yoff is (1800 - 607) / 2 = 596 and the scale
     * is 1 by 607/1800.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Log.v("MainActivity", "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);

        Matrix txform = new Matrix();
        mTextureView.getTransform(txform);
        // setScale replaces whatever getTransform returned, and the translate comes after scaling
        // so the offsets are in view pixels.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        mTextureView.setTransform(txform);
    }
}
