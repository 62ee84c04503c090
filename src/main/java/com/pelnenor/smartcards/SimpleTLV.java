/*
 * Wraps a native object holding a one-byte tag (0..255) and a value kept in an NBuffer. Instances
 * come from a tag and flags, from one parse of a ByteBuffer or NBuffer, or in bulk through
 * loadMany. Each operation forwards to a native function bound in the static initializer and
 * passes its int status to NResult.check. Parsing from a ByteBuffer moves the buffer's position
 * forward by the bytes the native reader consumed, so successive reads can walk along one buffer.
 * The static block also registers a factory so that native handles of this type are wrapped as
 * SimpleTLV.
 */
package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class SimpleTLV extends NObject implements Cloneable {

	static {
		// Binds the private native methods below to the media library. The NTypeMap entry then
		// pairs the native type query with a factory that wraps an existing handle without
		// claiming it (false). The public constructors pass true instead, because they own the
		// handle they have just created.
		Native.register(SimpleTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SimpleTlvTypeOf(rhValue);
			}
		}, SimpleTLV.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new SimpleTLV(handle, false);
			}
		});
	}

	/**
	 * Asks the native library for the type handle. If wrapping it as an NType throws, the handle
	 * is unreffed before the exception is rethrown, so the reference is not left held.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
	}

	/**
	 * Tags outside 0..255 are rejected before the cast to byte. Inside the range the cast keeps
	 * the same eight bits: a tag of 200 is passed as (byte) -56.
	 */
	private static HNObject create(int tag, int flags) {
		if (tag < 0 || tag > 255) {
			throw new IllegalArgumentException("tag must be in range [0..255]");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvCreateEx((byte) tag, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Parses one object from the buffer's remaining bytes. Afterwards the position has moved past
	 * the bytes the native reader reports consuming, so position 10 with 6 bytes consumed becomes
	 * 16. The cast to Buffer makes the call resolve to Buffer.position(int) and not to the
	 * covariant ByteBuffer override added in Java 9.
	 */
	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally block runs even when the status check throws, so the position moves by
		// whatever size the native call wrote to rSize.
		try {
			NResult.check(SimpleTlvCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advance past the bytes consumed by the native reader
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Unlike the ByteBuffer form, the native call reads from the NBuffer handle, and the consumed
	 * size in rSize is not used here.
	 */
	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(SimpleTlvCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Parses every object from the remaining bytes in one native call, which returns an array of
	 * handles and its count. The position is then advanced by the consumed size, as in
	 * create(ByteBuffer).
	 */
	public static SimpleTLV[] loadMany(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rarhSimpleTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(SimpleTlvLoadManyFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rarhSimpleTlvs, rCount));
			Pointer arhSimpleTlvs = rarhSimpleTlvs.getValue();
			int simpleTlvCount = rCount.getValue();
			NObjectArray<SimpleTLV> st = null;
			try {
				st = new NObjectArray<SimpleTLV>(SimpleTLV.class, arhSimpleTlvs, simpleTlvCount);
				return st.getObjectArray();
			} finally {
				// If the NObjectArray constructor throws, st stays null and the raw handles are
				// released with unrefArray. Otherwise the wrapper's dispose runs after
				// getObjectArray has produced the returned array.
				if (st == null) {
					unrefArray(arhSimpleTlvs, simpleTlvCount);
				} else {
					st.dispose();
				}
			}
		} finally {
			// Advance past the bytes consumed by the native reader
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	public static SimpleTLV[] loadMany(NBuffer buffer) {
		return loadMany(buffer, 0);
	}

	/**
	 * Handles the returned handle array the same way as the ByteBuffer overload, but tracks no
	 * position because the input is an NBuffer handle.
	 */
	public static SimpleTLV[] loadMany(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rarhSimpleTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(SimpleTlvLoadManyFromMemoryN(buffer.getHandle(), flags, rSize, rarhSimpleTlvs, rCount));
		Pointer arhSimpleTlvs = rarhSimpleTlvs.getValue();
		int simpleTlvCount = rCount.getValue();
		NObjectArray<SimpleTLV> st = null;
		try {
			st = new NObjectArray<SimpleTLV>(SimpleTLV.class, arhSimpleTlvs, simpleTlvCount);
			return st.getObjectArray();
		} finally {
			if (st == null) {
				unrefArray(arhSimpleTlvs, simpleTlvCount);
			} else {
				st.dispose();
			}
		}
	}

	/**
	 * claimHandle is true from the public constructors, which own their freshly created handle,
	 * and false from the type-map factory.
	 */
	private SimpleTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public SimpleTLV(int tag) {
		this(create(tag, 0), true);
	}

	public SimpleTLV(int tag, int flags) {
		this(create(tag, flags), true);
	}

	public SimpleTLV(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	public SimpleTLV(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public SimpleTLV(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	/**
	 * Returns the value bytes as an NBuffer wrapper around a handle from the native object. The
	 * handle is unreffed if wrapping fails.
	 */
	public NBuffer getValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvGetValueN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NBuffer.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
	}

	public void setValue(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(SimpleTlvSetValueN(getHandle(), value.getHandle()));
	}

	/**
	 * The tag is a signed Java byte, so tags from 128 to 255 read back negative; getTag() & 0xFF
	 * gives the 0..255 form, for example -56 becomes 200.
	 */
	public byte getTag() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(SimpleTlvGetTag(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native size is narrowed to int with intValue.
	 */
	public int getLength() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(SimpleTlvGetLength(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	public boolean isUseThreeByteLengthAlways() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(SimpleTlvGetUseThreeByteLengthAlways(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setUseThreeByteLengthAlways(boolean value) {
		NResult.check(SimpleTlvSetUseThreeByteLengthAlways(getHandle(), value));
	}

	/**
	 * Each native function returns an int status that its caller passes to NResult.check. Results
	 * come back through the ByReference arguments.
	 */
	private static native int SimpleTlvCreateEx(byte tag, int flags, HNObjectByReference rhValue);
	private static native int SimpleTlvCreateFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int SimpleTlvCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int SimpleTlvGetLength(HNObject handle, NativeSizeByReference rValue);
	private static native int SimpleTlvGetTag(HNObject handle, ByteByReference rValue);
	private static native int SimpleTlvGetUseThreeByteLengthAlways(HNObject handle, BooleanByReference rValue);
	private static native int SimpleTlvGetValueN(HNObject handle, HNObjectByReference rhValue);
	private static native int SimpleTlvLoadManyFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, PointerByReference rarhSimpleTlvs, IntByReference rCount);
	private static native int SimpleTlvLoadManyFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, PointerByReference rarhSimpleTlvs, IntByReference rCount);
	private static native int SimpleTlvSetUseThreeByteLengthAlways(HNObject handle, boolean value);
	private static native int SimpleTlvSetValueN(HNObject handle, HNObject value);
	private static native int SimpleTlvTypeOf(HNObjectByReference rhValue);
}
