/*
 * Supplies deferred values for storage code by caseIndex: an MD5 MessageDigest, a checked and
 * normalized storage path, or the captured value itself.
 */
package storage

import androidx.datastore.core.okio.OkioStorage
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.jvm.internal.Lambda
import source.ValueSource

class StorageSupplier(
    val captured: Any,
    val caseIndex: Int,
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? =
        when (caseIndex) {
            0 -> try {
                MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                (captured as StorageHolder).reporter.report(
                    IllegalStateException("Storage cannot work with templates!", e),
                )
                null
            }

            1 -> {
                val storage = captured as OkioStorage<*>
                val path = storage.producePath()
                // check throws IllegalStateException for a relative path such as data/store.pb; an
                // absolute path is normalized, which collapses . and .. segments.
                check(path.isAbsolute) {
                    "OkioStorage requires absolute paths, but did not get an absolute path " +
                        "from producePath = ${storage.producePath}, instead got $path"
                }
                path.normalized()
            }

            else -> (captured as ValueSource.Value)
        }
}
