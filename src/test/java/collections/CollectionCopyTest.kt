/*
 * Checks both toArray forms against ordinary lists and against collections whose reported size is
 * wrong in either direction, including whether the returned array is the same object.
 */
package collections

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CollectionCopyTest {
    /** A collection whose reported size differs from what it iterates. */
    private fun lying(size: Int, vararg elements: Any?) = object : AbstractCollection<Any?>() {
        override val size = size
        override fun iterator() = elements.iterator()
    }

    @Test
    fun copiesIntoNewArray() {
        assertArrayEquals(arrayOf(1, 2, 3), toArray(listOf(1, 2, 3)))
        assertSame(EMPTY, toArray(emptyList<Any>()))
        // Reported size 2 but four elements: the array must grow beyond its first size.
        assertArrayEquals(arrayOf(1, 2, 3, 4), toArray(lying(2, 1, 2, 3, 4)))
        // Reported size 5 but only two elements: the spare slots must be trimmed away.
        assertArrayEquals(arrayOf(1, 2), toArray(lying(5, 1, 2)))
    }

    @Test
    fun copiesIntoGivenArrayWhenItFits() {
        val given = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(given, toArray(listOf("a", "b"), given))
        // Only the slot after the copied elements is set to null; the fourth slot keeps its "x".
        assertArrayEquals(arrayOf("a", "b", null, "x"), given)
        @Suppress("UNCHECKED_CAST")
        val small = arrayOf("x") as Array<Any?>
        val copy = toArray(listOf("a", "b", "c"), small)
        assertArrayEquals(arrayOf("a", "b", "c"), copy)
        assertEquals(String::class.java, copy.javaClass.componentType)
        val empty = arrayOf<Any?>("x")
        assertSame(empty, toArray(emptyList<Any>(), empty))
        assertArrayEquals(arrayOf<Any?>(null), empty)
        assertThrows(NullPointerException::class.java) { toArray(emptyList<Any>(), null) }
    }
}
