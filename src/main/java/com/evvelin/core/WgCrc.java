/*
 * Computes a 16-bit CRC over the first len bytes of a packet, starting from zero and shifting
 * right with 0xA001. main prints the low byte of the CRC for a fixed 24-byte sample.
 */
package com.evvelin.core;

/// <summary>
/// 数据包CRC验证
/// </summary>
public class WgCrc {
    public static int CRC_16_IBM(long len, byte[] data) {
        byte bb = 0;
        long uiCRCValue = 0x0000;
        long uiLength = len;
        for (int i = 0; i < uiLength; i++) {
            bb = data[i];
            // Indexes 2 and 3 are fed in as zero, so whatever those two bytes hold never changes
            // the result.
            switch (i) {
            case 2:
            case 3:
                bb = 0;
                break;
            }
            // Masking turns a signed byte such as -21 back into 235 before the XOR.
            uiCRCValue ^= bb & 0xff;
            for (int j = 0; j < 8; j++) {
                if ((uiCRCValue & 0x0001) > 0) {
                    uiCRCValue = (uiCRCValue >>> 1) ^ 0xA001;
                } else {
                    uiCRCValue = uiCRCValue >>> 1;
                }
            }
        }
        return (int) (uiCRCValue & 0xffff);
    }

    public static void main(String[] arg) throws Exception {
        byte[] s = { 0x20, 0x10, (byte) 0xEB, (byte) 0xE1, (byte) 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, (byte) 0xF5,
                (byte) 0xF8, (byte) 0xE6, (byte) 0x17, 0x0, 0x0, (byte) 0x2, 0x0, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF };
        byte[] t = BitConverter.GetBytes(WgCrc.CRC_16_IBM(24, s));
        System.out.println(t[0]);
    }
}
