/*
 * Helpers used by the sparse-array code: shared empty arrays, binary search over a sorted prefix,
 * null-safe equality and capacity rounding.
 */
package util.collections;

class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches only the first size entries; a miss returns ~insertionPoint, so keys {3,7,9}
     * searched for 8 give ~2 = -3.
     */
    static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Rounds up to the smallest 2^p − 12 for p from 4 to 31, so 80 becomes 116; larger requests
     * come back unchanged.
     */
    public static int idealByteArraySize(int requestedSize) {
        int power = 4;
        while (true) {
            if (power >= 32) {
                break;
            }
            int i = (1 << power) - 12;
            if (requestedSize <= i) {
                requestedSize = i;
                break;
            }
            power++;
        }
        return requestedSize;
    }
}
