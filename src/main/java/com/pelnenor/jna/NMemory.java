package com.pelnenor.jna;

import com.pelnenor.lang.NCore;
import com.sun.jna.Pointer;

/**
 * A block of native memory from the core library's allocator. Memory it owns is freed with the
 * same allocator on dispose, so a block can also be handed to native code (see {@link #release()}),
 * which frees it there.
 */
public class NMemory extends Pointer {

	/**
	 * Checks the size and allocates zeroed memory. A zero size allocates nothing and gives the null
	 * address.
	 */
	private static long allocate(long size) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		if (size == 0) {
			return 0;
		}
		return Pointer.nativeValue(NCore.calloc(size));
	}

	protected long size;
	protected boolean ownsPtr;
	private boolean disposed;

	public NMemory(long size) {
		super(allocate(size));
		this.size = size;
		this.ownsPtr = true;
	}

	/**
	 * Wraps memory allocated elsewhere. With ownsPtr it is freed on dispose.
	 */
	public NMemory(Pointer ptr, long size, boolean ownsPtr) {
		super(Pointer.nativeValue(ptr));
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		this.size = size;
		this.ownsPtr = ownsPtr;
	}

	public final long size() {
		return size;
	}

	/**
	 * Gives up the memory: the caller becomes responsible for freeing it, and this instance is left
	 * empty.
	 */
	public Pointer release() {
		if (!ownsPtr && peer != 0) {
			throw new UnsupportedOperationException("NMemory does not own ptr");
		}

		Pointer ptr = new Pointer(peer);

		peer = 0;
		ownsPtr = false;
		size = 0;

		return ptr;
	}

	/**
	 * Runs {@link #dispose(boolean)} once; later calls do nothing.
	 */
	public final void dispose() {
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		dispose(true);
	}

	protected void dispose(boolean disposing) {
		if (ownsPtr && peer != 0) {
			NCore.free(new Pointer(peer));
		}
		peer = 0;
		ownsPtr = false;
		size = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			boolean run;
			synchronized (this) {
				run = !disposed;
				disposed = true;
			}
			if (run) {
				dispose(false);
			}
		} finally {
			super.finalize();
		}
	}
}
