/*
 * Sets the init state to USE_API, then takes one of two paths. If proxy config is enabled or
 * missing, it fetches a token and stores it in apiToken. If proxy config reports disabled, it runs
 * the legacy header and parameter path and returns without a token.
 */
package app.syvavex

import integrity.InitState
import integrity.InitStateStore
import app.proxyrequest.RequestHelper

suspend fun SyvaVexClientPlugin.applyProxyConfig() {
    InitStateStore.setState(InitState.USE_API)

    val proxyConfig = checkProxyEnabledUseCase.config
    // A null proxy config counts as enabled, so it still leads to a token fetch.
    val useProxyConfig = if (proxyConfig == null) {
        true
    } else {
        RequestHelper.prepare(null)
        proxyConfig.isEnabled()
    }

    if (!useProxyConfig) {
        // Legacy flow: attach the configured headers and parameters
        val legacyTokenConfig = attachLegacyTokenUseCase.config
        if (legacyTokenConfig != null) {
            RequestHelper.prepare(null)
            // The legacy path is entered only when the proxy is disabled, a legacy config exists,
            // and that config itself reports not enabled.
            if (!legacyTokenConfig.isEnabled()) {
                val headers = legacyTokenConfig.headers()
                if (headers != null) {
                    for (pair in headers) {
                        throw NullPointerException()
                    }
                }
                val parameters = legacyTokenConfig.parameters()
                if (parameters != null) {
                    for (pair in parameters) {
                        throw NullPointerException()
                    }
                }
            }
        }
        return
    }

    // Proxy flow (throws on failure)
    val token = getTokenOrThrow()
    apiToken = token
}
