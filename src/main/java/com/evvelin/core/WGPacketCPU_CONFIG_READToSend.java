/*
 * Builds the fixed 28-byte request asking a device to read a block of CPU configuration from a
 * start address for a given length. The inherited WGPacket fields form a 20-byte header, the two
 * 4-byte parameters follow, and a CRC-16 is written last into bytes 2-3.
 */
package com.evvelin.core;

/// <summary>
/// 读取CPU配置的请求包
/// </summary>
public class WGPacketCPU_CONFIG_READToSend extends WGPacket {
	/**
	 * With the no-argument constructor the request uses start 0xFFFFFFFF and length 1024.
	 */
	private long m_startAddr = 0xFFFFFFFFL;
	public long getStartAddr() {
		return m_startAddr;
	}
	public void setStartAddr(long value) {
		m_startAddr = value;
	}

	private long m_datalen = 1024;
	public long getDatalen() {
		return m_datalen;
	}
	public void setDatalen(long value) {
		m_datalen = value;
	}

    /// <summary>
    /// 包长度
    /// </summary>
    final private int m_len = 28;

    public WGPacketCPU_CONFIG_READToSend() {
    }
    public WGPacketCPU_CONFIG_READToSend(long startAddrPar, long datalenPar) {
        m_startAddr = startAddrPar;
        m_datalen = datalenPar;
    }

    public byte[] ToBytes(int srcPort) {

        int cur = 0;
        byte buff[] = new byte[m_len];
        buff[cur++] = type;
        buff[cur++] = code;

        // 从PORT个字节开始填充数据
        cur = 2;
        // Header layout: port at 2-3, xid at 4, source and target serials at 8 and 12, then four
        // single bytes at 16-19, with the WgTools protocol value cut to its low byte.
        System.arraycopy(BitConverter.GetBytes(srcPort), 0, buff, cur, 2);
        cur += 2;
        System.arraycopy(BitConverter.Get4Bytes(xid), 0, buff, cur, 4);
        cur += 4;

        System.arraycopy(BitConverter.Get4Bytes(iDevSnFrom), 0, buff, cur, 4);
        cur += 4;
        System.arraycopy(BitConverter.Get4Bytes(iDevSnTo), 0, buff, cur, 4);
        cur += 4;
        buff[cur++] = iCallReturn;
        buff[cur++] = driverVer;
        buff[cur++] = (byte) WgTools.getM_gPTC();
        buff[cur++] = reserved19;

        System.arraycopy(BitConverter.Get4Bytes(m_startAddr), 0, buff, cur, 4);
        cur += 4;
        System.arraycopy(BitConverter.Get4Bytes(m_datalen), 0, buff, cur, 4);
        cur += 4;

        // Runs last so the checksum covers the parameters at 20-27; the result then overwrites the
        // port bytes.
        byte[] ucCRC16 = BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, buff));
        System.arraycopy(ucCRC16, 0, buff, 2, 2);
        return buff;

    }
}
