package app.viewmodel

/**
 * Suspends until repository2 answers, and passes a null result through unchanged.
 */
suspend fun getAdCoroutine(instance: TVViewModel): Ad? {
    return instance.repository2.getAd()
}
