/*
 * Checks how WgMjControllerConfigure marks the parameter bytes a setter changes, and how it reads
 * a configuration packet and a search reply whose data starts at offset 20 of a 1044-byte buffer.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WgMjControllerConfigureTest {

	@Test
	public void setterMarksExactlyItsBytes()
	{
		// DoorDelaySet(2, 5) stores 50 in param byte 4 and sets bits 4 and 5 of the first mark
		// byte (0x30); every other mark byte must stay zero.
		WgMjControllerConfigure conf = new WgMjControllerConfigure();
		conf.DoorDelaySet(2, 5);
		byte[] bits = conf.getNeedUpdateBits();
		assertEquals(0x30, bits[0] & 0xFF);
		for (int i = 1; i < bits.length; i++)
		{
			assertEquals("byte " + i, 0, bits[i]);
		}
		assertEquals(50, conf.getParam()[4]);
	}

	@Test
	public void configurationPacketIsRead() throws Exception
	{
		byte[] pkt = new byte[1044];
		pkt[0] = 0x24;
		pkt[1] = 0x11;
		System.arraycopy(BitConverter.Get4Bytes(223000123L), 0, pkt, 8, 4);
		// Param byte 2 holds 30, which DoorDelayGet(1) reads back as 3, the reverse of the tenfold
		// scaling above. The address sits 116 bytes and the port 128 bytes past the data start.
		pkt[20 + 2] = 30;
		byte[] ip = {(byte) 192, (byte) 168, 1, (byte) 200};
		System.arraycopy(ip, 0, pkt, 20 + 116, 4);
		System.arraycopy(BitConverter.GetBytes(60001), 0, pkt, 20 + 128, 2);

		WgMjControllerConfigure conf = new WgMjControllerConfigure(pkt, 20);
		assertEquals(223000123, conf.getControllerSN());
		assertEquals("192.168.1.200", conf.getIP().getHostAddress());
		assertEquals(60001, conf.getPort());
		assertEquals(3, conf.DoorDelayGet(1));

		// a search reply carries the web settings too
		pkt[1] = 0x41;
		System.arraycopy(BitConverter.GetBytes(0x2000), 0, pkt, 20 + 0x14, 2);
		System.arraycopy(BitConverter.GetBytes(8080), 0, pkt, 20 + 0x18, 2);
		pkt[20 + 0x1a] = 2;
		// Language byte 2 must give the Chinese language name and the day-month-year date format
		// shown.
		WgMjControllerConfigure found = new WgMjControllerConfigure(pkt, 20);
		assertEquals(8080, found.getWebPort());
		assertEquals("中文[zh-CHS]", found.getWebLanguage());
		assertEquals("日-月-年", found.webDateDisplayFormatCHS());
	}

	@Test
	public void macAddressTakesBytesAbove7F()
	{
		WgMjControllerConfigure conf = new WgMjControllerConfigure();
		// The bytes ff and 80 are negative as Java bytes, yet they must come back as two-digit
		// hex.
		conf.setMACAddr("00-1a-ff-80-7f-c3");
		assertEquals("00-1a-ff-80-7f-c3", conf.getMACAddr());
	}
}
