package com.pelnenor.util.concurrent;

import com.pelnenor.event.ChangeEvent;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNObject;

/**
 * Connects a native asynchronous operation handle to a CompletionHandler through a completion
 * listener. When the listener fires, the result goes to completed, or any failure goes to failed,
 * and the wrapper is disposed after either path.
 */
public final class NCompletionHandler {
	public static <V, A> void register(final HNObject hAsyncOperation, final A attachment, final CompletionHandler<V, ? super A> handler) {
		if (handler == null) {
			throw new NullPointerException("handler");
		}

		final NAsyncOperation<V> asyncOperation = NAsyncOperation.fromHandle(hAsyncOperation);
		asyncOperation.addCompletedListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				try {
					// Because completed runs inside this try, an exception thrown by the handler
					// itself also reaches failed.
					handler.completed(asyncOperation.get(), attachment);
				} catch (Throwable th) {
					handler.failed(th, attachment);
				} finally {
					asyncOperation.dispose();
				}
			}
		});
	}
}
