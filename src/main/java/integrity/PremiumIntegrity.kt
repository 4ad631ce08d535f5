/*
 * Wires the integrity services as lazies that build each other on demand. Reading lazyPackageInfo
 * pulls in the proxy repository, which in turn pulls in the token issuer, the API service and the
 * device info. Only the Play Integrity standard manager, the token provider and proxyConfig are
 * created when the constructor runs.
 */
package integrity

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import app.AppContext
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import lambdas.AppInfoLambda
import lambdas.ServiceLambda
import lambdas.UserStateLambda
import proxy.IntegrityTokenProvider

class PremiumIntegrity(
    appContext: AppContext,
) {

    val integrityManager: StandardIntegrityManager = IntegrityManagerFactory.createStandard(appContext)

    val tokenProvider = IntegrityTokenProvider(integrityManager)

    val lazyApiService = lazy(ServiceLambda(1))

    val lazyDeviceInfo = lazy(DeviceInfoLambda(0))
    
    /**
     * This is a member extension, so callers need a PremiumIntegrity receiver in scope to reach
     * it, as MultiCaseLambda does with with(c).
     */
    val Context.libraryDataStore: DataStore<Preferences> by preferencesDataStore(name = "library_data")

    val lazyTokenIssuer = lazy(ProxyLambda(this, 0))

    val lazyProxy = lazy(MultiCaseLambda(0, this, appContext))

    /**
     * Null when appContext does not implement ProxyConfig.
     */
    val proxyConfig = appContext as? ProxyConfig

    val lazyUserState = lazy(UserStateLambda(this, 1))

    val lazyAppInfo = lazy(AppInfoLambda(this, 1))

    val lazySdkVersion = lazy(VersionLambda(0))

    val lazyPackageInfo = lazy(PackageInfoLambda(appContext, this))

    private val lazyHttpClient = lazy(ProviderLambda(this, 0))

    private val lazySdkInfo = lazy(SdkInfoLambda(appContext, this))
}
