/*
 * Runs the main race screen: a header with up to four title lines and a server status line, a
 * drawer for choosing a race, and a tab pager whose pages come from preference flags. Choosing a
 * race sets raceId, updates the header, tells every RaceFragment held by the fragment manager to
 * change race, and restarts a Timer that posts loadData to the main thread every 8000 ms. The
 * timer starts only once ServerList is ready and the activity is not paused, and onPause stops it.
 * Titles, raceId and the last handled notification message id survive recreation through the saved
 * state, so notification start extras are applied once per message.
 */
package com.hk43420.race668;

import app.base.BaseActivity;
import app.ads.AdsHelper;
import app.ads.AppUtils;
import app.ads.FontSizeManager;
import app.ads.HttpHelper;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.ServerList;
import core.AdInitializer;
import core.TrackerManager;
import app.fragments.RaceFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.hk43420.race668.fragment.DividendFragment;
import com.hk43420.race668.fragment.DoubleOddFragment;
import com.hk43420.race668.fragment.FragmentDrawer;
import com.hk43420.race668.fragment.QOddFragment;
import com.hk43420.race668.fragment.RaceInfoFragment;
import com.hk43420.race668.fragment.ResultFragment;
import com.hk43420.race668.fragment.TipsFragment;
import com.hk43420.race668.fragment.WinPlaceOddFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Lifecycle methods and the callbacks onSuccess, onAdsChanged and onAction start, stop or rebuild
 * the polling and the tabs; loadData is package-private so DataTimerTask can reach it.
 */
public class ActivityMain extends BaseActivity {

    /**
     * Maps each shown preference key to one page; positions follow the fixed order set in
     * rebuildTabs, and indexOfTab, createFragment and getTabTitle all read positions from that
     * list.
     */
    private static class RaceTabAdapter extends FragmentStateAdapter {

        /**
         * Static, so all adapter instances share one list, and each new adapter's rebuildTabs
         * replaces what earlier instances read.
         */
        private static final ArrayList<String> shownKeys = new ArrayList<>();
        /**
         * Filled only by createFragment and keyed by adapter position; weak values let pages the
         * pager has dropped be collected, so lookups can come back empty.
         */
        private final HashMap<Integer, WeakReference<RaceFragment>> fragmentRefs;

        public RaceTabAdapter(FragmentActivity activity) {
            super(activity);
            rebuildTabs();
            fragmentRefs = new HashMap<Integer, WeakReference<RaceFragment>>();
        }

        /**
         * Each position is tested against the requested key and every key after it in rebuildTabs
         * order. Example: shown keys raceinfo, wpodd, dblodd and request "qodd": positions 0 and 1
         * fail, position 2 passes the dblodd check, so 2 is returned. Matching ignores case.
         */
        public int indexOfTab(final String tabName) {
            for (int i = 0; i < shownKeys.size(); i++) {
                // Cases fall through, so a hidden tab resolves to the next shown one
                switch (tabName.toLowerCase()) {
                    case "raceinfo":
                        if (shownKeys.get(i).equals("key_show_raceinfo")) return i;
                    case "wpodd":
                        if (shownKeys.get(i).equals("key_show_wpodd")) return i;
                    case "qodd":
                        if (shownKeys.get(i).equals("key_show_qodd")) return i;
                    case "dblodd":
                        if (shownKeys.get(i).equals("key_show_dblodd")) return i;
                    case "tips":
                        if (shownKeys.get(i).equals("key_show_tips")) return i;
                    case "result":
                        if (shownKeys.get(i).equals("key_show_result")) return i;
                    case "dividend":
                        if (shownKeys.get(i).equals("key_show_dividend")) return i;
                        break;
                }
            }
            // Reached for a name the switch does not know, or when neither the requested tab nor
            // any later one is shown; the pager then stays on the first page.
            return 0;
        }

