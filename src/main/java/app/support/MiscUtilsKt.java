/*
 * Static helpers that sit beside each other without shared state: attribute-id arrays,
 * Kotlin-style exception and Result handling, null-aware equality, boxing of primitive classes,
 * HTTP method tests, checked long and int arithmetic, second and millisecond conversion, mapping
 * an ApiCall outcome into an ApiResponse, and Joda field range checks. Each method works only from
 * its arguments, so they can be called in any order.
 */
package app.support;

import org.joda.time.IllegalFieldValueException;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;

public class MiscUtilsKt {
    /**
     * All three arrays are in ascending order, and every value of SINGLE_ATTRS and TIME_BAR_ATTRS
     * also appears in ALL_ATTRS.
     */
    public static final int[] SINGLE_ATTRS = {2130968771};
    public static final int[] TIME_BAR_ATTRS = {2130968577, 2130968578, 2130968584, 2130968597, 2130968603, 2130968629, 2130968764, 2130968765, 2130968769, 2130968777, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968800, 2130968801, 2130968814, 2130968815, 2130968817};
    public static final int[] ALL_ATTRS = {2130968577, 2130968578, 2130968583, 2130968584, 2130968597, 2130968603, 2130968613, 2130968629, 2130968697, 2130968698, 2130968711, 2130968764, 2130968765, 2130968766, 2130968769, 2130968771, 2130968777, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968799, 2130968800, 2130968801, 2130968803, 2130968809, 2130968814, 2130968815, 2130968817, 2130968819, 2130968820};

    public static void addSuppressedSafely(Throwable th, Throwable other) {
        Intrinsics.checkNotNullParameter(th, "<this>");
        Intrinsics.checkNotNullParameter(other, "exception");
        // Throwable.addSuppressed rejects a throwable suppressing itself with
        // IllegalArgumentException, so the same-object case is skipped here.
        if (th != other) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(th, other);
        }
    }

    public static final Object failure(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "exception");
        // The returned Object is meant to be fed back to throwOnFailure, which recognises the
        // Failure wrapper.
        return new Result.Failure(th);
    }

    public static final void throwOnFailure(Object obj) {
        // Any value that is not a Failure, null included, counts as success and returns normally.
        if (!(obj instanceof Result.Failure)) {
            return;
        }
        // sneakyThrow lets a checked exception stored in the Failure escape without a throws
        // clause.
        throw sneakyThrow(((Result.Failure) obj).exception);
    }

    public static boolean equalsNullable(Object obj, Object obj2) {
        // Two nulls match here, so equalsNullable(null, null) is true, while one null and one
        // non-null is false.
        if (obj == obj2) {
            return true;
        }
        if (obj == null || obj2 == null) {
            return false;
        }
        return obj.equals(obj2);
    }

    public static final Class boxedClassOf(kotlin.reflect.KClass type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        Class javaClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) type).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        String name = javaClass.getName();
        // Switching on hashCode first narrows to one candidate name, and the equals check in each
        // case guards against another string with the same hash; for example "int" maps to
        // Integer.class, and any unmatched primitive name falls through to the class itself.
        switch (name.hashCode()) {
            case -1325958191:
                return !name.equals("double") ? javaClass : Double.class;
            case 104431:
                return !name.equals("int") ? javaClass : Integer.class;
            case 3039496:
                return !name.equals("byte") ? javaClass : Byte.class;
            case 3052374:
                return !name.equals("char") ? javaClass : Character.class;
            case 3327612:
                return !name.equals("long") ? javaClass : Long.class;
            case 3625364:
                return !name.equals("void") ? javaClass : Void.class;
            case 64711720:
                return !name.equals("boolean") ? javaClass : Boolean.class;
            case 97526364:
                return !name.equals("float") ? javaClass : Float.class;
            case 109413500:
                return !name.equals("short") ? javaClass : Short.class;
            default:
                return javaClass;
        }
    }

    public static boolean isBodyMethod(String str) {
        // Matching is case-sensitive, so "post" is false; "GET" and "OPTIONS" are also false.
        return str.equals("POST") || str.equals("PATCH") || str.equals("PUT") || str.equals("DELETE") || str.equals("MOVE");
    }

    public static boolean isUnsafeMethod(String method) {
        // Anything other than exactly "GET" or "HEAD" counts, so "OPTIONS" is unsafe though not a
        // body method.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static long addExact(long a, long b) {
        long result = a + b;
        // Overflow can only happen when a and b share a sign and the sum's sign differs from a;
        // for Long.MAX_VALUE + 1 the sum wraps to Long.MIN_VALUE, a^result is negative and a^b is
        // not, so it throws.
        if ((a ^ result) < 0 && (a ^ b) >= 0) {
            throw new ArithmeticException("The calculation caused an overflow: " + a + " + " + b);
        } else {
            return result;
        }
    }

    public static int toIntExact(long value) {
        // For example 2147483647L returns unchanged, while 2147483648L throws.
        if (Integer.MIN_VALUE <= value && Integer.MAX_VALUE >= value) {
            return (int) value;
        } else {
            throw new ArithmeticException(
                    "Value cannot fit in an int: " + value);
        }
    }

    public static final long toMillis(long seconds) {
        return seconds * 1000;
    }

    public static final long toSeconds(long millis) {
        // Long division truncates toward zero, so 1999 gives 1 and -1999 gives -1.
        return millis / 1000;
    }

    public static final <T> app.api.ApiResponse<T> toResult(app.api.ApiCall<T> source) {
        // Runs the call synchronously; any result that is not an Error is cast to Success, so a
        // third kind of ApiResult would throw ClassCastException.
        app.api.ApiResult state = source.execute();
        if (state instanceof app.api.ApiResult.Error) {
            return new app.api.ApiResponse<>(null, ((app.api.ApiResult.Error) state).getError(), 1);
        }
        Object data = ((app.api.ApiResult.Success) state).getData();
        return new app.api.ApiResponse<>(data, null, 2);
    }

    public static void checkInRange(org.joda.time.DateTimeField field, int value, int lowerBound, int upperBound) {
        // Both bounds are inclusive; with bounds 1 to 12, a value of 12 passes and 13 throws with
        // the field's type attached.
        if (value < lowerBound || value > upperBound) {
            throw new IllegalFieldValueException(field.getType(), Integer.valueOf(value), Integer.valueOf(lowerBound), Integer.valueOf(upperBound));
        }
    }

    public static void checkInRangeWith(org.joda.time.DateTimeFieldType fieldType, int value, int lowerBound, int upperBound) {
        // Same check as checkInRange, but it takes the field type directly for callers that have
        // no DateTimeField.
        if (value < lowerBound || value > upperBound) {
            throw new IllegalFieldValueException(fieldType, Integer.valueOf(value), Integer.valueOf(lowerBound), Integer.valueOf(upperBound));
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs and the original
        // throwable propagates; the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
