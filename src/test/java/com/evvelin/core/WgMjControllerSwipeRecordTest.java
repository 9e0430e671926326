/*
 * Checks how a 16-byte swipe record is decoded into event category, door, reader, direction,
 * reason and time. Also checks that its raw string form rebuilds the same record, including the
 * flash index and controller serial given to Update.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class WgMjControllerSwipeRecordTest {

	private static final long SN = 223000123L;

	// 16 bytes: card, date 2025-03-04, time 05:06:08, option, status
	private static WgMjControllerSwipeRecord record(long card, int option, int status, long index)
	{
		// The date packs 25 << 9 | 3 << 5 | 4 = 12900, read back as 2025-03-04. The time packs 5
		// << 11 | 6 << 5 | 4 = 10436, read back as 05:06:08, so the last field counts two-second
		// steps. Only the first two bytes of each int's encoding are copied, and bytes 14 and 15
		// stay zero.
		byte[] rec = new byte[16];
		System.arraycopy(BitConverter.GetBytes(card), 0, rec, 0, 8);
		System.arraycopy(BitConverter.GetBytes(25 << 9 | 3 << 5 | 4), 0, rec, 8, 2);
		System.arraycopy(BitConverter.GetBytes(5 << 11 | 6 << 5 | 4), 0, rec, 10, 2);
		rec[12] = (byte) option;
		rec[13] = (byte) status;
		WgMjControllerSwipeRecord r = new WgMjControllerSwipeRecord();
		r.Update(rec, 0, SN, index);
		return r;
	}

	@Test
	public void eventsAreClassified()
	{
		// passed swipe on reader 2 of a two-way door: door 1, going out
		WgMjControllerSwipeRecord passed = record(1234567L, 0x10, 0x01, 1);
		assertEquals(0, passed.getEventCategory());
		assertTrue(passed.isPassed());
		assertEquals(1, passed.getDoorNo());
		assertEquals(2, passed.getReaderNo());
		assertFalse(passed.isEnterIn());
		assertEquals(SwipeStatusNo.RecordSwipe.ordinal(), passed.getReasonNo());
		assertEquals("2025-03-04 05:06:08", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(passed.getReadDate()));

		// Option 0x00 with status 0x92 gives category 1, a denial for lack of privilege, on door 3
		// going in.
		WgMjControllerSwipeRecord denied = record(1234567L, 0x00, 0x92, 2);
		assertEquals(1, denied.getEventCategory());
		assertFalse(denied.isPassed());
		assertEquals(3, denied.getDoorNo());
		assertTrue(denied.isEnterIn());
		assertEquals(SwipeStatusNo.RecordDeniedAccessNOPRIVILEGE.ordinal(), denied.getReasonNo());

		// Option 0x02 gives category 4, the push button on door 1, and option 0x06 with status
		// 0x11 below gives category 6, a remote open on door 2.
		WgMjControllerSwipeRecord button = record(1L, 0x02, 0x00, 3);
		assertEquals(4, button.getEventCategory());
		assertEquals(1, button.getDoorNo());
		assertEquals(SwipeStatusNo.RecordPushButton.ordinal(), button.getReasonNo());

		WgMjControllerSwipeRecord remote = record(99L, 0x06, 0x11, 4);
		assertEquals(6, remote.getEventCategory());
		assertTrue(remote.isRemoteOpen());
		assertEquals(2, remote.getDoorNo());
		assertEquals(SwipeStatusNo.RecordRemoteOpenDoor.ordinal(), remote.getReasonNo());
	}

	@Test
	public void rawStringReadsBackAndDisplayShowsCardAndDoor()
	{
		WgMjControllerSwipeRecord denied = record(0xABCDEF12L, 0x00, 0x92, 200);
		String raw = denied.ToStringRaw();
		// The 48-character string must hold enough to rebuild card 0xABCDEF12, flash index 200 and
		// the serial, and to produce the same string again.
		assertEquals(48, raw.length());
		WgMjControllerSwipeRecord back = new WgMjControllerSwipeRecord(raw);
		assertEquals(raw, back.ToStringRaw());
		assertEquals(0xABCDEF12L, back.getCardID());
		assertEquals(200, back.getIndexInDataFlash());
		assertEquals(SN, back.getControllerSN());
		assertEquals(denied.getReasonNo(), back.getReasonNo());

		String shown = denied.ToDisplaySimpleInfo(false);
		// The card shows in decimal, so 0xABCDEF12 appears as 2882400018, after a tab-separated
		// label like door 3.
		assertTrue(shown, shown.contains("CardID: \t" + 0xABCDEF12L));
		assertTrue(shown, shown.contains("DoorNO: \t3"));
	}
}
