package com.evvelin.core;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Decodes one run-information reply. Offsets written as startIndex - 20 + N are packet offsets
 * when startIndex is 20, the only value the callers shown here pass.
 */
public class WgMjControllerRunInformation 
{
	private final int DoorMax=4;
	
	private long CurrentControllerSN;
	private String driverVersion;
	private Date dtNow;
	private long m_wgcticks;
	private long m_swipeStartIndex;
	private long m_swipeStartAddr;
	private long m_swipeEndIndex;
	private long m_registerCardNumTotal;
	private long m_deletedRegisterCardNum;
	private long m_registerCardStartAddr;
	private long m_totalPerson4AntibackShare;
	private byte m_pbdsStatus;
	private byte m_lockStatus;
	private byte m_extendIOStatus;
	private byte m_appError;
	private byte[] m_warnInfo=new byte[4];
	private Date m_dtPowerOn;
	private byte weekday,m_reserved1,m_pbdsStatusHigh;
	private Date refreshTime;
	private byte[] m_reservedBytes=new byte[32];
	
	private long[] m_lngFRam=new long[16];
	private final long FRamIndex4LastGetRecord=8;
	
	private final int m_len=340;
	
	protected WgMjControllerSwipeRecord[] newSwipes=new WgMjControllerSwipeRecord[10];	
	
	private byte[] privBytes=new byte[m_len];
	
	public static int pktlen=360;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public void Clear()
	{
		reset();
	}
		
	//0-nothing 1-closed 2-opened 4-warn/app error closed 5-warn/app error opened
	public int GetDoorImageIndex(int doorNO)
	{
		int t=0;
		if(doorNO<=0||doorNO>DoorMax)
			return t;
		
		 if(isOpen(doorNO))
			 t=2;
		 else 
			 t=1;
		 
		 // An application error overrides per-door warnings and gives 4 or 5 even when the door's
		 // warning byte is zero.
		 if(m_appError>0)
			 return t+3;
		 else if (m_warnInfo[doorNO-1]>0)
			 t+=3;
		 return t;
	}
			
	
	public boolean isOpen(int doorNO)
	{
		if(doorNO<=0||doorNO>DoorMax)
			throw new IndexOutOfBoundsException();
		
		// Door open flags are bits 4 to 7 of m_pbdsStatus, and push-button flags are bits 0 to 3.
		// Door 1 tests 0x10 and door 4 tests 0x80.
		if ((m_pbdsStatus & (1 << (4+doorNO-1))) > 0)
			return true;
		else
			return false;
	}
		public long LngFRam(int index)
	{
		if(index<0||index>=m_lngFRam.length)
			throw new IndexOutOfBoundsException();
		return m_lngFRam[index];
	}
	public boolean LockRelayActive(int doorNO)
	{
		if(doorNO<=0||doorNO>DoorMax)
			throw new IndexOutOfBoundsException();
		if((m_lockStatus&(1<<(doorNO-1)))>0)
			return true;
		else
			return false;
	}
	public boolean PushButtonActive(int doorNO)
	{	
		if(doorNO<=0||doorNO>DoorMax)
			throw new IndexOutOfBoundsException();
		
		if ((m_pbdsStatus & (1 << (doorNO-1))) > 0)
			return true;
		else
			return false;
	}
	//读卡器有效刷卡数量，保存在FRAM第4到第7项
	public long ReaderValidSwipeGet(int readerNo)
	{
		if(readerNo<1||readerNo>DoorMax )
			throw new IndexOutOfBoundsException();
		// Readers 1 to 4 map to FRAM words 4 to 7, so reader 1 reads m_lngFRam[4].
		return m_lngFRam[(readerNo-1+DoorMax)];
	}
	private void reset() {
		dtNow=parseDate("2000-01-01 00:00:00");
		weekday = 0;
		m_reserved1 = 0;
		m_wgcticks = 0;
		m_swipeStartIndex = 0;
		m_swipeStartAddr = 0;
		m_swipeEndIndex = 0;
		m_registerCardNumTotal = 0;
		m_deletedRegisterCardNum = 0;
		m_registerCardStartAddr = 0;
		m_pbdsStatus = 0;
		m_lockStatus = 0;
		m_extendIOStatus = 0;
		m_appError = 0;
		m_warnInfo[0] = 0;
		m_warnInfo[1] = 0;
		m_warnInfo[2] = 0;
		m_warnInfo[3] = 0;

		Arrays.fill(m_lngFRam, 0);
		Arrays.fill(m_reservedBytes, (byte)0);

		m_pbdsStatusHigh = 0;
		driverVersion="";
		m_dtPowerOn=parseDate("2000-01-01 00:00:00");
		refreshTime = parseDate("2000-01-01 00:00:00");
		
		// 0xffffffff marks that no controller has been loaded yet. UpdateInfo overwrites it.
		CurrentControllerSN=0xffffffffL;
	}
	
