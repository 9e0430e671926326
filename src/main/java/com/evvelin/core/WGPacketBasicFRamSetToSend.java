/*
 * Builds a 28-byte packet carrying an index and a new value: the shared 20-byte header, then index
 * and value as 4 bytes each at offsets 20 and 24, then a CRC over the whole buffer placed in bytes
 * 2-3.
 */
package com.evvelin.core;

public class WGPacketBasicFRamSetToSend extends WGPacket {

	private final int m_len = 28;

	/**
	 * Defaults to 0xFFFFFFFF when the no-argument constructor is used; setFramIndex can change it
	 * before ToBytes, which reads it on each call.
	 */
	private long m_FramIndex = 0xFFFFFFFFL;

	/**
	 * Has no setter, so it stays 0 unless given to the two-argument constructor.
	 */
	private long m_newValue;

	public WGPacketBasicFRamSetToSend() {
		super();
	}

	public WGPacketBasicFRamSetToSend(long framIndex, long newValue) {
		super();
		m_FramIndex = framIndex;
		m_newValue = newValue;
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

		// m_FramIndex
		System.arraycopy(BitConverter.Get4Bytes(m_FramIndex), 0, resultData, 20, 4);
		// m_newValue
		System.arraycopy(BitConverter.Get4Bytes(m_newValue), 0, resultData, 24, 4);

		// modify the crc
		System.arraycopy(
				BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0,
				resultData, 2, 2);

		return resultData;
	}

	public long getFramIndex() {
		return m_FramIndex;
	}

	public void setFramIndex(long framIndex) {
		m_FramIndex = framIndex;
	}
}
