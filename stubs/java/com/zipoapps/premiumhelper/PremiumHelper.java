// Stand-in for PremiumHelper (the ads / purchases / rate-dialog / remote-config SDK, not public):
// no ads, no billing. It answers unpaid unless a test calls setPremiumForTest(true). Remote-config
// values come from the JVM system property "remote.<key>", else the caller's default. Events and
// calls are recorded in memory (getLoggedEvents, getRecordedCalls) for tests to read.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zipoapps.premium.relaunch.RelaunchActivity;
import com.zipoapps.premiumhelper.ui.rate.RateDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PremiumHelper {
    private static PremiumHelper instance;

    private boolean premium;
    private final List<String> loggedEvents = new ArrayList<>();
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
        return System.getProperty("remote." + key, defaultValue);
    }

    public long getRemoteLong(String key, long defaultValue) {
        String value = System.getProperty("remote." + key);
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public synchronized void logEvent(String name) {
        loggedEvents.add(name);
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

    public void showPremiumOffering(Activity activity, String source) {
        record("showPremiumOffering " + source);
        activity.startActivity(new Intent(activity, RelaunchActivity.class).putExtra("source", source));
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

    /** Stand-in only: the names given to logEvent, in order. */
    public synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    /** Stand-in only: the other calls made (e.g. "showInterstitialAd HomeActivity"), in order. */
    public synchronized List<String> getRecordedCalls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }

    private synchronized void record(String call) {
        calls.add(call);
    }
}
