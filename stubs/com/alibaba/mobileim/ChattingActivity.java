// Stand-in for the IM SDK's chat screen (com.alibaba.mobileim.ChattingActivity): names the contact
// the user chats with. Views are built in code.
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChattingActivity extends Activity {
    static final String EXTRA_CONTACT_NAME = "contact_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setText(getIntent().getStringExtra(EXTRA_CONTACT_NAME));
        setContentView(title);
    }
}
