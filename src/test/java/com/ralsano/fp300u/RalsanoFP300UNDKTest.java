/*
 * Checks that isRalsanoDevice accepts only the two listed product ids under the one vendor id; a
 * changed vendor or a product id off by one is refused.
 */
package com.ralsano.fp300u;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RalsanoFP300UNDKTest {
	@Test
	public void recognisesScannerByVendorAndProduct() {
		assertTrue(RalsanoFP300UNDK.isRalsanoDevice(0x0BCA, 0x8360));
		assertTrue(RalsanoFP300UNDK.isRalsanoDevice(0x0BCA, 0x8160));
		assertFalse(RalsanoFP300UNDK.isRalsanoDevice(0x0BCB, 0x8160));
		assertFalse(RalsanoFP300UNDK.isRalsanoDevice(0x0BCB, 0x8360));
		assertFalse(RalsanoFP300UNDK.isRalsanoDevice(0x0BCA, 0x8361));
	}
}
