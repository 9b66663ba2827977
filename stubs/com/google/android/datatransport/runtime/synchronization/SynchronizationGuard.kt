// Stand-in for the transport runtime's SynchronizationGuard.
package com.google.android.datatransport.runtime.synchronization

/**
 * Lacks the real guard's runCriticalSection.
 */
interface SynchronizationGuard {
    fun interface CriticalSection<T> {
        fun execute(): T
    }
}
