// Stand-in for Firestore's public API that a_2 uses.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    /**
     * The real Code has many more values.
     */
    enum class Code { ABORTED }
}

fun interface OnProgressListener<ProgressT> {
    fun onProgress(progress: ProgressT)
}
