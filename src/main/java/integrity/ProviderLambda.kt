/*
 * Bundles eight zero-argument bodies into one Function0, selected by caseIndex, with captured cast
 * to whatever type that case needs. Case 0 builds the proxy HTTP client, and cases 1 to 3 supply
 * serialization descriptor values. Cases 4 to 6 forward to a manager, to analytics and to a view
 * lookup, and any other index picks a splash handler for the device.
 */
package integrity

import android.os.Build
import android.os.Bundle
import android.view.View
import api.PackageInfo
import api.ProxyClient
import com.google.gson.Gson
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.R
import com.zipoapps.premiumhelper.support.ContactSupportActivity
import com.zipoapps.premiumhelper.toto.TotoManager
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.hashCodeImpl
import lambdas.DescriptorLambda
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import splash.Api33SplashHandler
import splash.CompatSplashHandler
import splash.DefaultSplashHandler

class ProviderLambda(
    val captured: Any,
    val caseIndex: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (caseIndex) {
            0 -> {
                val c = captured as PremiumIntegrity
                // Forcing lazyPackageInfo builds the package info and its whole dependency chain.
                // It is added as the first interceptor, so the logging interceptor sees requests
                // after it has run.
                val value = c.lazyPackageInfo.value as PackageInfo
                val logging = HttpLoggingInterceptor()
                // BODY level logs the headers and full bodies of every request and response.
                logging.level = HttpLoggingInterceptor.Level.BODY
                ProxyClient(
                    OkHttpClient.Builder()
                        .addInterceptor(value)
                        .addInterceptor(logging)
                        .build(),
                    Gson(),
                )
            }

            1 -> {
                val c = captured as SerialDescriptorImpl
                c.hashCodeImpl(c.typeParametersDescriptors)
            }

            2 -> buildSerialDescriptor(
                "kotlin.Unit",
                StructureKind.OBJECT,
                builder = DescriptorLambda(captured as ObjectSerializer<*>, 2),
            )

            // Falls back to the shared empty array when the descriptor has no generated
            // serializer.
            3 -> (captured as PluginGeneratedSerialDescriptor).generatedSerializer?.childSerializers()
                ?: EMPTY_SERIALIZER_ARRAY

            4 -> TotoManager.b(captured as TotoManager)

            5 -> {
                val bundle = captured as Bundle
                Logger.tag("AdsLoadingPerformance")
                Logger.log(bundle.toString())
                val analytics = PremiumHelper.a().k

                analytics.sendEvent(analytics.createEvent("Ad_load_error", false, bundle))
                Unit
            }

            6 -> (captured as ContactSupportActivity).findViewById<View>(R.id.cs_feedback)

            else -> {
                val sdk = Build.VERSION.SDK_INT
                // Branch order matters because the manufacturer match wins over the API level. An
                // API 34 device from that manufacturer gets CompatSplashHandler, while another API
                // 34 device gets Api33SplashHandler. API 31 and 32 also get CompatSplashHandler,
                // and API 30 gets DefaultSplashHandler.
                val isApi31or32 = sdk == 32 || sdk == 31
                val isXiaomi = "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
                val activity = captured as PHSplashActivity
                when {
                    isXiaomi -> CompatSplashHandler(activity)
                    sdk >= 33 -> Api33SplashHandler(activity)
                    isApi31or32 -> CompatSplashHandler(activity)
                    else -> DefaultSplashHandler(activity)
                }
            }
        }
}
