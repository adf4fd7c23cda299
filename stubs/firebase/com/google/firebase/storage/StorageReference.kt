// Stand-in for a Firebase Storage reference, which no registry here serves. The app keeps the root
// reference but uploads nothing through it.
package com.google.firebase.storage

class StorageReference internal constructor()
