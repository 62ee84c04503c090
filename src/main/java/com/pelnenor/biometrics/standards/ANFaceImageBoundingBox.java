/*
 * Holds four int offsets and an ANFacePosition for a face image, and binds the class to its native
 * type. The static initializer registers the native method with JNA before adding the class,
 * ANFaceImageBoundingBoxData and a callback to NTypeMap, so the native method is bound before
 * NTypeMap can invoke it. nativeTypeOf calls the same method and wraps the handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFaceImageBoundingBoxData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFaceImageBoundingBox {

	public int leftHorzOffset;
	public int rightHorzOffset;
	public int topVertOffset;
	public int bottomVertOffset;
	public ANFacePosition facePosition;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFaceImageBoundingBoxTypeOf(rhValue));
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

	static {
		Native.register(ANFaceImageBoundingBox.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFaceImageBoundingBoxTypeOf(rhValue);
			}
		}, ANFaceImageBoundingBox.class, ANFaceImageBoundingBoxData.class);
	}

	public ANFaceImageBoundingBox() {
		// The defaults use UNSPECIFIED, the ANFacePosition constant with code 0, rather than null.
		this(0, 0, 0, 0, ANFacePosition.UNSPECIFIED);
	}

	/**
	 * The values are stored unchecked, and a null facePosition is kept as null.
	 */
	public ANFaceImageBoundingBox(int leftHorzOffset, int rightHorzOffset, int topVertOffset, int bottomVertOffset,
			ANFacePosition facePosition) {
		this.leftHorzOffset = leftHorzOffset;
		this.rightHorzOffset = rightHorzOffset;
		this.topVertOffset = topVertOffset;
		this.bottomVertOffset = bottomVertOffset;
		this.facePosition = facePosition;
	}

	private static native int ANFaceImageBoundingBoxTypeOf(HNObjectByReference rhValue);

}
