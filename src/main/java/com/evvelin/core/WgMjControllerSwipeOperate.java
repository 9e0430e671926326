/*
 * Downloads card-swipe records over UDP from a controller's swipe area in flash. GetSwipeRecords
 * first reads the controller's run information to learn how many records are new and where they
 * end. It then reads flash in 1024-byte blocks, starting at the block that holds the first new
 * record and wrapping from the end address back to the start. Each non-blank 16-byte slot from
 * that index on is added to the caller's list. The index after the last record fetched is then
 * written back to the controller. getSwipeIndex and getSwipeLoc convert between flash addresses
 * and record indexes.
 */
package com.evvelin.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

	public class WgMjControllerSwipeOperate {
		
		private WgMjController control=new WgMjController();
		
		/**
		 * The inclusive range 0x4C9000..0x7E8FFF spans 0x320000 bytes, which at SWIPE_SIZE bytes
		 * each gives SWIPE_RECORDS_MAXLEN (0x32000) slots per pass through flash.
		 */
		protected final int SSI_FLASH_SWIPE_STARTADDR     =   0x4C9000;
		protected final int SSI_FLASH_SWIPE_ENDADDR       =   0x7E8FFF;
		private final int SSI_FLASH_SWIPE_PAGES     	  =   0xC80;

		private final int SSI_FLASH_PAGE_SIZE 		  =     0x100;
		/**
		 * Sixteen records of SWIPE_SIZE bytes fill exactly one 0x100-byte page.
		 */
		private final int SWIPE_RECORDS_PER_PAGE  	  =   0x10;
		protected final int SWIPE_RECORDS_MAXLEN      =   0x32000;
		protected final int SWIPE_SIZE = 16;

		/**
		 * Static, so one flag is shared by every instance, and clear() on any instance resets it
		 * for all.
		 */
		private static  boolean m_bStopGetRecord ;
		/**
		 * Stays -1 until a call finishes; after that it holds the hardware index that follows the
		 * last record fetched.
		 */
		private int m_lastRecordFlashIndex;
		private int m_ControllerSN;
		/**
		 * Created on the first download that has new records, then reused by later calls.
		 */
		private WgUdpComm m_wgudp;

	public WgMjControllerSwipeOperate()
	{
		clear();
	}

	public void clear()
	{
		m_bStopGetRecord = false;
		m_ControllerSN = -1;
		m_lastRecordFlashIndex = -1;
	}

	//<summary>
	//由闪存地址得到记录索引
	//</summary>
	protected int getSwipeIndex(long iSwipeLoc) 
	{
		// Example: address 0x4C9400 is 0x400 bytes past the start, so its index is 0x400 / 16 =
		// 64.
		return (int)((iSwipeLoc - SSI_FLASH_SWIPE_STARTADDR) / SWIPE_SIZE);
	}
	protected int getSwipeLoc(int iSwipeIndex)
	{
		// i is the first index of the pass that holds the index, so iSwipeIndex - i is the slot
		// offset. Example: offset 35 gives start + 0x100*2 + 3*16 = 0x4C9230.
		int i = iSwipeIndex - (iSwipeIndex % SWIPE_RECORDS_MAXLEN);
		if (iSwipeIndex >= i)
		{
			return SSI_FLASH_SWIPE_STARTADDR + SSI_FLASH_PAGE_SIZE * ((iSwipeIndex - i) / SWIPE_RECORDS_PER_PAGE) + (iSwipeIndex - i) % SWIPE_RECORDS_PER_PAGE * SWIPE_SIZE;
		}
		else
		{
			return SSI_FLASH_SWIPE_ENDADDR - SSI_FLASH_PAGE_SIZE * ((i - iSwipeIndex) / SWIPE_RECORDS_PER_PAGE) + (i - iSwipeIndex) % SWIPE_RECORDS_PER_PAGE * SWIPE_SIZE;
		}
	}
	
	public int GetSwipeRecords(int ControllerSN,String IP,int Port,List list) throws Exception
	{
			WgTools.WriteLine("getSwipeRecords Start");
			
			control.setControllerSN(ControllerSN);
			control.setIP(IP);
			control.setPORT(Port);
		
			int flag = -13;
			m_ControllerSN = ControllerSN;
			WgMjControllerRunInformation wgini = null;
			byte[] recvInfo = null;
		
			MjPackeyRecvFData dataF = new MjPackeyRecvFData();
			flag = control.GetMjControllerRunInformationIP(dataF);
			if (flag < 0)
			{
				return -13;//出错
			}
			else
			{
				recvInfo = dataF.getData();
			}
		
	
			wgini=new WgMjControllerRunInformation();
			if (recvInfo == null)
			{
					return -1; //表示出错
			}
			else
			{
				if (ControllerSN != -1)
					wgini.UpdateInfo(recvInfo, 20, ControllerSN);
				else
				{
					// Serial number read little-endian from bytes 8..11; the top byte is widened
					// to long before shifting so a set high bit cannot turn the value negative.
					long cn = (recvInfo[8] & 0xff) + ((recvInfo[9] & 0xff) << 8) + ((recvInfo[10] & 0xff) << 16) + ((long)(recvInfo[11] & 0xff) << 24);
					wgini.UpdateInfo(dataF.getData(), 20, cn);
				}
			}
			// With nothing new, the call records the last index and returns 0 without opening UDP.
			if (wgini.newRecordsNum() == 0) //无新记录
			{ 
				m_lastRecordFlashIndex = (int)wgini.getLastRecordIndex();
				return 0;
			}
		
			if(m_wgudp==null)
			{
				m_wgudp=new WgUdpComm();
				Thread.sleep(300);
			}
		
			byte[] buffer = null;
			// First read covers the block at the region start; -12 means the packet could not be
			// built, -13 means no reply came back.
			WGPacketSSI_FLASH_QUERY p = new WGPacketSSI_FLASH_QUERY((byte)WGPacket.OP_SSI_FLASH, OPSslFlashCode.OP_READ, ControllerSN, SSI_FLASH_SWIPE_STARTADDR, SSI_FLASH_SWIPE_STARTADDR + 1024 - 1);
			buffer = p.ToBytes(m_wgudp.getUdpPort());
			if (buffer == null)
			{
				return -12;
			}
			buffer = m_wgudp.udp_get(buffer, 300,p.xid,IP, Port);
			if (buffer == null)
			{
				return -13;
			}
			WgTools.WriteLine(String.format("\r\nBegin Sending Command:\t%s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		
			int iMaxPages = 4096;
			int ReadedCount = 0;
			int newLastRec= 0; //取得的记录的末尾索引
			//获的UI最后一条记录的硬件索引号,
		
			int iAdminSwipeIndex = (int)wgini.getLastRecordIndex();
			// Overwrites the value above: the first new record's index is the end index minus the
			// new-record count.
			iAdminSwipeIndex = (int)(wgini.getSwipeEndIndex() - wgini.newRecordsNum());

		
			//跳到相应的日志位置
			if(iAdminSwipeIndex>0)
			{
					int loc = getSwipeLoc(iAdminSwipeIndex);
					// Aligns the read down to its 1024-byte block. Example: index 100 maps to
					// 0x4C9640, so the read covers 0x4C9400..0x4C97FF.
					p  = new WGPacketSSI_FLASH_QUERY((byte)WGPacket.OP_SSI_FLASH, OPSslFlashCode.OP_READ, ControllerSN, loc - loc % 1024, loc - loc % 1024 + 1024 - 1);
					buffer = p.ToBytes(m_wgudp.getUdpPort());
					if (buffer == null)
					{
						return -12;
					}
					buffer = m_wgudp.udp_get(buffer, 300,p.xid,IP, Port);
					if (buffer == null)
					{
						return -13;
					}
			}
		
			//得到最初开始地址
			long addr = p.iStartFlashAddr;
			boolean bAllSwipeReaded = false;
			long iSkipCount = 0;
		
			WgTools.WriteLine(String.format("First Page:\t =%d", (addr / 0x400)));
		
			//当前读取的闪存轮次的起始记录索引
			int iTempIndex = iAdminSwipeIndex - iAdminSwipeIndex % SWIPE_RECORDS_MAXLEN;
			boolean bReadNext = true;
			while (bReadNext) {
	
				if (!m_bStopGetRecord && buffer != null) {
					bReadNext = false;
					WGPacketSSI_FLASH wgSSIFLASH = new WGPacketSSI_FLASH(buffer);
					WgMjControllerSwipeRecord record = null;
					// Absolute index of the block's first slot, which is the in-flash index plus
					// the base of the current pass.
					long loc = getSwipeIndex(wgSSIFLASH.iStartFlashAddr) + iTempIndex;
					for (int i = 0; i < 1024; i += SWIPE_SIZE)
					{
						record = new WgMjControllerSwipeRecord(wgSSIFLASH.ucData, i, wgSSIFLASH.iDevSnFrom, loc);
						//跳过已擦除(全FF)和空的记录
						if (record.getCardID() != 0xFFFFFFFFFFFFFFFFL && (record.getBytRecOption() != 0
								&& record.getBytRecOption() != 255 || record.getCardID() != 0L))
						{
							// Slots in the block that come before the first new record are passed
							// over until one record is accepted; list indexes are 1-based.
							if (ReadedCount > 0 || record.getIndexInDataFlash() >= iAdminSwipeIndex)
							{
								record.setIndex(ReadedCount + 1);
								list.add(record);
								ReadedCount++;
								newLastRec = (int)record.getIndexInDataFlash();
							}
						}
						else if (wgini.getSwipeEndIndex() > loc)
						{
							iSkipCount++;
						}
						else
						{
							// A blank slot at or past the end index ends the scan of this block.
							break;
						}
						loc++;
					}
		
					//读到了最后一条记录
					if (wgini.getSwipeEndIndex() <= loc)
					{
						bAllSwipeReaded = true;
					}
					else if (!bAllSwipeReaded)
					{
						//读取下一个1K，超过结束地址则回到起始地址
						p = new WGPacketSSI_FLASH_QUERY((byte)WGPacket.OP_SSI_FLASH, OPSslFlashCode.OP_READ, ControllerSN, p.iStartFlashAddr + 1024, p.iStartFlashAddr + 1024 + 1024 - 1);
						// Past the end address, reading restarts at the region start, and the pass
						// base moves up by one full pass.
						if (p.iStartFlashAddr > SSI_FLASH_SWIPE_ENDADDR)
						{
							p = new WGPacketSSI_FLASH_QUERY((byte)WGPacket.OP_SSI_FLASH, OPSslFlashCode.OP_READ, ControllerSN, SSI_FLASH_SWIPE_STARTADDR, SSI_FLASH_SWIPE_STARTADDR + 1024 - 1);
							iTempIndex += SWIPE_RECORDS_MAXLEN;
						}
						// Reading stops once wrapping returns to the first block read, or when
						// iMaxPages runs out or no reply arrives.
						if (p.iStartFlashAddr != addr)
						{
							p.GetNewXid();
							byte[] cmd = p.ToBytes(m_wgudp.getUdpPort());
							if (cmd != null)
							{
								buffer = m_wgudp.udp_get(cmd, 300,p.xid,IP, Port);
								if (buffer != null && --iMaxPages > 0)
								{
									bReadNext = true;
								}
							}
						}
					}
				}
			}
		
			// A set stop flag yields -1 even if records were added to the list.
			if(m_bStopGetRecord) return -1;
		
			WgTools.WriteLine(String.format("Last Page:\t =%d", (p.iStartFlashAddr/1024)));
			
			WgTools.WriteLine("Syn Data Info");
			//更新快速获取记录状态索引
			
			if (ReadedCount > 0)
			{
				flag = control.GetMjControllerRunInformationIP(dataF);
				if (flag < 0)
				{
					return -13;//出错
				}
				else
				{
					recvInfo = dataF.getData();
				}
				if (recvInfo != null)
				{
					if (ControllerSN != -1)
						wgini.UpdateInfo(recvInfo, 20, ControllerSN);
					else
					{
						long cn = (recvInfo[8] & 0xff) + ((recvInfo[9] & 0xff) << 8) + ((recvInfo[10] & 0xff) << 16) + ((long)(recvInfo[11] & 0xff) << 24);
						wgini.UpdateInfo(recvInfo, 20, cn);
					}
				}
		
				//更新最后一个获取的记录的硬件索引
				if (newLastRec % SWIPE_RECORDS_MAXLEN >= wgini.getSwipeEndIndex() % SWIPE_RECORDS_MAXLEN)
				{
					// The last record's offset is at or above the end offset, so it belongs to the
					// previous pass. Example: with end 204810, offset 204790 gives 204800 - 204800
					// + 204790 = 204790.
					if (wgini.getSwipeEndIndex() > SWIPE_RECORDS_MAXLEN)
						iAdminSwipeIndex = (int)(wgini.getSwipeEndIndex() - wgini.getSwipeEndIndex() % SWIPE_RECORDS_MAXLEN) - SWIPE_RECORDS_MAXLEN + (newLastRec % SWIPE_RECORDS_MAXLEN);
					else
						iAdminSwipeIndex = 0;
				}
				else
				{
					// Otherwise it belongs to the current pass, so offset 5 with end 204810 gives
					// 204805.
					iAdminSwipeIndex = (int)(wgini.getSwipeEndIndex() - wgini.getSwipeEndIndex() % SWIPE_RECORDS_MAXLEN) + (newLastRec % SWIPE_RECORDS_MAXLEN);
				}
		
				// The controller is told to resume after the last fetched record.
				control.UpdateLastGetRecordLocationIP(iAdminSwipeIndex+1);
				m_lastRecordFlashIndex = iAdminSwipeIndex+1;
			}
		
		
			// Negative values are error codes; otherwise this is the number of records added to
			// the list.
			return ReadedCount;
			}
		}
