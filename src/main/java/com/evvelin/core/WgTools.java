/*
 * Static helpers for comparing dotted versions, gzipping a file beside itself, converting between
 * Date and packed 16-bit date and time words, quoting values as SQL literals, and mapping card
 * numbers between signed and unsigned 32-bit ranges. Display formats, the UDP port, status codes
 * and the IsSqlServer flag are mutable statics, so one caller's change is seen everywhere.
 * WgDateToMsDate relies on i2cchecktime to fall back to a fixed date when decoded fields are out
 * of range.
 */
package com.evvelin.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class WgTools {
	
	
	  private WgTools()
	  {
	  }
	  /**
	   * Returns 0 when the strings match ignoring case and 1 when sVerB is blank. Otherwise it
	   * compares dot-separated parts as integers from the left, and if all shared parts are equal,
	   * the one with more parts is greater. So "1.2.10" vs "1.2.9" gives 1, and "1.2" vs "1.2.0"
	   * gives -1. A non-numeric part throws NumberFormatException.
	   */
	  public static int CmpProductVersion(String sVerA, String sVerB)
	  {
	    if (StringUtils.equalsIgnoreCase(sVerA, sVerB)) {
	      return 0;
	    }
	    if (StringUtils.isBlank(sVerB)) {
	      return 1;
	    }
	    String[] strA = sVerA.split("\\.");
	    String[] strB = sVerB.split("\\.");
	    int AIndex =0;
	    int iValA =0;
	    int iValB =0;

	    for (; AIndex < Math.min(strA.length, strB.length); AIndex++)
	    {
	  	  iValA = Integer.parseInt(strA[AIndex]);
	  	  iValB = Integer.parseInt(strB[AIndex]); 
	      if (iValA > iValB) {
	        return 1;
	      }
	      if (iValA < iValB) {
	        return -1;
	      }
	    }
	    if (strA.length == strB.length) {
	      return 0;
	    }
	    if (strA.length > strB.length) {
	      return 1;
	    }
	    return -1;
	  }

	  /**
	   * Writes to the canonical path plus ".gz", replacing any file of that name, and leaves the
	   * source in place. Resources close in reverse order, so the gzip trailer is written before
	   * the file stream closes.
	   */
	  public static void Compress(File fs)
	    throws Exception
	  {
	    if (fs.getName().endsWith(".gz")) {return;}
	    try (FileInputStream input = new FileInputStream(fs);
	         FileOutputStream output = new FileOutputStream(fs.getCanonicalPath()+".gz");
	         GZIPOutputStream gzoutput = new GZIPOutputStream(output)) {
	    CopyStream(input, gzoutput);
	    }
	  }

	  /**
	   * Copies in 32 KiB chunks until read returns -1; neither stream is closed here.
	   */
	  private static void CopyStream(InputStream inputStream, OutputStream outputStream)
	    throws Exception
	  {
	    byte[] buffer = new byte[32768];

	    int count = 0;
	    while ((count = inputStream.read(buffer, 0, buffer.length)) != -1)
	      outputStream.write(buffer, 0, count);
	  }

	  /**
	   * The output path is the canonical path minus its last three characters, so "log.txt.gz"
	   * becomes "log.txt".
	   */
	  public static void Decompress(File fs)
	    throws Exception
	  {
	    if (!fs.getName().endsWith(".gz")) 
	    	{
	    		return;
	    		}
	    try (FileInputStream input = new FileInputStream(fs);
	         GZIPInputStream gzinput = new GZIPInputStream(input);
	         FileOutputStream output = new FileOutputStream(fs.getCanonicalPath().substring(0, fs.getCanonicalPath().length() - 3))) {
	    CopyStream(gzinput, output);
	    }
	  }

	  /**
	   * Accepts a two-digit year 1 to 99, month 1 to 12, day 1 to 31, hour up to 23, and minute
	   * and second up to 59. Only upper bounds and zero are tested, and the day is not matched to
	   * its month.
	   */
	  private static boolean i2cchecktime(int Year, int Month, int Day, int Hour, int Minute, int Second)
	  {
	    if (Second > 59) { 
	    	return false;}
	    if (Minute > 59) {
	    	return false; }
	    if (Hour > 23) {
	    	return false; }
	    if (Day > 31) {
	    	return false; }
	    if (Day ==0) {
	    	return false; 
	    }
	    if (Month > 12) {
	    	return false; }
	    if (Month ==0) {
	    	return false; }
	    if ((Year > 99)||(Year==0))
	      return false;
	    return true;
	  }

	  ///<summary>
	 /// 判断所有字节是不是全 FF
	 /// </summary>
	public static boolean IsAllFF(byte[] bData, int startIndex, int len)
	{
		if (startIndex >= bData.length) return false;
		if (startIndex + len > bData.length) return false;

		for (int i = startIndex; i < (startIndex + len) ;i++)
		{
		  if ((bData[i] & 0xff) != 0xff) return false;
		}
		return true;
	}
	  
	  /**
	   * Null or empty patterns count as valid; a pattern SimpleDateFormat rejects throws
	   * IllegalArgumentException, which is caught here as false.
	   */
	  public static boolean IsValidDateTimeFormat(String sFormat)
	  {
		  if((sFormat==null)||(sFormat.length()==0))
		  {
			  return true;
		  }
		  SimpleDateFormat dateFormat;
		  boolean result = false;
		  try
		  {
			  dateFormat = new SimpleDateFormat(sFormat);
			  result=(dateFormat!=null);
		  }
		  catch(Exception ex)
		  {
			  result=false;
		  }
		  return result;
	  }

	  /**
	   * Puts the date word in the low 16 bits and the time word in the high 16 bits, with seconds
	   * halved, using the default time zone. For 2023-05-17 14:30:46 the low word is 23<<9 + 5<<5
	   * + 17 = 11953 and the high word is 23 + 30<<5 + 14<<11 = 29655. Hours of 16 and above set
	   * the sign bit.
	   */
	  public static int MsDateToWgDate(Date dt)
	  {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(dt);
	    int packed = (calendar.get(Calendar.YEAR) % 100) << 9;
	    packed += (calendar.get(Calendar.MONTH) + 1) << 5;
	    packed += calendar.get(Calendar.DATE);
	    packed += calendar.get(Calendar.SECOND) >> 1 << 16;
	    packed += calendar.get(Calendar.MINUTE) << 21;
	    packed += calendar.get(Calendar.HOUR_OF_DAY) << 27;
	    return packed;
	  }

	  /**
	   * Builds the time word alone; odd seconds lose one, so 14:30:47 also packs to 29655.
	   */
	  public static int MsDateToWgDateHMS(Date dt)
	  {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(dt);

	    int packed = 0;
	    packed = (calendar.get(Calendar.SECOND) >> 1);
	    packed += calendar.get(Calendar.MINUTE) << 5;
	    packed += calendar.get(Calendar.HOUR_OF_DAY) << 11;
	    return packed;
	  }

	  /**
	   * Builds the date word alone; 2023-05-17 gives 11953, and years 100 apart pack the same.
	   */
	  public static int MsDateToWgDateYMD(Date dt)
	  {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(dt);
	    int packed = 0;

	    packed = (calendar.get(Calendar.YEAR) % 100) << 9;
	    packed += (calendar.get(Calendar.MONTH) + 1) << 5;
	    packed += calendar.get(Calendar.DATE);
	    return packed;
	  }

	  /**
	   * Null or blank input yields the bare word NULL. Otherwise quotes are doubled and the text
	   * wrapped, so O'Neil becomes 'O''Neil', whichever value IsSqlServer holds.
	   */
	  public static String PrepareStr(Object obj)
	  {
		    String newValue="";
		    String result=newValue;
		    if((obj==null)||(StringUtils.isBlank(obj.toString()))) {
		      return "NULL";
		    }
		    newValue=obj.toString();
		    if(IsSqlServer) {
		    	newValue = obj.toString().replaceAll("'", "''");
		      result = "'" + newValue + "'";
		    }
		    else {
		    	newValue = obj.toString().replaceAll("'", "''");
		      result = "'" + newValue + "'";
		    }
		    return result;
	  }

	  /**
	   * With bDate set, SQL Server mode emits CONVERT( datetime, '...') and the other mode a #...#
	   * literal. A non-blank dateFormat goes through SimpleDateFormat, which needs a Date or
	   * Number. Without bDate, dateFormat applies only in SQL Server mode.
	   */
	  public static String PrepareStr(Object obj, boolean bDate, String dateFormat)
	  {
		    String newValue="";
		    
		    if(obj==null)
		    {
		      return "NULL";
		    }
		    if(StringUtils.isBlank(obj.toString()))
		    {
		      return "NULL";
		    }
		    newValue=obj.toString();
		    SimpleDateFormat dateFormat1;
		    if(bDate)
		    {
		      if(IsSqlServer)
		      {
		    	  if(StringUtils.isBlank(dateFormat))
		        {
		        	return "CONVERT( datetime, '" + obj.toString().trim().replaceAll("'", "''") + "')";
		        }
		    	  dateFormat1= new SimpleDateFormat(dateFormat);
		        return "CONVERT( datetime, '" +  dateFormat1.format(obj)+ "')";
		      }
		      else
		      {
		    	  if(StringUtils.isBlank(dateFormat))
		        {
		    		  return "#" + obj.toString().trim() + "#";
		        }
		        dateFormat1 = new SimpleDateFormat(dateFormat);
		        return "#" + dateFormat1.format(obj)+ "#";
		      }
		      
		    }
		      if(!IsSqlServer)
		      {
		    	  return "'" + obj.toString().replaceAll("'", "''") + "'";
		      }
		    	  if(StringUtils.isBlank(dateFormat))
		    	  {
			    	  newValue = obj.toString().replaceAll("'", "''");
			        return "'" + newValue.trim() + "'";
			      }
			        dateFormat1 = new SimpleDateFormat(dateFormat);
			        return "'" + dateFormat1.format(obj)+ "'";
	  }
	  /*
	  ///<summary>
	 /// 读 UTF-16LE 格式的文本文件
	/// </summary>
	*/
	public static String ReadTextFile(String fullname) throws Exception
	{
		// Java's UTF-16LE decoder keeps a leading byte-order mark as U+FEFF in the returned
		// string.
		return FileUtils.readFileToString(new File(fullname), "UTF-16LE");
	}
	/**
	 * Maps an unsigned 32-bit card number onto the signed int range: 4294967295 becomes -1 and
	 * 2147483648 becomes -2147483648.
	 */
	public static long SignedCard(long CardNo)
	{
	    if (CardNo >= 0x80000000L)
	    {
	      return (CardNo - 0x100000000L);
	    }
	    else
	    {
	      return CardNo;
	    }
	}
	/**
	 * Inverse of SignedCard: -1 becomes 4294967295, and non-negative values pass through.
	 */
	public static long UnsignedCard(long CardNo)
	{
	    if (CardNo < 0L)
	    {
	      return (CardNo + 0x100000000L);
	    }
	    else
	    {
	      return CardNo;
	    }
	}

	/**
	 * Reads the date word at StartIndex and the time word at StartIndex + 2, so four bytes are
	 * needed; a date word of 11953 decodes to 2023-05-17.
	 */
	public static Date WgDateToMsDate(byte[] dts, int StartIndex) 
	{
		  int dateWord = BitConverter.ToUInt16(dts, StartIndex);
		  int timeWord = BitConverter.ToUInt16(dts, StartIndex + 2);
		
		 // 时间字: 时(5位) | 分(6位) | 秒/2(5位)
		 int second = ((timeWord & 0x1f) << 1);
		 int minute = ((timeWord >> 5) & 0x3f);
		 int hour = (timeWord>>11);
		 // 日期字: 年-2000(7位) | 月(4位) | 日(5位)
		 int day = (dateWord & 0x1f);
		 int month = ((dateWord >> 5) & 0xF);
		 int year = (dateWord >> 9) ;
			 
		 // 数据无效时返回默认日期 2009-01-01
		 Calendar calendar = Calendar.getInstance();
		 calendar.set(2009, 0, 1, 0, 0, 0);
		 // Clears the milliseconds getInstance took from the current time, so the result is whole
		 // seconds.
		 calendar.set(Calendar.MILLISECOND, 0);
			 
		 if (i2cchecktime(year, month, day, hour, minute, second))
		 { 
		 // Calendar months are zero-based, hence month - 1; decoded seconds are always even.
		 calendar.set(2000 + year, month - 1, day, hour, minute, second);
		 }
		 return calendar.getTime();
	}

	  public static void WgDebugWrite(String info, Object... objs)
	  {
	  }

	  /**
	   * Records only the call time in dtLast; info is not used.
	   */
	  public static void WriteLine(String info)
	  {
	    dtLast = new Date();
	  }
	  // 指示当使用PrepareStr方法时，与DateTime类型参数连接
	  public static boolean IsSqlServer=true; //otherwise for mdb
	  public static int PRIVILEGES_UPLOADPREPARING = 100001;
	  public static int PRIVILEGES_UPLOADING = 100002;
	  public static int PRIVILEGES_UPLOADED = 100003;
	  public static int ERR_PRIVILEGES_OVER200K = -100001;
	  public static int ERR_PRIVILEGES_STOPUPLOAD = -100002;
	  public static int ERR_SWIPERECORD_STOPGET = -200002;
	  private static int m_gPTC = 2;
	  private static String m_CommPasswordStr = "";
	  private static String m_DisplayFormat_DateYMDHMS = "yyyy-MM-dd HH:mm:ss";
	  private static String m_DisplayFormat_DateYMDWeek = "yyyy-MM-dd EEEE";
	  private static String m_DisplayFormat_DateYMDHMSWeek = "yyyy-MM-dd HH:mm:ss EEEE";
	  private static String m_DisplayFormat_DateYMD = "yyyy-MM-dd";
	  private static String m_YMDHMSFormat = "yyyy-MM-dd HH:mm:ss";
	  private static String m_MSGTITLE = "";
	  private static Date dtLast = new Date();

	  public static int COMM_UDP_PORT = 60000;
	  
	public static String getM_CommPasswordStr() {
		return m_CommPasswordStr;
	}
	public static void setM_CommPasswordStr(String m_CommPasswordStr) {
		WgTools.m_CommPasswordStr = m_CommPasswordStr;
	}
	public static String getM_DisplayFormat_DateYMD() {
		return m_DisplayFormat_DateYMD;
	}
	public static void setM_DisplayFormat_DateYMD(String m_DisplayFormat_DateYMD) {
		WgTools.m_DisplayFormat_DateYMD = m_DisplayFormat_DateYMD;
	}
	public static String getM_DisplayFormat_DateYMDHMS() {
		return m_DisplayFormat_DateYMDHMS;
	}
	public static void setM_DisplayFormat_DateYMDHMS(
			String m_DisplayFormat_DateYMDHMS) {
		WgTools.m_DisplayFormat_DateYMDHMS = m_DisplayFormat_DateYMDHMS;
	}
	public static String getM_DisplayFormat_DateYMDHMSWeek() {
		return m_DisplayFormat_DateYMDHMSWeek;
	}
	public static void setM_DisplayFormat_DateYMDHMSWeek(
			String m_DisplayFormat_DateYMDHMSWeek) {
		WgTools.m_DisplayFormat_DateYMDHMSWeek = m_DisplayFormat_DateYMDHMSWeek;
	}
	public static String getM_DisplayFormat_DateYMDWeek() {
		return m_DisplayFormat_DateYMDWeek;
	}
	public static void setM_DisplayFormat_DateYMDWeek(
			String m_DisplayFormat_DateYMDWeek) {
		WgTools.m_DisplayFormat_DateYMDWeek = m_DisplayFormat_DateYMDWeek;
	}
	public static int getM_gPTC() {
		return m_gPTC;
	}
	public static void setM_gPTC(int m_gPTC) {
		WgTools.m_gPTC = m_gPTC;
	}
	/**
	 * True only when m_gPTC equals 1, so the default 2 gives false.
	 */
	public static boolean gADCT()
	{
		if (m_gPTC == 1)
	    {
	      return true;
	    }
	    return false;
	}
	public static String getM_YMDHMSFormat() {
		return m_YMDHMSFormat;
	}
	public static void setM_YMDHMSFormat(String m_YMDHMSFormat) {
		WgTools.m_YMDHMSFormat = m_YMDHMSFormat;
	}
	public static String getM_MSGTITLE() {
		return m_MSGTITLE;
	}
	  
}
