/*
 * Wraps a native primitive BER TLV, whose value is raw content rather than nested data objects.
 * Every getter and setter forwards to a PrimitiveBerTlv native function on this object's handle.
 * getValue hands back the content as an NBuffer, while the typed accessors read and write it
 * through fixed-width native conversions. Loading the class binds the natives and registers a
 * factory for this native type.
 */
package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

public final class PrimitiveBERTLV extends BERTLV {

	static {
		Native.register(PrimitiveBERTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return PrimitiveBerTlvTypeOf(rhValue);
			}
		}, PrimitiveBERTLV.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new PrimitiveBERTLV(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(PrimitiveBerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Outside this class, instances come only from the factory registered in the static block.
	 */
	private PrimitiveBERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * If fromHandle throws, the still-held handle goes to unref in the finally block; on success
	 * unref gets null.
	 */
	public NBuffer getValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(PrimitiveBerTlvGetValueN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public boolean getValueAsBoolean() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(PrimitiveBerTlvGetValueAsBoolean(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * getValueAsInteger and getValueAsInt both return int but call different native functions,
	 * Integer and Int32, so switching between them changes which conversion runs.
	 */
	public int getValueAsInteger() {
		IntByReference rValue = new IntByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInteger(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads through the native signed-byte conversion, matching Java's signed byte range of -128
	 * to 127.
	 */
	public byte getValueAsByte() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(PrimitiveBerTlvGetValueAsSByte(getHandle(), rValue));
		return rValue.getValue();
	}

	public short getValueAsShort() {
		ShortByReference value = new ShortByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInt16(getHandle(), value));
		return value.getValue();
	}

	public int getValueAsInt() {
		IntByReference rValue = new IntByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInt32(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Rejects null before getHandle is called on it, and names the parameter in the exception
	 * message.
	 */
	public void setValue(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(PrimitiveBerTlvSetValueN(getHandle(), value.getHandle()));
	}

	/**
	 * The setValue overloads for boolean, byte, short and int are chosen by the argument's
	 * compile-time type. setValue(5) binds to the int overload and the Int32 native, while
	 * setValue((byte) 5) needs the cast to reach the SByte native, and a short variable goes to
	 * Int16.
	 */
	public void setValue(boolean value) {
		NResult.check(PrimitiveBerTlvSetValueAsBoolean(getHandle(), value));
	}

	/**
	 * Needs a distinct name because setValue(int) already exists. It writes through the native
	 * Integer conversion, the counterpart of getValueAsInteger.
	 */
	public void setValueAsInteger(int value) {
		NResult.check(PrimitiveBerTlvSetValueAsInteger(getHandle(), value));
	}

	public void setValue(byte value) {
		NResult.check(PrimitiveBerTlvSetValueAsSByte(getHandle(), value));
	}

	public void setValue(short value) {
		NResult.check(PrimitiveBerTlvSetValueAsInt16(getHandle(), value));
	}

	public void setValue(int value) {
		NResult.check(PrimitiveBerTlvSetValueAsInt32(getHandle(), value));
	}

	private static native int PrimitiveBerTlvGetValueAsBoolean(HNObject handle, BooleanByReference rValue);
	private static native int PrimitiveBerTlvGetValueAsInt16(HNObject handle, ShortByReference rValue);
	private static native int PrimitiveBerTlvGetValueAsInt32(HNObject handle, IntByReference rValue);
	private static native int PrimitiveBerTlvGetValueAsInteger(HNObject handle, IntByReference rValue);
	private static native int PrimitiveBerTlvGetValueAsSByte(HNObject handle, ByteByReference rValue);
	private static native int PrimitiveBerTlvGetValueN(HNObject handle, HNObjectByReference rhValue);
	private static native int PrimitiveBerTlvSetValueAsBoolean(HNObject handle, boolean val);
	private static native int PrimitiveBerTlvSetValueAsInt16(HNObject handle, short val);
	private static native int PrimitiveBerTlvSetValueAsInt32(HNObject handle, int val);
	private static native int PrimitiveBerTlvSetValueAsInteger(HNObject handle, int val);
	private static native int PrimitiveBerTlvSetValueAsSByte(HNObject handle, byte val);
	private static native int PrimitiveBerTlvSetValueN(HNObject handle, HNObject hValue);
	/**
	 * The native type query used by both the NTypeMap callback and nativeTypeOf.
	 */
	private static native int PrimitiveBerTlvTypeOf(HNObjectByReference rhValue);
}
