/*
 * Coroutine that hands its outcome to a downstream observer stored in the disposable holder. When
 * it completes with a value, it swaps the holder to DISPOSED so that a later delivery, or one
 * after a prior disposal, is skipped, and then emits the value or a NullPointerException for null.
 * When it fails, it first offers the cause to the holder. A cause the holder does not take, unless
 * it is a cancellation, goes to f8.a_2.a, with F_2.a as the fallback when that call throws.
 */
package app.rx.bridge

import G8.F_2
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine that passes its result or its failure on to a single emitter.
 */
internal class SingleCallbackObserver<T>(
    parentContext: CoroutineContext,
    private val disposableHolder: d8.a_2.a_3<T>
) : G8.a_2<T>(parentContext, false, true) {

    override fun n0(value: T) {
        try {
            // The plain read skips the swap when the holder is already disposed; getAndSet then
            // decides atomically, so only the caller that sees a non-DISPOSED previous value
            // emits.
            val current = disposableHolder.get()
            if (current !== a8.b_2.DISPOSED) {
                val previous = disposableHolder.getAndSet(a8.b_2.DISPOSED) as X7.a_2?
                if (previous !== a8.b_2.DISPOSED) {
                    @Suppress("UNCHECKED_CAST")
                    val downstream = disposableHolder.b as V7.b_2<T>
                    try {
                        if (value == null) {
                            downstream.onError(NullPointerException("onSuccess called with null. Null values are generally not allowed in 2.x operators and sources."))
                        } else {
                            downstream.onSuccess(value)
                        }
                    } finally {
                        // The previous disposable is released after emitting, even when the
                        // downstream call throws.
                        previous?.dispose()
                    }
                }
            }
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                try {
                    f8.a_2.a(e)
                } catch (e1: Throwable) {
                    e.addSuppressed(e1)
                    F_2.a(d, e)
                }
            }
        }
    }

    override fun k0(handled: Boolean, cause: Throwable) {
        try {
            // When the holder accepts the cause it returns true, and nothing more is done; a throw
            // from the holder is kept as suppressed on the cause.
            if (disposableHolder.a(cause)) return
        } catch (e: Throwable) {
            cause.addSuppressed(e)
        }

        // Cancellation is not reported as an undeliverable error
        if (cause !is CancellationException) {
            try {
                f8.a_2.a(cause)
            } catch (e: Throwable) {
                cause.addSuppressed(e)
                F_2.a(d, cause)
            }
        }
    }
}
