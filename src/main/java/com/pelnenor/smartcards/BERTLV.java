package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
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
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Represents an ISO 7816-4/ASN.1 BER TLV object.
 */
public class BERTLV extends NObject implements Cloneable {

	/**
	 * Specifies that 0xFF is valid for the tag first byte.
	 */
	public static final int FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE = 0x00000001;

	/**
	 * Gets type of this class.
	 * @return Type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Creates a new instance of a <b>BERTLV</b> that represents an ISO 7816-4/ASN.1 BER TLV object.
	 * @param tag A tag.
	 * @return The created <b>BERTLV</b> that represents an ISO 7816-4/ASN.1 BER TLV object.
	 */
	public static BERTLV create(int tag) {
		// Flags 0 means FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE is not set.
		return create(tag, 0);
	}

	/**
	 * Creates a new instance of a <b>BERTLV</b> that represents an ISO 7816-4/ASN.1 BER TLV object.
	 * @param tag A tag.
	 * @param flags Flags.
	 * @return The created <b>BERTLV</b> that represents an ISO 7816-4/ASN.1 BER TLV object.
	 */
	public static BERTLV create(int tag, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvCreateEx(tag, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		BERTLV value;
		try {
			value = fromHandle(hValue, BERTLV.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Creates a <b>BERTLV</b> from the specified buffer.
	 * @param buffer A buffer.
	 * @return A <b>BERTLV</b> created from the specified buffer.
	 */
	public static BERTLV fromMemory(ByteBuffer buffer) {
		// A null buffer fails before any native call, so nothing is allocated or moved.
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		BERTLV value;
		// The finally advances the buffer position by the byte count the native side reported
		// consuming, even if NResult.check throws. For example, position 10 with 7 bytes consumed
		// leaves position 17.
		try {
			// Passing remaining() keeps the parse within [position, limit). This overload always
			// uses flags 0, unlike the NBuffer overload.
			NResult.check(BerTlvCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				value = fromHandle(hValue, BERTLV.class);
			} catch (Throwable e) {
				unref(hValue);
				throw e;
			}
			hValue = null;
			unref(hValue);
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
		return value;
	}

	/**
	 * Creates a <b>BERTLV</b> from the specified buffer.
	 * @param buffer A buffer.
	 * @return A <b>BERTLV</b> created from the specified buffer.
	 */
	public static BERTLV fromMemory(NBuffer buffer) {
		// Flags 0, so 0xFF is not accepted as the tag first byte.
		return fromMemory(buffer, 0);
	}

	/**
	 * Creates a <b>BERTLV</b> from the specified buffer.
	 * @param buffer A buffer.
	 * @param flags Flags.
	 * @return A <b>BERTLV</b> created from the specified buffer.
	 */
	public static BERTLV fromMemory(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// rSize is filled but not used, so the consumed count is not reported back through the
		// NBuffer.
		NResult.check(BerTlvCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		BERTLV value;
		try {
			value = fromHandle(hValue, BERTLV.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Loads multiple <b>BERTLV</b>'s from the specified buffer.
	 * @param buffer A buffer.
	 * @return Array of <b>BERTLV</b>'s.
	 */
	public static BERTLV[] loadMany(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rpArhBerTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The position is advanced in the finally, as in fromMemory. This happens both after the
		// array is built and when any earlier step throws.
		try {
			NResult.check(BerTlvLoadManyFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rpArhBerTlvs, rCount));
			Pointer arhBerTlvs = rpArhBerTlvs.getValue();
			int berTlvCount = rCount.getValue();
			NObjectArray<BERTLV> bt = null;
			try {
				// If constructing the wrapper throws, bt stays null and the finally releases each
				// of the count native handles directly. Otherwise the wrapper's dispose is the
				// only cleanup path, so the two must never both run.
				bt = new NObjectArray<BERTLV>(BERTLV.class, arhBerTlvs, berTlvCount);
				return bt.getObjectArray();
			} finally {
				if (bt == null) {
					unrefArray(arhBerTlvs, berTlvCount);
				} else {
					bt.dispose();
				}
			}
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Loads multiple <b>BERTLV</b>'s from the specified buffer.
	 * @param buffer A buffer.
	 * @return Array of <b>BERTLV</b>'s.
	 */
	public static BERTLV[] loadMany(NBuffer buffer) {
		// Flags 0, so 0xFF is not accepted as the tag first byte.
		return loadMany(buffer, 0);
	}

	/**
	 * Loads multiple <b>BERTLV</b>'s from the specified buffer.
	 * @param buffer A buffer.
	 * @param flags Flags.
	 * @return Array of <b>BERTLV</b>'s.
	 */
	public static BERTLV[] loadMany(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rpArhBerTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(BerTlvLoadManyFromMemoryN(buffer.getHandle(), flags, rSize, rpArhBerTlvs, rCount));
		Pointer arhBerTlvs = rpArhBerTlvs.getValue();
		int berTlvCount = rCount.getValue();
		NObjectArray<BERTLV> bt = null;
		try {
			// Same cleanup rule as the ByteBuffer overload: release the raw handle array only when
			// no wrapper exists.
			bt = new NObjectArray<BERTLV>(BERTLV.class, arhBerTlvs, berTlvCount);
			return bt.getObjectArray();
		} finally {
			if (bt == null) {
				unrefArray(arhBerTlvs, berTlvCount);
			} else {
				bt.dispose();
			}
		}
	}

	static {
		Native.register(BERTLV.class, NMedia.NATIVE_LIBRARY);
		// Registers the native type with NTypeMap together with a factory producing BERTLV.
		// PrimitiveBERTLV and ConstructedBERTLV are listed in the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BerTlvTypeOf(rhValue);
			}
		}, BERTLV.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject hBerTlv) {
				return new BERTLV(hBerTlv, false);
			}
		}, PrimitiveBERTLV.class, ConstructedBERTLV.class);
	}

	/**
	 * Package-private: instances come from create, fromMemory, loadMany or the registered factory.
	 */
	BERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the owner of this instance.
	 * @return The owner of this instance.
	 */
	@Override
	public final ConstructedBERTLV getOwner() {
		// The owner is cast to ConstructedBERTLV. An owner of another type would throw
		// ClassCastException here.
		return (ConstructedBERTLV) super.getOwner();
	}

	/**
	 * Gets tag of this instance.
	 * @return Tag of this instance.
	 */
	public int getTag() {
		IntByReference rValue = new IntByReference();
		NResult.check(BerTlvGetTag(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets length of this instance.
	 * @return Length of this instance.
	 */
	public int getLength() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(BerTlvGetLength(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Gets the minimum length size.
	 * @return The minimum length size.
	 */
	public int getMinLengthSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(BerTlvGetMinLengthSize(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the minimum length size.
	 * @param minLengthSize The minimum length size to set.
	 */
	public void setMinLengthSize(int minLengthSize) {
		NResult.check(BerTlvSetMinLengthSize(getHandle(), minLengthSize));
	}

	private native static int BerTlvTypeOf(HNObjectByReference rhValue);

	private native static int BerTlvCreateEx(int tag, int flags, HNObjectByReference rhValue);

	private native static int BerTlvCreateFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private native static int BerTlvCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private native static int BerTlvLoadManyFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, PointerByReference rpArhBerTlvs, IntByReference rBerTlvCount);

	private native static int BerTlvLoadManyFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, PointerByReference rpArhBerTlvs, IntByReference rBerTlvCount);

	private native static int BerTlvGetTag(HNObject hBerTlv, IntByReference rValue);

	private native static int BerTlvGetLength(HNObject hBerTlv, NativeSizeByReference rValue);

	private native static int BerTlvGetMinLengthSize(HNObject hBerTlv, IntByReference rValue);

	private native static int BerTlvSetMinLengthSize(HNObject hBerTlv, int minLengthSize);
}
