/*
 * Lazily creates and caches the Firebase Auth instance, the database root reference and the
 * storage root reference. The first call to each getter creates the object, and later calls return
 * the cached one. token is a shared, mutable string that starts empty.
 */
package br.com.jalvetec.pg_promotores.util.servicos.firebase

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

object ConfiguracaoFirebase {

    private var auth: FirebaseAuth? = null
    private var database: DatabaseReference? = null
    private var storage: StorageReference? = null
    /**
     * Global and writable by any caller; it holds "" until something assigns it.
     */
    var token: String = ""

    fun getFirebaseDatabase(): DatabaseReference? {
        if (database == null) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            // Offline persistence must be enabled before the database instance is used for
            // anything else, so this getter has to be the first access to FirebaseDatabase.
            firebaseDatabase.setPersistenceEnabled(true)
            database = firebaseDatabase.reference
        }
        return database
    }

    val firebaseAutenticacao: FirebaseAuth?
        get() {
            if (auth == null) {
                auth = FirebaseAuth.getInstance()
            }
            return auth
        }

    fun getFirebaseStorage(): StorageReference? {
        if (storage == null) {
            storage = FirebaseStorage.getInstance().getReference()
        }
        return storage
    }
}
