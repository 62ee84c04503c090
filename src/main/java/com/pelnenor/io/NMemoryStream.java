package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@link NMemoryStream} is a native implementation of {@link NStream} data stream wrapped around unmanaged memory.
 */
public final class NMemoryStream extends NStream {

	static {
		// Registration must come first: both callbacks below depend on the native methods of this
		// class being bound.
		Native.register(NMemoryStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMemoryStreamTypeOf(rhValue);
			}
		}, NMemoryStream.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers built here for handles coming from the native side pass claimHandle
				// false. The public constructors pass true for the handles they get from create.
				return new NMemoryStream(handle, false);
			}
		});
	}

	/** Returns {@link NType} value of NMemoryStream type */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemoryStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static HNObject create() {
		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.check(NMemoryStreamCreate(rhStream));
		return rhStream.getValue();
	}

	private static HNObject create(long capacity) {
		// Negative capacities are rejected before conversion to NativeSize. A capacity of 0 is
		// accepted.
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity is less than zero");
		}
		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.check(NMemoryStreamCreateWithCapacity(new NativeSize(capacity), rhStream));
		return rhStream.getValue();
	}

	/**
	 * The array is wrapped in a temporary NBuffer that this method disposes after creating the
	 * stream. bufferExposable is always false on this path.
	 */
	private static HNObject create(byte[] buffer, boolean canWrite) {
		NBuffer b = NBuffer.fromArray(buffer);
		try {
			return create(b, canWrite ? NFileAccess.READ_WRITE : NFileAccess.READ, false);
		} finally {
			// If b is null, create throws NullPointerException("buffer"), and this check keeps the
			// finally from calling dispose on null.
			if (b != null) {
				b.dispose();
			}
		}
	}

	private static HNObject create(ByteBuffer buffer, boolean canWrite) {
		NBuffer b = NBuffer.fromByteBuffer(buffer);
		try {
			return create(b, canWrite ? NFileAccess.READ_WRITE : NFileAccess.READ, false);
		} finally {
			// If b is null, create throws NullPointerException("buffer"), and this check keeps the
			// finally from calling dispose on null.
			if (b != null) {
				b.dispose();
			}
		}
	}

	/**
	 * Every constructor ends here. Only the three-argument NBuffer constructor lets the caller
	 * choose bufferExposable; all other paths pass false.
	 */
	private static HNObject create(NBuffer buffer, NFileAccess access, boolean bufferExposable) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.check(NMemoryStreamCreateFromBufferN(buffer.getHandle(), access.getValue(), bufferExposable, rhStream));
		return rhStream.getValue();
	}

	private NMemoryStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/** Creates an empty {@link NMemoryStream}. */
	public NMemoryStream() {
		this(create(), true);
	}

	/** Creates an {@link NMemoryStream} with the given {@code capacity}. */
	public NMemoryStream(long capacity) {
		this(create(capacity), true);
	}

	/** Creates a writable {@link NMemoryStream} with <b>byte[]</b> array as internal buffer delegate. */
	public NMemoryStream(byte[] buffer) {
		this(create(buffer, true), true);
	}

	/** Creates an {@link NMemoryStream} with <b>byte[]</b> array as internal buffer delegate. */
	public NMemoryStream(byte[] buffer, boolean canWrite) {
		this(create(buffer, canWrite), true);
	}

	/** Creates a writable {@link NMemoryStream} with <b>ByteBuffer</b> as internal buffer delegate. */
	public NMemoryStream(ByteBuffer buffer) {
		this(create(buffer, true), true);
	}

	/** Creates an {@link NMemoryStream} with <b>ByteBuffer</b> as internal buffer delegate. */
	public NMemoryStream(ByteBuffer buffer, boolean canWrite) {
		this(create(buffer, canWrite), true);
	}

	/** Creates a read-only {@link NMemoryStream} with {@link NBuffer} as internal buffer delegate. */
	public NMemoryStream(NBuffer buffer) {
		// Unlike the one-argument byte[] and ByteBuffer constructors, which open READ_WRITE, this
		// one opens READ only.
		this(create(buffer, NFileAccess.READ, false), true);
	}

	/** Creates an {@link NMemoryStream} with {@link NBuffer} as internal buffer delegate. */
	public NMemoryStream(NBuffer buffer, boolean canWrite) {
		this(create(buffer, canWrite ? NFileAccess.READ_WRITE : NFileAccess.READ, false), true);
	}

	/** Creates an {@link NMemoryStream} with {@link NBuffer} as internal buffer delegate. */
	public NMemoryStream(NBuffer buffer, NFileAccess access, boolean bufferExposable) {
		this(create(buffer, access, bufferExposable), true);
	}

	/**
	 * Gets the {@link NBuffer} from the current stream.
	 */
	public NBuffer getBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemoryStreamGetBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// This uses the two-argument fromHandle, unlike the four-argument call in
			// nativeTypeOf. Clearing hValue afterwards leaves the reference with the returned
			// NBuffer; if fromHandle throws, the finally block releases it.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void writeTo(NStream stream) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// The status goes through the same checkUnchecked, checkIO, checkAll chain as NFileStream
		// creation, which is why this method declares IOException.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMemoryStreamWriteTo(getHandle(), stream.getHandle()))));
	}

	/** Returns the memory buffer allowed capacity size. */
	public long capacity() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NMemoryStreamGetCapacity(getHandle(), rValue));
		// The native size is widened to long for the Java caller.
		return rValue.getValue().longValue();
	}

	/**
	 * Sets the memory buffer allowed capacity size.
	 *
	 * @param value The new memory buffer capacity value.
	 */
	public void capacity(long value) {
		// Negative values are rejected before conversion to NativeSize. A value of 0 is passed
		// through.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NMemoryStreamSetCapacity(getHandle(), new NativeSize(value)));
	}

	/**
	 * Gets a pointer to current position in stream buffer.
	 *
	 * @return A pointer to the current position in the stream.
	 */
	public Pointer positionPtr() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NMemoryStreamGetPositionPtr(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a pointer to current position in stream buffer.
	 *
	 * @param value The new pointer value to the current position in the stream.
	 */
	public void positionPtr(Pointer value) {
		// The pointer is passed to the native side without a null check.
		NResult.check(NMemoryStreamSetPositionPtr(getHandle(), value));
	}

	// ==========================================================================
	// Native Methods
	// ==========================================================================

	private static native int NMemoryStreamTypeOf(HNObjectByReference rhValue);
	private static native int NMemoryStreamCreate(HNObjectByReference rhStream);
	private static native int NMemoryStreamCreateFromBufferN(HNObject buffer, int access, boolean bufferExposable, HNObjectByReference rhStream);
	private static native int NMemoryStreamCreateWithCapacity(NativeSize capacity, HNObjectByReference rhStream);
	private static native int NMemoryStreamGetBuffer(HNObject handle, HNObjectByReference rhValue);
	private static native int NMemoryStreamGetCapacity(HNObject handle, NativeSizeByReference rValue);
	private static native int NMemoryStreamGetPositionPtr(HNObject handle, PointerByReference rValue);
	private static native int NMemoryStreamSetCapacity(HNObject handle, NativeSize capacity);
	private static native int NMemoryStreamSetPositionPtr(HNObject handle, Pointer position);
	private static native int NMemoryStreamWriteTo(HNObject handle, HNObject stream);
}
