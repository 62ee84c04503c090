/*
 * Maps a BDIFCertificationBlock to an 8-byte native structure, with the authority ID as a short at
 * offset 0 and the scheme ID's integer value as an int at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFCertificationBlock;
import com.pelnenor.biometrics.standards.BDIFCertificationSchemeID;
import com.pelnenor.jna.NStructure;

public final class BDIFCertificationBlockData extends NStructure<BDIFCertificationBlock> {

	public BDIFCertificationBlockData() {
		super(8);
	}

	@Override
	protected BDIFCertificationBlock doGetObject() {
		return new BDIFCertificationBlock(getShort(0), BDIFCertificationSchemeID.get(getInt(4)));
	}

	@Override
	protected void doSetObject(BDIFCertificationBlock value) {
		if (value.certificationAuthorityId < 0) throw new IllegalArgumentException("certificationAuthorityId is less than zero");
		setShort(0, value.certificationAuthorityId);
		// A null scheme ID fails here with a NullPointerException from getValue, after the
		// authority ID has already been written.
		setInt(4, value.certificationSchemeId.getValue());
	}
}
