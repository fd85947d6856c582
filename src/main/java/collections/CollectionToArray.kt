/*
 * Implements both toArray contracts of java.util.Collection for any Kotlin Collection, callable
 * from Java as CollectionToArray. Both forms copy by iterating rather than trusting size, so a
 * collection whose count changes or is wrong still yields exactly the iterated elements. The array
 * grows by about half when full and is trimmed when iteration ends early. The second form fills
 * the caller's array when it is large enough, and otherwise makes a new array of the same
 * component type.
 */
@file:JvmName("CollectionToArray")

package collections

@JvmField
val EMPTY = emptyArray<Any?>()

// Copies the collection into a new array, coping with a size that changes while iterating.
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // Every empty result is this one shared array, not a new one.
    if (size == 0) return EMPTY
    val it = collection.iterator()
    // A positive size is not trusted: an iterator with nothing to give also returns the shared
    // empty array.
    if (!it.hasNext()) return EMPTY
    // Worked case with reported size 2 and elements 1, 2, 3, 4. The array starts with 2 slots and
    // grows to (7 ushr 1) = 3 at i = 2, then to (10 ushr 1) = 5 at i = 3. The final copy trims it
    // to 4.
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // more elements than the reported size: grow the array
            if (!it.hasNext()) return result
            // Grows by about half: i = 10 gives (31 ushr 1) = 15. When i * 3 + 1 overflows, the
            // result is no larger than i and the cap applies.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                // Once i reaches the cap there is no larger size to grow to.
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result.copyOf(newSize).let { result = it }
        } else if (!it.hasNext()) {
            // Trims the spare slots when the collection held fewer elements than its reported
            // size.
            return result.copyOf(i)
        }
    }
}

// Copies the collection into the given array if it fits, else into a new array of the same component type.
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // Throws for a null array even when the collection is empty.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) {
            // Puts null just after the (zero) copied elements in the caller's array, as Java's
            // toArray(T[]) does.
            array[0] = null
        }
        return array
    }
    val it = collection.iterator()
    // Same as the empty case: a positive reported size with nothing to iterate still clears slot 0
    // and returns the caller's array.
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) {
        array
    } else {
        // The new array keeps the caller's component type, so storing an element of another type
        // still fails as it would in the caller's array.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // more elements than the reported size: grow the array
            if (!it.hasNext()) return result
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            // Once the array has grown, result is no longer the caller's array, so the end of
            // iteration returns a trimmed copy instead.
            result.copyOf(newSize).let { result = it }
        } else if (!it.hasNext()) {
            if (result === array) {
                // Marks the end of the copied elements with null; any slots after it keep their
                // old contents.
                array[i] = null
                return array
            } else {
                return result.copyOf(i)
            }
        }
    }
}
