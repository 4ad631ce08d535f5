/*
 * Holds the settings and use cases that the applyProxyConfig and getTokenOrThrow extensions read,
 * plus the apiToken they write.
 */
package app.syvavex

import app.proxycore.DefaultConfigFactory
import app.proxylog.ErrorLogger
import app.proxyplugin.ClientPlugin
import app.proxysetup.PluginSetup
import app.proxyusecase.AttachLegacyTokenUseCase
import app.proxyusecase.CheckProxyEnabledUseCase
import app.proxyusecase.RequestApiTokenUseCase

class SyvaVexClientPlugin(
    val appId: String?,
    val proxyUrl: String,
    val requestApiTokenUseCase: RequestApiTokenUseCase,
    val checkProxyEnabledUseCase: CheckProxyEnabledUseCase,
    val attachLegacyTokenUseCase: AttachLegacyTokenUseCase,
    errorLogger: ErrorLogger
) {
    /**
     * Stays empty until applyProxyConfig stores a fetched token.
     */
    var apiToken: String = ""

    /**
     * This passes itself to PluginSetup and builds a ClientPlugin that is not kept. Because
     * apiToken is declared above, it is already empty when this escapes.
     */
    init {
        val setup = PluginSetup(this, 1)
        val configFactory = DefaultConfigFactory(1)
        ClientPlugin(configFactory, setup)
    }
}
