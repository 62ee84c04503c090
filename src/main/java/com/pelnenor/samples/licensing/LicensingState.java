/*
 * Names the three stages a license moves through while being obtained.
 */
package com.pelnenor.samples.licensing;

public enum LicensingState {
	NOT_OBTAINED,
	OBTAINING,
	OBTAINED
}
