package app.viewmodel

/**
 * Suspends until the repository answers, and passes a null result through unchanged.
 */
suspend fun getAdCoroutine(instance: TVViewModel): Ad? {
    return instance.repository.getAd()
}
