/*
 * Codes for flash read, write and parameter write, each as a request, a success reply (+1) and a
 * failure reply (+2). OP_END is 0xFF, as in OPBasicCode.
 */
package com.evvelin.core;

public class OPSslFlashCode
{
    public static byte OP_READ = (byte) 0x10;
    public static byte OP_READ_OK = (byte) 0x11;
    public static byte OP_READ_FAIL = (byte) 0x12;

    public static byte OP_WRITE = (byte) 0x20;
    public static byte OP_WRITE_OK = (byte) 0x21;
    public static byte OP_WRITE_FAIL = (byte) 0x22;

    public static byte OP_WRITE_PARAM = (byte) 0x30;
    public static byte OP_WRITE_PARAM_OK = (byte) 0x31;
    public static byte OP_WRITE_PARAM_FAIL = (byte) 0x32;

    public static byte OP_END = (byte) 0xFF;
}
