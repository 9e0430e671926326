/*
 * Holds one 10-byte little-endian record made of a 16-bit time, two 16-bit dates, a weekday byte,
 * a value byte and a 16-bit location. ToBytes and the byte-array constructor share that layout.
 * CopyFrom copies another item by serializing it with ToBytes and reading the bytes back. The Date
 * accessors go through WgTools: each setter stores one 16-bit half of the converted value, and
 * each getter rebuilds a four-byte buffer before converting back.
 */
package com.evvelin.core;

import java.util.Date;

public class MjControlTaskItem {
    private int m_hms;
    private int m_paramLoc;
    private byte m_paramValue;
    private byte m_weekdayControl; // 星期控制
    private int m_ymdEnd; // 该时间段使能控制的最后日期
    private int m_ymdStart; // 该时间段使能控制的开始日期

    public MjControlTaskItem() {
    }
    
    public MjControlTaskItem(byte[] bytControlItem) {
        // An array of any other length leaves every field at zero and raises no error.
        if (bytControlItem.length == byteLen) {
            m_hms = BitConverter.ToUInt16(bytControlItem, 0);
            m_ymdStart = BitConverter.ToUInt16(bytControlItem, 2);
            m_ymdEnd = BitConverter.ToUInt16(bytControlItem, 4);
            m_weekdayControl = bytControlItem[6];
            m_paramValue = bytControlItem[7];
            m_paramLoc = BitConverter.ToUInt16(bytControlItem, 8);
        }
    }

    public void CopyFrom(MjControlTaskItem mjc) {
        // The round trip through ToBytes keeps only the low 16 bits of each int field, the same
        // result a parse of those bytes would give.
        byte[] source = mjc.ToBytes();
        m_hms = BitConverter.ToUInt16(source, 0);
        m_ymdStart = BitConverter.ToUInt16(source, 2);
        m_ymdEnd = BitConverter.ToUInt16(source, 4);
        m_weekdayControl = source[6];
        m_paramValue = source[7];
        m_paramLoc = BitConverter.ToUInt16(source, 8);
    }

    public byte[] ToBytes() {
        byte[] destination = new byte[byteLen];
        // Each int contributes the first two bytes of its little-endian GetBytes output. The
        // weekday and value bytes widen to int, and only their first byte is copied.
        System.arraycopy(BitConverter.GetBytes(m_hms), 0, destination, 0, 2);
        System.arraycopy(BitConverter.GetBytes(m_ymdStart), 0, destination, 2, 2);
        System.arraycopy(BitConverter.GetBytes(m_ymdEnd), 0, destination, 4, 2);
        System.arraycopy(BitConverter.GetBytes(this.m_weekdayControl), 0, destination, 6, 1);
        System.arraycopy(BitConverter.GetBytes(this.m_paramValue), 0, destination, 7, 1);
        System.arraycopy(BitConverter.GetBytes(m_paramLoc), 0, destination, 8, 2);
        return destination;
    }

    public static int byteLen = 10;
    public static int flashStartAddr = 0x4BF000;

    // 定时时间点
    public Date getM_hms() {
        byte[] datetime = new byte[4];
        // The fixed value 5153 fills bytes 0-1 of the buffer, and the stored time fills bytes 2-3,
        // before conversion.
        System.arraycopy(BitConverter.GetBytes(5153), 0, datetime, 0, 2);
        System.arraycopy(BitConverter.GetBytes(m_hms), 0, datetime, 2, 2);
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    public void setM_hms(Date hMS) {
    	// Keeps the upper 16 bits of the converted value, while the date setters below keep the
    	// lower 16.
    	m_hms = (WgTools.MsDateToWgDate(hMS) >> 16) & 0xffff;
    }

    public int getM_paramLoc() {
        return m_paramLoc;
    }

    public void setM_paramLoc(int m_paramLoc) {
        this.m_paramLoc = m_paramLoc & 0xffff;
    }

    public byte getM_paramValue() {
        return this.m_paramValue;
    }

    public void setM_paramValue(byte m_paramValue) {
        this.m_paramValue = m_paramValue;
    }

    public byte getM_weekdayControl() {
        return this.m_weekdayControl;
    }

    public void setM_weekdayControl(byte m_weekdayControl) {
        this.m_weekdayControl = m_weekdayControl;
    }

    public Date getM_ymdEnd() {
        byte[] datetime = new byte[4];
        System.arraycopy(BitConverter.GetBytes(m_ymdEnd), 0, datetime, 0, 2);
        // The stored date goes in bytes 0-1 and m_hms in bytes 2-3, so the result depends on m_hms
        // as well as on m_ymdEnd.
        System.arraycopy(BitConverter.GetBytes(m_hms), 0, datetime, 2, 2);
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    public void setM_ymdEnd(Date value) {
        m_ymdEnd = WgTools.MsDateToWgDate(value) & 0xffff;
    }

    public Date getM_ymdStart() {
        byte[] datetime = new byte[4];
        System.arraycopy(BitConverter.GetBytes(m_ymdStart), 0, datetime, 0, 2);
        System.arraycopy(BitConverter.GetBytes(m_hms), 0, datetime, 2, 2);
        return WgTools.WgDateToMsDate(datetime, 0);
    }

    public void setM_ymdStart(Date value) {
        m_ymdStart = WgTools.MsDateToWgDate(value) & 0xffff;
    }
}
