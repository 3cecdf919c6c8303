package text;

/**
 * Starts the StringBuilder of the models' toString methods.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
