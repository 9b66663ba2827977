// Stand-in for Firestore's document model.
package com.google.firebase.firestore.model

data class DocumentKey(val path: String)

/**
 * The real SnapshotVersion wraps a Timestamp.
 */
data class SnapshotVersion(val microseconds: Long) {
    companion object {
        val NONE = SnapshotVersion(0)
    }
}

class MutableDocument(
    val key: DocumentKey,
    val version: SnapshotVersion,
    val isFoundDocument: Boolean,
    val isNoDocument: Boolean
)
