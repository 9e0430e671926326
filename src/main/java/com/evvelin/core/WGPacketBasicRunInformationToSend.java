/*
 * Builds a 24-byte request holding only the shared 20-byte header and a 4-byte swipe index, with
 * the CRC computed over all 24 bytes and written over the source port in bytes 2-3.
 */
package com.evvelin.core;

public class WGPacketBasicRunInformationToSend extends WGPacket {
	private final int m_len = 24;
	/**
	 * Stays 0xFFFFFFFF unless set through the constructor or setSwipeIndex; ToBytes reads the
	 * current value, so set it before serializing.
	 */
	private long m_swipeIndex = 0xFFFFFFFFL;
	
	public WGPacketBasicRunInformationToSend() {
		super();
	}
	
	public WGPacketBasicRunInformationToSend(long swipeIndex) {
		super();
		m_swipeIndex = swipeIndex;
	}

	@Override
	public byte[] ToBytes(int srcPort){
		byte[] resultData = new byte[m_len];
		resultData[0] = this.type;
		resultData[1] = this.code;
		// srcPort fills bytes 2-3 only until the CRC replaces it at the end, but it is part of the
		// data the CRC covers.
		System.arraycopy(BitConverter.GetBytes(srcPort) , 0 , resultData, 2, 2);

		// Xid from 4-8
		System.arraycopy(BitConverter.Get4Bytes(this.xid), 0 , resultData, 4, 4);

		// iDevSnFrom from 8-12
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnFrom), 0 , resultData, 8, 4);

		// iDevSnTo from 12-16
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnTo), 0 , resultData, 12, 4);

		// iCallReturn from 16
		resultData[16] = this.iCallReturn;

		// driverVer from 17
		resultData[17] = this.driverVer;

		//reserved18
		resultData[18] = (byte)WgTools.getM_gPTC();
		
		//reserved19
		resultData[19] = this.reserved19;

		// swipeIndex
		System.arraycopy(BitConverter.Get4Bytes(m_swipeIndex), 0 , resultData, 20, 4);
		
        //modify the crc
		System.arraycopy(BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0,resultData, 2, 2);

		return resultData;
	}

	public long getSwipeIndex() {
		return m_swipeIndex;
	}

	public void setSwipeIndex(long swipeIndex) {
		this.m_swipeIndex = swipeIndex;
	}
}
