/*
 * Checks that UpdateInfo reads a status packet, with data from offset 20, into the clock, door,
 * button and relay states, the card count and the record counters, and that a second update with a
 * last-read index changes the count of new records.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

public class WgMjControllerRunInformationTest {

	@Test
	public void statusPacketIsRead()
	{
		byte[] pkt = new byte[WgMjControllerRunInformation.pktlen];
		byte[] time = {0x25, 0x03, 0x04, 3, 0x05, 0x06, 0x07};
		// The clock bytes are BCD: 0x25, 0x03, 0x04 read as 2025-03-04 and 0x05 to 0x07 as
		// 05:06:07. The fourth byte, 3, takes no part in the printed time.
		System.arraycopy(time, 0, pkt, 20, time.length);
		System.arraycopy(BitConverter.Get4Bytes(10), 0, pkt, 40, 4);
		System.arraycopy(BitConverter.Get4Bytes(5), 0, pkt, 44, 4);
		System.arraycopy(BitConverter.Get4Bytes(1), 0, pkt, 48, 4);
		// Byte 56 is 0x12 and byte 57 is 0x04; the asserts below pin which door, button and relay
		// each of these turns on.
		pkt[56] = (byte) (1 << 4 | 1 << 1);
		pkt[57] = (byte) (1 << 2);
		Arrays.fill(pkt, 64, 264, (byte) 0xFF);

		WgMjControllerRunInformation info = new WgMjControllerRunInformation();
		info.UpdateInfo(pkt, 20, 223000123L);
		assertEquals("2025-03-04 05:06:07", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(info.getDtNow()));
		assertTrue(info.isOpen(1));
		assertFalse(info.isOpen(2));
		assertTrue(info.PushButtonActive(2));
		assertFalse(info.PushButtonActive(1));
		assertTrue(info.LockRelayActive(3));
		assertEquals(4, info.getRegisterCardNum());
		assertEquals(680, info.getPrivByteDataStr().length());
		// With no last-read index set, all 10 records counted at offset 40 are new; once FRAM 8
		// holds 7, 10 − 7 = 3 remain.
		assertEquals(10, info.newRecordsNum());

		// FRAM 8 holds the index after the last record read
		System.arraycopy(BitConverter.Get4Bytes(7), 0, pkt, 264 + 4 * 8, 4);
		info.UpdateInfo(pkt, 20, 223000123L);
		assertEquals(7, info.getLastRecordIndex());
		assertEquals(3, info.newRecordsNum());
	}
}
