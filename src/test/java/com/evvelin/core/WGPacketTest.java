/*
 * Checks that requests built by WGPacket, WGPacketWith1024 and WGPacketSSI_FLASH_QUERY pass
 * WGPacket.parsing, and that damaged, short or unknown packets get distinct negative codes. Also
 * checks that Dpt reverses Ept on a string mixing Chinese and Latin text.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WGPacketTest {

	@Test
	public void builtRequestsPassParsingAndFaultsAreRefused()
	{
		WGPacket basic = new WGPacket((byte) 0x20, (byte) 0x10, 223000123L);
		WGPacketWith1024 with1024 = new WGPacketWith1024();
		with1024.setType((byte) 0x23);
		with1024.ucData[5] = (byte) 0xA5;
		WGPacketSSI_FLASH_QUERY query = new WGPacketSSI_FLASH_QUERY((byte) 0x21, (byte) 0x10, 223000123L, 0x1000, 0x13FF);

		assertEquals(1, WGPacket.parsing(basic.ToBytes(5000), 5000));
		assertEquals(1, WGPacket.parsing(with1024.ToBytes(5000), 5000));
		assertEquals(1, WGPacket.parsing(query.ToBytes(5000), 5000));

		// Flipping the low bit of byte 22 must give -103, a 19-byte buffer -101 and type 0x30
		// -105. Every packet is built and parsed with the same value 5000.
		byte[] changed = query.ToBytes(5000);
		changed[22] ^= 1;
		assertEquals(-103, WGPacket.parsing(changed, 5000));
		assertEquals(-101, WGPacket.parsing(new byte[19], 5000));
		assertEquals(-105, WGPacket.parsing(new WGPacket((byte) 0x30, (byte) 0x10, 1L).ToBytes(5000), 5000));
	}

	@Test
	public void encryptedStringComesBackUnchanged() throws Exception
	{
		String plain = "门禁 controller 223000123";
		assertEquals(plain, WGPacket.Dpt(WGPacket.Ept(plain)));
	}
}
