package app.viewmodel

/**
 * A message shown once as a toast.
 */
data class ToastMessage<T>(val content: T)
