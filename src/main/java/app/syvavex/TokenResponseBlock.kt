/*
 * Returns a suspend block that ignores its receiver and runs the token request.
 */
package app.syvavex

import G8.G_2

fun SyvaVexInterceptor.tokenResponseBlock(): suspend G_2.() -> Result<String?> = {
    requestApiTokenUseCase.execute()
}
