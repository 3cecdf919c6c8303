package app.viewmodel

/**
 * A message of the player overlay: the info line or the typed channel number. A hidden one hides it.
 */
data class OverlayMessage(
    val text: String = "",
    val persistent: Boolean = false,
    val progress: Long = 0,
    @get:JvmName("isHidden") val hidden: Boolean = false
)

typealias ChannelInfo = OverlayMessage
