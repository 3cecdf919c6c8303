package app.viewmodel

import androidx.lifecycle.LiveData
import app.repository.PlayerResult
import app.tvguide.AdUrl

/** The promo answer as the repository publishes it. */
typealias Ad = LiveData<PlayerResult<AdUrl>>
