package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Certification block of a BDIF finger view: the certification authority and scheme.
 */
public final class BDIFCertificationBlock {

	public short certificationAuthorityId;
	public BDIFCertificationSchemeID certificationSchemeId;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(BDIFCertificationBlock.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with BDIFCertificationBlockData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifCertificationBlockTypeOf(rhValue);
			}
		}, BDIFCertificationBlock.class, BDIFCertificationBlockData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifCertificationBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public BDIFCertificationBlock(short certificationAuthorityId, BDIFCertificationSchemeID certificationSchemeId) {
		this.certificationAuthorityId = certificationAuthorityId;
		this.certificationSchemeId = certificationSchemeId;
	}

	private static native int BdifCertificationBlockTypeOf(HNObjectByReference rhValue);

}
