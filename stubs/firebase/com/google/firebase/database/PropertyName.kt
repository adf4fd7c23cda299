// Stand-in for the Firebase Realtime Database annotation PropertyName, which no registry here serves.
// Gives the key under which the real database writes a field of an object; the stand-in keeps the
// object whole.
package com.google.firebase.database

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class PropertyName(val value: String)
