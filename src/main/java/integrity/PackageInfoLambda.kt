/*
 * Builds a PackageInfo from the app's package name and five of the owner's lazies: SDK version,
 * proxy repository, user state, app info and device info. Reading them forces any that are not yet
 * created, including the chain the proxy repository pulls in.
 */
package integrity

import api.PackageInfo
import app.AppContext
import device.DeviceInfo
import proxy.AppInfo
import app.integrity.proxy.ProxyKeyRepository
import proxy.UserState

class PackageInfoLambda(
    val appContext: AppContext,
    val owner: PremiumIntegrity,
) : Function0<Any?> {

    override fun invoke(): Any = PackageInfo(
        packageName = appContext.getPackageName(),
        sdkVersion = owner.lazySdkVersion.value as String,
        proxyRepository = owner.lazyProxy.value as ProxyKeyRepository,
        userState = owner.lazyUserState.value as UserState,
        appInfo = owner.lazyAppInfo.value as AppInfo,
        deviceInfo = owner.lazyDeviceInfo.value as DeviceInfo,
    )
}
