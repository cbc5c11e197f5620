/*
 * Shows the about screen with the app version passed in by the launching screen under the
 * "version" extra, shown after "For Android V" in the version label, and closes when the header
 * back icon is tapped.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

/**
 * 关于我们
 *
 */

public class AboutMeActivity extends BaseActivity{

    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        // getStringExtra gives null when the extra is absent, and string concatenation then shows
        // "For Android Vnull".
        version = getIntent().getStringExtra("version");
        ((TextView) findViewById(R.id.tv_header_title)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_about_me_version)).setText("For Android V" + version);

        findViewById(R.id.iv_header_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
