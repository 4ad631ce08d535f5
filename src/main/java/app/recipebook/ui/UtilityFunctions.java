/*
 * Provides small static helpers for joining strings, making a read-only copy of a map, saving an
 * int preference and showing a localized toast.
 */
package app.recipebook.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.dalnetra.library.UserProfileActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers the screens share.
 */
public final class UtilityFunctions {

    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }

    public static String appendBoth(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    /**
     * For example, buildIntString(3, "Page ", " of") gives "Page 3 of". The builder itself is
     * returned so that callers can keep appending.
     */
    public static StringBuilder buildIntString(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildMixedString(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static Map copyUnmodifiable(HashMap hashMap) {
        // Because the map is copied first, later changes to the passed map do not appear in the
        // result, and any write to the result throws.
        return Collections.unmodifiableMap(new HashMap(hashMap));
    }

    public static void saveIntPreference(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        // commit blocks until the value is written, unlike a deferred apply.
        editor.commit();
    }

    public static void showToast(UserProfileActivity activity, int messageResId, UserProfileActivity context, int duration) {
        // The text is resolved through activity while context displays the toast; callers may pass
        // the same object for both.
        Toast.makeText(context, activity.getString(messageResId), duration).show();
    }
}
