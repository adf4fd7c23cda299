// Stand-in for the Firebase Realtime Database annotation Exclude, which no registry here serves.
// Marks a field or getter that DatabaseReference.setValue leaves out when it writes an object.
package com.google.firebase.database

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