        /**
         * Each of the seven flags defaults to shown, so with no stored preferences all seven pages
         * appear in this order.
         */
        void rebuildTabs() {
            shownKeys.clear();

            if (PrefStore.getInstance().getBoolean("key_show_raceinfo", true)) {
                shownKeys.add("key_show_raceinfo");
            }

            if (PrefStore.getInstance().getBoolean("key_show_wpodd", true)) {
                shownKeys.add("key_show_wpodd");
            }

            if (PrefStore.getInstance().getBoolean("key_show_qodd", true)) {
                shownKeys.add("key_show_qodd");
            }

            if (PrefStore.getInstance().getBoolean("key_show_dblodd", true)) {
                shownKeys.add("key_show_dblodd");
            }

            if (PrefStore.getInstance().getBoolean("key_show_tips", true)) {
                shownKeys.add("key_show_tips");
            }

            if (PrefStore.getInstance().getBoolean("key_show_result", true)) {
                shownKeys.add("key_show_result");
            }

            if (PrefStore.getInstance().getBoolean("key_show_dividend", true)) {
                shownKeys.add("key_show_dividend");
            }

        }

        /**
         * ViewPager2 calls this when a page is needed; the same position is passed to newInstance
         * and used as the key in fragmentRefs.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            final String key = shownKeys.get(position);
            RaceFragment fragment;
            switch (key) {
                case "key_show_wpodd":
                    fragment = (RaceFragment) WinPlaceOddFragment.newInstance(position);
                    break;
                case "key_show_dblodd":
                    fragment = (RaceFragment) DoubleOddFragment.newInstance(position);
                    break;
                case "key_show_qodd":
                    fragment = (RaceFragment) QOddFragment.newInstance(position);
                    break;
                case "key_show_tips":
                    fragment = (RaceFragment) TipsFragment.newInstance(position);
                    break;
                case "key_show_result":
                    fragment = (RaceFragment) ResultFragment.newInstance(position);
                    break;
                case "key_show_raceinfo":
                    fragment = (RaceFragment) RaceInfoFragment.newInstance(position);
                    break;
                case "key_show_dividend":
                    fragment = (RaceFragment) DividendFragment.newInstance(position);
                    break;
                default:
                    fragment = new RaceFragment();
                    break;
            }
            // Store weak reference by adapter position
            fragmentRefs.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getItemCount() {
            return shownKeys.size();
        }

        /**
         * Returns null when this adapter instance created no page at this position or the page has
         * been collected, so callers must check.
         */
        public RaceFragment getFragmentAt(int position) {
            WeakReference<RaceFragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                return ref.get();
            }
            return null;
        }

