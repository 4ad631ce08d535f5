/*
 * Runs the token request and turns both a failure result and a null token into an IOException.
 */
package app.syvavex

import java.io.IOException

suspend fun SyvaVexClientPlugin.getTokenOrThrow(): String {
    val result = requestApiTokenUseCase.execute()
    if (result.isFailure) {
        throw IOException(result.exceptionOrNull())
    }
    return result.getOrNull() ?: throw IOException("Error getting the API token")
}
