/*
 * Fingerprint scanner device whose supported impression types and finger positions depend on the
 * model string set through setDeviceModel. Both lookups test the model with substring matches in a
 * fixed order and return a new array each call. The model must be set before either lookup, since
 * calling contains on a null model throws NullPointerException.
 */
package com.pelnenor.devices.multimodal.zalrafen;

import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;

import java.util.EnumSet;

final class NDMZalraFenFScannerDevice extends NDMZalraFenDevice {

	private String deviceModel;
	/**
	 * Width and height start at 0, and imageDPI also defaults to 0 until assigned.
	 */
	public int imageWidth = 0;
	public int imageHeight = 0;
	public int imageDPI;

	NDMZalraFenFScannerDevice(String id) {
		super(id);
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}

	@Override
	public String getDisplayName() {
		// Returns the same text for every model; with no arguments String.format returns the
		// pattern unchanged.
		return String.format("Fingerprint scanner");
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType() {
		return EnumSet.of(NDeviceType.FSCANNER);
	}

	/**
	 * The first matching substring wins, so a model containing both tested names gets the first
	 * branch; models matching neither get plain live scan only, the same as the second branch.
	 */
	public NFImpressionType[] getSupportedImpressionTypes() {
		if (deviceModel.contains("Trident")) {
			return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN, NFImpressionType.LIVE_SCAN_ROLLED };
		} else if (deviceModel.contains("Credence One")) {
			return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
		} else {
			return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
		}
	}

	/**
	 * The first branch returns 18 positions (10 single fingers, 6 two-finger pairs,
	 * UNKNOWN_TWO_FINGERS and UNKNOWN), the second returns 11 (10 single fingers plus UNKNOWN),
	 * and any other model returns only UNKNOWN.
	 */
	public NFPosition[] getSupportedPositions() {
		if (deviceModel.contains("Trident")) {
			return new NFPosition[] {
					NFPosition.LEFT_THUMB, NFPosition.LEFT_INDEX_FINGER, NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER, NFPosition.LEFT_LITTLE_FINGER, 
					NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER, NFPosition.RIGHT_MIDDLE_FINGER, NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER, 
					NFPosition.LEFT_INDEX_MIDDLE_FINGERS,	NFPosition.LEFT_MIDDLE_RING_FINGERS, NFPosition.LEFT_RING_LITTLE_FINGERS, 
					NFPosition.RIGHT_INDEX_MIDDLE_FINGERS, NFPosition.RIGHT_MIDDLE_RING_FINGERS, NFPosition.RIGHT_RING_LITTLE_FINGERS, 
					NFPosition.UNKNOWN_TWO_FINGERS, NFPosition.UNKNOWN };
		} else if (deviceModel.contains("Credence One")) {
			return new NFPosition[] {
					NFPosition.LEFT_THUMB, NFPosition.LEFT_INDEX_FINGER, NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER, NFPosition.LEFT_LITTLE_FINGER, 
					NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER, NFPosition.RIGHT_MIDDLE_FINGER, NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER, 
					NFPosition.UNKNOWN
			};
		} else {
			return new NFPosition[] {
					NFPosition.UNKNOWN
			};
		}
	}
}
