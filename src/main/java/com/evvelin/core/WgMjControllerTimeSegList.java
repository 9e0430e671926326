/*
 * Collects time-segment entries and lays them out in one 8192-byte image. Unused bytes stay 0xFF,
 * and each entry's bytes sit at its segment index times MjControlTimeSeg.byteLen. toByte rebuilds
 * the image on every call and returns the internal array.
 */
package com.evvelin.core;

import java.util.ArrayList;

public class WgMjControllerTimeSegList {
	
	  private ArrayList arrTimeSegList = new ArrayList();
	  private byte[] m_data = new byte[8192];
	
	public WgMjControllerTimeSegList()
	{
		format();
	}
	
	private void format()
	{
		for (int i = 0; i < m_data.length; i++)
		  {
		    m_data[i] = -1;
		  }
		 arrTimeSegList.clear();
	}
	
	/*
	 * 添加一个时间段任务
	 *
	 * result返回
	 *    1:成功
	 *   -1：时段任务添加己满。
	 */
	public int addItem(MjControlTimeSeg mjControlTimeSeg)
	{
		int result=-1;
		// Adds only while the list holds 0 to 252 entries, so at most 253 fit.
		if(arrTimeSegList.size() <= 252)
		{
			this.arrTimeSegList.add(mjControlTimeSeg);
			result=1;
		}
		return result;
	}
	
	public void clear()
	{
		format();
	}
	
	public byte[] toByte()
	{
		for (int i = 0; i < this.m_data.length; i++)
	      {
	        this.m_data[i] = -1;
	      }
		if (this.arrTimeSegList.size() > 0)
	      {
	        for (int i = 0; i < this.arrTimeSegList.size(); i++)
	        {
	          MjControlTimeSeg item = (MjControlTimeSeg)this.arrTimeSegList.get(i);
	          System.arraycopy(item.ToBytes(), 0, this.m_data, (item.getSegIndex() & 0xFF) * MjControlTimeSeg.byteLen, MjControlTimeSeg.byteLen);
	        }
	      }
		return this.m_data;
	}

}
