package com.elrera.bbbsp.untils;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of BaseActivity: the AppCompat activity every screen builds on. Screens ask for their
 * runtime permissions themselves.
 */
public class PermissionActivity extends AppCompatActivity {
}
