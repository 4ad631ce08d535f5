// Stand-in for Google sign-in's account screen (play-services-auth is not served here): no Google
// service and no account choice. The sign-in intent already carries the demo account; this screen
// returns it at once (RESULT_OK, the same extras), as GoogleSignIn.getSignedInAccountFromIntent
// reads them.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleSignInAccount.from(getIntent()) == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        }
        finish();
    }
}
