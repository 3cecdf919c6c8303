package support

import app.support.MiscUtilsKt

/** Seconds to milliseconds. */
fun Long.toMillis(): Long = MiscUtilsKt.toMillis(this)

/** Milliseconds to seconds. */
fun Long.toSeconds(): Long = MiscUtilsKt.toSeconds(this)
