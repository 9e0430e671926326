/*
 * Builds a 24-byte request: the 20-byte WGPacket header followed by a 4-byte swipe index at 20-23.
 * Both constructors call super(), so each packet gets a fresh xid, and type and code stay 0 unless
 * they are set.
 */
package com.evvelin.core;

public class WGPacketBasicGetSingleSwipeRecordToSend extends WGPacket {
	private final int m_len = 24;
	/**
	 * Defaults to 0xFFFFFFFF when no index is given.
	 */
	private long m_SwipeIndex = 0xFFFFFFFFL;

	public WGPacketBasicGetSingleSwipeRecordToSend() {
		super();
	}
	
	public WGPacketBasicGetSingleSwipeRecordToSend(long swipeIndex) {
		super();
		m_SwipeIndex = swipeIndex;
	}
	
	@Override
	public byte[] ToBytes(int srcPort){
		// The CRC covers all 24 bytes and is computed while the source port sits in bytes 2-3, as
		// in the base ToBytes, so the peer must verify it with that port.
		byte[] resultData = new byte[m_len];
		resultData[0] = this.type;
		resultData[1] = this.code;
		System.arraycopy(BitConverter.GetBytes(srcPort), 0 , resultData, 2, 2);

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

		// m_SwipeIndex
		System.arraycopy(BitConverter.Get4Bytes(m_SwipeIndex), 0 , resultData, 20, 4);
		
        //modify the crc
		System.arraycopy(BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0, resultData, 2 , 2);

		return resultData;
		
	}

	public long getSwipeIndex() {
		return m_SwipeIndex;
	}

	public void setSwipeIndex(long swipeIndex) {
		this.m_SwipeIndex = swipeIndex;
	}	
}
