// Stand-in for the fengyongge image picker library's photo selector screen: lists the photo files
// on external storage; a tap returns that photo. UI built in code (a library has no app R).
package com.zzti.fengyongge.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoSelectorActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File root = Environment.getExternalStorageDirectory();
        findPhotos(root);
        Collections.sort(paths);
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(path.substring(root.getPath().length() + 1));
        }

        FrameLayout layout = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        layout.addView(listView);
        layout.addView(empty);
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // One photo per tap, which is within any "limit" of 1 or more.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> photos = new ArrayList<>();
                photos.add(paths.get(position));
                Intent data = new Intent();
                data.putExtra("photos", photos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(layout);
    }

    /** Collects jpg/jpeg/png files under dir, skipping hidden folders (thumbnail caches and the like). */
    private void findPhotos(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    findPhotos(file);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getPath());
            }
        }
    }
}
