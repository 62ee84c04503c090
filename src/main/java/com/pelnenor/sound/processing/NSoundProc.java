/*
 * Exposes two native functions of the media processing library through JNA direct mapping: one
 * returns the native type object for this class, the other measures the level of a sound buffer.
 * The static block binds the native methods and registers a type-of callback with the type map,
 * and both happen when the class loads, before either method can be called.
 */
package com.pelnenor.sound.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;

public final class NSoundProc {

	static {
		Native.register(NSoundProc.class, NMediaProc.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSoundProcTypeOf(rhValue);
			}
		}, NSoundProc.class, NSoundBuffer.class);
	}

	public static NType nativeTypeOf() {
		NType __result;
		final com.pelnenor.jna.ptr.HNObjectByReference rhValue = new com.pelnenor.jna.ptr.HNObjectByReference();
		// The status code is passed to NResult.check before the out-parameter is read.
		com.pelnenor.lang.NResult.check(NSoundProcTypeOf(rhValue));
		com.pelnenor.jna.HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally block releases the
			// reference, so the handle is not leaked.
			__result = (NType) NObject.fromHandle(hValue, true, true, NType.class);
			// the returned object now owns the handle
			hValue = null;
		} finally {
			com.pelnenor.lang.NObject.unref(hValue);
		}
		return __result;
	}

	public static double getSoundLevel(NSoundBuffer soundBuffer) {
		// Checked before getHandle is called, so a null buffer fails with an exception naming the
		// argument.
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}
		double __result;
		final com.sun.jna.ptr.DoubleByReference rValue = new DoubleByReference();
		// The native call writes the level into rValue, which is read only after the status check
		// passes.
		com.pelnenor.lang.NResult.check(NspGetSoundLevel(soundBuffer.getHandle(), rValue));
		__result = rValue.getValue();
		return __result;
	}

	private static native int NSoundProcTypeOf(HNObjectByReference rhValue);

	private static native int NspGetSoundLevel(HNObject hSoundBuffer, DoubleByReference rValue);

}
