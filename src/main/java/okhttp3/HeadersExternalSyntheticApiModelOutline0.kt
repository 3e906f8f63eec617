/*
 * Two static factories, each returning a new object: an incomplete CompletableFuture and a
 * StampedLock, sharing no state.
 */
package okhttp3

import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.StampedLock

object `Headers$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): CompletableFuture<*> {
        return CompletableFuture<Any?>()
    }

    @JvmStatic
    fun m_2(): StampedLock {
        return StampedLock()
    }
}
