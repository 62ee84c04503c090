package com.pelnenor.util.concurrent;

/**
 * Receives the outcome of an asynchronous operation: its result on success, or what it threw. The
 * attachment is the object given when the operation was started.
 */
public interface CompletionHandler<V, A> {

	void completed(V result, A attachment);

	void failed(Throwable exc, A attachment);

}
