/*
 * Keeps controller tasks as a time-ordered list and converts it to and from a 4096-byte block of
 * fixed-length items. The constructor splits the block into items and passes each through addItem,
 * which drops byte-identical duplicates and keeps the order by time; ToByte writes the list back,
 * padded with 0xFF.
 */
package com.evvelin.core;

import java.util.ArrayList;

public class WgMjControllerTaskList 
{

	public static int MaxTasksNum = 400;
	private ArrayList arrTaskList;

	public int getaskCount() {
		return arrTaskList.size();
	}
	
	
	private byte[] m_data=new byte[4096];

	public WgMjControllerTaskList()
	{
		this(null);
	}	
	public WgMjControllerTaskList(byte[] byt4K)
	{
		arrTaskList = new ArrayList();
		format();
		if(byt4K==null || byt4K.length!=4096)
			return;
		
		int pos;
		MjControlTaskItem mjCI;
		byte[] itembyte = new byte[MjControlTaskItem.byteLen];
		for (pos = 0; pos + MjControlTaskItem.byteLen < byt4K.length; pos+=MjControlTaskItem.byteLen)
		{
			// A slot that is all 0xFF ends parsing; this is the padding that ToByte and format
			// write.
			if (WgTools.IsAllFF(byt4K, pos, MjControlTaskItem.byteLen)) 
				return;           
			
			System.arraycopy(byt4K, pos, itembyte, 0, MjControlTaskItem.byteLen);
			mjCI = new MjControlTaskItem(itembyte);
			addItem(mjCI);
		}
	}
	
	
	
	public int addItem(MjControlTaskItem mjCI)
	{
		// Returns -1 when full, 0 for a byte-identical duplicate, and 1 when inserted.
		if (arrTaskList.size() >= MaxTasksNum) return -1;
		if (arrTaskList.size() == 0)
		{
			arrTaskList.add(mjCI);
			return 1;
		}
		else
		{
			//跳过完全相同的项目，并按时间顺序插入
			int index=0;
			String mjCIstr = BitConverter.ToString(mjCI.ToBytes());
			for(int i=0;i<arrTaskList.size();i++)
			{
				MjControlTaskItem item=(MjControlTaskItem)arrTaskList.get(i);
				String item_istr = BitConverter.ToString(item.ToBytes());
				if (mjCIstr.equals(item_istr))
				{
					return 0;
				}
				// Because after is strict, a new item with an equal time goes behind the existing
				// ones.
				if(item.getM_hms().after(mjCI.getM_hms()))
				{
					arrTaskList.add(index,mjCI);
					return 1;
				}
				index++;
			}
			arrTaskList.add(mjCI);
			return 1;
		}
	}
	
	public void Clear()
	{
		format();
	}

	
	private void format()
	{
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = (byte)0xff;

			arrTaskList.clear();
	}
	public byte[] ToByte()
	{
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = (byte)0xFF;
			
		if (arrTaskList.size() > 0)
		{
			int pos = 0;
			for(int i=0;i<arrTaskList.size();i++)
			{
				MjControlTaskItem item=(MjControlTaskItem)arrTaskList.get(i);
				System.arraycopy(item.ToBytes(), 0, m_data, pos, MjControlTaskItem.byteLen);
				pos +=MjControlTaskItem.byteLen;
			}
		}
		// Returns the internal buffer itself, so a later ToByte or Clear overwrites it.
		return m_data;
	}
}