	public  WgMjControllerRunInformation() 
	{
		reset();
	}
	
	private static Date parseDate(String datestr)
	{
		try {
			return dateFormat.parse(datestr);
		} catch (Exception e){
			// Any unparseable string gives null, so callers must check the result.
			return null;
		}
	}

	public void UpdateInfo(byte[] wgpktData,int startIndex,long ControllerSN) {

		// wgpktData must hold at least startIndex + 340 bytes. These raw bytes back
		// getPrivByteDataStr.
		for (int i = 0; i < m_len; i++)
			privBytes[i] = wgpktData[i + startIndex];
		// Date bytes are BCD, so printing them as hex recovers the digits; byte 0x13 prints "13".
		// Byte +3 is the weekday and is skipped.
		String s = String.format("20%02x-%02x-%02x %02x:%02x:%02x", wgpktData[startIndex],
				wgpktData[startIndex + 1], wgpktData[startIndex + 2],
				wgpktData[startIndex + 4], wgpktData[startIndex + 5],
				wgpktData[startIndex + 6]);
		// dtNow keeps the 2000-01-01 default when the controller's bytes do not form a valid date.
		dtNow=  parseDate("2000-01-01 00:00:00");
		Date t = parseDate(s);
		if (t != null)
			dtNow = t;

		weekday = wgpktData[startIndex + 3];
		m_reserved1 = wgpktData[startIndex + 7];
		m_wgcticks = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 28);
		m_swipeStartIndex = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 32);
		m_swipeStartAddr = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 36);
		m_swipeEndIndex = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 40);
		m_registerCardNumTotal = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 44);
		m_deletedRegisterCardNum = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 48);
		m_registerCardStartAddr = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 52);
		m_pbdsStatus = wgpktData[startIndex - 20 + 56];
		m_lockStatus = wgpktData[startIndex - 20 + 57];
		m_extendIOStatus = wgpktData[startIndex - 20 + 58];
		m_appError = wgpktData[startIndex - 20 + 59];

		m_warnInfo[0] = wgpktData[startIndex - 20 + 60];
		m_warnInfo[1] = wgpktData[startIndex - 20 + 61];
		m_warnInfo[2] = wgpktData[startIndex - 20 + 62];
		m_warnInfo[3] = wgpktData[startIndex - 20 + 63];
	
		// Ten recent swipes, 20 bytes each: a 4-byte index at 64+i*20, then record data at
		// 68+i*20. Existing record objects are reused.
		for(int i=0;i<10;i++) 
		{
			if (newSwipes[i] == null)
				newSwipes[i] = new WgMjControllerSwipeRecord(wgpktData,startIndex - 20 + 68 +i * 20, ControllerSN,BitConverter.ToUInt32(wgpktData,startIndex-20+64+i*20));
			else
				newSwipes[i].Update(wgpktData,startIndex - 20 + 68 + i * 20, ControllerSN,BitConverter.ToUInt32(wgpktData, startIndex - 20 + 64 + i * 20));
		}
	
		// Sixteen 4-byte FRAM words occupy packet offsets 264 to 327.
		for (int i = 0; i < 16; i++)
			m_lngFRam[i] = BitConverter.ToUInt32(wgpktData, startIndex - 20 + 264 + 4 * i);
	
		// The 32 reserved bytes end at offset 359, which makes the 360-byte packet.
		for (int i = 0; i < 32; i++)
			m_reservedBytes[i] = wgpktData[startIndex - 20 + 328 + i];
	
		m_pbdsStatusHigh = wgpktData[startIndex - 20 + 328 + 18];
		// Masking with 0xff keeps bytes above 0x7F positive, so 0x80 prints 128 rather than -128.
		// The major number comes from offset 17, before the copied block.
		driverVersion = String.format("V%d.%d", wgpktData[startIndex - 20 + 17] & 0xff, wgpktData[startIndex - 20 + 328 + 19] & 0xff);

		m_dtPowerOn = parseDate("2000-01-01 00:00:00");		
		m_dtPowerOn = WgTools.WgDateToMsDate(wgpktData, startIndex - 20 + 328 + 20);
		// Two bytes, low byte first: 0x01 at +24 and 0x02 at +25 give 2*256+1 = 513.
		m_totalPerson4AntibackShare = (wgpktData[startIndex - 20 + 328 + 25] & 0xff) * 256 + (wgpktData[startIndex - 20 + 328 + 24] & 0xff);

		refreshTime = new Date();
		CurrentControllerSN = ControllerSN;
	}
	public byte WarnInfo(int doorNo)
	{
		if(doorNo<=0||doorNo>DoorMax)
			throw new IndexOutOfBoundsException();
		return m_warnInfo[doorNo-1];
	}
	
	public byte getAppError() {
		return m_appError;
	}

	public String getPrivByteDataStr() 
	{
		return BitConverter.ToString(privBytes).replaceAll("-","");
	}
	public long getCurrentControllerSN() {
		return CurrentControllerSN;
	}
	public void setCurrentControllerSN(long currentControllerSN) {
		CurrentControllerSN = currentControllerSN;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}
	public long getDeletedRegisterCardNum() {
		return m_deletedRegisterCardNum;
	}

	public Date getDtNow() {
		return dtNow;
	}


	public void setDtNow(Date dtNow) {
		this.dtNow = dtNow;
	}

	public Date getDtPowerOn() {
		return m_dtPowerOn;
	}
	public byte getExtendIOStatus() {
		return m_extendIOStatus;
	}

	public boolean isFireActive() {

		if ((m_pbdsStatusHigh & (1 << 1)) > 0)
			return true;
		else
			return false;
	}
	public boolean isForceLockActive()
	{
		if ((m_pbdsStatusHigh & (1 << 0)) > 0)
			return true;
		else
			return false;
	}

	public long getLastRecordIndex() 
	{
		// FRAM word 8 holds the low 24 bits of the last-read index, and the top byte is taken from
		// m_swipeEndIndex. If the sum lands past the end index, it comes from the previous
		// 0x1000000 block. For end 0x02000010 and FRAM 0x20, the result is 0x01000020. Zero means
		// nothing has been read yet.
		if (m_lngFRam[(int)FRamIndex4LastGetRecord] == 0)
			return 0;
		else if (((m_swipeEndIndex & 0xff000000L) > 0) && ((m_swipeEndIndex & 0xff000000L) + m_lngFRam[(int)FRamIndex4LastGetRecord] > m_swipeEndIndex))		
			return (m_swipeEndIndex & 0xff000000L) - 0x1000000 + m_lngFRam[(int)FRamIndex4LastGetRecord];
		else		
			return (m_swipeEndIndex & 0xff000000L) + m_lngFRam[(int)FRamIndex4LastGetRecord];		
	}
	public byte getLockStatus() {
		return m_lockStatus;
	}

	public long newRecordsNum() {

		long lngRecLastRead = getLastRecordIndex();

		int num = 0;

		// 204800 is the flash ring capacity. The normal case applies only when the end index is
		// ahead of the last read by less than capacity minus one page.
		if ((lngRecLastRead!=0)&&(m_swipeEndIndex < (lngRecLastRead + 204800 - 256 - 1))&&(m_swipeEndIndex >= lngRecLastRead)) {
			// 记录尾比上次读取记录闪存址大,表示没有溢出
			num = (int) (m_swipeEndIndex - lngRecLastRead);
		} else if (m_swipeEndIndex > 0) {
			// When the ring has wrapped, at most 204544 (capacity minus one 256-record page) plus
			// the partial page is kept. For end 210000 that is 204544 + 80 = 204624.
			if (m_swipeEndIndex >= 204800)
				num = 204544 + (int) (m_swipeEndIndex % 256);
			else
				num = (int) m_swipeEndIndex;
		}
		if(num<0) num =0;
		return num;
	}
	
	public byte getPbdsStatus() {
		return m_pbdsStatus;
	}
	public byte getPbdsStatusHigh() {
		return m_pbdsStatusHigh;
	}
	public Date getRefreshTime() {
		return refreshTime;
	}
	
	public void setRefreshTime(Date refreshTime) {
		this.refreshTime = refreshTime;
	}
	public long getRegisterCardNumTotal() {
		return m_registerCardNumTotal;
	}
	public long getRegisterCardNum() {
		// Clamped to 0 so that a deleted count above the total never gives a negative result.
		if(m_registerCardNumTotal<m_deletedRegisterCardNum)
			return 0;		
		return (m_registerCardNumTotal-m_deletedRegisterCardNum);
	}
	public long getRegisterCardStartAddr() {
		return m_registerCardStartAddr;
	}
	public byte getReserved1() {
		return m_reserved1;
	}
	public byte[] getReservedBytes() {
		return m_reservedBytes;
	}
	public long getSwipeEndIndex() {
		return m_swipeEndIndex;
	}
	public long getSwipeStartAddr() {
		return m_swipeStartAddr;
	}
	public long getSwipeStartIndex() {
		return m_swipeStartIndex;
	}
	public long getTotalPerson4AntibackShare() {
		return m_totalPerson4AntibackShare;
	}

	public byte getWeekday() {
		return weekday;
	}
	public void setWeekday(byte weekday) {
		this.weekday = weekday;
	}
	public long getWgcticks() {
		return m_wgcticks;
	}
	
}
