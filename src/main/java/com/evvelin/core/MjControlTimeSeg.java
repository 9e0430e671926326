/*
 * Models a 32-byte time-segment record with a weekday byte, next-segment and mode bytes, three
 * start/end time pairs, a date range, three access bytes and a holiday byte. The setters keep
 * limit values in range and mask times, and ToBytes writes every field at a fixed little-endian
 * offset. Times and dates convert through WgTools the same way as in the task item, each stored as
 * a 16-bit half. segIndex is held in the object but is not written by ToBytes.
 */
package com.evvelin.core;

import java.util.Date;

public class MjControlTimeSeg {
    private int m_hmsEnd1;
    private int m_hmsEnd2;
    private int m_hmsEnd3;
    private int m_hmsStart1;
    private int m_hmsStart2;
    private int m_hmsStart3;
    private int m_LimittedAccess1;
    private int m_LimittedAccess2;
    private int m_LimittedAccess3;
    private int m_LimittedMode;
    private byte segIndex;
    private byte m_nextSeg;
    private int m_TimeSegLimittedAccess;
    // 使能控制
    private byte m_weekdayControl;
    private int m_ymdEnd;
    private int m_ymdStart;
    
    private byte m_ControlByHoliday;
    
    private byte[] m_reserved1;
    private byte[] m_reserved2;

    /**
     * Defaults are weekday byte -1 (0xFF, every bit set) and holiday byte 1. All other numeric
     * fields start at zero.
     */
    public MjControlTimeSeg() {
        this.m_reserved1 = new byte[2];
        this.m_reserved2 = new byte[10];
        this.m_weekdayControl = -1;
        this.m_ControlByHoliday=1;
    }

