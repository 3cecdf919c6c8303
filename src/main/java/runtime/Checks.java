package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null and equality checks of the models, as Kotlin's Intrinsics does them.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
