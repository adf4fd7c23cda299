// Stand-in for Firebase Authentication, which no registry here serves. The app only obtains the
// shared instance; no user is ever signed in.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    companion object {
        private val sharedInstance by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = sharedInstance
    }
}
