/*
 * Lets the user trim a video passed in the "path" extra, turns the result upright with ffmpeg and
 * hands it to MainActivity. The trimmer view drives the flow through its listener callbacks.
 * onTrimStarted shows the progress dialog, and getResult stores the trimmed path and starts the
 * correct task. That task runs turnUpright off the UI thread, which reads the rotation metadata
 * and re-encodes rotated videos into one fixed file. It then registers the output with MediaStore
 * and, 200 ms later, starts MainActivity with the path and rotation and finishes. The trim and
 * correction stages share mProgressDialog.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Trimonly extends Activity implements OnTrimVideoListener, OnK4LVideoListener {

    /**
     * Shared by the trim and correction stages; the correct task replaces its message when it
     * starts.
     */
    private ProgressDialog mProgressDialog;
    private K4LVideoTrimmer mVideoTrimmer;
    String videoPath;

    // ffmpeg4android runner and its output location
    LoadJNI ffmpeg;
    File newDir;
    /**
     * Fixed output file for re-encoded videos; ffmpeg runs with -y, so each corrected video
     * overwrites the one before.
     */
    File uprightFile;
    /**
     * Path handed to MainActivity: uprightFile after a re-encode, otherwise the input path
     * unchanged.
     */
    String correctedPath;
    String trimmedPath;
    boolean turned = false;
    /**
     * Angle read from metadata (0, 90, 180 or 270) by turnUpright and sent to MainActivity as the
     * "rotation" extra.
     */
    public int rotation = 0;
    /**
     * Makes the correct task use trimmedPath instead of videoPath; getResult sets it before
     * starting the task.
     */
    boolean trimmed = false;
    boolean connected = false;
 
    @Override
    protected void attachBaseContext(Context newBase) {
    	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimonly);
        
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
            .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")  // An example device ID
            .build();
        adView.loadAd(adRequest);
        
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The banner shows only when the mobile or Wi-Fi network reports CONNECTED; each
        // getNetworkInfo result is null-checked first, since a device may lack that network type.
        if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {
            connected = true;
            adView.setVisibility(View.VISIBLE);
        }else{
            connected = false;
            adView.setVisibility(View.GONE);
        }

      
        
        videoPath = getIntent().getStringExtra("path");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        // The trimmer is set up only if the layout provides it; the two listeners registered here
        // deliver every later step of this screen.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10);

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            // videoPath comes straight from the intent's "path" extra and is parsed as a URI for
            // the trimmer.
            mVideoTrimmer.setVideoURI(Uri.parse(videoPath));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        
        // output folder for the ffmpeg4android runner
        String externalPath = Environment.getExternalStorageDirectory().toString();
        ffmpeg = new LoadJNI();
        newDir = new File(externalPath,"Video_slow_test");
        if (!newDir.exists()) {
            // Creates Video_slow_test under external storage, including any missing parent
            // folders, before uprightFile is pointed into it.
            newDir.mkdirs();
        }
        uprightFile = new File(newDir.getPath(), "Video1.mp4");

    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        // AsyncTask must be created and executed on the UI thread, so the task starts inside
        // runOnUiThread; trimmedPath and trimmed are set first so doInBackground picks the trimmed
        // file.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trimmedPath = uri.getPath();
                trimmed = true;
                new correct().execute();

            }
        });


    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        // Destroying the trimmer ends trimming on this screen; no path is passed on to
        // MainActivity.
        mVideoTrimmer.destroy();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Trimonly.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Trimonly.this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Returns 0 when the metadata has no rotation entry; the retriever is released before parsing
     * because only the string is needed, and a non-numeric value would throw NumberFormatException
     * from Integer.valueOf.
     */
    public static int getVideoRotation(String videoFilePath) throws IOException {
        int rotation = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFilePath);
        String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();
        if (rotationStr != null) {
            rotation = Integer.valueOf(rotationStr);
        }
        return rotation;
    }

    // Re-encodes a rotated video upright into uprightFile; unrotated videos are used as they are
    public void turnUpright(String pathvideo) {

            try{
                String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
                // A rotation of 90 uses transpose=1 to turn the frames 90 degrees clockwise, 270
                // uses transpose=2 to turn them counterclockwise, and 180 flips both axes, which
                // equals a half turn. Audio is re-encoded at 48000 bit/s, stereo, 22050 Hz, and
                // video at 2097k with the ultrafast preset.
                if(getVideoRotation(pathvideo)==90) {
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "transpose=1", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", uprightFile.toString()};
                    ffmpeg.run(complexCommand, workFolder, getApplicationContext());
                    turned = true;
                    correctedPath = uprightFile.toString();
                    rotation = 90;
                }else if(getVideoRotation(pathvideo)==270){
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "transpose=2", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", uprightFile.toString()};
                    ffmpeg.run(complexCommand, workFolder, getApplicationContext());
                    turned = true;
                    correctedPath = uprightFile.toString();
                    rotation = 270;
                }else if (getVideoRotation(pathvideo)==180){
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "hflip,vflip", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", uprightFile.toString()};
                    ffmpeg.run(complexCommand, workFolder, getApplicationContext());
                    turned = true;
                    correctedPath = uprightFile.toString();
                    rotation = 180;
                }else{
                    turned = false;
                    correctedPath = pathvideo;
                    rotation = 0;
                }


            }catch(Exception e) {
                // Reached when reading the metadata or running ffmpeg throws.
                e.printStackTrace();
                // the video could not be turned, so it is handed on as it is
                correctedPath = pathvideo;
                rotation = 0;
            }

    }

    /**
     * Runs the orientation step in the background and then publishes the result; it reads trimmed,
     * trimmedPath and videoPath, so these must be set before execute is called.
     */
    private class correct extends AsyncTask<Void, Void, Void>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Correcting Orientation of Video");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // getResult sets trimmed before the only execute call, so videoPath is used only if
            // the task runs without a trim.
            if(trimmed){
                turnUpright(trimmedPath);
            }else {
                turnUpright(videoPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            ContentValues values = new ContentValues();

            // Inserts a MediaStore row with the file path and its last-modified time as
            // DATE_TAKEN, then notifies observers of the file URI; lastModified returns 0 if the
            // file does not exist.
            values.put(MediaStore.Video.Media.DATA, correctedPath);
            long modDate = new File(correctedPath).lastModified();
            values.put(MediaStore.Video.Media.DATE_TAKEN, modDate);
            Trimonly.this.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Trimonly.this.getApplication().getContentResolver().notifyChange(Uri.parse("file://" + correctedPath), null);
            // The Handler binds to the UI thread's looper because onPostExecute runs there; the
            // launch of MainActivity is posted 200 ms after the MediaStore update.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hand the corrected video and its rotation to the main screen
                    Intent intent = new Intent(Trimonly.this, MainActivity.class);
                    intent.putExtra("path", correctedPath);
                    // rotation is the original metadata angle even when the file at correctedPath
                    // has already been re-encoded upright.
                    intent.putExtra("rotation", rotation);
                    startActivity(intent);
                    finish();
                }
            }, 200);

        }
    }
}
