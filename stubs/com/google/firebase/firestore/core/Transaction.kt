// Stand-in for Firestore's transaction: the versions of the documents it has read, by key.
package com.google.firebase.firestore.core

import com.google.firebase.firestore.model.DocumentKey
import com.google.firebase.firestore.model.SnapshotVersion

/**
 * The real Transaction needs a datastore.
 */
class Transaction {
    val b = HashMap<DocumentKey, SnapshotVersion>()
}
