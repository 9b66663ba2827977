// Stand-in for the transport runtime's uploader, work initializer and work scheduler.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore

/**
 * The real Uploader takes many more constructor dependencies.
 */
class Uploader(val i: ClientHealthMetricsStore)

class WorkInitializer(val b: EventStore, val c: WorkScheduler)

fun interface WorkScheduler {
    fun schedule(transportContext: TransportContext, attemptNumber: Int)
}
