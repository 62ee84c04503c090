/*
 * Carries a cheiloscopic (lip print) record between Java and the native biometrics library. The
 * record sits in a fixed-layout native memory block: ten 32-bit ints and eight string pointers,
 * with padding so that every pointer is pointer-aligned. doSetObject hands the Java values to a
 * native create function, which fills this block. doGetObject reads the block back at computed
 * offsets into a new ANCheiloscopicData. doDisposeContent passes the block to the native dispose
 * function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCheiloscopicCharacterizationCode;
import com.pelnenor.biometrics.standards.ANCheiloscopicData;
import com.pelnenor.biometrics.standards.ANLPContactLine;
import com.pelnenor.biometrics.standards.ANLPMedium;
import com.pelnenor.biometrics.standards.ANLPSurface;
import com.pelnenor.biometrics.standards.ANLipPathology;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCheiloscopicDataData extends NStructure<ANCheiloscopicData> {

	static {
		// JNA direct mapping binds the static native methods declared below to the library named
		// by NBiometrics.NATIVE_LIBRARY when the class loads.
		Native.register(ANCheiloscopicDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	/**
	 * Each padding is (Pointer.SIZE - 4) % Pointer.SIZE. With 8-byte pointers it is 4, so the
	 * pointer that follows an int starts on an 8-byte boundary. With 4-byte pointers it is 0. All
	 * four paddings come out equal.
	 */
	private static final int alignPadding1 = (Pointer.SIZE * (1) - 4) % Pointer.SIZE;
	private static final int alignPadding2 = (Pointer.SIZE * (1) - 4) % Pointer.SIZE;
	private static final int alignPadding3 = (Pointer.SIZE * (1) - 4) % Pointer.SIZE;
	private static final int alignPadding4 = (Pointer.SIZE * (1) - 4) % Pointer.SIZE;

	/**
	 * Takes every field as a plain int or a native string handle and writes the result into the
	 * structure given as the last argument.
	 */
	private static native int ANCheiloscopicDataCreateN(int lpWidth, int lpHeight, int philtrumWidth, int philtrumHeight, int upperLpCharacterization, int lowerLpCharacterization, int lpContactLine, HNString lpCharacterizationDescription, int lipPathologies, HNString lipPathologiesDescription, int lpSurface,
			HNString lpSurfaceDescription, int lpMedium, HNString lpMediumDescription, HNString facialHairDescription, HNString lipPositionDescription, HNString lpAdditionalDescription, HNString lpComparisonDescription, ANCheiloscopicDataData structure);

	private static native int ANCheiloscopicDataDispose(Pointer pValue);

	/**
	 * Takes a raw pointer, so any block with this layout can be disposed. The native status code
	 * goes through NResult.check.
	 */
	public static void dispose(Pointer pValue) {
		NResult.check(ANCheiloscopicDataDispose(pValue));
	}

	public ANCheiloscopicDataData() {
		// The size is four paddings, ten 4-byte ints and eight pointers. With 8-byte pointers that
		// is 16 + 40 + 64 = 120 bytes. With 4-byte pointers it is 72.
		super(alignPadding1 + 4 * 10 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE * (8)));
	}

	@Override
	protected void doDisposeContent() {
		// The structure itself is the pointer handed to the native dispose.
		dispose(this);
	}

	@Override
	protected ANCheiloscopicData doGetObject() {
		// Offsets follow the layout: seven ints at 0 to 24, then pointer, int, pointer, int,
		// pointer, int, and five pointers. With 8-byte pointers, the first description is at 4+28
		// = 32 and lipPathologies at 40. The surface description is at 4+32+4+8 = 48, and the last
		// pointer at 4+40+4+4+4+56 = 112, which ends exactly at the 120-byte size. Enum codes are
		// mapped back through each type's get(int).
		return new ANCheiloscopicData(
				getInt(0),
				getInt(4),
				getInt(8),
				getInt(12),
				ANCheiloscopicCharacterizationCode.get(getInt(16)),
				ANCheiloscopicCharacterizationCode.get(getInt(20)),
				ANLPContactLine.get(getInt(24)),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 28))),
				ANLipPathology.get(getInt(alignPadding1 + 28 + (Pointer.SIZE))),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 32 + alignPadding2 + (Pointer.SIZE)))),
				ANLPSurface.get(getInt(alignPadding1 + 32 + alignPadding2 + (Pointer.SIZE) * 2)),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 36 + alignPadding2 + alignPadding3 + (Pointer.SIZE) * 2))),
				ANLPMedium.get(getInt(alignPadding1 + 36 + alignPadding2 + alignPadding3 + (Pointer.SIZE) * 3)),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 40 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE) * 3))),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 40 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE) * 4))),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 40 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE) * 5))),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 40 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE) * 6))),
				NTypes.toString(new HNString(getPointer(alignPadding1 + 40 + alignPadding2 + alignPadding3 + alignPadding4 + (Pointer.SIZE) * 7))));
	}

	@Override
	protected void doSetObject(ANCheiloscopicData value) {
		// Each description string gets its own wrapper, nested one try per wrapper. The finally
		// blocks dispose them in reverse order, so every wrapper already created is released even
		// if a later constructor or the native call throws.
		NStringWrapper lpCharacterizationDescription = new NStringWrapper(value.lpCharacterizationDescription);
		try {
			NStringWrapper lipPathologiesDescription = new NStringWrapper(value.lipPathologiesDescription);
			try {
				NStringWrapper lpSurfaceDescription = new NStringWrapper(value.lpSurfaceDescription);
				try {
					NStringWrapper lpMediumDescription = new NStringWrapper(value.lpMediumDescription);
					try {
						NStringWrapper facialHairDescription = new NStringWrapper(value.facialHairDescription);
						try {
							NStringWrapper lipPositionDescription = new NStringWrapper(value.lipPositionDescription);
							try {
								NStringWrapper lpAdditionalDescription = new NStringWrapper(value.lpAdditionalDescription);
								try {
									NStringWrapper lpComparisonDescription = new NStringWrapper(value.lpComparisonDescription);
									try {
										// Enum fields are passed as their getValue() ints. A null
										// enum field throws NullPointerException here, before the
										// native call.
										NResult.check(ANCheiloscopicDataCreateN(value.lpWidth, value.lpHeight, value.philtrumWidth, value.philtrumHeight, value.upperLpCharacterization.getValue(), value.lowerLpCharacterization.getValue(), value.lpContactLine.getValue(),
												lpCharacterizationDescription.getHandle(), value.lipPathologies.getValue(), lipPathologiesDescription.getHandle(), value.lpSurface.getValue(), lpSurfaceDescription.getHandle(), value.lpMedium.getValue(), lpMediumDescription.getHandle(),
												facialHairDescription.getHandle(), lipPositionDescription.getHandle(), lpAdditionalDescription.getHandle(), lpComparisonDescription.getHandle(), this));
									} finally {
										lpComparisonDescription.dispose();
									}
								} finally {
									lpAdditionalDescription.dispose();
								}
							} finally {
								lipPositionDescription.dispose();
							}
						} finally {
							facialHairDescription.dispose();
						}
					} finally {
						lpMediumDescription.dispose();
					}
				} finally {
					lpSurfaceDescription.dispose();
				}
			} finally {
				lipPathologiesDescription.dispose();
			}
		} finally {
			lpCharacterizationDescription.dispose();
		}
	}
}
