/*
 * Groups seven zero-argument bodies in one Function0 chosen by caseIndex, casting captured to the
 * type each case needs. Case 0 builds the TokenIssuer behind PremiumIntegrity's lazyTokenIssuer.
 * The other cases inflate or find views, hash a descriptor, launch a coroutine, read a capping
 * interval or post a settings result.
 */
package integrity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import capping.CappingPolicy
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.R
import com.zipoapps.premiumhelper.f_2
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import com.zipoapps.premiumhelper.ui.settings.a_2
import core.Configuration
import device.DeviceInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.hashCodeImpl
import paywall.BannerAdapter
import proxy.TokenIssuer
import widget.SupportScreen

class ProxyLambda(
    val captured: Any,
    val caseIndex: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (caseIndex) {
            0 -> {
                val c = captured as PremiumIntegrity
                // Reading lazyDeviceInfo builds the device info if nothing read it earlier; the
                // issuer shares the token provider that PremiumIntegrity created eagerly.
                val value = c.lazyDeviceInfo.value as DeviceInfo
                TokenIssuer(
                    c.tokenProvider,
                    value,
                )
            }

            1 -> {
                val _captured = captured as BannerAdapter.ItemFactory
                // The view is inflated with a null parent, so the layout params of the XML root
                // are not applied until the caller attaches it.
                View.inflate(
                    _captured.context,
                    R.layout.pp_paywall_banner_item,
                    null,
                ) as ViewGroup
            }

            2 -> {
                val c = captured as SupportScreen
                c.findViewById<TextView>(R.id.support_email)
            }

            3 -> {
                val receiver = captured as PluginGeneratedSerialDescriptor
                receiver.hashCodeImpl(receiver.typeParameterDescriptors)
            }

            4 -> {
                GlobalScope.launch(
                    block = f_2.a(
                        captured as PremiumHelper,
                        null,
                    ),
                )
                Unit
            }

            5 -> {
                val c = captured as CappingPolicy
                // The configured value passes through Int before widening to Long, so it is
                // narrowed to Int range first.
                c.configuration.get(Configuration.PH_HAPPY_MOMENT_CAPPING_SECONDS).toInt().toLong()
            }

            else -> {
                val c = captured as a_2
                // The same result bundle goes to the host activity's fragment manager and to this
                // fragment's child manager, and the same result code is set on the host when it is
                // a PHSettingsActivity.
                val bundle = Bundle()
                bundle.putInt("RESULT", 13627834)
                c.requireActivity()
                    .supportFragmentManager
                    .U(bundle)
                c.childFragmentManager.U(bundle)
                (c.requireActivity() as? PHSettingsActivity)?.setResult(13627834)
                Unit
            }
        }
}
