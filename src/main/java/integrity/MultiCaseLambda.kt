/*
 * Bundles four zero-argument actions into one Function0. The body is chosen by caseIndex, and
 * first and second are cast to the types that body expects, so a mismatched pair fails with
 * ClassCastException when invoked. Case 0 builds a ProxyKeyRepository, and case 1 maps JSON names
 * to the element indices of a serial descriptor. Case 2 sets an analytics user property, and any
 * other index starts an activity flow.
 */
package integrity

import androidx.appcompat.app.AppCompatActivity
import api.ProxyApiService
import app.AppContext
import com.zipoapps.premiumhelper.PremiumHelper
import core.Analytics
import device.DeviceInfo
import flow.ActivityFlow
import flow.ActivityFlowCallback
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.namingStrategy
import kotlinx.serialization.json.internal.putOrThrow
import app.integrity.proxy.ProxyKeyRepository
import proxy.TokenIssuer
import time.Clock
import ui.ActivityUtils

class MultiCaseLambda(
    val caseIndex: Int,
    val first: Any,
    val second: Any,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (caseIndex) {
            0 -> {
                val c = first as PremiumIntegrity
                val appContext = second as AppContext
                // Reading each lazy's value builds the token issuer, API service and device info
                // if nothing has built them yet; the DataStore is PremiumIntegrity's member
                // Context extension, reachable only inside with(c).
                ProxyKeyRepository(
                    prefs = c.lazyTokenIssuer.value as TokenIssuer,
                    tokenApi = c.lazyApiService.value as ProxyApiService,
                    dataStore = with(c) { appContext.libraryDataStore },
                    clock = Clock(),
                    deviceInfo = c.lazyDeviceInfo.value as DeviceInfo,
                )
            }

            1 -> {
                val result = linkedMapOf<String, Int>()
                val desc = first as SerialDescriptor
                val settings = second as Json
                // Lowercasing applies only when the Json configuration decodes enums
                // case-insensitively and the descriptor is an enum, so the names of class
                // properties keep their case.
                val ignoreCase = settings.configuration.decodeEnumsCaseInsensitive &&
                    desc.kind == SerialKind.ENUM
                val strategy = desc.namingStrategy(settings)

                for (i in 0 until desc.elementsCount) {
                    // singleOrNull yields null unless exactly one JsonNames annotation is present,
                    // so an element adds aliases only in that case.
                    val aliases = desc.getElementAnnotations(i).filterIsInstance<JsonNames>().singleOrNull()?.names
                    if (aliases != null) {
                        for (alias in aliases) {
                            val key = if (ignoreCase) alias.lowercase() else alias
                            result.putOrThrow(desc, key, i)
                        }
                    }

                    // In case-insensitive mode element "Red" is stored as "red"; otherwise a naming
                    // strategy's name for the element is added.
                    val primary = if (ignoreCase) desc.getElementName(i).lowercase()
                        else strategy?.serialNameForJson(desc, i, desc.getElementName(i))
                    // primary is null in case-sensitive mode when no naming strategy is set, so
                    // such an element contributes only its aliases.
                    if (primary != null) {
                        result.putOrThrow(desc, primary, i)
                    }
                }
                // An empty result is returned as the shared emptyMap instead of the mutable
                // LinkedHashMap.
                if (result.isEmpty()) {
                    emptyMap<String, Int>()
                } else {
                    result
                }
            }

            2 -> {
                val c = first as Analytics
                val status = second as String
                c.setUserProperty(status, "user_status")
                Unit
            }

            else -> {
                val c = first as ActivityFlow
                val helper = PremiumHelper.a()
                val activity = second as AppCompatActivity
                val id = ActivityUtils.resolveValue(activity)
                helper.o.g(activity, id, ActivityFlowCallback(
                    c,
                    activity,
                ))
                Unit
            }
        }
}
