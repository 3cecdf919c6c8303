/*
 * Maps long keys to values with two parallel arrays kept sorted by key and searched by binary
 * search. Removal only marks a slot with the DELETED sentinel and sets the garbage flag; gc later
 * squeezes those slots out. size, valueAt, toString and a put into full arrays run gc first, so
 * their indexes match live entries. When the arrays are full, put grows them through
 * idealByteArraySize.
 */
package util.collections;

public class LongSparseArray<E> implements Cloneable {
    /**
     * Sentinel compared by identity, so no stored value can be mistaken for it.
     */
    private static final Object DELETED = new Object();
    /**
     * Number of used slots, including DELETED ones until gc runs.
     */
    private int count;
    private boolean garbage = false;

    private long[] keys;
    private Object[] values;

    public LongSparseArray() {
        // idealByteArraySize(80) is 116, so the arrays start with 116 / 8 = 14 slots.
        int initialCapacity = ContainerHelpers.idealByteArraySize(80) / 8;
        this.keys = new long[initialCapacity];
        this.values = new Object[initialCapacity];
    }

    public E get(long key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // Negative search results and deleted slots both read as absent, so a missing key looks
        // the same as a stored null.
        if (i < 0 || this.values[i] == DELETED) {
            return null;
        } else {
            return (E) this.values[i];
        }
    }

    @Override
    public Object clone() {
        LongSparseArray clone = null;
        try {
            // Both arrays are copied so the clone can change on its own, but the value objects
            // themselves are shared.
            clone = (LongSparseArray) super.clone();
            clone.keys = (long[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    public void put(long key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // An existing key is overwritten in place; if its slot was DELETED, this brings it back
        // without changing count.
        if (i >= 0) {
            this.values[i] = value;
        } else {
            i = ~i;

            // Reusing a deleted slot at the insertion point keeps the order: with keys {3,7,9} and
            // 7 deleted, putting 5 lands at index 1 and replaces 7.
            if (i < this.count && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compacting may free enough room to avoid growing; the insertion point is searched
            // again because indexes have shifted.
            if (this.garbage && this.count >= this.keys.length) {
                gc();
                i = ~ContainerHelpers.binarySearch(this.keys, this.count, key);
            }

            if (this.count >= this.keys.length) {
                // For example, when 14 slots are full, (15 × 8) = 120 rounds to 244, so capacity
                // grows to 30.
                int n = ContainerHelpers.idealByteArraySize((this.count + 1) * 8) / 8;

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the tail one slot to the right to open index i.
            if (this.count - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.count++;
        }
    }

    public String toString() {
        // Compacts first, so only live entries are printed.
        if (this.garbage) {
            gc();
        }

        if (this.count <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i=0; i<this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            if (this.garbage) {
                gc();
            }

            buffer.append(this.keys[i]);
            buffer.append('=');

            if (this.garbage) {
                gc();
            }

            Object value = this.values[i];

            // A value that is this map prints as (this Map), so printing does not recurse into
            // itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Moves live entries left over deleted slots in one pass and nulls the vacated value slots;
     * {3,7,9} with 7 deleted ends as {3,9} with count 2.
     */
    private void gc() {
        int n = this.count;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }

        this.garbage = false;
        this.count = o;
    }

    /**
     * Nulls the values so they can be collected, but leaves the key array and the capacity as they
     * are.
     */
    public void clear() {
        int n = this.count;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.count = 0;
        this.garbage = false;
    }

    /**
     * The index is a raw slot position; marking a slot that is already deleted changes nothing.
     */
    public void removeAt(int index) {
        if (this.values[index] != DELETED) {
            this.values[index] = DELETED;
            this.garbage = true;
        }
    }

    /**
     * Returns the number of live entries, after compaction.
     */
    public int size() {
        if (this.garbage) {
            gc();
        }

        return this.count;
    }

    /**
     * Compacts first, so the index counts only live entries in key order.
     */
    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }

        return (E) this.values[index];
    }
}
