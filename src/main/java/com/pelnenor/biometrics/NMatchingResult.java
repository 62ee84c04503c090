/*
 * Wraps a native matching-result handle in a Java object whose getters each call a bound native
 * function with this object's handle and an out-parameter, then convert the out value. The
 * object-valued getters share one ownership pattern: the returned handle is wrapped through
 * fromHandle, released with unref if wrapping throws, and otherwise left to the new wrapper. The
 * static initializer runs before any method here, binding the native declarations and registering
 * the type with NTypeMap.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents matching result of {@link NSubject} against enrolled subject.
 */
public final class NMatchingResult extends NObject {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// JNA direct mapping binds each static native method declared below to the function of the
		// same name in the biometrics library.
		Native.register(NMatchingResult.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type query, this class, and a factory that builds instances from
		// existing handles with takeOwnership set to false, together with the related NSubject,
		// NMatchingDetails and NBiometricConnection classes.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatchingResultTypeOf(rhValue);
			}
		}, NMatchingResult.class, new FromHandle(){
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMatchingResult(handle, false);
			}}, NSubject.class, NMatchingDetails.class, NBiometricConnection.class);
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is passed to NResult.check before the out-reference is read.
		NResult.check(NMatchingResultTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// A handle whose wrapping failed has no owner yet, so it is released here before the
			// exception is rethrown.
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object
		hValue = null;
		// hValue is null at this point, so unref is not given the handle that the type object now
		// holds.
		unref(hValue);
		return value;
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private NMatchingResult(HNObject handle, boolean takeOwnership) {
		super(handle, takeOwnership);
	}

	// ===========================================================
	// Public methods and protected methods
	// ===========================================================

	@Override
	public final NSubject getOwner() {
		// Narrows the inherited owner to NSubject; an owner of any other type would raise
		// ClassCastException.
		return (NSubject) super.getOwner();
	}

	/**
	 * Gets ID of enrolled subject.
	 *
	 * @return Enrolled subject ID
	 */
	public String getId() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMatchingResultGetId(getHandle(), rhValue));
		// The native string is freed in finally, so it is released whether or not conversion to a
		// Java String succeeds.
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Gets extended matching results.
	 *
	 * @return Structure with extended matching results.
	 */
	public NMatchingDetails getMatchingDetails() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingResultGetMatchingDetails(getHandle(), rhValue));
		// Same pattern as nativeTypeOf: wrap the returned handle, or release it if wrapping
		// throws.
		HNObject hValue = rhValue.getValue();
		NMatchingDetails value;
		try {
			value = fromHandle(hValue, true, true, NMatchingDetails.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// Clearing the local reference keeps the following unref away from the handle the details
		// object now holds.
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Gets the buffer containing extended matching results.
	 *
	 * @return {@link NBuffer} containing extended matching results.
	 */
	public NBuffer getMatchingDetailsBuffer() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		// Returns the matching details in buffer form instead of as a parsed NMatchingDetails
		// object.
		NResult.check(NMatchingResultGetMatchingDetailsBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NBuffer value;
		try {
			value = fromHandle(hValue, true, true, NBuffer.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Gets result of comparison between {@link NSubject} used for matching and enrolled
	 * {@link NSubject}.
	 *
	 * @return Matching score.
	 */
	public int getScore() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NMatchingResultGetScore(getHandle(), rValue));
		// The score is copied straight out of the int out-parameter once the status check has
		// passed.
		return rValue.getValue();
	}

	/**
	 * Gets the subject associated with this matching result.
	 *
	 * @return Associated {@link NSubject}.
	 */
	public NSubject getSubject() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingResultGetSubject(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NSubject value;
		try {
			// The subject handle follows the same wrap-or-release rule as the other object
			// getters.
			value = fromHandle(hValue, true, true, NSubject.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The connection associated with the match operation.
	 *
	 * @return The connection associated with the match operation.
	 */
	public NBiometricConnection getConnection() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingResultGetConnection(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NBiometricConnection value;
		try {
			// If wrapping the connection fails, its handle is released before the exception
			// propagates.
			value = fromHandle(hValue, true, true, NBiometricConnection.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NMatchingResultTypeOf(HNObjectByReference rhType);

	/**
	 * Each function returns a status code for NResult.check and writes its result into its last
	 * argument.
	 */
	private static native int NMatchingResultGetId(HNObject instance, HNStringByReference rhId);

	private static native int NMatchingResultGetMatchingDetails(HNObject instance, HNObjectByReference rhMatchingDetails);

	private static native int NMatchingResultGetMatchingDetailsBuffer(HNObject instance, HNObjectByReference rhMatchingDetails);

	private static native int NMatchingResultGetScore(HNObject instance, IntByReference pScore);

	private static native int NMatchingResultGetSubject(HNObject instance, HNObjectByReference rhSubject);

	private static native int NMatchingResultGetConnection(HNObject instance, HNObjectByReference rhConnection);
}
