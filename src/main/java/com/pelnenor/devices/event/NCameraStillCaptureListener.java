package com.pelnenor.devices.event;

import java.util.EventListener;

/**
 * Receives the stills a camera captures (see NCamera.addStillCaptureListener).
 */
public interface NCameraStillCaptureListener extends EventListener {

	void stillCaptured(NCameraStillCapturedEvent ev);

}
