package app.syvavex

import c9.x_2

/**
 * Built once on first access and then shared by every caller.
 */
object SyvaVexHttpClient {
    val client: x_2

    init {
        // Basic logging keeps the Authorization header and token bodies out of the log
        val loggingInterceptor = p9.a_2().apply {
            b = p9.a_2.a_3.BASIC
        }

        val builder = x_2.a_2()
        builder.a(loggingInterceptor)
        client = x_2(builder)
    }
}
