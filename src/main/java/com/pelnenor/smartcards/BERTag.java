package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Represents BER tag type and number.
 */
public final class BERTag {

	/**
	 * Tag numbers only, with no class or encoding bits. getValue combines a number with a class
	 * and encoding into a full tag.
	 */
	public static final int BOOLEAN = 0x01;
	public static final int INTEGER = 0x02;
	public static final int BIT_STRING = 0x03;
	public static final int OCTET_STRING = 0x04;
	public static final int NULL = 0x05;
	public static final int OBJECT_IDENTIFIER = 0x06;
	public static final int OBJECT_DESCRIPTOR = 0x07;
	public static final int EXTERNAL = 0x08;
	/**
	 * Shares 0x08 with EXTERNAL. Aliases (also SEQUENCE/SEQUENCE_OF, SET/SET_OF, T61/TELETEX,
	 * ISO646/VISIBLE) cannot be told apart from a tag value. Using both in one switch is a
	 * duplicate-label compile error.
	 */
	public static final int INSTANCE_OF = 0x08;
	public static final int REAL = 0x09;
	public static final int ENUMERATED = 0x0A;
	public static final int EMBEDDED_PDV = 0x0B;
	public static final int UTF8_STRING = 0x0C;
	public static final int RELATIVE_OBJECT_IDENTIFIER = 0x0D;
	public static final int SEQUENCE = 0x10;
	/**
	 * Same value as SEQUENCE; see the alias note on INSTANCE_OF.
	 */
	public static final int SEQUENCE_OF = 0x10;
	public static final int SET = 0x11;
	public static final int SET_OF = 0x11;
	public static final int NUMERIC_STRING = 0x12;
	public static final int PRINTABLE_STRING = 0x13;
	public static final int T61_STRING = 0x14;
	public static final int TELETEX_STRING = 0x14;
	public static final int VIDEOTEX_STRING = 0x15;
	public static final int IA5_STRING = 0x16;
	public static final int UTC_TIME = 0x17;
	public static final int GENERALIZED_TIME = 0x18;
	public static final int GRAPHIC_STRING = 0x19;
	public static final int ISO646_STRING = 0x1A;
	public static final int VISIBLE_STRING = 0x1A;
	public static final int GENERAL_STRING = 0x1B;
	public static final int UNIVERSAL_STRING = 0x1C;
	public static final int CHARACTER_STRING = 0x1D;
	public static final int BMP_STRING = 0x1E;
	/**
	 * END_OF_CONTENTS is 0, so a zero number is not an absent tag.
	 */
	public static final int END_OF_CONTENTS = 0x00;

	/**
	 * Gets <b>NType</b> of <b>BERTag</b>.
	 * @return {@link NType} of {@link BERTag}.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTagTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Creates BER tag value.
	 * @param bgTagClass Tag class of BER tag to create.
	 * @param berTagEncoding Encoding type of BER tag to create.
	 * @param tagNumber Number of BER tag to create.
	 * @return Value of BER tag.
	 */
	public static int getValue(BERTagClass bgTagClass, BERTagEncoding berTagEncoding, int tagNumber) {
		IntByReference rValue = new IntByReference();
		// A null class or encoding throws NullPointerException from getValue() before the native
		// call is made.
		NResult.check(BerTagCreate(bgTagClass.getValue(), berTagEncoding.getValue(), tagNumber, rValue));
		return rValue.getValue();
	}

