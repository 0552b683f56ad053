/*
 * Switches among three tab fragments kept in an array indexed 0 home, 1 cart, 2 mine. current
 * holds the shown index, or -1 before the first tab. A fresh start and a new intent both go
 * through handleIntent, which may open an update link and then picks the tab from the "type"
 * extra. showTab hides the old fragment and shows or adds the new one in one transaction, then
 * marks the selected tab view. It calls refresh only for a fragment shown before, using listeners
 * the fragments register through the static setters.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;

/**
 * Home screen with three tabs: home, cart and mine. Each tab's fragment is added on its first
 * showing and then only hidden and shown; a tab shown again is asked to reload through the
 * listener its fragment registered.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so fragments can register without a reference to this activity; each field holds the
     * last listener set.
     */
    private static MainFragment.MainDataRefreshListener mainDataRefreshListener;
    private static TrolleyFragment.TrolleyDataRefreshListener trolleyDataRefreshListener;
    private static MineFragment.MineDataRefreshListener mineDataRefreshListener;

    private Fragment[] fragments = new Fragment[3];
    private View[] tabs = new View[3];
    /**
     * -1 means no tab has been shown yet, so showTab has nothing to hide.
     */
    private int current = -1;

    public static void setMainDataRefreshListener(MainFragment.MainDataRefreshListener listener) {
        mainDataRefreshListener = listener;
    }

    public static void setTrolleyDataRefreshListener(TrolleyFragment.TrolleyDataRefreshListener listener) {
        trolleyDataRefreshListener = listener;
    }

    public static void setMineDataRefreshListener(MineFragment.MineDataRefreshListener listener) {
        mineDataRefreshListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs[0] = findViewById(R.id.main_tab_home);
        tabs[1] = findViewById(R.id.main_tab_trolley);
        tabs[2] = findViewById(R.id.main_tab_mine);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Without a "type" extra the first launch shows home.
        handleIntent(getIntent(), 0);
    }

    /**
     * DetailsActivity brings this screen forward with "type" 0 (home) or 1 (cart).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without "type" keeps the current tab. showTab then treats that tab as shown
        // again and reloads it.
        handleIntent(intent, current);
    }

    /**
     * An optional update passes "apkUrl", which is opened for download.
     */
    private void handleIntent(Intent intent, int defaultType) {
        String apkUrl = intent.getStringExtra("apkUrl");
        if (!TextUtils.isEmpty(apkUrl)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
        }
        showTab(intent.getIntExtra("type", defaultType));
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.main_tab_trolley:
                index = 1;
                break;
            case R.id.main_tab_mine:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }
        // Tapping the tab already selected does nothing, so it causes no reload.
        if (index != current) {
            showTab(index);
        }
    }

    private void showTab(int index) {
        // The loading dialog of a reload shows over this screen, not over the one left behind.
        mContext = this;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && current != index) {
            transaction.hide(fragments[current]);
        }
        // Decided before the add below, so a fragment's first showing never triggers refresh.
        boolean shownAgain = fragments[index] != null;
        if (shownAgain) {
            transaction.show(fragments[index]);
        } else {
            // Example: showTab(1) with fragments[1] null creates a TrolleyFragment and adds it to
            // main_tab_container.
            fragments[index] = index == 0 ? new MainFragment() : index == 1 ? new TrolleyFragment() : new MineFragment();
            transaction.add(R.id.main_tab_container, fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
        if (shownAgain) {
            refresh(index);
        }
    }

    /**
     * A listener that was never set is skipped. The cart reloads only while logged in, so for a
     * logged-out user the cart tab is just shown.
     */
    private void refresh(int index) {
        if (index == 0 && mainDataRefreshListener != null) {
            mainDataRefreshListener.onRefresh();
        } else if (index == 1 && trolleyDataRefreshListener != null && MyApplication.IS_LOGIN) {
            trolleyDataRefreshListener.onRefresh();
        } else if (index == 2 && mineDataRefreshListener != null) {
            mineDataRefreshListener.onRefresh();
        }
    }
}
