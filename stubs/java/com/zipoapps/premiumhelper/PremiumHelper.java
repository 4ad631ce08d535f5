// Stand-in for PremiumHelper (the ads / purchases / rate-dialog / remote-config SDK, not public):
// no ads, no billing. It answers unpaid unless a test calls setPremiumForTest(true). Remote config
// answers the caller's default, except the content server's addresses (content_server_new,
// storage_base_url), which the JVM system property "remote.<key>" may point at this machine. Calls
// are recorded in memory (getRecordedCalls) for tests to read.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zipoapps.premiumhelper.ui.rate.RateDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PremiumHelper {
    private static PremiumHelper instance;

    private boolean premium;
    private final List<String> calls = new ArrayList<>();

    private PremiumHelper() {
    }

    /** Starts a fresh instance for a new process (called from the Application's onCreate). */
    public static synchronized void initialize(Application application) {
        instance = new PremiumHelper();
    }

    public static synchronized PremiumHelper getInstance() {
        if (instance == null) instance = new PremiumHelper();
        return instance;
    }

    public boolean hasActivePurchase() {
        return premium;
    }

    /** Only tests call this. */
    public void setPremiumForTest(boolean premium) {
        this.premium = premium;
    }

    public String getRemoteString(String key, String defaultValue) {
        boolean address = key.equals("content_server_new") || key.equals("storage_base_url");
        return address ? System.getProperty("remote." + key, defaultValue) : defaultValue;
    }

    public long getRemoteLong(String key, long defaultValue) {
        return defaultValue;
    }

    /** Analytics are not rebuilt: nothing is sent. */
    public void logEvent(String name) {
    }

    /** A plain rate dialog (message and a close button); skipped once the fragment manager has saved its state. */
    public void showRateDialog(FragmentManager fm) {
        record("showRateDialog");
        if (!fm.isStateSaved()) {
            new RateDialog().show(fm, "rate_dialog");
        }
    }

    /** Ads are not rebuilt: nothing is shown. */
    public void showInterstitialAd(Activity activity) {
        record("showInterstitialAd " + activity.getClass().getSimpleName());
    }

    /** Called before share intents so that coming back is not counted as an app start (no app-start ads here: only recorded). */
    public void ignoreNextAppStart() {
        record("ignoreNextAppStart");
    }

    public void showPrivacyPolicy(Activity activity) {
        record("showPrivacyPolicy");
        Toast.makeText(activity, "Privacy policy is not available here.", Toast.LENGTH_SHORT).show();
    }

    public void showTermsAndConditions(Activity activity) {
        record("showTermsAndConditions");
        Toast.makeText(activity, "Terms and conditions are not available here.", Toast.LENGTH_SHORT).show();
    }

    public void contactSupport(Activity activity) {
        record("contactSupport");
        Toast.makeText(activity, "Support contact is not available here.", Toast.LENGTH_SHORT).show();
    }

    /** Stand-in only: the calls made (e.g. "showInterstitialAd HomeActivity"), in order. */
    public synchronized List<String> getRecordedCalls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }

    private synchronized void record(String call) {
        calls.add(call);
    }
}
