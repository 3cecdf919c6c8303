/*
 * Turns a signed millisecond count into a clock-style string and also exposes a fixed array of
 * attribute ids.
 */
package app.format

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

object TimeFormatter {
  @JvmField
  val attrIds = intArrayOf(
      android.R.attr.orientation,
      android.R.attr.descendantFocusability,
      2130968623,
      2130968624,
      2130968625,
      2130968626,
      2130968627,
      2130968713,
      2130968775,
      2130968806,
      2130968807
  )

  @JvmStatic
  fun formatDuration(millis: Long): String {
    val sb = StringBuilder()

    val negType = if(millis < 0) "-" else ""
    val timeLeftSeconds = Math.abs(millis) / 1000
    val seconds = timeLeftSeconds % 60
    val timeLeftMinutes = timeLeftSeconds / 60
    val minutes = timeLeftMinutes % 60
    val timeLeftHours = timeLeftMinutes / 60
    val hours = timeLeftHours.toInt()

    val format = (NumberFormat.getInstance(Locale.US) as DecimalFormat).apply {
      applyPattern("00")
    }

    // Sub-second remainders are dropped and hours appear only from one hour up. For example,
    // -3,725,000 ms is 3725 s, or 1 h 2 min 5 s, and gives "-1:02:05", while 65,000 ms gives
    // "1:05" with the minutes unpadded.
    if (timeLeftHours > 0) {
      sb.append(negType).append(hours).append(':').append(format.format(minutes))
    } else {
      sb.append(negType).append(minutes)
    }

    sb.append(':').append(format.format(seconds))

    return sb.toString()
  }

}
