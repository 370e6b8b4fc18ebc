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

    private ProgressDialog mProgressDialog;
    private K4LVideoTrimmer mVideoTrimmer;
    String finalpath;

    // ffmpeg4android runner and its output location
    LoadJNI vk3;
    File newDir;
    File file2;
    String finalpath1;
    String path1;
    boolean checknew = false;
    public int rotation = 0;
    boolean acheck = false;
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
        if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {
            connected = true;
            adView.setVisibility(View.VISIBLE);
        }else{
            connected = false;
            adView.setVisibility(View.GONE);
        }

      
        
        finalpath = getIntent().getStringExtra("path");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = ((K4LVideoTrimmer)findViewById(R.id.timeLine));

        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10);

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(finalpath));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        
        // output folder for the ffmpeg4android runner
        String externalPath = Environment.getExternalStorageDirectory().toString();
        vk3 = new LoadJNI();
        newDir = new File(externalPath,"Video_slow_test");
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        file2 = new File(newDir.getPath(), "Video1.mp4");

    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                path1 = uri.getPath();
                acheck = true;
                new correct().execute();

            }
        });


    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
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

    // Re-encodes a rotated video upright into file2; unrotated videos are used as they are
    public void compress1(String pathvideo) {

            try{
                String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
                if(getVideoRotation(pathvideo)==90) {
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "transpose=1", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", file2.toString()};
                    vk3.run(complexCommand, workFolder, getApplicationContext());
                    checknew = true;
                    finalpath1 = file2.toString();
                    rotation = 90;
                }else if(getVideoRotation(pathvideo)==270){
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "transpose=2", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", file2.toString()};
                    vk3.run(complexCommand, workFolder, getApplicationContext());
                    checknew = true;
                    finalpath1 = file2.toString();
                    rotation = 270;
                }else if (getVideoRotation(pathvideo)==180){
                    String[] complexCommand = {"ffmpeg", "-y", "-i", pathvideo, "-strict", "experimental", "-vf", "hflip,vflip", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", file2.toString()};
                    vk3.run(complexCommand, workFolder, getApplicationContext());
                    checknew = true;
                    finalpath1 = file2.toString();
                    rotation = 180;
                }else{
                    checknew = false;
                    finalpath1 = pathvideo;
                    rotation = 0;
                }


            }catch(Exception e) {
                e.printStackTrace();
                // the video could not be turned, so it is handed on as it is
                finalpath1 = pathvideo;
                rotation = 0;
            }

    }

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

            if(acheck){
                compress1(path1);
            }else {
                compress1(finalpath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.DATA, finalpath1);
            long modDate = new File(finalpath1).lastModified();
            values.put(MediaStore.Video.Media.DATE_TAKEN, modDate);
            Trimonly.this.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Trimonly.this.getApplication().getContentResolver().notifyChange(Uri.parse("file://" + finalpath1), null);
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hand the corrected video and its rotation to the main screen
                    Intent intent = new Intent(Trimonly.this, MainActivity.class);
                    intent.putExtra("path", finalpath1);
                    intent.putExtra("rotation", rotation);
                    startActivity(intent);
                    finish();
                }
            }, 200);

        }
    }
}
