// Stand-in for the transport runtime's event and client metrics stores.
package com.google.android.datatransport.runtime.scheduling.persistence

import com.google.android.datatransport.runtime.TransportContext

/**
 * The real EventStore declares many more methods.
 */
interface EventStore {
    fun cleanUp(): Int
    fun loadActiveContexts(): Iterable<TransportContext>
}

interface ClientHealthMetricsStore {
    fun loadClientMetrics(): Any
    fun resetClientMetrics()
}
