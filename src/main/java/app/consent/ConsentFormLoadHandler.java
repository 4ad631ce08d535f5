/*
 * Relays a successful consent-form load to a static handler. It passes the four values captured at
 * construction, each cast to the type that handler expects, together with the loaded ConsentForm.
 */
package app.consent;

import com.applovin.impl.g0_2;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadHandler
implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final Object presenter;
    public final Object callback;
    public final Object error;
    public final Object settings;

    public ConsentFormLoadHandler(Object presenter, Object callback, Object error, Object settings) {
        this.presenter = presenter;
        this.callback = callback;
        this.error = error;
        this.settings = settings;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // Each cast throws ClassCastException if the constructor received an object of another
        // type; a null field casts without failing.
        com.applovin.impl.privacy.cmp.a_2.e((com.applovin.impl.privacy.cmp.a_2)this.presenter, (com.applovin.impl.privacy.cmp.a_2.a_3)this.callback, (FormError)this.error, (g0_2)this.settings, consentForm);
    }
}
