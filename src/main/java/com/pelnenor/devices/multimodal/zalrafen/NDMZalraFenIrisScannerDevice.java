package com.pelnenor.devices.multimodal.zalrafen;

import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;

import java.util.EnumSet;

final class NDMZalraFenIrisScannerDevice extends NDMZalraFenDevice {

	NDMZalraFenIrisScannerDevice(String id) {
		super(id);
	}

	@Override
	public String getDisplayName() {
		// Every instance reports the same display name.
		return "Iris scanner";
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType() {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	/**
	 * The module's iris capture takes the left eye, the right eye or both at once, so these are the
	 * positions it offers.
	 */
	public NEPosition[] getSupportedPositions() {
		return new NEPosition[] { NEPosition.LEFT, NEPosition.RIGHT, NEPosition.BOTH };
	}
}
