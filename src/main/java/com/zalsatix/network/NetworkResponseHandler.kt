/*
 * Gets a request's queue id on the calling thread, and either its result or its failure.
 */
package com.zalsatix.network

/**
 * Receives the outcome of a request queued by [IliRequester]; results arrive on the main thread.
 */
abstract class NetworkResponseHandler<T> {
    abstract fun onSuccess(result: T?)
    abstract fun onRequestAddedToQueue(requestId: Int)
    abstract fun handleCommonErrorBehaviour()
}
