package app.recipebook.ui;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.impl.l4_2;
import com.applovin.impl.q2_2;
import com.applovin.impl.v4_2;
import com.google.android.gms.ads.internal.zzv;
import com.google.android.gms.internal.ads.zzea;
import com.google.android.gms.internal.play_billing.zzby;
import com.google.android.recaptcha.internal.zzhh;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.impl.G2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves several callback interfaces, and the kind given to the constructor decides
 * what apply expects as input.
 */
public final class UtilityFunctions
implements P0.j_2.e_2, c5.f_2,
q.a_2,
FunctionWithThrowable {
    public final int kind;

    // kind 9 maps an ad result, every other kind reads from an ActivityManager
    @Override
    public final Object apply(Object input) {
        // Only kind 9 takes this branch. Any other value, unknown ones included, falls through to
        // the ActivityManager cast, so an input of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 9: {
                return q2_2.v((v4_2)input);
            }
        }
        return G2.c((ActivityManager)input);
    }

    public UtilityFunctions(int kind) {
        this.kind = kind;
    }

    /**
     * Plain int addition wraps silently on overflow.
     */
    public static int combineWrapped(int value, int first, int second) {
        return zzby.zzw(value) + first + second;
    }

    /**
     * The duration is stored in milliseconds; TimeUnit.SECONDS with 5 gives 5000. toMillis
     * saturates at Long.MAX_VALUE instead of overflowing.
     */
    public static l4_2 timedEntry(TimeUnit timeUnit, long duration, String key) {
        return l4_2.a(key, Long.valueOf(timeUnit.toMillis(duration)));
    }

    /**
     * StringBuilder.append(Object) goes through String.valueOf, so a null fragment is written as
     * "null".
     */
    public static String concatWithObject(String prefix, androidx.fragment.app.o_2 fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }

    /**
     * This appends to the caller's builder, which keeps both strings afterwards. The result is the
     * builder's whole contents, not just the two added parts.
     */
    public static String appendBoth(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    public static StringBuilder buildIntString(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildMixedString(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    /**
     * Copying first keeps later changes to the passed map out of the returned view. A null map
     * throws NullPointerException.
     */
    public static Map copyUnmodifiable(HashMap hashMap) {
        return Collections.unmodifiableMap(new HashMap(hashMap));
    }

    public static void reportIntMessage(int value, String prefix, String tag) {
        zzea.zzf(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    public static void saveIntPreference(SharedPreferences.Editor editor, String key, int value) {
        Q4.a_2.f();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putCurrentTime(Bundle bundle, String key) {
        bundle.putLong(key, zzv.zzD().currentTimeMillis());
    }

    public static void sendConcatenated(String prefix, String suffix, com.applovin.impl.sdk.o_2 logger, String tag) {
        logger.a(tag, new StringBuilder(prefix).append(suffix).toString());
    }

    public static int combineHashed(int value, int first, int second) {
        return zzhh.zzy(value) + first + second;
    }

    @Override
    public void b(P0.j_2.d_2 emitter, P0.j_2 task) {
        emitter.d(task);
    }
}