    private static Date GetHms(int curhms) {
        byte[] datetime = new byte[4];
        // The fixed value 5153 fills bytes 0-1 of the buffer and the stored time fills bytes 2-3,
        // matching the task item's time getter.
        System.arraycopy(BitConverter.GetBytes(5153), 0, datetime, 0, 2);
        System.arraycopy(BitConverter.GetBytes(curhms), 0, datetime, 2, 2);
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    private static int SetHms(Date tm) {
        // Takes the upper 16 bits of the converted value and clears the low five, so for example
        // 0x1234 becomes 0x1220.
        return ((WgTools.MsDateToWgDate(tm) >> 0x10) & 0xffe0);
    }

    public byte[] ToBytes() {
        byte[] bytControlSeg = new byte[byteLen];
        // Every byte starts as 0xFF, so bytes 24-31, which no field writes, stay 0xFF.
        for (int i = 0; i < byteLen; i++) {
            bytControlSeg[i] = -1;
        }
        bytControlSeg[0] = this.m_weekdayControl;
        bytControlSeg[1] = this.m_nextSeg;
        // Only the low byte of each int is written. The setters keep the mode at 0 or 1 and the
        // access value within 0..0x1f, so nothing is lost.
        bytControlSeg[2] = (byte) (this.m_LimittedMode & 0xff);
        bytControlSeg[3] = (byte) (this.m_TimeSegLimittedAccess & 0xff);
        int hms = this.m_hmsStart1;
        // The same 0xffe0 mask that SetHms applies is applied again before each time is written
        // into bytes 4-15.
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 4, 2);
        hms = this.m_hmsEnd1;
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 6, 2);
        hms = this.m_hmsStart2;
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 8, 2);
        hms = this.m_hmsEnd2;
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 10, 2);
        hms = this.m_hmsStart3;
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 12, 2);
        hms = this.m_hmsEnd3;
        hms = hms & 0xffe0;
        System.arraycopy(BitConverter.GetBytes(hms), 0, bytControlSeg, 14, 2);
        // Dates fill bytes 16-19 unmasked, exactly as the ymd setters stored them.
        System.arraycopy(BitConverter.GetBytes(this.m_ymdStart), 0, bytControlSeg, 16, 2);
        System.arraycopy(BitConverter.GetBytes(this.m_ymdEnd), 0, bytControlSeg, 18, 2);
        bytControlSeg[20] = (byte) (this.m_LimittedAccess1 & 0xff);
        bytControlSeg[21] = (byte) (this.m_LimittedAccess2 & 0xff);
        bytControlSeg[22] = (byte) (this.m_LimittedAccess3 & 0xff);
        // Byte 23 holds the holiday byte, which is 1 by default.
        bytControlSeg[23]=this.m_ControlByHoliday;
        return bytControlSeg;
    }

    public byte getM_ControlByHoliday() {
		return m_ControlByHoliday;
	}

	public void setM_ControlByHoliday(byte m_ControlByHoliday) {
		this.m_ControlByHoliday = m_ControlByHoliday;
	}

	/**
	 * The record is 32 bytes, of which ToBytes fills bytes 0-23.
	 */
	public static int byteLen = 0x20;

    public static int flashStartAddr = 0x4BD000;

    public Date getM_hmsEnd1() {
        return GetHms(this.m_hmsEnd1);
    }

    public void setM_hmsEnd1(Date value) {
        this.m_hmsEnd1 = SetHms(value);
    }

    public Date getM_hmsEnd2() {
        return GetHms(this.m_hmsEnd2);
    }

    public void setM_hmsEnd2(Date value) {
        this.m_hmsEnd2 = SetHms(value);
    }

    public Date getM_hmsEnd3() {
        return GetHms(this.m_hmsEnd3);
    }

    public void setM_hmsEnd3(Date value) {
        this.m_hmsEnd3 = SetHms(value);
    }

    public Date getM_hmsStart1() {
        return GetHms(this.m_hmsStart1);
    }

    public void setM_hmsStart1(Date value) {
        this.m_hmsStart1 = SetHms(value);
    }

    public Date getM_hmsStart2() {
        return GetHms(this.m_hmsStart2);
    }

    public void setM_hmsStart2(Date value) {
        this.m_hmsStart2 = SetHms(value);
    }

    public Date getM_hmsStart3() {
        return GetHms(this.m_hmsStart3);
    }

    public void setM_hmsStart3(Date value) {
        this.m_hmsStart3 = SetHms(value);
    }

    public int getM_LimittedAccess1() {
        return this.m_LimittedAccess1;
    }

    public void setM_LimittedAccess1(int value) {
        // A value outside 0..0x1f is ignored and the old value is kept. Here & evaluates both
        // comparisons but gives the same result as &&.
        if (value >= 0 & value <= 0x1f) {
            this.m_LimittedAccess1 = value;
        }
    }

    public int getM_LimittedAccess2() {
        return this.m_LimittedAccess2;
    }

    public void setM_LimittedAccess2(int value) {
        if (value >= 0 & value <= 0x1f) {
            this.m_LimittedAccess2 = value;
        }
    }

    public int getM_LimittedAccess3() {
        return this.m_LimittedAccess3;
    }

    public void setM_LimittedAccess3(int value) {
        if (value >= 0 & value <= 0x1f) {
            this.m_LimittedAccess3 = value;
        }
    }

    public int getM_LimittedMode() {
        return this.m_LimittedMode;
    }

    public void setM_LimittedMode(int value) {
        // Any value other than 0 or 1 is ignored, leaving the previous mode in place.
        if (value == 0 || value == 1) {
            this.m_LimittedMode = value;
        }
    }

    public byte getM_nextSeg() {
        return this.m_nextSeg;
    }

    public void setM_nextSeg(byte value) {
        this.m_nextSeg = value;
    }

    public int getM_TimeSegLimittedAccess() {
        return this.m_TimeSegLimittedAccess;
    }

    public void setM_TimeSegLimittedAccess(int value) {
        // Follows the same 0..0x1f rule as the access setters, and out-of-range values are dropped
        // without notice.
        if (value >= 0 & value <= 0x1f) {
            this.m_TimeSegLimittedAccess = value;
        }
    }

    public byte getM_weekdayControl() {
        return this.m_weekdayControl;
    }

    public void setM_weekdayControl(byte value) {
        this.m_weekdayControl = value;
    }

    public Date getM_ymdEnd() {
        byte[] datetime = new byte[4];
        System.arraycopy(BitConverter.GetBytes(m_ymdEnd), 0, datetime, 0, 2);
        // Unlike in the task item, bytes 2-3 are zeroed here, so only the stored date feeds the
        // conversion.
        datetime[2] = 0;
        datetime[3] = 0;
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    public void setM_ymdEnd(Date value) {
        // Keeps the lower 16 bits of the converted value.
        m_ymdEnd = WgTools.MsDateToWgDate(value) & 0xffff;
    }

    public Date getM_ymdStart() {
        byte[] datetime = new byte[4];
        System.arraycopy(BitConverter.GetBytes(m_ymdStart), 0, datetime, 0, 2);
        datetime[2] = 0;
        datetime[3] = 0;
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    public void setM_ymdStart(Date value) {
        m_ymdStart = WgTools.MsDateToWgDate(value) & 0xffff;
    }

    public byte getSegIndex() {
        return segIndex;
    }

    public void setSegIndex(byte value) {
        segIndex = value;
    }
}
