/*
 * Builds an SdkInfo from the package name and the owner's lazy SDK version, proxy repository, user
 * state, app info and device info, then returns a new IndexedLambda(4). Reading those lazies still
 * initializes each one on first use.
 */
package integrity

import api.SdkInfo
import app.AppContext
import common.IndexedLambda
import device.DeviceInfo
import proxy.AppInfo
import app.integrity.proxy.ProxyKeyRepository
import proxy.UserState

class SdkInfoLambda(
    val appContext: AppContext,
    val owner: PremiumIntegrity,
) : Function0<Any?> {

    override fun invoke(): Any {
        // The built SDK info is discarded.
        SdkInfo(
            appContext.packageName,
            owner.lazySdkVersion.value as String,
            owner.lazyProxy.value as ProxyKeyRepository,
            owner.lazyUserState.value as UserState,
            owner.lazyAppInfo.value as AppInfo,
            owner.lazyDeviceInfo.value as DeviceInfo,
        )
        return IndexedLambda(4)
    }
}
