/*
 * Builds a 36-byte remote door-open request: the 20-byte header, a 4-byte operator id at 20-23, an
 * 8-byte operator card number at 24-31, the door at 32 and the floor at 33. Both constructors
 * reject door numbers outside 1-4, and ToBytes sends the door as 0-3.
 */
package com.evvelin.core;

public class WGPacketBasicRemoteOpenDoorToSend extends WGPacket {
	
	private final int m_len = 36;

	private int m_DoorNO;

	private int m_FloorNO;

	private long m_OperatorID;

	/**
	 * Starts at Long.MIN_VALUE unless setOperatorCardNO is called; all eight bytes are sent.
	 */
	private long m_OperatorCardNO = Long.MIN_VALUE;

	/**
	 * With this constructor the floor stays 0.
	 */
	public WGPacketBasicRemoteOpenDoorToSend(int DoorNO) {
		super();
		// Throws IndexOutOfBoundsException for 0, 5 or any other door outside 1-4.
		if (DoorNO < 1 || DoorNO > 4)
			throw new IndexOutOfBoundsException();
		m_DoorNO = DoorNO;
	}

	public WGPacketBasicRemoteOpenDoorToSend(int DoorNO, int FloorNO) {
		super();
		if (DoorNO < 1 || DoorNO > 4)
			throw new IndexOutOfBoundsException();
		m_DoorNO = DoorNO;
		m_FloorNO = FloorNO;
	}
	
	@Override
	public byte[] ToBytes(int srcPort) {
		// Door 1 is written as 0 and door 4 as 3. Four bytes of that value fill 32-35, and then
		// the floor overwrites byte 33, so only the other three of those bytes keep the door
		// value.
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
		// OperatorID from 20
		System.arraycopy(BitConverter.Get4Bytes(this.m_OperatorID), 0,
				resultData, 20, 4);
		// OperatorCardNO from 24
		System.arraycopy(BitConverter.GetBytes(this.m_OperatorCardNO), 0,
				resultData, 24, 8);

		// DoorNO from 32
		System.arraycopy(BitConverter.GetBytes(m_DoorNO - 1), 0, resultData,
				32, 4);

		// FloorNO at 33
		resultData[33] = (byte) m_FloorNO;

		// modify the crc
		System.arraycopy(
				BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0, resultData,
				2, 2);

		return resultData;

	}

	public long getOperatorCardNO() {
		return m_OperatorCardNO;
	}

	public void setOperatorCardNO(long operatorCardNO) {
		m_OperatorCardNO = operatorCardNO;
	}

	public long getOperatorID() {
		return m_OperatorID;
	}

	public void setOperatorID(long operatorID) {
		m_OperatorID = operatorID;
	}
}
