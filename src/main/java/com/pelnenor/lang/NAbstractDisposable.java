package com.pelnenor.lang;

/**
 * Base of objects that hold native resources. {@link #dispose()} releases them once; an object
 * that is never disposed releases them when it is garbage collected, with disposing set to false.
 */
public abstract class NAbstractDisposable implements AutoCloseable {

	private volatile boolean disposed;

	protected NAbstractDisposable() {
	}

	/**
	 * Releases the resources. disposing is true for an explicit dispose and false when called from
	 * finalization, where other Java objects may already be gone.
	 */
	protected abstract void dispose(boolean disposing);

	/**
	 * Runs {@link #dispose(boolean)} once; later calls do nothing. The object counts as disposed
	 * only after dispose(boolean) has returned or thrown, so subclasses can still use it there.
	 */
	public final void dispose() {
		synchronized (this) {
			if (disposed) {
				return;
			}
			try {
				dispose(true);
			} finally {
				disposed = true;
			}
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Throws IllegalStateException once the object is disposed.
	 */
	protected final void check() {
		if (isDisposed()) {
			throw new IllegalStateException("Object is disposed");
		}
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (!disposed) {
				try {
					dispose(false);
				} finally {
					disposed = true;
				}
			}
		} finally {
			super.finalize();
		}
	}
}
