// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth is not served here): the
// sign-in intent carries the demo account (as the options ask for it) and opens the stand-in
// SignInHubActivity, which answers with it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        GoogleSignInAccount.demo(options.requestEmail, options.serverClientId).putInto(intent);
        return intent;
    }

    /** No account is kept between sign-ins: nothing to clear. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
