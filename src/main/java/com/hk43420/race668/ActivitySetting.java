/*
 * Shows the app's settings screen. The activity hosts a preference fragment that inflates its
 * entries from an XML resource once; each init method then finds its entry by key and attaches a
 * summary and a click or change listener. Choices are stored in the PrefStore singleton, and most
 * changes are announced through a local broadcast carrying an int action code so other screens can
 * react. Several developer entries depend on the key_notification_test flag, which only the about
 * entry's hidden prompt toggles. When the ad purchase state changes, the activity reloads or
 * removes ads and re-runs the fragment's ad entries.
 */
package com.hk43420.race668;

import core.AdInitializer;

import app.ads.AdsHelper;
import app.ads.FontSizeManager;
import app.ads.HttpHelper;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.ToastHelper;
import app.base.BaseActivity;
import ui.dialog.DialogHelper;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hk43420.race668.libs.JNIHelper;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivitySetting extends BaseActivity {

    /**
     * Kept so onAdsChanged can refresh the fragment's ad entries. It is assigned in onCreate, so
     * onAdsChanged relies on onCreate having run first.
     */
    private SettingsFragment settingsFragment;

    @Override
    public void onAdsChanged() {

        super.onAdsChanged();

        // With ads removed, every ad is dropped; otherwise an interstitial is loaded again for
        // this activity.
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            AdsHelper.getInstance().removeAllAds();
        } else {
            AdsHelper.getInstance().loadInterstitial(this);
        }

        // initAds is re-run so the remove and consume entries match the new purchase state without
        // rebuilding the whole screen.
        settingsFragment.initAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is checked because it can return null; the up arrow enabled here is
        // handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A new fragment is created on every onCreate, and replace() swaps out whatever fragment
        // the container already holds, including one the fragment manager restored after
        // re-creation.
        settingsFragment = new SettingsFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, settingsFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this activity and returns to whatever is below it
        // in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested fragment, so it can be re-created without an enclosing activity instance. Its
     * init methods look up entries by key and skip any entry that is absent from the inflated XML.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Static, so one manager is shared by every instance of the fragment; each run of
         * initFacebookShare replaces it with a new one.
         */
        private static CallbackManager callbackManager;

        private ShareDialog shareDialog;

        /**
         * Counts taps on the about entry. It is reset to 0 on the 20th tap, so the prompt needs
         * another 20 taps to open again.
         */
        int clickCount = 0;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML is inflated first because every init method below looks up its entry in the
            // inflated tree. The two hide methods then remove the logout and update entries from
            // the key_general group.
            setPreferencesFromResource(R.xml.settings, rootKey);
            initAds();
            initMediationTest();
            initClearServerCache();
            initNotifications();
            initFontSize();
            initQoddMode();
            initDoubleOddMode();
            initScreenOn();
            initShowData();
            initClearCache();
            initRate();
            initShare();
            initFacebookShare();
            hideLogoutFacebook();
            hideUpdate();
            initTerms();
            initAbout();
        }

        @Override
        public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
            super.setPreferenceScreen(preferenceScreen);
            if (preferenceScreen != null) {

                for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {

                    Preference pref = preferenceScreen.getPreference(i);
                    pref.setIconSpaceReserved(false);

                    // Only PreferenceCategory children are scanned, so entries inside some other
                    // kind of group keep their icon space.
                    if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
                        PreferenceGroup preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
                        for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {

                            pref = preferenceCategory.getPreference(j);
                            pref.setIconSpaceReserved(false);
                        }
                    }
                }
            }
        }

        /**
         * Remove-ads starts the purchase flow only while ads are not removed. The consume entry is
         * shown only when the test flag is on and the purchase is owned. This also runs from
         * onAdsChanged after a purchase change, so the entries are hidden rather than removed.
         */
        private void initAds() {

            Preference removeAds = getPreferenceManager().findPreference("key_remove_ads");
            Preference consumeAds = getPreferenceManager().findPreference("key_consume_ads");

            if (removeAds != null) {
                if (RemoveAdsHelper.getInstance().isRemoveAds()) {
                    removeAds.setVisible(false);
                } else {
                    removeAds.setVisible(true);
                    // Setting the listener again on each run replaces the previous one, so
                    // repeated calls from onAdsChanged don't stack purchase handlers.
                    removeAds.setOnPreferenceClickListener(preference -> {
                        RemoveAdsHelper.getInstance().launchPurchaseFlow(this.getActivity());
                        return true;
                    });
                }
            }

            if (consumeAds != null) {
                // key_notification_test defaults to false, so the consume entry stays hidden until
                // the hidden about prompt has turned the flag on.
                if (PrefStore.getInstance().getBoolean("key_notification_test", false) && RemoveAdsHelper.getInstance().isRemoveAds()) {
                    consumeAds.setVisible(true);
                    consumeAds.setOnPreferenceClickListener(preference -> {
                        RemoveAdsHelper.getInstance().consumePurchase();
                        return true;
                    });
                } else {
                    consumeAds.setVisible(false);
                }
            }
        }

        private void initMediationTest() {

            Preference preference = getPreferenceManager().findPreference("key_mediation_Test");
            if (preference != null) {

                preference.setOnPreferenceClickListener(p -> {
                    AdsHelper.getInstance().showMediationDebugger(this.getActivity());
                    return true;
                });

                // The listener is attached first and the entry is then removed from the screen
                // when the test flag is off. A removed entry reappears only when the preferences
                // are inflated again, so flipping the flag has no effect on a screen that is
                // already open.
                if (!PrefStore.getInstance().getBoolean("key_notification_test", false)) {
                    getPreferenceScreen().removePreference(preference);
                }
            }
        }

        private void initClearServerCache() {

            Preference preference = getPreferenceManager().findPreference("key_clear_server_cache");
            if (preference != null) {

                preference.setOnPreferenceClickListener(p -> {

                    // The dialog is only created here. ClearCacheCallback shows it in onStart and
                    // dismisses it in onFinish, so its lifetime follows the request.
                    AlertDialog dialog = DialogHelper.createProgressDialog(getActivity(), "Clearing Server Cache…");

                    // The callback only reports server messages; success, no-update and error
                    // results produce nothing visible beyond the dialog closing.
                    new HttpHelper().getHttp("ClearCache.ashx", 1, new ClearCacheCallback(this, dialog));
                    return true;
                });

                // Hidden for users without the test flag, in the same way as the mediation entry.
                if (!PrefStore.getInstance().getBoolean("key_notification_test", false)) {
                    getPreferenceScreen().removePreference(preference);
                }
            }
        }

        /**
         * Nothing is wired unless the entry exists and FacebookSdk.isInitialized() returns true. A tap starts login, a
         * successful login opens the share dialog, and every share outcome makes the same
         * LoginManager.getInstance().logOut() call.
         */
        private void initFacebookShare() {

            Preference preference = getPreferenceManager().findPreference("key_share_facebook");
            if (preference == null || !FacebookSdk.isInitialized()) return;

            // A fresh manager is created per call, and both the login callback and the share
            // callback below register against this same instance.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {

                @Override
                public void onError(FacebookException error) {

                }

                public void onLoginSuccess(LoginResult result) {

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("http://www.app.example/sharefacebook.aspx"))
                            .build();
                    // shareDialog is assigned further down, after this callback is registered.
                    // This works because the callback only fires after a tap on the entry, by
                    // which time initFacebookShare has finished.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }

                @Override
                public void onSuccess(Object result) {
                    // The untyped callback receives an Object, so the result is cast to
                    // LoginResult before it is handed on.
                    onLoginSuccess((LoginResult) result);
                }

                @Override
                public void onCancel() {
                }
            });

            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback() {

                @Override
                public void onError(FacebookException error) {
                    LoginManager.getInstance().logOut();
                }

                public void onShareSuccess(Sharer.Result result) {
                    LoginManager.getInstance().logOut();
                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().logOut();
                }

                @Override
                public void onSuccess(Object result) {
                    // Same cast pattern as for login: the Object result is treated as a
                    // Sharer.Result.
                    onShareSuccess((Sharer.Result) result);
                }
            });

            preference.setOnPreferenceClickListener(p -> {

                // NATIVE_WITH_FALLBACK lets the SDK log in through the native app when one is
                // available and fall back to its own flow otherwise.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                // Login is started from this fragment with the shared callbackManager, so a
                // successful login reaches the callback that opens the share dialog.
                LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, Arrays.asList("public_profile", ""));
                return true;
            });
        }

        private void hideLogoutFacebook() {

            // The logout entry is removed whenever it exists. requireNonNull throws if the
            // key_general group is missing, because the entry is expected to sit inside it.
            Preference preference = getPreferenceManager().findPreference("key_logout_facebook");

            if (preference != null) {

                PreferenceGroup general = findPreference("key_general");
                Objects.requireNonNull(general).removePreference(preference);
            }
        }

        private void initClearCache() {

            Preference preference = getPreferenceManager().findPreference("key_clear_cache");
            if (preference == null) return;

            // A single space keeps the summary line occupied until refreshCacheSize posts the
            // computed size from its background thread.
            preference.setSummary(" ");

            preference.setOnPreferenceClickListener(p -> {

                // The dialog title comes from the entry itself; requireNonNull throws if the entry
                // has no title.
                DialogHelper.showAlertDialog(getActivity(), Objects.requireNonNull(p.getTitle()).toString(), "清除手機緩存?", "清除緩存", "取消", (dialog, id) -> {

                    dialog.dismiss();
                    // The dialog is dismissed for any button, but only the positive button starts
                    // clearing.
                    if (id == DialogInterface.BUTTON_POSITIVE) clearCache(p);
                });
                return true;
            });

            refreshCacheSize(preference);
        }

        private void clearCache(Preference preference) {

            AlertDialog dialog = DialogHelper.createProgressDialog(getActivity(), "正在清理手機緩存…");
            // Both show and dismiss are guarded because the result of createProgressDialog is
            // treated as possibly null.
            if (dialog != null) dialog.show();

            // A one-thread executor does the disk work off the main thread. The Handler on the
            // main looper brings the result back, so the summary, the dialog and the toast are
            // touched only on the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {

                ImageLoader.getInstance().clearDiskCache();
                // The size is recomputed after clearing so the summary shows what remains; an
                // emptied directory gives "0 KB".
                String cacheSize = calculateCacheSize();

                handler.post(() -> {

                    preference.setSummary(cacheSize);
                    if (dialog != null) dialog.dismiss();

                    ToastHelper.getInstance().showToast("成功清理手機緩存");
                });
            });
            // The thread ends once its one task is done.
            executor.shutdown();
        }

        private void refreshCacheSize(Preference preference) {

            // Same background pattern as clearCache, but read-only: the size is computed off the
            // main thread and posted back to the summary.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {

                String cacheSize = calculateCacheSize();
                handler.post(() -> preference.setSummary(cacheSize));
            });
            executor.shutdown();
        }

        /**
         * Sums the lengths of the regular files directly inside the image loader's disk cache
         * directory, ignoring subdirectories. It then converts to whole KB, and above 1024 KB to
         * whole MB, by integer division. For example, 3,500,000 bytes become 3417 KB and then "3
         * MB", while 900,000 bytes give "878 KB". Any exception, including a null listFiles()
         * result rejected by requireNonNull, yields an empty string.
         */
        private static String calculateCacheSize() {

            long size = 0;

            try {
                for (File file : Objects.requireNonNull(ImageLoader.getInstance().getDiskCache().getDirectory().listFiles())) {
                    if (file.isFile()) size += file.length();
                }

                size /= 1024;

                // The test is strictly greater, so exactly 1024 KB prints as "1024 KB" rather than
                // "1 MB".
                if (size > 1024)
                    return (size / 1024) + " MB";
                else
                    return size + " KB";

            } catch (Exception ex) {

            }

            return "";
        }

        /**
         * Binds every switch in the key_show_data category to PrefStore under its own key,
         * defaulting to on, and refuses to turn off the last switch that is still on.
         */
        private void initShowData() {

            PreferenceCategory showData = getPreferenceManager().findPreference("key_show_data");
            if (showData == null) return;

            for (int i = 0; i < showData.getPreferenceCount(); i++) {

                if (!(showData.getPreference(i) instanceof SwitchPreference)) continue;
                SwitchPreference switchPreference = (SwitchPreference) showData.getPreference(i);

                switchPreference.setChecked(PrefStore.getInstance().getBoolean(switchPreference.getKey(), true));

                switchPreference.setOnPreferenceChangeListener((p, b) -> {

                    boolean enabled = (Boolean) b;

                    // Only turning a switch off is checked; turning one on is always accepted.
                    if (!enabled) {

                        PreferenceCategory prefShowData = getPreferenceManager().findPreference("key_show_data");

                        boolean chosen = false;

                        if (prefShowData != null) {

                            for (int k = 0; k < prefShowData.getPreferenceCount(); k++) {

                                // The switch being changed is skipped because its stored value is
                                // still the old one; only the other entries decide.
                                if (p.getKey().equals(prefShowData.getPreference(k).getKey())) continue;

                                // Any other key stored as true, or missing and therefore
                                // defaulting to true, means something stays visible. For example,
                                // with switches A, B and C where only A is on, turning A off finds
                                // B and C false and is refused.
                                if (PrefStore.getInstance().getBoolean(prefShowData.getPreference(k).getKey(), true)) {
                                    chosen = true;
                                    break;
                                }
                            }
                        }

                        // at least one data type has to stay visible
                        if (!chosen) {
                            ToastHelper.getInstance().showToast("你必須選擇一種顯示數據");
                            // Returning false keeps the switch checked; nothing is stored and no
                            // broadcast is sent.
                            return false;
                        }
                    }

                    PrefStore.getInstance().putBoolean(p.getKey(), enabled);
                    notifySettingChanged(0);

                    return true;
                });
            }
        }

        private void initScreenOn() {

            SwitchPreference screenOn = getPreferenceManager().findPreference("key_screen_on");

            if (screenOn != null) {

                // The switch starts from the stored value, defaulting to off, rather than from the
                // preference's own persisted state.
                screenOn.setChecked(PrefStore.getInstance().getBoolean("key_screen_on", false));

                screenOn.setOnPreferenceChangeListener((p, b) -> {

                    boolean wasOn = PrefStore.getInstance().getBoolean("key_screen_on", false);
                    Boolean isOn = (Boolean) b;

                    // Comparing with the stored value means the write and the code 4 broadcast
                    // happen only on a real change. Returning true in either case lets the switch
                    // update.
                    if (wasOn != isOn) {
                        PrefStore.getInstance().putBoolean("key_screen_on", isOn);
                        notifySettingChanged(4);
                    }

                    return true;
                });
            }
        }

        private void initFontSize() {

            Preference preference = getPreferenceManager().findPreference("key_font_size");

            if (preference != null) {

                // The summary shows the label for the size currently in effect.
                preference.setSummary(FontSizeManager.getLabel());

                preference.setOnPreferenceClickListener(p -> {

                    // The dialog is preselected with the current size key, and its callback
                    // receives the chosen key as obj.
                    DialogHelper.showSingleChoiceDialog(this.getActivity(), Objects.requireNonNull(p.getTitle()).toString(), FontSizeManager.getLabels(), FontSizeManager.getSizeKey(), (obj, val) -> {

                        // Picking the size already in use does nothing, so no code 1 broadcast is
                        // sent.
                        if (!FontSizeManager.getSizeKey().equals(obj)) {
                            FontSizeManager.setFontSize((String) obj);
                            p.setSummary(FontSizeManager.getLabel());
                            notifySettingChanged(1);
                        }
                    });

                    return true;
                });
            }
        }

        private void initQoddMode() {

            // LinkedHashMap keeps the keys in insertion order, horizontal then vertical. The map
            // also serves as both the set of valid stored values and their display labels.
            LinkedHashMap<String, String> mapQoddMode = new LinkedHashMap<>();
            mapQoddMode.put("horizontal", "傳統模式");
            mapQoddMode.put("vertical", "垂直顯示 (大字體)");

            String qoddMode = "horizontal";
            // A stored value outside the map is deleted and horizontal is used instead, so
            // mapQoddMode.get always finds a label for the summary.
            if (mapQoddMode.containsKey(PrefStore.getInstance().getString("key_qodd_mode", "horizontal"))) {
                qoddMode = PrefStore.getInstance().getString("key_qodd_mode", "horizontal");
            } else {
                PrefStore.getInstance().remove("key_qodd_mode");
            }

            String qoddModeName = mapQoddMode.get(qoddMode);

            Preference preference = getPreferenceManager().findPreference("key_qodd_mode");

            if (preference != null) {

                preference.setSummary(qoddModeName);

                preference.setOnPreferenceClickListener(p -> {

                    String value = "horizontal";
                    // The stored value is validated again on every tap because it may have changed
                    // since the screen was built.
                    if (mapQoddMode.containsKey(PrefStore.getInstance().getString("key_qodd_mode", "horizontal")))
                        value = PrefStore.getInstance().getString("key_qodd_mode", "horizontal");
                    else
                        PrefStore.getInstance().remove("key_qodd_mode");

                    DialogHelper.showSingleChoiceDialog(this.getActivity(), Objects.requireNonNull(p.getTitle()).toString(), mapQoddMode, value, (obj, val) -> {

                        // Only a different choice is stored. val is the label of the chosen
                        // option; it becomes the summary before code 2 is broadcast.
                        if (!PrefStore.getInstance().getString("key_qodd_mode", "horizontal").equals(obj)) {
                            PrefStore.getInstance().putString("key_qodd_mode", (String) obj);
                            p.setSummary(val);
                            notifySettingChanged(2);
                        }
                    });

                    return true;
                });
            }
        }

        private void initDoubleOddMode() {

            LinkedHashMap<String, String> mapDoubleOddMode = new LinkedHashMap<>();
            mapDoubleOddMode.put("mode1", "傳統模式");
            mapDoubleOddMode.put("mode2", "兩排顯示 (大字體)");

            String doubleOddMode = "mode1";
            // A missing or unknown stored value falls back to mode1, and the stored key is
            // removed, so the summary always has a label.
            if (mapDoubleOddMode.containsKey(PrefStore.getInstance().getString("key_dblodd_mode", "horizontal"))) {
                doubleOddMode = PrefStore.getInstance().getString("key_dblodd_mode", "mode1");
            } else {
                PrefStore.getInstance().remove("key_dblodd_mode");
            }

            String doubleOddModeName = mapDoubleOddMode.get(doubleOddMode);

            Preference preference = getPreferenceManager().findPreference("key_dblodd_mode");
            if (preference != null) {

                preference.setSummary(doubleOddModeName);

                preference.setOnPreferenceClickListener(p -> {

                    String value = "mode1";
                    if (mapDoubleOddMode.containsKey(PrefStore.getInstance().getString("key_dblodd_mode", "horizontal")))
                        value = PrefStore.getInstance().getString("key_dblodd_mode", "mode1");
                    else
                        PrefStore.getInstance().remove("key_dblodd_mode");

                    DialogHelper.showSingleChoiceDialog(this.getActivity(), Objects.requireNonNull(p.getTitle()).toString(), mapDoubleOddMode, value, (obj, val) -> {

                        // As with the quick-odds mode, only a different choice is stored, shown
                        // and broadcast, here with code 3.
                        if (!PrefStore.getInstance().getString("key_dblodd_mode", "mode1").equals(obj)) {
                            PrefStore.getInstance().putString("key_dblodd_mode", (String) obj);
                            p.setSummary(val);
                            notifySettingChanged(3);
                        }
                    });

                    return true;
                });
            }
        }

        private void initNotifications() {

            // Each switch in key_notifications is bound to PrefStore under its own key, defaulting
            // to on.
            PreferenceCategory notifications = getPreferenceManager().findPreference("key_notifications");
            if (notifications == null) return;

            for (int i = 0; i < notifications.getPreferenceCount(); i++) {

                if (!(notifications.getPreference(i) instanceof SwitchPreference)) continue;
                SwitchPreference switchPreference = (SwitchPreference) notifications.getPreference(i);

                switchPreference.setChecked(PrefStore.getInstance().getBoolean(switchPreference.getKey(), true));

                switchPreference.setOnPreferenceChangeListener((p, b) -> {

                    // Only a real change is stored and then passed to
                    // AdInitializer.updateTopicSubscription with the switch's key. These switches
                    // send no settings broadcast.
                    if (PrefStore.getInstance().getBoolean(p.getKey(), true) != (Boolean) b) {
                        PrefStore.getInstance().putBoolean(p.getKey(), (Boolean) b);
                        AdInitializer.updateTopicSubscription(p.getKey());
                    }

                    return true;
                });
            }
        }

        private void initRate() {

            Preference preference = getPreferenceManager().findPreference("key_rate");
            if (preference == null) return;

            preference.setOnPreferenceClickListener(p -> {

                // getActivity() is checked first, so a tap while the fragment is detached does
                // nothing instead of making requireActivity() throw.
                if (this.getActivity() != null) {

                    // The market: URI is tried only through an activity in the com.android.vending
                    // package. If none of the resolved activities belongs to that package, the
                    // https store page is opened instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hk43420.race668"));
                    boolean marketFound = false;

                    // find all applications able to handle our rateIntent
                    final List<ResolveInfo> otherApps = requireActivity().getPackageManager().queryIntentActivities(intent, 0);

                    for (ResolveInfo otherApp : otherApps) {
                        // look for Google Play application
                        if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                            ActivityInfo otherAppActivity = otherApp.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    otherAppActivity.applicationInfo.packageName,
                                    otherAppActivity.name);
                            // make sure it does NOT open in the stack of your activity,
                            // task reparenting if needed
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // this make sure only the Google Play app is allowed to
                            // intercept the intent
                            intent.setComponent(componentName);
                            requireActivity().startActivity(intent);
                            marketFound = true;
                            break;
                        }
                    }

                    // if GP not present on device, open web browser
                    if (!marketFound) {

                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.hk43420.race668"));
                        requireActivity().startActivity(webIntent);
                    }
                }

                return true;
            });
        }

        private void initShare() {

            Preference share = getPreferenceManager().findPreference("key_share");
            if (share == null) return;

            share.setOnPreferenceClickListener(p -> {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "路路發 - 香港人必備的掌上馬經");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "路路發 - 香港人必備的掌上馬經，即時賠率，貼士，賽果，派彩，馬匹資料，騎師資料，練馬師資料，永久免費，即開即用。馬上下載 http://www.app.example/share.aspx");
                // The chooser is shown on every share, with the given title, so the user picks the
                // target app each time.
                startActivity(Intent.createChooser(sharingIntent, "推薦給親友"));

                return true;
            });
        }

        private void hideUpdate() {

            // Like hideLogoutFacebook, this removes the entry from key_general whenever it exists,
            // and throws if that group is missing.
            Preference update = getPreferenceManager().findPreference("key_update");
            if (update != null) {

                PreferenceGroup general = findPreference("key_general");
                Objects.requireNonNull(general).removePreference(update);
            }
        }

        private void initTerms() {

            Preference preference = getPreferenceManager().findPreference("key_terms");
            if (preference == null) return;

            preference.setOnPreferenceClickListener(p -> {

                startActivity(new Intent(getActivity(), ActivityTerms.class));
                return true;
            });
        }

        private void initAbout() {

            Preference preference = getPreferenceManager().findPreference("key_about");
            if (preference == null) return;

            // The title is the app name and the summary is the installed versionName prefixed with
            // "v"; if the package lookup fails, the summary is left empty.
            preference.setTitle(getString(R.string.app_name));

            try {
                preference.setSummary("v" + requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                preference.setSummary("");
            }

            // tapping 20 times opens the prompt that toggles the test topic
            preference.setOnPreferenceClickListener(p -> {

                // clickCount lives on the fragment, so taps add up for as long as this fragment
                // instance exists and restart from 0 when it is re-created.
                clickCount = clickCount + 1;

                if (clickCount == 20) {

                    clickCount = 0;

                    EditText editText = new EditText(getActivity());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editText.setLayoutParams(layoutParams);
                    editText.setInputType(255);

                    // The EditText is passed to the dialog as its custom view, and its text is
                    // read only when a button is pressed.
                    DialogHelper.showDialogWithButtons(this.getActivity(), "title", null, editText, "Ok", "cancel", null, (dialog, which) -> {

                        dialog.dismiss();

                        // Only the positive button, with input whose JNIHelper.b result equals the
                        // fixed string, flips the flag; cancel or any other input changes nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE && JNIHelper.b(editText.getText().toString()).equals("VqRn9IZcphwk65CbI24LBg==")) {
                            // Each branch stores the flipped flag before calling
                            // updateTopicSubscription with its key. The same flag also decides
                            // whether the mediation, server-cache and consume entries appear.
                            if (PrefStore.getInstance().getBoolean("key_notification_test", false)) {
                                PrefStore.getInstance().putBoolean("key_notification_test", false);
                                AdInitializer.updateTopicSubscription("key_notification_test");
                                ToastHelper.getInstance().showToast("Un-subscribe test topic");
                            } else {
                                PrefStore.getInstance().putBoolean("key_notification_test", true);
                                AdInitializer.updateTopicSubscription("key_notification_test");
                                ToastHelper.getInstance().showToast("Subscribe test topic");
                            }
                        }

                    });
                }

                return true;
            });
        }

        /**
         * Sends a local broadcast with the action com.hk43420.race668.activitysetting.changed and
         * an int ACTION extra. The codes sent from this fragment are 0 for show-data switches, 1
         * for font size, 2 for key_qodd_mode, 3 for key_dblodd_mode and 4 for key_screen_on.
         * requireActivity() throws if the fragment is detached.
         */
        private void notifySettingChanged(int action) {

            Intent intent = new Intent("com.hk43420.race668.activitysetting.changed");
            intent.putExtra("ACTION", action);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
        }
    }
}
