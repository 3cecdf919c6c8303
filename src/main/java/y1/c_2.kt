/*
 * Copies a collection's elements into an array, trusting the iterator over the reported size: an
 * early end trims the result, extra elements grow it by about half. a fills a new Object array; b
 * reuses the caller's array when it is large enough, else allocates one of its component type.
 */
@file:JvmName("c_2")

package y1

import java.util.Arrays

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return a
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return a
    }
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i < result.size) {
            if (!iterator.hasNext()) {
                return Arrays.copyOf(result, i)
            }
        } else {
            if (!iterator.hasNext()) {
                return result
            }
            // Example: i = 10 gives 31 ushr 1 = 15. If this overflows to a value not above i, the
            // size becomes 2147483645, and past that OutOfMemoryError is thrown.
            val newSize = (i * 3 + 1) ushr 1
            result = Arrays.copyOf(result, when {
                newSize > i -> newSize
                i < 2147483645 -> 2147483645
                else -> throw OutOfMemoryError()
            })
        }
    }
}

fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    var array = array
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) array[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    var array0 = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        array0[i++] = it.next()
        if (i < array0.size) {
            if (!it.hasNext()) {
                // When the elements fit in the caller's larger array, the slot after the last is
                // nulled, as Collection.toArray does.
                if (array0 === array) {
                    array[i] = null // null-terminate
                    return array
                }
                return Arrays.copyOf(array0, i)
            }
        } else {
            if (!it.hasNext()) {
                return array0
            }
            val newSize = (i * 3 + 1) ushr 1
            array0 = Arrays.copyOf(array0, when {
                newSize > i -> newSize
                i < 2147483645 -> 2147483645
                else -> throw OutOfMemoryError()
            })
        }
    }
}

/**
 * Shared zero-length result of a for empty input.
 */
private val a = arrayOfNulls<Any>(0)
