/*
 * Carries one 1024-byte block of flash data plus start and end block addresses, either as a parsed
 * incoming packet or as a 1052-byte outgoing one. The receiving constructor reads the addresses at
 * offsets 20 and 24 and the block from 28. ToBytes writes them back at those same offsets and ends
 * with a CRC-16 in bytes 2-3.
 */
package com.evvelin.core;

public class WGPacketSSI_FLASH extends WGPacket {
    /**
     * 开始下载的数据的块起始逻辑地址
     */
    public long iStartFlashAddr;

    /**
     * 结束下载的数据的块起始逻辑地址
     */
    public long iEndFlashAddr;

    /**
     * 要传输的数据
     */
    public byte[] ucData = new byte[1024];

    public WGPacketSSI_FLASH() {
        super();
        super.iCallReturn = 0;
    }

    public WGPacketSSI_FLASH(byte[] rcvdata) {
        super(rcvdata);
        iStartFlashAddr = BitConverter.ToUInt32(rcvdata, 20);
        iEndFlashAddr = BitConverter.ToUInt32(rcvdata, 24);
        // The received array needs at least 28 + 1024 = 1052 bytes, or arraycopy throws.
        System.arraycopy(rcvdata, 28, ucData, 0, ucData.length);
    }

    public byte[] ToBytes(int srcPort) {
        int cur = 0;
        byte buff[] = new byte[1052];
        buff[cur++] = type;
        buff[cur++] = code;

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

        System.arraycopy(BitConverter.Get4Bytes(iStartFlashAddr), 0, buff, cur, 4);
        cur += 4;
        System.arraycopy(BitConverter.Get4Bytes(iEndFlashAddr), 0, buff, cur, 4);
        cur += 4;
        // ucData is public: a longer replacement array overruns the 1052-byte buffer and throws,
        // while a shorter one leaves the tail zero.
        System.arraycopy(ucData, 0, buff, cur, ucData.length);

        byte[] ucCRC16 = BitConverter.GetBytes(WgCrc.CRC_16_IBM(1052, buff));
        System.arraycopy(ucCRC16, 0, buff, 2, 2);
        return buff;
    }
}
