// Stand-in for the Firebase Realtime Database reference, which no registry here serves.
// A path in the in-memory store of FirebaseDatabase: child() walks down, setValue() keeps the value
// under the path (null takes it away) and push() gives a new child with a unique key.
package com.google.firebase.database

import java.util.UUID

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {

    /** Last segment of the path; null at the root. */
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun push(): DatabaseReference = DatabaseReference(database, path + UUID.randomUUID().toString())

    fun setValue(value: Any?) {
        synchronized(database.values) {
            if (value == null) database.values.remove(path) else database.values[path] = value
        }
    }
}
