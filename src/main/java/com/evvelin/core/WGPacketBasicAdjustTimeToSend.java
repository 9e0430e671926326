/*
 * Serializes a time-set request into a fixed 28-byte packet: a 20-byte header built from inherited
 * fields, then the given Date as BCD fields, then a CRC over the whole buffer written into bytes
 * 2-3. The Date is kept as passed to the constructor and is read only when ToBytes runs.
 */
package com.evvelin.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WGPacketBasicAdjustTimeToSend extends WGPacket {
	private final int m_len = 28;
	private Date dt;

	public WGPacketBasicAdjustTimeToSend(Date data) {
		this.dt = data;
	}
	
	@Override
	public byte[] ToBytes(int srcPort) {
		byte[] resultData = new byte[m_len];
		resultData[0] = this.type;
		resultData[1] = this.code;
		System.arraycopy(BitConverter.GetBytes(srcPort), 0, resultData, 2, 2);

		// Xid from 4-8
		System.arraycopy(BitConverter.Get4Bytes(this.xid), 0, resultData, 4, 4);

		// iDevSnFrom from 8-12
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnFrom), 0, resultData,
				8, 4);

		// iDevSnTo from 12-16
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnTo), 0, resultData,
				12, 4);

		// iCallReturn from 16
		resultData[16] = this.iCallReturn;

		// driverVer from 17
		resultData[17] = this.driverVer;

		// reserved18
		resultData[18] = (byte) WgTools.getM_gPTC();

		// reserved19
		resultData[19] = this.reserved19;
		

		// Formatting to two-digit fields lets each pair be reparsed in base 16, so its decimal
		// digits land in the two nibbles: a month of 12 becomes 0x12, byte value 18. The substring
		// offsets below pick year, month, day, hour, minute and second from this pattern.
		SimpleDateFormat  sdformat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String datestr = sdformat.format(dt);
		
		Calendar date = Calendar.getInstance(); 
		date.setTime(dt);
		
		// date and time fields are sent as BCD
		resultData[20]=(byte)Integer.parseInt(datestr.substring(0, 2), 16);
		resultData[21]=(byte)Integer.parseInt(datestr.substring(3, 5), 16);
		resultData[22]=(byte)Integer.parseInt(datestr.substring(6, 8), 16);
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday; this byte is a plain
		// binary value, not parsed from the string.
		resultData[23]=(byte)date.get(Calendar.DAY_OF_WEEK);
		resultData[24]=(byte)Integer.parseInt(datestr.substring(9, 11), 16);
		resultData[25]=(byte)Integer.parseInt(datestr.substring(12, 14), 16);
		resultData[26]=(byte)Integer.parseInt(datestr.substring(15, 17), 16);
		resultData[27]=(byte)255;


		// modify the crc
		System.arraycopy(
				BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0,
				resultData, 2 , 2);

		return resultData;
	}
}
