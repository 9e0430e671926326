/*
 * Serialises one registered card's privilege record into a 44-byte send packet. The packet holds
 * the common 20-byte header, then the card's own bytes, and finally a CRC-16 stored in bytes 2-3.
 */
package com.evvelin.core;

/// <summary>
///发送门禁权限
/// </summary>
public class WGPacketPrivilege extends WGPacket{

    /// <summary>
    /// 包长度
    /// </summary>
    final private int m_len = 44;
    private MjRegisterCard _mj;
    public WGPacketPrivilege(MjRegisterCard mj) {
        _mj = mj;
        
    }

    public byte[] ToBytes(int srcPort) {

        int cur = 0;
        byte buff[] = new byte[m_len];
        buff[cur++] = type;
        buff[cur++] = code;

        // 从PORT个字节开始填充数据
        cur = 2;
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

        // Skips the first four bytes of the card's encoding and copies byteLen bytes to offset 20.
        // Only 24 bytes remain there, so a larger byteLen makes arraycopy throw, and a null card
        // fails here.
        System.arraycopy(_mj.ToBytes(), 4, buff, cur, MjRegisterCard.byteLen);
       
        byte[] ucCRC16 = BitConverter.GetBytes(WgCrc.CRC_16_IBM(m_len, buff));
        System.arraycopy(ucCRC16, 0, buff, 2, 2);
        return buff;

    }
}
