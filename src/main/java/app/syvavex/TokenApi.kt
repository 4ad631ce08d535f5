/*
 * Declares one call that sends an Authorization header and returns a wrapped TokenData response.
 */
package app.syvavex

import B9.f_2
import B9.i

import app.proxymodel.ApiResponse
import app.proxymodel.TokenData

interface TokenApi {
    @f_2("issueToken")
    fun issueToken(
        @i("Authorization") authHeader: String
    ): z9.b_2<ApiResponse<TokenData>>
}
