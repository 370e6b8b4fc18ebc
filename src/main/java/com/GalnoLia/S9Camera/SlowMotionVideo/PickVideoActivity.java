/*
 * Once created it starts the system video picker. When the result comes back, it turns the chosen
 * Uri into a file path and starts Trimonly with that path under the "path" extra.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

// Launcher: asks the system for a video and hands its file path to Trimonly.
public class PickVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is never read back, because onActivityResult acts on any result that has
        // data.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = uri.getPath();
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            Intent intent = new Intent(this, Trimonly.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
        // This also runs on a cancelled or empty result, so the launcher never stays open behind
        // the picker.
        finish();
    }
}
