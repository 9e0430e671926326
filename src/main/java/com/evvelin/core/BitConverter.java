/*
 * Converts between integers and little-endian byte arrays, where index 0 holds the lowest byte,
 * and adds helpers for hex text and for parsing dotted or radix strings. All methods are static
 * and keep no state. The two record classes use GetBytes and ToUInt16 to pack and unpack their
 * fields.
 */
package com.evvelin.core;

public class BitConverter {
	/**
	 * Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, and negative values keep their
	 * two's-complement bits.
	 */
	public static byte[] GetBytes(int value) {
		byte[] res = new byte[4];
		res[0] = (byte) (value & 0xff);
		res[1] = (byte) ((value >> 8) & 0xff);
		res[2] = (byte) ((value >> 16) & 0xff);
		res[3] = (byte) ((value >> 24) & 0xff);
		return res;
	}
	
	// 获取UInt32的字节
	public static byte[] Get4Bytes(long value) {
		// Bits above 32 are dropped, so both 0xFFFFFFFF and 0x1FFFFFFFF give four 0xFF bytes.
		byte[] res = new byte[4];
		res[0] = (byte) (value & 0xff);
		res[1] = (byte) ((value >> 8) & 0xff);
		res[2] = (byte) ((value >> 16) & 0xff);
		res[3] = (byte) ((value >> 24) & 0xff);
		return res;
	}

	// 获取UInt64的字节
	public static byte[] GetBytes(long value) {
		byte[] res = new byte[8];
		res[0] = (byte) (value & 0xff);
		res[1] = (byte) ((value >> 8) & 0xff);
		res[2] = (byte) ((value >> 16) & 0xff);
		res[3] = (byte) ((value >> 24) & 0xff);
		res[4] = (byte) ((value >> 32) & 0xff);
		res[5] = (byte) ((value >> 40) & 0xff);
		res[6] = (byte) ((value >> 48) & 0xff);
		res[7] = (byte) ((value >> 56) & 0xff);
		return res;
	}

	// 小端字节序读取无符号数
	public static int ToUInt16(byte[] b, int index) {
		return ((b[index + 1] & 0xff) << 8) + (b[index] & 0xff);
	}
	
	public static long ToUInt64(byte[] b, int index) {
		return ((long) (b[index + 7] & 0xFF) << 56) + ((long) (b[index + 6] & 0xFF) << 48)
				+ ((long) (b[index + 5] & 0xFF) << 40) + ((long) (b[index + 4] & 0xFF) << 32)
				+ ((long) (b[index + 3] & 0xFF) << 24) + ((b[index + 2] & 0xFF) << 16)
				+ ((b[index + 1] & 0xFF) << 8) + (b[index] & 0xFF);
	}

	public static long ToUInt32(byte[] b, int index) {
		// The top byte is widened to long before it is shifted, so {0xFF, 0xFF, 0xFF, 0xFF} reads
		// as 4294967295 rather than -1.
		return ((long) (b[index + 3] & 0xFF) << 24) + ((b[index + 2] & 0xFF) << 16)
				+ ((b[index + 1] & 0xFF) << 8) + (b[index] & 0xFF);
	}
	
	public static String ToString(byte[] bytes) {
		// Null or empty input returns null, not an empty string.
		if(bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(bytes.length*3);
		
		for(int i=0; i<bytes.length; i++) {
			if(i>0) {
				sb.append("-");
			}
			// Masking stops sign extension, so {0x0A, (byte)0xFF} becomes "0A-FF".
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		
		return sb.toString();
	}
	
	public static byte[] GETIPBytes(String str){
		String[] bytesStr=str.split("\\.");
		byte[] bytes=new byte[4];
		for(int i=0;i<bytesStr.length;i++){
			// Each part is parsed as a decimal int and then cast, so "192" is stored as the byte
			// -64. Fewer than four parts leave the trailing bytes at zero.
			bytes[i]=(byte) Integer.parseInt(bytesStr[i]);
		}
		
		return bytes;
	}
	
	public static long ToUInt32(String str,int base){
		return Long.parseLong(str, base);
	}
	
	public static byte ToByte(String str,int base){
		return (byte)Integer.parseInt(str, base);
	}
}
