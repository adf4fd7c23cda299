// Stand-in for the Firebase Realtime Database annotation Exclude, which no registry here serves.
// Marks a field the real database leaves out when it writes an object; the stand-in keeps the
// object whole.
package com.google.firebase.database

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class Exclude
