/*
 * Obtains a proxy key and keeps it across restarts. issueProxyKey first tries getProxyKey, which
 * reads the in-memory copy or decrypts the one stored in DataStore. Otherwise it trades an
 * integrity token for a new key through TokenApi, then encrypts and persists that key. A Mutex
 * serialises issuing and clearing so concurrent callers cannot request two keys, although
 * getProxyKey reads without it. InitStateStore moves through the issue, created and error states
 * as the request proceeds.
 */
package app.integrity.proxy

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.integrity.ErrorEvent
import app.integrity.ErrorLogger
import app.integrity.IntegrityTokenUseCase
import app.syvavex.TokenApi
import app.syvavex.TokenResponse
import com.google.gson.Gson
import integrity.InitState
import integrity.InitStateStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.util.UUID

class ProxyKeyRepository(
    private val provideIntegrityTokenUseCase: IntegrityTokenUseCase,
    private val apiService: TokenApi,
    private val dataStore: DataStore<Preferences>,
    private val proxyKeyCipher: ProxyKeyCipher,
    private val errorLogger: ErrorLogger,
) {
    private companion object {
        /**
         * Ciphertext and IV are kept as separate string preferences, and getProxyKey can decrypt
         * only when both are present.
         */
        val ciphertextKey = stringPreferencesKey("ciphertext")
        val ivKey = stringPreferencesKey("iv")
    }

    /**
     * Checked before DataStore on every read and reset only by clearProxyKey.
     */
    private var cachedProxyKey: String? = null
    private val gson = Gson()

    private val sessionId = UUID.randomUUID().toString()

    private val mutex = Mutex()

    init {
        InitStateStore.stateFlow
    }

    suspend fun clearProxyKey() {
        mutex.withLock {
            cachedProxyKey = null
            dataStore.edit { preferences ->
                preferences.clear()
            }
        }
    }

    /**
     * Returns the API token if successful or null
     */
    suspend fun getProxyKey(): String? = try {
        // A missing IV or ciphertext returns null from the whole function, so a key that was never
        // issued reads as absent rather than as an error.
        cachedProxyKey ?: dataStore.data.first()?.let { preferences ->
            proxyKeyCipher.decrypt(
                "proxyKey",
                preferences[ivKey] ?: return null,
                preferences[ciphertextKey] ?: return null,
            ).also { cachedProxyKey = it }
        }
    } catch (e: IOException) {
        // Only IOException is handled here, and any other exception from reading or decrypting
        // reaches the caller.
        errorLogger.log(ErrorEvent.Exception(e.message))
        null
    }

    /**
     * Calls for an integrity token and returns an API token to use. On error returned as Result.failure(Throwable).
     */
    suspend fun issueProxyKey() = mutex.withLock {
        // Ensure that we have only one proxy key for the session
        getProxyKey()?.let { return@withLock Result.success(it) }

        val token =
            provideIntegrityTokenUseCase().getOrNull() ?: return@withLock Result.failure(
                Throwable("Failed to provide integrity token")
            )
        InitStateStore.setState(InitState.ISSUE_API_TOKEN)
        val response = apiService.issueToken(token).execute()
        if (response.isSuccessful) {
            response.body()?.let {
                val proxyKey = it.data().token()
                InitStateStore.setState(InitState.API_TOKEN_CREATED)
                // The key is cached before it is encrypted and saved, so if either step throws,
                // the key is still returned by later reads on this instance.
                cachedProxyKey = proxyKey

                val (ciphertext, iv) = proxyKeyCipher.encrypt(
                    "proxyKey",
                    proxyKey,
                )

                dataStore.edit { preferences ->
                    preferences[ivKey] = iv
                    preferences[ciphertextKey] = ciphertext
                }

                return@withLock Result.success(proxyKey)
            }
        }

        // Reached both for unsuccessful responses and for a successful response whose body is
        // null.
        InitStateStore.setState(InitState.ISSUE_API_TOKEN_ERROR)

        errorLogger.log(ErrorEvent.ApiError(response.code()))

        val errMessage = try {
            val errorJson: String? = response.errorBody()?.string()
            if (!errorJson.isNullOrEmpty()) {
                // The error body is read with the same TokenResponse shape as a success, so a body
                // whose error message is "X" yields Result.failure with message "X".
                val errorObject = gson.fromJson(errorJson, TokenResponse::class.java)
                val errorCode: String? = errorObject?.error()?.message()
                errorCode ?: "Unknown error"
            } else {
                errorLogger.log(ErrorEvent.EmptyErrorBody("Empty error body"))

                "Unknown error"
            }
        } catch (e: Exception) {
            // Any failure while reading or parsing the body is logged and falls back to "Unknown
            // error".
            errorLogger.log(ErrorEvent.ParsingError("Exception during parsing. " + e.message))

            "Unknown error"
        }

        return@withLock Result.failure(Exception(errMessage))
    }

}
