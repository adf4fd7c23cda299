// Stand-in for the Firebase Realtime Database annotation PropertyName, which no registry here serves.
// Gives the key under which DatabaseReference.setValue writes a field of an object.
package com.google.firebase.database

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)
