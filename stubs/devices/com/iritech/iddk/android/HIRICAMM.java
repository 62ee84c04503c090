// Stand-in for the IriTech IDDK 2000 SDK's device handle; with no device attached it is never
// opened.
package com.iritech.iddk.android;

public class HIRICAMM {
	public HIRICAMM() {
	}
}
