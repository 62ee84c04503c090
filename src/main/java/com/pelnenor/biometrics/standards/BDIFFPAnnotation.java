/*
 * Holds a finger position and an annotation code as a plain Java value, and turns it into text by
 * copying it into a BDIFFPAnnotationData structure that a native function formats. A static
 * initializer binds the native methods and registers the class and its structure type with
 * NTypeMap as soon as the class loads. nativeTypeOf fetches the native type handle and passes its
 * ownership to the returned NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPAnnotationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class BDIFFPAnnotation {

	static {
		// JNA direct registration binds every native method declared in this class to the library;
		// doing it in the static initializer means it is done before any native call below can
		// run.
		Native.register(BDIFFPAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPAnnotationTypeOf(rhValue);
			}
		}, BDIFFPAnnotation.class, BDIFFPAnnotationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPAnnotationTypeOf(h));
		HNObject ptr = h.getValue();
		// If fromHandle fails, ptr is still set and the finally block releases the handle. After a
		// successful wrap ptr is cleared, so the handle stays with the returned object.
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	/** Finger position code */
	public BDIFFPPosition fingerPosition;
	/** Annotation code on the image quality. */
	public BDIFFPAnnotationCode annotationCode;

	public BDIFFPAnnotation(BDIFFPPosition fingerPosition, BDIFFPAnnotationCode annotationCode) {
		super();
		this.fingerPosition = fingerPosition;
		this.annotationCode = annotationCode;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	private native static int BdifFPAnnotationTypeOf(HNObjectByReference rhValue);

	/**
	 * Three native resources are nested and released in reverse order of creation: the returned
	 * native string after it is converted to a Java String, then the structure copy of this
	 * object, then the format wrapper.
	 */
	public final String toString(String format) {
		NStringWrapper sFormat = new NStringWrapper(format);
		try {
			BDIFFPAnnotationData data = new BDIFFPAnnotationData();
			try {
				data.setObject(this);
				HNStringByReference ppRetVal = new HNStringByReference();
				NResult.check(BdifFPAnnotationToStringN(data, sFormat.getHandle(), ppRetVal));
				HNString ptr = ppRetVal.getValue();
				try {
					return NTypes.toString(ptr);
				} finally {
					NTypes.free(ptr);
				}
			} finally {
				data.dispose();
			}
		} finally {
			sFormat.dispose();
		}
	}

	private native static int BdifFPAnnotationToStringN(BDIFFPAnnotationData data, HNString format,
			HNStringByReference ppRetVal);
}