	/**
	 * Reads BER tag from buffer.
	 * @param buffer Buffer from which to read BER tag.
	 * @return The read BER tag.
	 */
	public static int read(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rTag = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally moves the position past the identifier bytes the native call reported
		// reading, even when NResult.check throws.
		try {
			// remaining() bounds the read to [position, limit).
			NResult.check(BerTagReadEx(buffer, new NativeSize(buffer.remaining()), rSize, rTag));
			return rTag.getValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads BER tag from buffer.
	 * @param buffer Buffer from which to read BER tag.
	 * @return The read BER tag.
	 */
	public static int read(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rTag = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// This overload moves no Java-side position, and the identifier size written to rSize is
		// dropped.
		NResult.check(BerTagReadN(buffer.getHandle(), rSize, rTag));
		return rTag.getValue();
	}

	/**
	 * Determines whether BER tag is valid.
	 * @param tag BER tag to verify.
	 * @param ffIsValidForTheFirstByte Determines whether 0xFF is valid for the tag first byte.
	 * @return <b>true</b> if BER tag is valid; otherwise, <b>false</b>.
	 */
	public static boolean isValid(int tag, boolean ffIsValidForTheFirstByte) {
		// There is no range check here, unlike APDUInstruction: any int is handed to the native
		// side, which decides validity.
		return BerTagIsValid(tag, ffIsValidForTheFirstByte);
	}

	/**
	 * Writes BER tag to the buffer.
	 * @param buffer The buffer to which to write the BER tag.
	 * @param tag The BER tag to write.
	 * @return The number of bytes written to the buffer.
	 */
	public static int write(ByteBuffer buffer, int tag) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Writes at the current position with room limited to remaining(). The returned count
			// equals how far the position moves: a tag encoded in 2 bytes at position 4 returns 2
			// and leaves position 6.
			NResult.check(BerTagWrite(tag, buffer, new NativeSize(buffer.remaining()), rSize));
			// The count is read before the finally moves the position, so both use the same
			// reported size.
			return rSize.getValue().intValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Writes BER tag to the buffer.
	 * @param buffer The buffer to which to write the BER tag.
	 * @param tag The BER tag to write.
	 * @return The number of bytes written to the buffer.
	 */
	public static int write(NBuffer buffer, int tag) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(BerTagWriteN(tag, buffer.getHandle(), rSize));
		// The NBuffer overload reports the byte count but moves no Java-side position.
		return rSize.getValue().intValue();
	}

	/**
	 * Saves a BER tag to a buffer.
	 * @param tag A tag to save.
	 * @return <b>NBuffer</b> buffer that contains the saved tag.
	 */
	public static NBuffer save(int tag) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTagSaveToMemoryN(tag, rhValue));
		HNObject hValue = rhValue.getValue();
		NBuffer buffer;
		try {
			// If wrapping the buffer fails, the native reference is released before rethrowing, so
			// it is not leaked.
			buffer = NObject.fromHandle(hValue, NBuffer.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return buffer;
	}

	/**
	 * Gets the BER tag class.
	 * @param tag BER tag from which to retrieve a class.
	 * @return BER tag class.
	 */
	public static BERTagClass getClass(int tag) {
		return BERTagClass.get(BerTagGetClass(tag));
	}

	/**
	 * Gets the BER tag encoding type.
	 * @param tag BER tag from which to retrieve encoding type.
	 * @return BER tag encoding type.
	 */
	public static BERTagEncoding getEncoding(int tag) {
		return BERTagEncoding.get(BerTagGetEncoding(tag));
	}

	/**
	 * Gets BER tag number.
	 * @param tag BER tag from which to retrieve a number.
	 * @return BER tag number.
	 */
	public static int getNumber(int tag) {
		return BerTagGetNumber(tag);
	}

	/**
	 * Gets BER tag length.
	 * @param tag BER tag from which to retrieve length.
	 * @return Length of the BER tag.
	 */
	public static int getLength(int tag) {
		// The native size is narrowed to int with intValue.
		return BerTagGetLength(tag).intValue();
	}

	/**
	 * Returns a string representation of the specified BER tag.
	 * @param tag BER tag to represent as string.
	 * @return A string representation of the BER tag.
	 */
	public String toString(int tag) {
		return toString(tag, null);
	}

	/**
	 * Returns a string representation of the specified BER tag.
	 * @param tag BER tag to represent as string.
	 * @param format Format of the returned string.
	 * @return A string representation of the BER tag.
	 */
	public String toString(int tag, String format) {
		// format may be null, as toString(int) passes. The wrapper is disposed in the outer
		// finally even if the native call throws.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BerTagToStringN(tag, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				// The native string is freed whether or not conversion succeeds.
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	private native static int BerTagTypeOf(HNObjectByReference rhValue);

	private native static int BerTagCreate(int tagClass, int tagType, int tagNumber, IntByReference rTag);

	private native static int BerTagReadEx(ByteBuffer buffer, NativeSize size, NativeSizeByReference rIdentifierSize, IntByReference rTag);

	private native static int BerTagReadN(HNObject hBuffer, NativeSizeByReference rIdentifierSize, IntByReference rTag);

	private native static boolean BerTagIsValid(int tag, boolean FFIsValidForTheTagFirstByte);

	private native static int BerTagWrite(int tag, ByteBuffer buffer, NativeSize size, NativeSizeByReference rSize);

	private native static int BerTagWriteN(int tag, HNObject hBuffer, NativeSizeByReference rSize);

	private native static int BerTagSaveToMemoryN(int tag, HNObjectByReference rhValue);

	private native static int BerTagGetClass(int tag);

	private native static int BerTagGetEncoding(int tag);

	private native static int BerTagGetNumber(int tag);

	private native static NativeSize BerTagGetLength(int tag);

	private native static int BerTagToStringN(int tag, HNString format, HNStringByReference rhValue);

	static {
		// Binds the private native methods at class initialisation, so a missing library fails on
		// first use of this class.
		Native.register(BERTag.class, NMedia.NATIVE_LIBRARY);
	}
}
