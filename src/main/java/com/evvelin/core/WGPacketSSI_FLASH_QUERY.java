/*
 * Builds the 28-byte query that names a range of flash blocks by start and end address, with no
 * data block. The five-argument constructor sets type, code and target serial through the parent.
 * ToBytes lays out the 20-byte header, puts the two addresses at 20 and 24, then writes the CRC-16
 * into 2-3.
 */
package com.evvelin.core;

public class WGPacketSSI_FLASH_QUERY extends WGPacket {
    public long iStartFlashAddr;

    public long iEndFlashAddr;

    /**
     * Leaves both addresses at 0 and the header fields as the parent's no-argument constructor
     * sets them.
     */
    public WGPacketSSI_FLASH_QUERY() {
    }

    /**
     * Addresses are longs, but only four bytes of each are sent.
     */
    public WGPacketSSI_FLASH_QUERY(byte typePar, byte codePar, long snToPar, long iStartFlashAddrPar,
            long iEndFlashAddrPar) {
        super(typePar, codePar, snToPar);
        iStartFlashAddr = iStartFlashAddrPar;
        iEndFlashAddr = iEndFlashAddrPar;
    }

    public byte[] ToBytes(int srcPort) {
        int cur = 0;
        byte buff[] = new byte[28];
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

        System.arraycopy(BitConverter.Get4Bytes(iStartFlashAddr), 0, buff, cur, 4);
        cur += 4;
        System.arraycopy(BitConverter.Get4Bytes(iEndFlashAddr), 0, buff, cur, 4);
        cur += 4;

        byte[] ucCRC16 = BitConverter.GetBytes(WgCrc.CRC_16_IBM(28, buff));
        System.arraycopy(ucCRC16, 0, buff, 2, 2);
        return buff;
    }
}
