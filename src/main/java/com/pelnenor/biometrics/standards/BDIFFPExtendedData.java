/*
 * Pairs a numeric type code with a data buffer as a plain Java value. It turns that value into
 * text by copying it into a BDIFFPExtendedDataData structure that a native function formats. A
 * static initializer binds the native methods and registers the class with its structure type in
 * NTypeMap. nativeTypeOf fetches the native type handle and returns it wrapped so that the NType
 * owns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPExtendedDataData;
import com.pelnenor.io.NBuffer;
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

public final class BDIFFPExtendedData {

	static {
		Native.register(BDIFFPExtendedData.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPExtendedDataTypeOf(rhValue);
			}
		}, BDIFFPExtendedData.class, BDIFFPExtendedDataData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPExtendedDataTypeOf(h));
		HNObject ptr = h.getValue();
		// A failed wrap leaves ptr set, so the finally block releases the handle. A successful
		// wrap clears ptr, so the returned NType keeps it.
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	/**
	 * Code field contains values from {@link BDIFFPExtendedDataTypeID},
	 * indicating the meaning of the {@link #data} field.
	 */
	public short code;
	/**
	 * Extended data, interpreted according to {@link #code}.
	 */
	public NBuffer data;

	/**
	 * Both values are stored as given, and code is not checked against BDIFFPExtendedDataTypeID. A
	 * code of 3, for example, corresponds to COMMENT there and tells how data is to be read.
	 */
	public BDIFFPExtendedData(short code, NBuffer data) {
		super();
		this.code = code;
		this.data = data;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	private native static int BdifFPExtendedDataTypeOf(HNObjectByReference rhValue);

	/**
	 * Resources are released in reverse order of creation: the native result string after
	 * conversion, then the structure copy, then the format wrapper.
	 */
	public final String toString(String format) {
		NStringWrapper sFormat = new NStringWrapper(format);
		try {
			// This local is named dataStruct because the name data already belongs to the NBuffer
			// field, which a local of that name would shadow.
			BDIFFPExtendedDataData dataStruct = new BDIFFPExtendedDataData();
			try {
				dataStruct.setObject(this);
				HNStringByReference ppRetVal = new HNStringByReference();
				NResult.check(BdifFPExtendedDataToStringN(dataStruct, sFormat.getHandle(), ppRetVal));
				HNString ptr = ppRetVal.getValue();
				try {
					return NTypes.toString(ptr);
				} finally {
					NTypes.free(ptr);
				}
			} finally {
				dataStruct.dispose();
			}
		} finally {
			sFormat.dispose();
		}
	}

	private native static int BdifFPExtendedDataToStringN(BDIFFPExtendedDataData dataStruct, HNString format,
			HNStringByReference ppRetVal);
}
