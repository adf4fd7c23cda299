// Stand-in for the Firebase Realtime Database reference, which no registry here serves.
// A path in the in-memory tree of FirebaseDatabase: child() walks down, setValue() stores the value
// there (an object becomes a map of its fields, keyed by @PropertyName, without @Exclude ones) and
// push() gives a new child with a unique, time-ordered key. value reads back what is stored.
package com.google.firebase.database

import java.lang.reflect.Modifier
import java.security.SecureRandom

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {

    /** Last segment of the path; null at the root. */
    val key: String?
        get() = path.lastOrNull()

    /** What is stored at this path (maps for objects), or null when nothing is. */
    val value: Any?
        get() = synchronized(database.root) { node(false, path.size)?.read() }

    fun child(pathString: String): DatabaseReference {
        val parts = pathString.split('/').filter { it.isNotEmpty() }
        require(parts.isNotEmpty()) { "Invalid path: $pathString" }
        return DatabaseReference(database, path + parts)
    }

    fun push(): DatabaseReference = DatabaseReference(database, path + newKey())

    fun setValue(value: Any?) {
        synchronized(database.root) {
            val converted = convert(value)
            if (converted != null) {
                node(true, path.size)!!.write(converted)
            } else if (path.isNotEmpty()) {
                node(false, path.size - 1)?.children?.remove(path.last())
            } else {
                database.root.children.clear()
            }
        }
    }

    private fun node(create: Boolean, depth: Int): Node? {
        var current = database.root
        for (i in 0 until depth) {
            current = current.children[path[i]]
                ?: if (create) Node().also { current.children[path[i]] = it } else return null
        }
        return current
    }

    internal class Node {
        val children = sortedMapOf<String, Node>()
        var leaf: Any? = null

        fun write(value: Any) {
            children.clear()
            leaf = null
            if (value is Map<*, *>) {
                for ((k, v) in value) if (v != null) children[k.toString()] = Node().also { it.write(v) }
            } else {
                leaf = value
            }
        }

        fun read(): Any? = leaf ?: if (children.isEmpty()) null else children.mapValues { it.value.read() }
    }

    companion object {
        private const val ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private val random = SecureRandom()
        private var lastTime = -1L
        private var sequence = 0L

        /** 8 characters of time, 4 of a sequence within the millisecond, 8 random: sorts by creation. */
        @Synchronized
        private fun newKey(): String {
            val now = maxOf(System.currentTimeMillis(), lastTime)
            sequence = if (now == lastTime) sequence + 1 else 0
            lastTime = now
            val sb = StringBuilder()
            encode(now, 8, sb)
            encode(sequence, 4, sb)
            repeat(8) { sb.append(ALPHABET[random.nextInt(64)]) }
            return sb.toString()
        }

        private fun encode(value: Long, digits: Int, sb: StringBuilder) {
            for (i in digits - 1 downTo 0) sb.append(ALPHABET[((value shr (6 * i)) and 63).toInt()])
        }

        /** Plain values are kept as they are; any other object is written field by field. */
        private fun convert(value: Any?): Any? = when (value) {
            null, is String, is Number, is Boolean, is Char -> value
            is Map<*, *> -> value.entries.associate { it.key.toString() to convert(it.value) }
            is Collection<*> -> value.withIndex().associate { it.index.toString() to convert(it.value) }
            is Array<*> -> convert(value.toList())
            else -> {
                val fields = linkedMapOf<String, Any?>()
                var type: Class<*>? = value.javaClass
                while (type != null && type != Any::class.java) {
                    for (field in type.declaredFields) {
                        if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
                        if (field.isAnnotationPresent(Exclude::class.java)) continue
                        val name = field.getAnnotation(PropertyName::class.java)?.value ?: field.name
                        field.isAccessible = true
                        if (name !in fields) fields[name] = convert(field.get(value))
                    }
                    type = type.superclass
                }
                fields
            }
        }
    }
}
