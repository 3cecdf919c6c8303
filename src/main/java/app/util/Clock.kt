package app.util

/**
 * The server-adjusted clock. ApiCall sets the server time from each response's X-Server-Time;
 * now is the device time moved by the difference seen then.
 */
object Clock {
    @Volatile
    private var offsetMillis = 0L

    @JvmStatic
    fun setServerTime(millis: Long) {
        offsetMillis = millis - System.currentTimeMillis()
    }

    @JvmStatic
    fun nowMillis(): Long = System.currentTimeMillis() + offsetMillis

    @JvmStatic
    fun nowSeconds(): Long = nowMillis() / 1000
}
