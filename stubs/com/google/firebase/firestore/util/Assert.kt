// Stand-in for Firestore's internal assertions.
package com.google.firebase.firestore.util

object Assert {
    /**
     * Returns the error, while the real fail throws it.
     */
    fun fail(message: String) = AssertionError("INTERNAL ASSERTION FAILED: $message")
}
