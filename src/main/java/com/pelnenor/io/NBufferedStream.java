package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Represents buffered stream.
 * 
 */
public final class NBufferedStream extends NStream {

	static {
		// Must run before any native method of this class is called.
		Native.register(NBufferedStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferedStreamTypeOf(rhValue);
			}
		}, NBufferedStream.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps a handle from the native side with claimHandle false, as the FromHandle
				// factory for this type.
				return new NBufferedStream(handle, false);
			}
		});
	}

	/**
	 * Gets actual native type of {@link NBufferedStream} or derived class.
	 * 
	 * @return The actual native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferedStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After the handle has been wrapped, hValue is set to null, so the finally block
			// releases it only if the conversion failed.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	@SuppressWarnings("unused")
	private static HNObject create(NStream stream) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}

		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));

		return rhStream.getValue();
	}

	@SuppressWarnings("unused")
	private static HNObject create(NStream stream, int bufferSize) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// Only negative sizes are rejected; zero is passed on to the native side unchanged.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}

		HNObjectByReference rhStream = new HNObjectByReference();
		// The int size is widened into the native size type. Because negatives were rejected
		// above, it never wraps.
		NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));

		return rhStream.getValue();
	}

	private NBufferedStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a buffered stream over the specified {@link NStream}.
	 * 
	 * @param stream
	 *            The source {@link NStream} instance.
	 * @throws NullPointerException
	 *             <b>stream</b> is <b>null</b>.
	 */
	public NBufferedStream(NStream stream) {
		super(create(stream), true);
	}

	/**
	 * Creates a buffered stream over the specified {@link NStream}.
	 * 
	 * @param stream
	 *            The source {@link NStream} instance.
	 * @param bufferSize
	 *            The size of the buffer.
	 * @throws NullPointerException
	 *             <b>stream</b> is <b>null</b>.
	 * @throws IllegalArgumentException
	 *             <b>bufferSize</b> is less than zero.
	 */
	public NBufferedStream(NStream stream, int bufferSize) {
		super(create(stream, bufferSize), true);
	}

	private static native int NBufferedStreamCreate(HNObject hStream, HNObjectByReference rhStream);

	private static native int NBufferedStreamCreateWithBufferSize(HNObject hStream, NativeSize bufferSize, HNObjectByReference rhStream);

	private static native int NBufferedStreamTypeOf(HNObjectByReference rhType);

}
