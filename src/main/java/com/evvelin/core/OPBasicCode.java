/*
 * One-byte operation codes for controller commands. Most commands use a block where the request
 * code ends in 0 and the replies follow it, +1 for success and +2 for failure. For example,
 * CODE_SETDATE uses 0x30, 0x31 and 0x32. Several commands define only the success reply.
 */
package com.evvelin.core;

public class OPBasicCode
{
    public static byte CODE_PARAM_SET = (byte) 0x60;
    public static byte CODE_PARAM_SET_OK = (byte) 0x61;


    public static byte CODE_SWIPE_GET = (byte) 0xB0;
    public static byte CODE_SWIPE_GET_OK = (byte) 0xB1;
    public static byte CODE_SWIPE_GET_FAIL = (byte) 0xB2;


    public static byte CODE_SETDATE = (byte) 0x30;
    public static byte CODE_SETDATE_OK = (byte) 0x31;
    public static byte CODE_SETDATE_FAIL = (byte) 0x32;

    public static byte CODE_RENEW_CONTROLTASKLIST = (byte) 0x70;
    public static byte CODE_RENEW_CONTROLTASKLIST_OK = (byte) 0x71;
    public static byte CODE_RENEW_CONTROLTASKLIST_FAIL = (byte) 0x72;


    public static byte CODE_READRUNINFO = (byte) 0x10;
    public static byte CODE_READRUNINFO_OK = (byte) 0x11;

    public static byte CODE_REMOTE_OPEN = (byte) 0x40;
    public static byte CODE_REMOTE_OPEN_OK = (byte) 0x41;

    public static byte CODE_RESET_WARNS = (byte) 0xA0;
    public static byte CODE_RESET_WARNS_OK = (byte) 0xA1;

    public static byte CODE_REBOOT = (byte) 0x90;
    public static byte CODE_REBOOT_OK = (byte) 0x91;

    public static byte CODE_AUTO_IP_SET = (byte) 0xC0;
    public static byte CODE_AUTO_IP_SET_OK = (byte) 0xC1;
    public static byte CODE_AUTO_IP_SET_FAIL = (byte) 0xC2;

    /**
     * This block is separate from CODE_READRUNINFO (0x10), so replies to the two run-info reads
     * carry different codes.
     */
    public static byte CODE_READRUNINFO_BYSERVER = (byte) 0x20;
    public static byte CODE_READRUNINFO_BYSERVER_OK = (byte) 0x21;
    public static byte CODE_READRUNINFO_BYSERVER_FAIL = (byte) 0x22;

    /**
     * The request 0x50 is answered by 0x51, which is named CODE_PRODUCTINFO_SET_OK.
     */
    public static byte CODE_PRODUCTINFO_GET = (byte) 0x50;
    public static byte CODE_PRODUCTINFO_SET_OK = (byte) 0x51;

    public static byte CODE_FRAM_SET = (byte) 0x80;
    public static byte CODE_FRAM_SET_OK = (byte) 0x81;
    public static byte CODE_FRAM_SET_FAUK = (byte) 0x82;

    /**
     * 0xFF falls outside every block above.
     */
    public static byte CODE_END = (byte) 0xFF;

}
