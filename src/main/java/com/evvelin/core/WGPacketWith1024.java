/*
 * Wraps a 1024-byte data area in the common 20-byte header, giving a 1044-byte UDP packet. Its
 * CRC-16 goes into bytes 2-3 after everything else is filled.
 */
package com.evvelin.core;

/// <summary>
/// 定义基于UDP、传递数据的通信协议包格式（有效开销为1K的通信协议）
/// </summary>
public class WGPacketWith1024 extends WGPacket {
    public byte[] ucData = new byte[1024];

    // 构造函数
    public WGPacketWith1024() {
    }

    public byte[] ToBytes(int srcPort) {

        int cur = 0;
        byte buff[] = new byte[1044];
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
        // Copies ucData.length bytes into the 1024 bytes left after the header. A longer
        // replacement array makes arraycopy throw, and a shorter one leaves the rest zero.
        System.arraycopy(ucData, 0, buff, cur, ucData.length);

        /// 以下算法对数据包的2-3字节置零计算校验和
        byte[] ucCRC16 = BitConverter.GetBytes(WgCrc.CRC_16_IBM(1044, buff));
        System.arraycopy(ucCRC16, 0, buff, 2, 2);
        return buff;

    }
}
