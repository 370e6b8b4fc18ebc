// Stand-in for the video trimmer library's view (not served): it plays the video above a line
// that names it and two buttons. Save writes the video's first maxDuration seconds to a new file
// in external storage with Debian's ffmpeg (through LoadJNI), off the UI thread.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.netcompss.loader.LoadJNI;

import java.io.File;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {
    private final VideoView videoView;
    private final TextView information;
    private Uri src;
    private int maxDuration;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onK4LVideoListener != null) {
                    onK4LVideoListener.onVideoPrepared();
                }
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        information = new TextView(context);
        addView(information);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrimVideoListener.cancelAction();
            }
        });
        buttons.addView(cancel);
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
        buttons.addView(save);
        addView(buttons);
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoURI(Uri uri) {
        src = uri;
        information.setText(uri.getLastPathSegment());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    /**
     * Save always keeps the first maxDuration seconds. The library's view trims the span picked on
     * its range bar.
     */
    private void trim() {
        onTrimVideoListener.onTrimStarted();
        final Context context = getContext();
        new Thread() {
            @Override
            public void run() {
                File out = new File(Environment.getExternalStorageDirectory(), "trim_" + System.currentTimeMillis() + ".mp4");
                String[] command = {"ffmpeg", "-y", "-i", src.getPath(), "-t", String.valueOf(maxDuration), out.getPath()};
                try {
                    new LoadJNI().run(command, context.getFilesDir().getAbsolutePath(), context);
                    onTrimVideoListener.getResult(Uri.fromFile(out));
                } catch (Exception e) {
                    onTrimVideoListener.onError(e.getMessage());
                }
            }
        }.start();
    }
}
