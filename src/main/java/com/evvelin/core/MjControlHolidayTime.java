/*
 * Holds a holiday period with start and end dates and a force-work flag, and converts it to and
 * from an 8-byte record. ToBytes writes each date in two 2-byte halves, upper half first. For
 * force-work records it also reverses the date order and sets the low bit of byte 0. The
 * byte-array constructor undoes both steps through the WgTools date helpers.
 */
package com.evvelin.core;

import java.util.Date;

public class MjControlHolidayTime {
    public boolean bForceWork; // 是否是强制工作时间
       
    public Date dtEnd;
    public Date dtStart;
    
    /**
     * Record size: two 4-byte date values.
     */
    public static int byteLen = 8;
    public static int forceWorkBitLoc = 0x01;

    public static int flashStartAddr_internal = 0x4C4000;  
    
    public MjControlHolidayTime() {
    }
      
    /**
     * Input of any length other than byteLen leaves the defaults: a false flag and null dates.
     */
    public MjControlHolidayTime(byte[] bytControlHoliday) {
        if (bytControlHoliday.length == byteLen) {
        	bForceWork = false;
        	// ToBytes 先存时间字, 后存日期字; 换回日期字在前
        	byte[] dts = {bytControlHoliday[2], bytControlHoliday[3], bytControlHoliday[0], bytControlHoliday[1],
        			bytControlHoliday[6], bytControlHoliday[7], bytControlHoliday[4], bytControlHoliday[5]};
        	
        	// Input bytes b0..b7 become b2 b3 b0 b1 b6 b7 b4 b5, so the two dates are read at
        	// offsets 0 and 4.
        	dtStart=WgTools.WgDateToMsDate(dts, 0);
        	dtEnd=WgTools.WgDateToMsDate(dts, 4);
        	
        	// 强制工作时，起止日期的存放顺序相反
        	if((bytControlHoliday[0] & forceWorkBitLoc) > 0){
        		// The flag is tested on the raw first byte, before reordering, and then the first
        		// stored date is the end.
        		bForceWork=true;
        		dtEnd=WgTools.WgDateToMsDate(dts, 0);
            	dtStart=WgTools.WgDateToMsDate(dts, 4);
        	}
        }
    }

    public byte[] ToBytes() {
    	byte[] bytControlHoliday = new byte[byteLen];
    	if(bForceWork){
    		// Bytes 2-3 of each converted value go first and bytes 0-1 after them, the inverse of
    		// the constructor's reorder.
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtEnd)),2,bytControlHoliday,0,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtEnd)),0,bytControlHoliday,2,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtStart)),2,bytControlHoliday,4,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtStart)),0,bytControlHoliday,6,2);
    		
    		// The bit is ORed in after the date halves are copied, so it lands on the low bit of
    		// that date byte.
    		bytControlHoliday[0] |= forceWorkBitLoc;
    	}else{
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtStart)),2,bytControlHoliday,0,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtStart)),0,bytControlHoliday,2,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtEnd)),2,bytControlHoliday,4,2);
    		System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDate(dtEnd)),0,bytControlHoliday,6,2);
    		
    		bytControlHoliday[0] &= ~forceWorkBitLoc;
    	}
    	return bytControlHoliday;
    }
}
