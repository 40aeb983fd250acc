// Stand-in for Google's oss-licenses library (not served by Maven Central): lists the libraries
// from the bundled asset licenses.txt.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists non-blank lines of licenses.txt, or the read error, as plain rows; tapping a row does
 * nothing here, while the real activity opens that library's license.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if ( null != title ) setTitle(title);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readLicenses()));
        setContentView(listView);
    }

    List<String> readLicenses() {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("licenses.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ( null != (line = reader.readLine()) ) {
                if ( !line.trim().isEmpty() ) lines.add(line);
            }
        } catch (IOException e) {
            lines.add(e.toString());
        }
        return lines;
    }
}
