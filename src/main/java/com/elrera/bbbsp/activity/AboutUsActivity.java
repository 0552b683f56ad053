/*
 * Screen that fills the version label from the package manager and closes on the back button.
 */
package com.elrera.bbbsp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrera.bbbsp.R;

/**
 * 关于我们：app name and version name.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView mVersionTv = (TextView) findViewById(R.id.version);
        // If the lookup throws, the trace is printed and the label keeps whatever text the layout
        // set.
        try {
            mVersionTv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back_btn is wired, so any other id falls to default and is ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
