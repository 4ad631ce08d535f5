// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth is not served here): the
// stand-in's demo account. Its ID token is an unsigned JWT whose payload names the account, which
// the FirebaseAuth stand-in reads in signInWithCredential. Its picture is served by the content
// stand-in that the content_server_new setting points at (no picture when the setting is unset).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.zipoapps.premiumhelper.PremiumHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    static final String DEMO_ID = "100000000000000000001";
    static final String DEMO_EMAIL = "demo.user@example.com";
    static final String DEMO_NAME = "Demo User";

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    /** The demo account as the given options ask for it: email only if requested, ID token only for a client id. */
    static GoogleSignInAccount demo(boolean requestEmail, String serverClientId) {
        String token = null;
        if (serverClientId != null) {
            try {
                JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", serverClientId)
                        .put("sub", DEMO_ID).put("email", DEMO_EMAIL).put("email_verified", true).put("name", DEMO_NAME);
                String content = PremiumHelper.getInstance().getRemoteString("content_server_new", "");
                if (!content.isEmpty()) claims.put("picture", content + "images/demo_user.png");
                token = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(DEMO_ID, requestEmail ? DEMO_EMAIL : null, DEMO_NAME, token);
    }

    public String getIdToken() {
        return idToken;
    }

    void putInto(Intent intent) {
        intent.putExtra("stand_in.account.id", id).putExtra("stand_in.account.email", email)
                .putExtra("stand_in.account.name", displayName).putExtra("stand_in.account.id_token", idToken);
    }

    static GoogleSignInAccount from(Intent intent) {
        if (intent == null || intent.getStringExtra("stand_in.account.id") == null) return null;
        return new GoogleSignInAccount(intent.getStringExtra("stand_in.account.id"), intent.getStringExtra("stand_in.account.email"),
                intent.getStringExtra("stand_in.account.name"), intent.getStringExtra("stand_in.account.id_token"));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
