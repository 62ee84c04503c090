package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANCheiloscopicDataData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds the cheiloscopic data.
 */
public final class ANCheiloscopicData {

	/**
	 * Lip pattern characterization of the upper lip
	 */
	public ANCheiloscopicCharacterizationCode upperLpCharacterization;
	/**
	 * Lip pattern characterization of the lower lip
	 */
	public ANCheiloscopicCharacterizationCode lowerLpCharacterization;
	/**
	 * The LP contact lines
	 */
	public ANLPContactLine lpContactLine;
	/**
	 * Lip pattern characterization description
	 */
	public String lpCharacterizationDescription;
	/**
	 * Lip pathology flags
	 */
	public ANLipPathology lipPathologies;
	/**
	 * LP Surface flags
	 */
	public ANLPSurface lpSurface;
	/**
	 * Lip pathologies description
	 */
	public String lipPathologiesDescription;
	/**
	 * LP surface description
	 */
	public String lpSurfaceDescription;
	/**
	 * LP medium flags
	 */
	public ANLPMedium lpMedium;
	/**
	 * LP medium description
	 */
	public String lpMediumDescription;
	/**
	 * Facial hair description
	 */
	public String facialHairDescription;
	/**
	 * Lip position description
	 */
	public String lipPositionDescription;
	/**
	 * LP additional description
	 */
	public String lpAdditionalDescription;
	/**
	 * LP comparison description
	 */
	public String lpComparisonDescription;
	/**
	 * LP width
	 */
	public int lpWidth;
	/**
	 * LP height
	 */
	public int lpHeight;
	/**
	 * Philtrum width
	 */
	public int philtrumWidth;
	/**
	 * Philtrum height
	 */
	public int philtrumHeight;

	/**
	 * Initializes a new instance of ANCheiloscopicData class.
	 */
	public ANCheiloscopicData() {
		// Argument order follows the full constructor, not the field declarations. The four sizes
		// come first and are 0, then the characterization codes, contact line and flag enums are
		// UNSPECIFIED, and every description is null. Reordering the constructor's parameters
		// means editing this call too.
		this(0, 0, 0, 0, ANCheiloscopicCharacterizationCode.UNSPECIFIED, ANCheiloscopicCharacterizationCode.UNSPECIFIED, ANLPContactLine.UNSPECIFIED,
			null, ANLipPathology.UNSPECIFIED, null, ANLPSurface.UNSPECIFIED, null, ANLPMedium.UNSPECIFIED, null, null, null, null, null);
	}

	/**
	 * Creates a new instance of NType for this class.
	 * @return A <b>NType</b> corresponding to this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANCheiloscopicDataTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Wraps the native type handle. On success the NType takes over the reference.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Runs with a live handle only if fromHandle threw. A successful wrap nulls hValue
			// before returning.
			NObject.unref(hValue);
		}
	}

	private static native int ANCheiloscopicDataTypeOf(HNObjectByReference rhValue);

	/**
	 * Initializes a new instance of ANCheiloscopicData class.
	 * @param lpWidth LP width
	 * @param lpHeight LP height
	 * @param philtrumWidth Philtrum width
	 * @param philtrumHeight Philtrum height
	 * @param upperLpCharacterization Lip pattern characterization of the upper lip
	 * @param lowerLpCharacterization Lip pattern characterization of the lower lip
	 * @param lpContactLine The LP contact lines.
	 * @param lpCharacterizationDescription Lip pattern characterization description
	 * @param lipPathologies Lip pathology flags
	 * @param lipPathologiesDescription Lip pathologies description
	 * @param lpSurface LP surface flags
	 * @param lpSurfaceDescription LP surface description
	 * @param lpMedium LP medium flags
	 * @param lpMediumDescription LP medium description
	 * @param facialHairDescription Facial hair description
	 * @param lipPositionDescription Lip position description
	 * @param lpAdditionalDescription LP additional description
	 * @param lpComparisonDescription LP comparison description
	 */
	public ANCheiloscopicData(int lpWidth, int lpHeight, int philtrumWidth, int philtrumHeight, ANCheiloscopicCharacterizationCode upperLpCharacterization,
			ANCheiloscopicCharacterizationCode lowerLpCharacterization, ANLPContactLine lpContactLine, String lpCharacterizationDescription,
			ANLipPathology lipPathologies, String lipPathologiesDescription, ANLPSurface lpSurface, String lpSurfaceDescription,
			ANLPMedium lpMedium, String lpMediumDescription, String facialHairDescription, String lipPositionDescription,
			String lpAdditionalDescription, String lpComparisonDescription) {
		// Parameters arrive in a different order from the field declarations. Several neighbouring
		// parameters share a type (four ints, many Strings), so a swapped argument compiles
		// without error and lands in the wrong field.
		this.lpWidth = lpWidth;
		this.lpHeight = lpHeight;
		this.philtrumWidth = philtrumWidth;
		this.philtrumHeight = philtrumHeight;
		this.upperLpCharacterization = upperLpCharacterization;
		this.lowerLpCharacterization = lowerLpCharacterization;
		this.lpContactLine = lpContactLine;
		this.lpCharacterizationDescription = lpCharacterizationDescription;
		this.lipPathologies = lipPathologies;
		this.lpSurface = lpSurface;
		this.lipPathologiesDescription = lipPathologiesDescription;
		this.lpSurfaceDescription = lpSurfaceDescription;
		this.lpMedium = lpMedium;
		this.lpMediumDescription = lpMediumDescription;
		this.facialHairDescription = facialHairDescription;
		this.lipPositionDescription = lipPositionDescription;
		this.lpAdditionalDescription = lpAdditionalDescription;
		this.lpComparisonDescription = lpComparisonDescription;
	}

	static {
		// This static block sits below the methods, but class initialization finishes before any
		// static method runs. Native binding therefore still precedes the first call to
		// ANCheiloscopicDataTypeOf. The structure is paired with ANCheiloscopicDataData, so field
		// changes here need matching changes there.
		Native.register(ANCheiloscopicData.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANCheiloscopicDataTypeOf(rhValue);
			}
		}, ANCheiloscopicData.class, ANCheiloscopicDataData.class);
	}
}
