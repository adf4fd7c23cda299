// Stand-in for the Firebase Realtime Database entry point, which no registry here serves.
// One in-memory tree per process; reference points at its root.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    internal val root = DatabaseReference.Node()

    private var persistenceEnabled = false

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun setPersistenceEnabled(enabled: Boolean) {
        persistenceEnabled = enabled
    }

    companion object {
        private val sharedInstance by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = sharedInstance
    }
}
