// Stand-in for the Firebase Realtime Database entry point, which no registry here serves.
// One in-memory store per process, of the values written under each path; reference points at its
// root. Being in memory, it has nothing to persist.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    internal val values = HashMap<List<String>, Any>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun setPersistenceEnabled(enabled: Boolean) {}

    companion object {
        private val sharedInstance by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = sharedInstance
    }
}
