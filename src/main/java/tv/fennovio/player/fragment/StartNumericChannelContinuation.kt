package tv.fennovio.player.fragment

import kotlinx.coroutines.delay

// Waits for further digits, then switches to the entered 1-based channel number and clears the input.
internal suspend fun PlayerFragment.selectNumericChannel() {
    delay(2000)
    val num = channelNumber.toString().toIntOrNull()
    if (num != null) {
        // Numbers are 1-based, so 0 or a number past the list finds no channel and only clears the
        // input.
        val channel = epgState.channels.getOrNull(num - 1)
        if (channel != null) {
            channelNumber.clear()
            selectChannel(channel)
        } else {
            channelNumber.clear()
        }
    } else {
        channelNumber.clear()
    }
}
