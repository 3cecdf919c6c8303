/*
 * Wraps a DateTimeZone and caches its offset, standard offset and name key in a fixed-size table
 * of per-period entry chains. Time is cut into periods of 2^32 ms; each slot holds the chain of
 * one period, starting at the period's first instant and followed by one entry per transition
 * inside it. Each query finds or rebuilds its period's chain, then walks to the entry in force and
 * reads its lazily filled value. Transition queries and isFixed go straight to the wrapped zone.
 */
package app.timezone;

import org.joda.time.DateTimeZone;

public class TimeZoneCache extends DateTimeZone {
    /**
     * Always one less than a power of two, so masking a period gives a valid table index.
     */
    private static final int cacheMask;
    private final transient ZoneInfoEntry[] buckets;
    private final DateTimeZone base;

    private static final class ZoneInfoEntry {
        /**
         * Chain link to the entry starting at the next transition within the same period, or null
         * for the last.
         */
        ZoneInfoEntry next;
        public final long start;
        /**
         * Integer.MIN_VALUE marks a value not yet computed from the wrapped zone.
         */
        private int offsetCache = Integer.MIN_VALUE;
        private int standardOffsetCache = Integer.MIN_VALUE;
        private String name;
        public final DateTimeZone zone;

        ZoneInfoEntry(DateTimeZone zone, long start) {
            this.start = start;
            this.zone = zone;
        }

        /**
         * Recurses to the last entry whose start is at or before the instant, then reads the name
         * at that entry's start, which holds until the next transition.
         */
        public String nameAt(long instant) {
            ZoneInfoEntry nextEntry = this.next;
            if (nextEntry == null || instant < nextEntry.start) {
                String str = this.name;
                if (str == null) {
                    str = this.zone.getNameKey(this.start);
                }
                this.name = str;
                return str;
            }
            return nextEntry.nameAt(instant);
        }

        public int offsetAt(long instant) {
            ZoneInfoEntry nextEntry = this.next;
            if (nextEntry == null || instant < nextEntry.start) {
                int offset = this.offsetCache;
                if (offset == Integer.MIN_VALUE) {
                    offset = this.zone.getOffset(this.start);
                }
                this.offsetCache = offset;
                return offset;
            }
            return nextEntry.offsetAt(instant);
        }

        public int standardOffsetAt(long instant) {
            ZoneInfoEntry nextEntry = this.next;
            if (nextEntry == null || instant < nextEntry.start) {
                int offset = this.standardOffsetCache;
                if (offset == Integer.MIN_VALUE) {
                    offset = this.zone.getStandardOffset(this.start);
                }
                this.standardOffsetCache = offset;
                return offset;
            }
            return nextEntry.standardOffsetAt(instant);
        }
    }

    static {
        // A SecurityException on reading the system property leaves the default size of 512.
        Integer configuredSize = null;
        try {
            configuredSize = Integer.getInteger("org.joda.time.tz.CachedDateTimeZone.size");
        } catch (SecurityException ignored) {
        }
        int size = 512;
        if (configuredSize != null) {
            // Rounds the configured size up to a power of two: 100 gives remaining 99, seven
            // shifts, size 128; a value of 1 or less gives size 1 and mask 0.
            int remaining = configuredSize.intValue() - 1;
            int bits = 0;
            while (remaining > 0) {
                bits++;
                remaining >>= 1;
            }
            size = 1 << bits;
        }
        cacheMask = size - 1;
    }

    // Returns the cached chain of transitions for the 2^32 ms period containing the instant, building it if needed.
    private ZoneInfoEntry bucketFor(long instant) {
        // The shift is arithmetic, so instants before the epoch give negative periods; the mask
        // still yields a non-negative index.
        int period = (int) (instant >> 32);
        ZoneInfoEntry[] table = this.buckets;
        int index = cacheMask & period;
        ZoneInfoEntry entry = table[index];
        // Different periods share a slot, so the stored chain is reused only if its start falls in
        // the same period.
        if (entry == null || ((int) (entry.start >> 32)) != period) {
            // Clears the low 32 bits: instant 0x123456789 starts its period at 0x100000000 and
            // ends it at 0x1FFFFFFFF.
            long periodStart = instant & (-4294967296L);
            ZoneInfoEntry head = new ZoneInfoEntry(this.base, periodStart);
            long periodEnd = 4294967295L | periodStart;
            ZoneInfoEntry tail = head;
            while (true) {
                long nextTransition = this.base.nextTransition(periodStart);
                // Stops when nextTransition returns its input (no later transition), or when the
                // next transition lies beyond this period.
                if (nextTransition == periodStart || nextTransition > periodEnd) {
                    // Overwrites the slot, dropping any chain another period had cached there.
                    table[index] = head;
                    return head;
                }
                // Appends an entry for each transition found and continues the search from it.
                tail = tail.next = new ZoneInfoEntry(this.base, nextTransition);
                periodStart = nextTransition;
            }
        } else {
            return entry;
        }
    }

    private TimeZoneCache(DateTimeZone zone) {
        super(zone.getID());
        // One slot per masked period value, cacheMask + 1 in all.
        this.buckets = new ZoneInfoEntry[cacheMask + 1];
        this.base = zone;
    }

    public static TimeZoneCache wrap(DateTimeZone zone) {
        // Returns an existing cache as is, so wrapping twice never nests caches.
        return zone instanceof TimeZoneCache ? (TimeZoneCache) zone : new TimeZoneCache(zone);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeZoneCache)) {
            return false;
        }
        // Equality and hashCode both depend only on the wrapped zone, keeping them consistent with
        // each other.
        return this.base.equals(((TimeZoneCache) obj).base);
    }

    @Override
    public int hashCode() {
        return this.base.hashCode();
    }

    @Override
    public String getNameKey(long instant) {
        return bucketFor(instant).nameAt(instant);
    }

    @Override
    public int getOffset(long instant) {
        return bucketFor(instant).offsetAt(instant);
    }

    @Override
    public int getStandardOffset(long instant) {
        return bucketFor(instant).standardOffsetAt(instant);
    }

    @Override
    public boolean isFixed() {
        return this.base.isFixed();
    }

    @Override
    public long nextTransition(long instant) {
        // Transition lookups are not cached and always go to the wrapped zone.
        return this.base.nextTransition(instant);
    }

    @Override
    public long previousTransition(long instant) {
        return this.base.previousTransition(instant);
    }
}
