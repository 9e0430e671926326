package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WgMjControllerTest {

	@Test
	public void modelFollowsSerialNumber()
	{
		assertEquals(1, WgMjController.getControllerType(123000000));
		assertEquals(2, WgMjController.getControllerType(223000123));
		assertEquals(0, WgMjController.getControllerType(323000000));
		assertEquals(4, WgMjController.getControllerType(423000000));
		assertEquals(0, WgMjController.getControllerType(100000000));
		assertEquals(2, WgMjController.getControllerReaderNum(100000000));
		assertEquals(4, WgMjController.getControllerReaderNum(223000123));
		assertEquals(0, WgMjController.getControllerReaderNum(99));
		assertTrue(WgMjController.IsElevator(170000000));
		assertFalse(WgMjController.IsElevator(180000000));
	}
}
