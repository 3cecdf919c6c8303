package settings

import androidx.lifecycle.ViewModelProvider

/**
 * The factory of the player screen's InfoViewModel, which takes no arguments.
 */
class PlayerSettings : ViewModelProvider.NewInstanceFactory()