        /**
         * Supplies the TabLayoutMediator text for each tab; an unknown key gives an empty title.
         */
        public String getTabTitle(final int position) {
            final String key = shownKeys.get(position);
            switch (key) {
                case "key_show_raceinfo":
                    return "排位表";
                case "key_show_wpodd":
                    return "WP賠率";
                case "key_show_qodd":
                    return "Q賠率";
                case "key_show_dblodd":
                    return "孖寶";
                case "key_show_tips":
                    return "臨場心水";
                case "key_show_result":
                    return "賽果";
                case "key_show_dividend":
                    return "派彩";
            }

            return "";
        }
    }


    private FragmentDrawer drawerFragment;

    private DrawerLayout drawerLayout;

    private ViewPager2 viewPager;
    private RaceTabAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView titleText;
    private TextView titleLine2;
    private TextView titleLine3;
    private TextView titleLine4;
    private TextView statusText;

    /**
     * The four header strings are kept here so onSaveInstanceState can store them under mTitle1 to
     * mTitle4.
     */
    private String raceTitle;
    private String raceSubtitle1;
    private String raceSubtitle2;
    private String raceSubtitle3;
    /**
     * Current race; empty means no race is chosen, which makes loadStatus return at once and
     * onResume leave the timer off. isEmpty and equals are called on it without a null check.
     */
    private String raceId;
    /**
     * Last notification message id already handled; onCreate compares it with the launch intent to
     * decide whether the start extras apply.
     */
    private String messageId = "";
    private Timer dataTimer;

    /**
     * Flips on every loadData; true selects a refresh of every RaceFragment, false only the
     * visible page and an open drawer.
     */
    private boolean loadAllPending = false;

    /**
     * GMT milliseconds of the last race change, or of onCreate; selectRace loads an interstitial
     * only when more than 5000 ms have passed since this time.
     */
    private long lastRaceChangeTime = 0;

    /**
     * Runs on the main thread each timer tick. startDataTimer sets loadAllPending before the first
     * tick, so ticks alternate full and partial: at 0 s every page refreshes, at 8 s only the
     * visible one, at 16 s all again. The status line is fetched on every tick.
     */
    final void loadData() {
        AppUtils.logDebug("ActivityMainTag", "loadData mTimerDataLoadAll " + loadAllPending);

        loadStatus();

        if (loadAllPending) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof RaceFragment) {
                    ((RaceFragment) frag).loadData();
                }
            }
        } else {
            // The visible page is found through the adapter's weak map; if it was not created by
            // the current adapter or has been collected, no page refreshes on this tick.
            RaceFragment raceFrag = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (raceFrag != null) {
                raceFrag.loadData();
            }

            // The drawer reloads only on partial ticks and only while open.
            if (isDrawerOpen()) {
                drawerFragment.loadData();
            }
        }

        loadAllPending = !loadAllPending;
    }

    /**
     * Shows the returned status text in the header, coloured from status_color; the error,
     * message, no-update and finish callbacks are empty, so on those the previous status stays on
     * screen.
     */
    private void loadStatus() {
        if (raceId.isEmpty()) return;

        AppUtils.logDebug("ActivityMainTag", "loadStatus");

        // Only path and query are built here; raceId is appended as given, without URL encoding.
        String url = "status.ashx?raceid=" + raceId;

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.getHttp(url, 2, new HttpHelper.Callback() {

            @Override
            public void onStart(String url) {
                AppUtils.logDebug("loadStatus", url);
            }

            @Override
            public void onSuccess(String url, JSONObject json, long delayMs) {
                AppUtils.logDebug("loadStatus", "onSuccess");

                // optString returns an empty string for a missing key, which blanks the status
                // text.
                statusText.setText(json.optString("status"));
                statusText.setTextColor(AppUtils.parseColorSafe(
                        json.optString("status_color"),
                        ActivityMain.this,
                        R.color.red
                ));
            }

            @Override
            public void onError(String url, String errorString, long delayMs) {

            }

            @Override
            public void onMessage(String url, String message, JSONObject json, long delayMs) {

            }

            @Override
            public void onNoUpdate(String url, JSONObject json, long delayMs) {

            }

            @Override
            public void onFinish(String url) {

            }
        });

    }


    /**
     * Does nothing until ServerList reports ready. onSuccess calls this again once the server is
     * ready.
     */
    private void startDataTimer() {
        // The server list or the drawer may answer after onPause: no polling in the background.
        if (!ServerList.getInstance().ready || paused) return;

        AppUtils.logDebug("ActivityMainTag", "startDataTimer");

        // Cancelling first keeps a single polling timer when this runs again from onResume,
        // onSuccess or changeRace.
        if (dataTimer != null) {
            dataTimer.cancel();
            dataTimer = null;
        }

        dataTimer = new Timer();
        // The first tick is a full refresh, so every page loads for a new race or after resuming.
        loadAllPending = true;
        // First run immediately, then with fixed-delay scheduling every 8000 ms on the Timer's own
        // thread.
        dataTimer.schedule(new DataTimerTask(this), 0, 8000);
    }

    private void stopDataTimer() {
        AppUtils.logDebug("ActivityMainTag", "stopDataTimer");
        if (dataTimer != null) {
            dataTimer.cancel();
            dataTimer = null;
        }
    }

    /**
     * Stores the collapsed state, shrinks the header from one title line plus the three measured
     * subtitle lines to a single line height, and turns the arrow from 180 to 0 degrees.
     */
    private void collapseRaceInfo(final long animDurationMs) {
        PrefStore.getInstance().putBoolean("RaceInfo_Expanded", false);

        // measure(0, 0) passes UNSPECIFIED specs, so each view reports the height its text needs,
        // not its current size.
        titleText.measure(0, 0);
        titleLine2.measure(0, 0);
        titleLine3.measure(0, 0);
        titleLine4.measure(0, 0);
        // Example: a line height of 60 px and subtitles of 40 px each give fromH 180 and toH 60.
        final int fromH = FontSizeManager.getTextLineHeight(this) + titleLine2.getMeasuredHeight() + titleLine3.getMeasuredHeight() + titleLine4.getMeasuredHeight();
        final int toH = FontSizeManager.getTextLineHeight(this);

        // Zero duration, as used from onCreate, sets the height at once instead of animating.
        if (animDurationMs == 0) {
            findViewById(R.id.relativeLayoutRaceInfo).getLayoutParams().height = toH;
        } else {
            AppUtils.animateViewHeight(findViewById(R.id.relativeLayoutRaceInfo), fromH, toH, animDurationMs);
        }
        float pivotPx = getResources().getDimension(R.dimen.layoutTitlePaddingY) / 2f;
        AppUtils.rotateView(findViewById(R.id.imageViewExpand), 180f, 0f, pivotPx, animDurationMs);
    }

    /**
     * Stores the expanded state, grows the header from one line height to that line plus the three
     * subtitle heights, and turns the arrow from 0 to 180 degrees.
     */
    private void expandRaceInfo(final long animDurationMs) {
        PrefStore.getInstance().putBoolean("RaceInfo_Expanded", true);

        titleLine2.measure(0, 0);
        titleLine3.measure(0, 0);
        titleLine4.measure(0, 0);
        final int fromH = FontSizeManager.getTextLineHeight(this);
        final int toH = FontSizeManager.getTextLineHeight(this) + titleLine2.getMeasuredHeight() + titleLine3.getMeasuredHeight() + titleLine4.getMeasuredHeight();

        if (animDurationMs == 0) {
            findViewById(R.id.relativeLayoutRaceInfo).getLayoutParams().height = toH;
        } else {
            AppUtils.animateViewHeight(findViewById(R.id.relativeLayoutRaceInfo), fromH, toH, animDurationMs);
        }
        float pivotPx = getResources().getDimension(R.dimen.layoutTitlePaddingY) / 2f;
        AppUtils.rotateView(findViewById(R.id.imageViewExpand), 0f, 180f, pivotPx, animDurationMs);
    }

    /**
     * Removes the free banner, passes the switch to every RaceFragment the fragment manager holds,
     * then restarts polling so the first tick is a full load for the new race.
     */
    private void changeRace() {
        AppUtils.logDebug("ActivityMainTag", "changeRace");

        AdsHelper.getInstance().removeFreeBanner();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            if (frag instanceof RaceFragment) {
                ((RaceFragment) frag).changeRace();
            }
        }

        startDataTimer();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            if (isDrawerOpen()) {
                AppUtils.logDebug("ActivityMainTag", "closeDrawer");
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    public String getRaceId() {
        return raceId;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Picking the race already shown returns here, so the timer is not restarted and no ad is
     * shown. raceId is assigned before changeRace so the restarted timer's status request uses the
     * new race.
     */
    public void selectRace(final String title1, final String title2, final String title3, final String title4, final String raceId) {
        if (this.raceId.equals(raceId)) return;

        AppUtils.logDebug("ActivityMainTag", "onNavigationDrawerItemSelected");

        raceTitle = title1;
        raceSubtitle1 = title2;
        raceSubtitle2 = title3;
        raceSubtitle3 = title4;

        titleText.setText(title1);
        titleLine2.setText(title2);
        titleLine3.setText(title3);
        titleLine4.setText(title4);

        // Clears the previous race's status until loadStatus answers for the new one.
        statusText.setText("");

        this.raceId = raceId;
        changeRace();

        if (!this.paused) {
            // Example: a change 3000 ms after the last one loads no interstitial, one 6000 ms
            // after does. The time is reset below even when no ad loads, so changes kept under
            // 5000 ms apart never load one.
            if ((AppUtils.getGmtTimeMillis() - lastRaceChangeTime) > 5000) {
                AdsHelper.getInstance().loadInterstitial(this);
            }
        }

        lastRaceChangeTime = AppUtils.getGmtTimeMillis();
    }

    /**
     * Updates header text only when the titles belong to the current race; status, timer and
     * fragments are left alone.
     */
    public void updateRaceTitles(final String title1, final String title2, final String title3, final String title4, final String raceId) {
        if (raceId.equals(this.raceId)) {
            raceTitle = title1;
            raceSubtitle1 = title2;
            raceSubtitle2 = title3;
            raceSubtitle3 = title4;
            titleText.setText(title1);
            titleLine2.setText(title2);
            titleLine3.setText(title3);
            titleLine4.setText(title4);
        }
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            if (!isDrawerOpen()) {
                AppUtils.logDebug("ActivityMainTag", "openDrawer");
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void onFailure(String message) {
        AppUtils.logDebug("ActivityMainTag", "onServerError " + message);
    }

    @Override
    public void onAdsChanged() {
        super.onAdsChanged();

        AppUtils.logDebug("ActivityMainTag", "onRemoveAdsChanged, isRemoveAds " + RemoveAdsHelper.getInstance().isRemoveAds());

        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            AdsHelper.getInstance().removeAllAds();
        } else {
            AdsHelper.getInstance().showMediationDebugger(this);
        }

        // Recreating rebuilds layout and ads; race and titles come back through
        // onSaveInstanceState and onCreate.
        ActivityMain.this.recreate();
    }

    /**
     * Action 0 rebuilds the tabs from the visibility preferences; 2 and 3 refresh only
     * QOddFragment or DoubleOddFragment pages; other values reach only the superclass.
     */
    @Override
    public void onAction(final int action) {
        super.onAction(action);
        AppUtils.logDebug("ActivityMainTag", "onSettingChange, action " + action);

        if (action == 0) {
            // The new adapter's constructor re-reads the preferences, and the pager then creates
            // pages for the new list.
            pagerAdapter = new RaceTabAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(pagerAdapter.getTabTitle(position))
            ).attach();
            // attach recreates the tabs, so the custom views are installed again; TabLayout writes
            // the tab text into the custom view's android.R.id.text1 TextView.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(R.layout.custom_itemtext_tabmain);
                    // Get the custom view inside the tab
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        FontSizeManager.applyTextSize(customView.findViewById(android.R.id.text1));
                    }
                }
            }
        } else if (action == 2) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof QOddFragment) {
                    ((RaceFragment) frag).refresh();
                }
            }
        } else if (action == 3) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof DoubleOddFragment) {
                    ((RaceFragment) frag).refresh();
                }
            }
        }
    }

    /**
     * The pages restored inside super.onCreate exist before any views here, which is why raceId is
     * read first; polling starts later, from onSuccess or onResume, once ServerList is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages that super.onCreate restores keep their saved data only for this race.
        if (savedInstanceState != null) {
            raceId = savedInstanceState.getString("mRaceId");
        }
        super.onCreate(savedInstanceState);

        AppUtils.logDebug("ActivityMainTag", "onCreate");

        setContentView(R.layout.activity_main);

        // The launch counts as a race change, so no interstitial loads for a race picked within
        // the first 5000 ms.
        lastRaceChangeTime = AppUtils.getGmtTimeMillis();


        if (savedInstanceState != null && savedInstanceState.containsKey("google_message_id")) {
            messageId = savedInstanceState.getString("google_message_id", "");
        }

        String msgID = "";
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("google.message_id")) {
            msgID = this.getIntent().getExtras().getString("google.message_id", "");
        }

        // True only when the intent's message id differs from the one saved in state. Example: a
        // launch from notification X stores X and applies the start extras; after a rotation both
        // ids are X, so the extras are skipped. A plain launch carries no id on either side and
        // gives false.
        final boolean isFromGoogle = !messageId.equals(msgID);

        if (isFromGoogle) {
            messageId = msgID;
        }

        View menuImage = findViewById(R.id.imageViewMenu);
        if (menuImage != null) {
            menuImage.setOnClickListener(v -> openDrawer());
        }

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    drawerFragment.reloadEvents();
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    drawerFragment.restoreSelection();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                }
            });
        }

        View spaceImage = findViewById(R.id.imageViewSpace);
        if (spaceImage != null) {
            // Set to one title line height, the same height the collapsed header uses.
            spaceImage.getLayoutParams().height = FontSizeManager.getTextLineHeight(this);
        }

        View expandImage = findViewById(R.id.imageViewExpand);
        if (expandImage != null) {
            // The stored flag defaults to expanded, so with no stored value the first tap
            // collapses the header.
            expandImage.setOnClickListener(v -> {
                if (PrefStore.getInstance().getBoolean("RaceInfo_Expanded", true)) {
                    collapseRaceInfo(300L);
                } else {
                    expandRaceInfo(300L);
                }
            });
        }

        // A new notification with a non-empty startRaceId opens that race under the default
        // titles; otherwise a fresh launch starts with no race and a recreated activity restores
        // its saved titles and raceId.
        if (isFromGoogle && this.getIntent().getExtras() != null && this.getIntent().hasExtra("startRaceId") && !this.getIntent().getExtras().getString("startRaceId", "").isEmpty()) {
            raceTitle = getString(R.string.hko_jockey_club);
            raceSubtitle1 = getString(R.string.fixed_win_place_odds);
            raceSubtitle2 = " ";
            raceSubtitle3 = " ";
            raceId = this.getIntent().getExtras().getString("startRaceId");
        } else if (savedInstanceState == null) {
            raceTitle = getString(R.string.hko_jockey_club);
            raceSubtitle1 = getString(R.string.fixed_win_place_odds);
            raceSubtitle2 = " ";
            raceSubtitle3 = " ";
            raceId = "";
        } else {
            raceTitle = savedInstanceState.getString("mTitle1");
            raceSubtitle1 = savedInstanceState.getString("mTitle2");
            raceSubtitle2 = savedInstanceState.getString("mTitle3");
            raceSubtitle3 = savedInstanceState.getString("mTitle4");
            raceId = savedInstanceState.getString("mRaceId");
        }

        titleText = findViewById(R.id.textViewTitle1);
        titleText.setTextSize(FontSizeManager.getTextSize());
        titleText.setPadding(0, FontSizeManager.getPaddingY(), 0, FontSizeManager.getPaddingY());
        titleText.setText(raceTitle);

        titleLine2 = findViewById(R.id.textViewTitle2);
        titleLine2.setTextSize(FontSizeManager.getSubTextSize());
        titleLine2.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);
        titleLine2.setText(raceSubtitle1);

        titleLine3 = findViewById(R.id.textViewTitle3);
        titleLine3.setTextSize(FontSizeManager.getSubTextSize());
        titleLine3.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);
        titleLine3.setText(raceSubtitle2);

        titleLine4 = findViewById(R.id.textViewTitle4);
        titleLine4.setTextSize(FontSizeManager.getSubTextSize());
        titleLine4.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);
        titleLine4.setText(raceSubtitle3);

        statusText = findViewById(R.id.textViewStatus);
        statusText.setTextSize(FontSizeManager.getSubTextSize());
        statusText.setText("");

        // Applied without animation so the header starts at its final height.
        if (PrefStore.getInstance().getBoolean("RaceInfo_Expanded", true)) {
            expandRaceInfo(0);
        } else {
            collapseRaceInfo(0);
        }

        pagerAdapter = new RaceTabAdapter(this);

        viewPager = findViewById(R.id.viewpagerRaces);

        if (viewPager != null) {
            // Keeps one page on each side of the current one alive, so those pages also exist as
            // fragments for the full refreshes in loadData.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(pagerAdapter);
            // Reads ViewPager2's private RecyclerView and doubles its touch slop, so a swipe must
            // travel twice as far before paging starts; a slop of 16 px becomes 32 px. If either
            // field is missing or not accessible, the exception is ignored and the default slop
            // stays.
            try {
                // Access the internal RecyclerView inside ViewPager2
                java.lang.reflect.Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                java.lang.reflect.Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                Object value = touchSlopField.get(recyclerView);
                if (value instanceof Integer) {
                    int touchSlop = (Integer) value;
                    touchSlopField.set(recyclerView, touchSlop * 2); // increase threshold
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }

        tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.getLayoutParams().height = FontSizeManager.getSubTextLineHeight(this);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tabindex));
            // attach creates one tab per shown key at once, so the loop below can install custom
            // views right away; the same steps run in onAction for action 0.
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(pagerAdapter.getTabTitle(position))
            ).attach();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(R.layout.custom_itemtext_tabmain);
                    // Get the custom view inside the tab
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        FontSizeManager.applyTextSize(customView.findViewById(android.R.id.text1));
                    }
                }
            }
        }

        // If app is open from notification, start on target tab
        if (isFromGoogle && this.getIntent().hasExtra("startTab") && !TextUtils.isEmpty(this.getIntent().getStringExtra("startTab"))) {
            // Example: startTab "tips" with tips hidden and result shown selects the result page;
            // the jump is not animated.
            final int index = pagerAdapter.indexOfTab(this.getIntent().getStringExtra("startTab"));
            viewPager.setCurrentItem(index, false);
        }

        // At most one detail opens: horse takes priority over jockey, and jockey over trainer.
        if (isFromGoogle && this.getIntent().hasExtra("startHorse") && !TextUtils.isEmpty(this.getIntent().getStringExtra("startHorse"))) {
            openDetail("COLOUR", this.getIntent().getStringExtra("startHorse"));
        } else if (isFromGoogle && this.getIntent().hasExtra("startJockey") && !TextUtils.isEmpty(this.getIntent().getStringExtra("startJockey"))) {
            openDetail("JOCKEY", this.getIntent().getStringExtra("startJockey"));
        } else if (isFromGoogle && this.getIntent().hasExtra("startTrainer") && !TextUtils.isEmpty(this.getIntent().getStringExtra("startTrainer"))) {
            openDetail("TRAINER", this.getIntent().getStringExtra("startTrainer"));
        }

        proceedWhenReady();
        AdInitializer.initialize(this);

        TrackerManager.getInstance().register(this);

    }

    @Override
    public void onDestroy() {
        AppUtils.logDebug("ActivityMainTag", "onDestroy");

        AdsHelper.getInstance().onDestroy();

        super.onDestroy();
    }

    /**
     * MENU toggles the drawer; BACK first closes an open drawer, otherwise sends the task to the
     * background instead of finishing the activity. If moveTaskToBack throws, the event goes to
     * the superclass.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen()) {
                closeDrawer();
                return true;
            }

            try {
                this.moveTaskToBack(true);
                return true;
            } catch (Exception e) {
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logDebug("ActivityMainTag", "onPause");

        // Polling stops in the background; startDataTimer also refuses to restart while paused.
        stopDataTimer();
        AdsHelper.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("ActivityMainTag", "onResume mRaceId: " + raceId);

        // Without a chosen race there is nothing to poll, so the timer stays off.
        if (!raceId.isEmpty()) {
            startDataTimer();
        }
        AdsHelper.getInstance().onResume();
    }

    /**
     * The keys match those read in onCreate, where mRaceId is read before super.onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        AppUtils.logDebug("ActivityMainTag", "onSaveInstanceState");

        outState.putString("mTitle1", raceTitle);
        outState.putString("mTitle2", raceSubtitle1);
        outState.putString("mTitle3", raceSubtitle2);
        outState.putString("mTitle4", raceSubtitle3);
        outState.putString("mRaceId", raceId);
        outState.putString("google_message_id", messageId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Server-ready callback: starts the ad SDK, loads the drawer's data and starts polling;
     * startDataTimer still does nothing while paused.
     */
    @Override
    public void onSuccess() {
        AppUtils.logDebug("ActivityMainTag", "onServerReady");
        AdsHelper.getInstance().initSDK(this, () -> AdsHelper.getInstance().showMediationDebugger(this));

        drawerFragment.loadData();
        startDataTimer();
    }
}
