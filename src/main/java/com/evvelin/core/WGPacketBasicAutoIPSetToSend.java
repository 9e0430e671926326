/*
 * Builds a 40-byte packet asking a device to set its IP configuration: the shared 20-byte header,
 * a 4-byte option word, then IP, mask and gateway as 4 bytes each, then two one-byte range bounds.
 * The CRC is computed over all 40 bytes while bytes 2-3 still hold srcPort, then written over
 * them. Field values come only from a constructor; ToBytes reads them and changes no state.
 */
package com.evvelin.core;

public class WGPacketBasicAutoIPSetToSend extends WGPacket {
	private long m_cmdOption;

	private String m_ip = "0.0.0.0";

	private String m_mask = "255.0.0.0";

	private String m_gateway = "0.0.0.0";

	private long m_ipstart = 123;

	private long m_ipend = 253;
	
	private final int m_len = 40;

	public WGPacketBasicAutoIPSetToSend() {
		super();
	}

	public WGPacketBasicAutoIPSetToSend(long cmdOption, String ip, String mask,
			String gateway, long ipstart, long ipend) {
		super();
		m_cmdOption = cmdOption;
		m_ip = ip;
		m_mask = mask;
		m_gateway = gateway;
		m_ipstart = ipstart;
		m_ipend = ipend;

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

		// AutoIPSetToSend
		System.arraycopy(BitConverter.Get4Bytes(m_cmdOption), 0, resultData, 20, 4);

		System.arraycopy(BitConverter.GETIPBytes(m_ip), 0, resultData, 24, 4);

		System.arraycopy(BitConverter.GETIPBytes(m_mask), 0, resultData, 28, 4);

		System.arraycopy(BitConverter.GETIPBytes(m_gateway), 0, resultData, 32, 4);

		// Only the first byte of each converted value is copied, and bytes 36-37 are never
		// written, so they stay zero.
		System.arraycopy(BitConverter.GetBytes(m_ipstart), 0, resultData, 38, 1);
		System.arraycopy(BitConverter.GetBytes(m_ipend), 0, resultData, 39, 1);

		// modify the crc
		System.arraycopy(
				BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, resultData)), 0,
				resultData, 2 , 2);

		return resultData;
	}
}
