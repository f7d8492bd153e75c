// Stand-in for the file picker library's NormalFilePickActivity (no registry serves that library).
// It lists the files under external storage, sub-folders included, whose names end in one of the
// "Suffix" extensions; tapping one returns it as a NormalFile in the "ResultPickFILE" list.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NormalFilePickActivity extends Activity {
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        collect(Environment.getExternalStorageDirectory(), suffixes == null ? new String[0] : suffixes);

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A tap returns a single file at once, unlike the library's picker, which lets the user
        // select several before confirming.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<NormalFile> picked = new ArrayList<>();
            picked.add(new NormalFile(files.get(position).getPath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
            finish();
        });
        setContentView(list);
    }

    private void collect(File dir, String[] suffixes) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffixes);
            } else {
                for (String suffix : suffixes) {
                    if (child.getName().endsWith("." + suffix)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }
}
