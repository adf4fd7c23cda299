// Stand-in for Firebase Storage, which no registry here serves. The app only takes the root
// reference of the shared instance.
package com.google.firebase.storage

class FirebaseStorage private constructor() {

    private val root = StorageReference()

    fun getReference(): StorageReference = root

    companion object {
        private val sharedInstance by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = sharedInstance
    }
}
