/*
 * Checks that the timed-task, time-segment and holiday tables put their items at fixed offsets in
 * their byte images, keep them ordered, refuse repeats and read back from an image. The helpers
 * build items from "yyyy-MM-dd HH:mm:ss" strings in the default time zone. Each test compares
 * slices of the image with each item's own ToBytes, so these tests catch changes in slot position
 * or order, not changes in an item's encoding.
 */
package com.evvelin.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class ControlTablesTest {

	private static Date at(String s) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/**
	 * Every field except the time of day and the parameter location is fixed, so two calls with
	 * the same arguments give equal items.
	 */
	private static MjControlTaskItem task(String hms, int paramLoc) throws Exception
	{
		MjControlTaskItem item = new MjControlTaskItem();
		item.setM_hms(at("2025-01-01 " + hms));
		item.setM_ymdStart(at("2025-01-01 00:00:00"));
		item.setM_ymdEnd(at("2029-12-31 00:00:00"));
		item.setM_weekdayControl((byte) 0x7F);
		item.setM_paramLoc(paramLoc);
		item.setM_paramValue((byte) 1);
		return item;
	}

	private static MjControlHolidayTime holiday(String start, String end) throws Exception
	{
		MjControlHolidayTime h = new MjControlHolidayTime();
		h.dtStart = at(start);
		h.dtEnd = at(end);
		return h;
	}

	@Test
	public void tasksKeepTimeOrderRefuseRepeatsAndReadBack() throws Exception
	{
		WgMjControllerTaskList list = new WgMjControllerTaskList();
		// The tasks go in as 08:00, 06:30, 12:00, and the image below must hold them sorted as
		// 06:30, 08:00, 12:00.
		assertEquals(1, list.addItem(task("08:00:00", 10)));
		assertEquals(1, list.addItem(task("06:30:00", 11)));
		assertEquals(1, list.addItem(task("12:00:00", 12)));
		// A task equal in time and parameter location to one already held is refused with 0 and
		// takes no slot.
		assertEquals(0, list.addItem(task("06:30:00", 11)));

		// Each task takes 10 bytes, so three fill bytes 0 to 29, and byte 30, the first unused
		// byte of the 4096-byte image, reads 0xFF.
		byte[] image = list.ToByte().clone();
		assertEquals(4096, image.length);
		assertArrayEquals(task("06:30:00", 11).ToBytes(), Arrays.copyOfRange(image, 0, 10));
		assertArrayEquals(task("08:00:00", 10).ToBytes(), Arrays.copyOfRange(image, 10, 20));
		assertArrayEquals(task("12:00:00", 12).ToBytes(), Arrays.copyOfRange(image, 20, 30));
		assertEquals((byte) 0xFF, image[30]);

		WgMjControllerTaskList back = new WgMjControllerTaskList(image);
		assertEquals(3, back.getaskCount());
		assertArrayEquals(image, back.ToByte());
	}

	@Test
	public void timeSegmentLandsAtItsIndex() throws Exception
	{
		MjControlTimeSeg seg = new MjControlTimeSeg();
		// Slots are 32 bytes and are placed by the segment's own index, not by the order of
		// adding: index 3 lands at bytes 96 to 127.
		seg.setSegIndex((byte) 3);
		seg.setM_hmsStart1(at("2025-01-01 08:00:00"));
		seg.setM_hmsEnd1(at("2025-01-01 18:00:00"));
		WgMjControllerTimeSegList list = new WgMjControllerTimeSegList();
		assertEquals(1, list.addItem(seg));

		byte[] image = list.toByte();
		assertArrayEquals(seg.ToBytes(), Arrays.copyOfRange(image, 3 * 32, 4 * 32));
		// Byte 95 ends slot 2 and byte 128 starts slot 4; both stay 0xFF, so neighbouring slots
		// are not touched.
		assertEquals((byte) 0xFF, image[3 * 32 - 1]);
		assertEquals((byte) 0xFF, image[4 * 32]);
	}

	@Test
	public void holidaysKeepOrderRefuseRepeatsAndReadBack() throws Exception
	{
		WgMjControllerHolidaysList list = new WgMjControllerHolidaysList();
		MjControlHolidayTime may = holiday("2025-05-01 00:00:00", "2025-05-05 23:59:58");
		MjControlHolidayTime jan = holiday("2025-01-01 00:00:00", "2025-01-03 23:59:58");
		MjControlHolidayTime forced = holiday("2025-09-27 08:00:00", "2025-09-27 17:59:58");
		forced.bForceWork = true;
		// Added as May, September, January, the holidays must come out ordered by start date:
		// January at byte 0, May at 8, the forced-work day at 16, with 0xFF at 24.
		assertEquals(1, list.AddItem(may));
		assertEquals(1, list.AddItem(forced));
		assertEquals(1, list.AddItem(jan));
		assertEquals(0, list.AddItem(holiday("2025-01-01 00:00:00", "2025-01-03 23:59:58")));
		assertEquals(3, list.getHolidayCount());

		byte[] image = list.ToByte().clone();
		assertEquals(4096, image.length);
		assertArrayEquals(jan.ToBytes(), Arrays.copyOfRange(image, 0, 8));
		assertArrayEquals(may.ToBytes(), Arrays.copyOfRange(image, 8, 16));
		assertArrayEquals(forced.ToBytes(), Arrays.copyOfRange(image, 16, 24));
		assertEquals((byte) 0xFF, image[24]);

		WgMjControllerHolidaysList back = new WgMjControllerHolidaysList(image);
		assertEquals(3, back.getHolidayCount());
		assertArrayEquals(image, back.ToByte());
		// For i = 0 the bytes 8 to 15 hold May, for i = 1 the bytes 16 to 23 hold the forced-work
		// day. Dividing getTime by 1000 compares whole seconds only, and the forced-work flag must
		// survive the encoding.
		MjControlHolidayTime[] written = { may, forced };
		for (int i = 0; i < written.length; i++)
		{
			MjControlHolidayTime h = written[i];
			MjControlHolidayTime read = new MjControlHolidayTime(Arrays.copyOfRange(image, 8 + 8 * i, 16 + 8 * i));
			assertEquals(h.dtStart.getTime() / 1000, read.dtStart.getTime() / 1000);
			assertEquals(h.dtEnd.getTime() / 1000, read.dtEnd.getTime() / 1000);
			assertEquals(h.bForceWork, read.bForceWork);
		}
	}
}
