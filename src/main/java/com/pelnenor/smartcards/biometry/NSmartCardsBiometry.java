/*
 * Packs a card authentication type and an FMR grade into one byte, unpacks such a byte, and checks
 * either part or the packed byte for validity. Each operation is a call into the native media
 * library bound in the static initializer. Packed values cross the boundary as Java bytes, while
 * the enums cross as their int codes from getValue. The same initializer registers this class's
 * native type in NTypeMap together with three enum classes.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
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

public final class NSmartCardsBiometry {

	static {
		Native.register(NSmartCardsBiometry.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSmartCardsBiometryTypeOf(rhValue);
			}
		}, NSmartCardsBiometry.class, SCardBiometricType.class, SCardBiometricSubtype.class, SCardChallengeQualifier.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSmartCardsBiometryTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * A null authType throws NullPointerException from getValue before any native call is made.
	 */
	public static boolean authenticationTypeIsValid(SCardAuthenticationType authType) {
		return NSmartCardBiometryAuthenticationTypeIsValid(authType.getValue());
	}

	/**
	 * The grade's int code is checked natively, and the result comes back as a boolean with no
	 * status code.
	 */
	public static boolean fmrGradeIsValid(SCardFMRGrade fmrGrade) {
		return NSmartCardBiometryFmrGradeIsValid(fmrGrade.getValue());
	}

	public static boolean authenticationTypeAndFmrGradeByteIsValid(byte authTypeAndFmrGradeByte) {
		return NSmartCardBiometryAuthenticationTypeAndFmrGradeByteIsValid(authTypeAndFmrGradeByte);
	}

	/**
	 * The two codes are combined in native code, and the byte is read only after the status has
	 * passed NResult.check. getAuthenticationType and getFMRGrade take such a byte apart again.
	 */
	public static byte makeAuthenticationTypeAndFmrGrade(SCardAuthenticationType authType, SCardFMRGrade fmrGrade) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSmartCardBiometryMakeAuthenticationTypeAndFmrGradeByte(authType.getValue(), fmrGrade.getValue(), rValue));
		return rValue.getValue();
	}

	/**
	 * Maps the native int code back to a constant through SCardAuthenticationType.get.
	 */
	public static SCardAuthenticationType getAuthenticationType(byte authTypeAndFmrGradeByte) {
		IntByReference rValue = new IntByReference();
		NResult.check(NSmartCardBiometryGetAuthenticationType(authTypeAndFmrGradeByte, rValue));
		return SCardAuthenticationType.get(rValue.getValue());
	}

	/**
	 * Maps the native int code back to a constant through SCardFMRGrade.get.
	 */
	public static SCardFMRGrade getFMRGrade(byte authTypeAndFmrGradeByte) {
		IntByReference rValue = new IntByReference();
		NResult.check(NSmartCardBiometryGetFmrGrade(authTypeAndFmrGradeByte, rValue));
		return SCardFMRGrade.get(rValue.getValue());
	}

	/**
	 * The three validity checks return boolean directly, while the make and get calls return an
	 * int status.
	 */
	private static native boolean NSmartCardBiometryAuthenticationTypeAndFmrGradeByteIsValid(byte authTypeAndFmrGradeByte);
	private static native boolean NSmartCardBiometryAuthenticationTypeIsValid(int authType);
	private static native boolean NSmartCardBiometryFmrGradeIsValid(int fmrGrade);
	private static native int NSmartCardBiometryGetAuthenticationType(byte authTypeAndFmrGradeByte, IntByReference rValue);
	private static native int NSmartCardBiometryGetFmrGrade(byte authTypeAndFmrGradeByte, IntByReference rValue);
	private static native int NSmartCardBiometryMakeAuthenticationTypeAndFmrGradeByte(int authType, int fmrGrade, ByteByReference rValue);
	private static native int NSmartCardsBiometryTypeOf(HNObjectByReference rhValue);

	/**
	 * The private constructor prevents instances, since the class has only static members.
	 */
	private NSmartCardsBiometry() {
	}
}
