/*
 * Talks to one access controller over UDP to add or delete a single card privilege (code 0x20),
 * reset the privilege area (code 0x30), or read the whole privilege table back (code 0x10, then
 * flash reads). Each operation creates the shared WgUdpComm on first use and waits 300 ms. It then
 * serializes its packet with that socket's port and waits for a reply matched by the packet's xid.
 * DownloadIP reads a header first, then walks the index and record areas in chunks of 64 records,
 * and then may attach consumer names. Static stop flags let another caller end a download early.
 */
package com.evvelin.core;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WgMjControllerPrivilege {
	/**
	 * Reply timeout in milliseconds for add, delete and clear; DownloadIP uses its own 300 ms wait
	 * instead.
	 */
	private int m_priWaitMs = 1000;
	/**
	 * Created by whichever method runs first and reused by every later call on this instance.
	 */
	private WgUdpComm wgudp;
	
	
	
	/**
	 * 512 records of 8 bytes fill one 4096-byte page, which is why ClearAllPrivilegeIP divides by
	 * 512 with a shift of 9.
	 */
	private final int iPrivilegeCountOn4KPage = 512;
	
	public boolean bAllowUploadUserName;
	/**
	 * DownloadIP reads names only when the controller reports at most this many privileges.
	 */
	private final int m_uploadUserNameMaxlen=3700;
	
	
	/**
	 * Page indices are multiplied by 1024 to give flash addresses; this start is used when the
	 * header's first index address is nonzero, otherwise 4600 is used.
	 */
	private final int m_userNamePageHalfStart=4720;
	private final int m_userNamePageStart=4600;


	/**
	 * Returns 1 as soon as any reply arrives within m_priWaitMs and -1 when serialization fails or
	 * nothing comes back; the reply bytes are not inspected. Passing -1 for ControllerSN targets
	 * serial 0xFFFFFFFF.
	 */
	public int AddPrivilegeOfOneCardIP(int ControllerSN, String IP, int Port, MjRegisterCard mjrc) throws Exception
	{
		int iOp = -1;

		WGPacketPrivilege send = new WGPacketPrivilege(mjrc);
		send.setType((byte)WGPacket.OP_PRIVILEGE);
		send.setCode((byte)0x20);
		send.setIDevSnFrom(0);

		if (ControllerSN == -1)
		{
			send.setIDevSnTo(0xFFFFFFFFL);
		}
		else
		{
			send.setIDevSnTo(ControllerSN);
		}
        send.iCallReturn = 0;
       
        if (wgudp == null)
        {
            wgudp = new WgUdpComm();
            // Gives the new socket a pause before the first send.
            Thread.sleep(300);
        }
        
		
		// The packet embeds the local UDP port, so it can only be built after wgudp exists.
		byte[] cmdData = send.ToBytes(wgudp.getUdpPort());

		if (cmdData == null)
		{
			WgTools.WriteLine("\r\n出错1:\t" + (new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")).format(new Date()));
			return iOp;
		}

		// The xid ties the reply to this request.
		byte[] udpData = wgudp.udp_get(cmdData, m_priWaitMs, send.xid, IP,Port);

		if (udpData != null)
		{
			iOp=1;
		}

		if (iOp == -1)
		{
			WgTools.WriteLine(String.format("没有收到数据就退出=%d******************", 1));
		}
		
		return iOp;
		
	}
	
	public void AllowDownload()
	{
		m_bStopDownloadPrivilege = false;
	}
	
	public void AllowUpload()
	{
		m_bStopUploadPrivilege = false;
	}
	

	/**
	 * Same exchange and return values as AddPrivilegeOfOneCardIP, but the record carries only the
	 * card id and is flagged deleted.
	 */
	public int DelPrivilegeOfOneCardIP(int ControllerSN, String IP, int Port, long CardID) throws Exception
	{
		int iOp = -1;

		MjRegisterCard mjrc = new MjRegisterCard();
		mjrc.setCardId(CardID);

		mjrc.setDeleted(true);
		WGPacketPrivilege send = new WGPacketPrivilege(mjrc);
		send.setType((byte)WGPacket.OP_PRIVILEGE);
		send.setCode((byte)0x20);
		send.setIDevSnFrom(0);
		send.setIDevSnTo(ControllerSN);
        send.setICallReturn((byte)0);
       
        if (wgudp == null)
        {
            wgudp = new WgUdpComm();
            Thread.sleep(300);
        }
        
		
		byte[] cmdData = send.ToBytes(wgudp.getUdpPort());

		if (cmdData == null)
		{
			WgTools.WriteLine("\r\n出错1:\t" + (new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")).format(new Date()));
			return iOp;
		}

		byte[] udpData = wgudp.udp_get(cmdData, m_priWaitMs, send.xid, IP,Port);

		if (udpData != null)
		{
			iOp=1;
		}

		if (iOp == -1)
		{
			WgTools.WriteLine(String.format("没有收到数据就退出=%d******************", 1));
		}
		
		return iOp;
		
		
	}
	
	public int ClearAllPrivilegeIP(int ControllerSN, String IP, int Port) throws Exception
	{
		int iOp = -1;

		MjRegisterCardsParam mjRegisterCardsParam = new MjRegisterCardsParam();
		int iTotalCardCount =0;
		
		mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR = 0;
		
		// With iTotalCardCount fixed at 0: newPrivilegePage4KAddr = 0 + (0 >> 9) * 4096 = 0 and
		// freeNewPrivilegePageAddr = 0 + 4096 + (0 % 512) * 8 = 4096.
		mjRegisterCardsParam.newPrivilegePage4KAddr = mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR
			+ ((iTotalCardCount >> 9) * 4 * 1024);
		mjRegisterCardsParam.freeNewPrivilegePageAddr = mjRegisterCardsParam.newPrivilegePage4KAddr + 4 * 1024 + ((iTotalCardCount%iPrivilegeCountOn4KPage) * 8);
		mjRegisterCardsParam.bOrderInfreePrivilegePage = 0x00000001;
		mjRegisterCardsParam.totalPrivilegeCount = iTotalCardCount;
		mjRegisterCardsParam.deletedPrivilegeCount = 0;

		WGPacketWith1024 mjClear = new WGPacketWith1024();
		mjClear.setType((byte)WGPacket.OP_PRIVILEGE);
		mjClear.setCode((byte)0x30);
		mjClear.setIDevSnFrom(0);
		mjClear.setIDevSnTo(ControllerSN);
		mjClear.setICallReturn((byte)0);

		// ucData gets six 4-byte header fields followed by two more 4-byte words, 32 bytes in all.
		int iPos = 0;

		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.newPrivilegePage4KAddr), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.freeNewPrivilegePageAddr), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.bOrderInfreePrivilegePage), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.totalPrivilegeCount), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		System.arraycopy(BitConverter.Get4Bytes(mjRegisterCardsParam.deletedPrivilegeCount), 0, mjClear.ucData, iPos, 4);
		iPos += 4;
		// The limit is 512 * 180 = 92160; with a count of 0 this is false, and because the start
		// address is 0 the first inner branch runs.
		if (iTotalCardCount > (iPrivilegeCountOn4KPage * 180))
		{
			System.arraycopy(BitConverter.Get4Bytes(0xFFFFFFFFL), 0, mjClear.ucData, iPos, 4);
			iPos += 4;
			System.arraycopy(BitConverter.Get4Bytes(0xFFFFFFFFL), 0, mjClear.ucData, iPos, 4);
			iPos += 4;
		}
		else
		{
			if (mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR == 0)
			{
				System.arraycopy(BitConverter.Get4Bytes(0xC8000), 0, mjClear.ucData, iPos, 4);
				iPos += 4;
				System.arraycopy(BitConverter.Get4Bytes(0xC9000), 0, mjClear.ucData, iPos, 4);
				iPos += 4;
			}
			else
			{
				System.arraycopy(BitConverter.Get4Bytes(0), 0, mjClear.ucData, iPos, 4);
				iPos += 4;
				System.arraycopy(BitConverter.Get4Bytes(0x1000), 0, mjClear.ucData, iPos, 4);
				iPos += 4;
			}
		}
		
		byte[] t;
		if (wgudp == null)
        {
            wgudp = new WgUdpComm();
            Thread.sleep(300);
        }
        
        t = mjClear.ToBytes(wgudp.getUdpPort());
		if (t == null)
		{
			WgTools.WriteLine("出错");
			return iOp;
		}
		

		// The result depends only on whether a reply arrived.
		byte[] udpData = wgudp.udp_get(t, this.m_priWaitMs, mjClear.xid,IP,Port);
		if (udpData != null)
			return 1;
		else
			return -1;
	}
	
	/**
	 * Static, so a stop set through any instance affects every instance until AllowDownload or
	 * AllowUpload resets it.
	 */
	private static boolean m_bStopDownloadPrivilege = false;
	private static boolean m_bStopUploadPrivilege = false;
	public static void StopUpload()
	{
		m_bStopUploadPrivilege = true;
	}
	public static void StopDownload()
	{
		m_bStopDownloadPrivilege = true;
	}
	
	/**
	 * Returns a list of MjRegisterCard. It returns null when a stop is pending, the header query
	 * cannot be built, or the header query gets no reply. PCIPAddr is used only when the socket is
	 * first created.
	 */
	public List DownloadIP(int ControllerSN, String IP, int Port, String doorName, String PCIPAddr) throws Exception
	{
		if (m_bStopDownloadPrivilege)
			return null;
		
		WgTools.WriteLine("Download Privilege Start");

		WGPacket send = new WGPacket();
        send.setType((byte)WGPacket.OP_PRIVILEGE);
        send.setCode((byte)0x10);
        send.setIDevSnFrom(0);
        send.setIDevSnTo(ControllerSN);
        send.setICallReturn((byte)0);
        
        List clsRegisterCardList = new ArrayList();

        if (wgudp == null)
        {
        	if(PCIPAddr==null)
        		wgudp = new WgUdpComm();
        	else
        	{
        		InetAddress ia=InetAddress.getByName(PCIPAddr);
        		if(ia!=null)
        			wgudp = new WgUdpComm(ia);
        		else
        			wgudp = new WgUdpComm();
        	}
            Thread.sleep(300);
        }

		byte[] cmdData = send.ToBytes(wgudp.getUdpPort());

		if (cmdData == null)
		{
			return null;
		}
		int iwaittime=300;
		byte[] udpData = wgudp.udp_get(cmdData, iwaittime, send.xid, IP,Port);

		MjRegisterCardsParam mjRegisterCardsParam = new MjRegisterCardsParam();
		if (udpData == null)
		{
			return null;
		}
		
		// Header fields are parsed from offset 20 of the reply.
		mjRegisterCardsParam.updateParam(udpData, 20);
		

		long iAddr = 0;
		int iCardCount = 0;


		WGPacketSSI_FLASH_QUERY QueryFlashCmd1 = new WGPacketSSI_FLASH_QUERY();
		QueryFlashCmd1 = new WGPacketSSI_FLASH_QUERY((byte)WGPacket.OP_SSI_FLASH, OPSslFlashCode.OP_READ, ControllerSN, iAddr, iAddr + 0x400 - 1);

		// Loops until it has stepped past total minus deleted records, 64 per pass.
		while (iCardCount < mjRegisterCardsParam.totalPrivilegeCount-mjRegisterCardsParam.deletedPrivilegeCount)
		{
			// Records before newPrivilegePage4KAddr sit contiguously from the start address; later
			// ones continue one page beyond it. For example, with start 0 and page 4096, record
			// 600 is at 4096 + 4096 + (600 - 512) * 8 = 8896.
			if ((mjRegisterCardsParam.newPrivilegePage4KAddr - mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR) / 8 > iCardCount)
			{
				iAddr = mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR + iCardCount * 8;
			}
			else
			{
				iAddr = mjRegisterCardsParam.newPrivilegePage4KAddr + 4 * 1024 + (iCardCount - (mjRegisterCardsParam.newPrivilegePage4KAddr - mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR) / 8) * 8;
			}

			QueryFlashCmd1.iStartFlashAddr = iAddr;
			QueryFlashCmd1.iEndFlashAddr = iAddr + 0x400 - 1;
			
			udpData = QueryFlashCmd1.ToBytes(wgudp.getUdpPort());

			if (udpData == null)
				break;

			udpData = wgudp.udp_get(udpData, iwaittime, QueryFlashCmd1.xid, IP,Port);

			if (udpData == null)
				break;

			// 24 bytes per record: the 8-byte index entry followed by 16 bytes from the second
			// area.
			byte[] bUpdateData = new byte[4*6];

			if (udpData != null)
			{
				// Reply payload begins at offset 28, seven 4-byte words in.
				System.arraycopy(udpData, 7 * 4, bUpdateData, 0, 1 * 8);
			}

			// the 16-byte part of each record lies in a second area at twice the index address
			iAddr = iAddr * 2 + 0x194000;
			QueryFlashCmd1.iStartFlashAddr = iAddr;
			QueryFlashCmd1.iEndFlashAddr = iAddr + 0x400 - 1;
			byte[] udpDataExt = QueryFlashCmd1.ToBytes(wgudp.getUdpPort());

			if (udpDataExt == null)
				break;
			udpDataExt = wgudp.udp_get(udpDataExt, iwaittime, QueryFlashCmd1.xid, IP,Port);
			if (udpDataExt == null)
				break;

			if (udpDataExt != null)
			{
				// One 1024-byte read of the second area holds 64 records of 16 bytes. The first
				// Update that returns 0 or less ends this chunk.
				for (int i = 0; i < 64; i++)
				{
					MjRegisterCard clsWGMjRegisterStruct = new MjRegisterCard();
					System.arraycopy(udpData, 7 * 4 + i * 8, bUpdateData, 0, 1 * 8);
					System.arraycopy(udpDataExt, 7 * 4 + i * 0x10, bUpdateData, 8, 12 + 4);
					if (clsWGMjRegisterStruct.Update(bUpdateData, iCardCount + i) <= 0)
						break;
					if (m_bStopDownloadPrivilege)
						break;
					clsRegisterCardList.add(clsWGMjRegisterStruct);
				}
			}
			
			// Advances by a full 64 even after an early break, which keeps the next chunk's
			// address aligned.
			iCardCount += 64;
			
			if (m_bStopDownloadPrivilege)
            {
                break;
            }
		}

		// Names are 32-byte slots, 32 per 1 KB page, in the same order as the downloaded records.
		if (mjRegisterCardsParam.totalPrivilegeCount <= m_uploadUserNameMaxlen)
		{
			int iStartPageIndex = (m_userNamePageStart)&0xFFFF;
			QueryFlashCmd1.iStartFlashAddr = iStartPageIndex * 1024;
			QueryFlashCmd1.iEndFlashAddr = QueryFlashCmd1.iStartFlashAddr + 0x400 - 1;
			if (mjRegisterCardsParam.iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR > 0)
			{
				QueryFlashCmd1.iStartFlashAddr = (m_userNamePageHalfStart) * 1024;
			}
			iCardCount = 0;
			// Stops after the page ending at 4840 * 1024 - 1.
			while (QueryFlashCmd1.iStartFlashAddr <= 4840*1024-1)
			{
				QueryFlashCmd1.iEndFlashAddr = QueryFlashCmd1.iStartFlashAddr + 0x400 - 1;
				udpData = wgudp.udp_get(QueryFlashCmd1.ToBytes(wgudp.getUdpPort()), iwaittime, QueryFlashCmd1.xid, IP,Port);
				if (udpData == null)
					break;
				for (int i = 0; i < 1024; i+=32)
				{
					int j = 0;
					byte[] ucConsumer = new byte[32+1];
					ucConsumer[32] = 0;

					for (j = 0; j < 32; j++)
					{
						ucConsumer[j] = udpData[7 * 4 + i+j];

						// j ends as the name length, or 32 when no zero byte is found.
						if (ucConsumer[j] == (byte)0)
						{
							break;
						}
					}
					// A slot starting 0xFF 0xFF, or with an empty first byte, still uses a
					// position but assigns no name.
					if ( (ucConsumer[0]&0xff) == 0xff && (ucConsumer[1] & 0xff) == 0xff || ucConsumer[0] == (byte)0)
					{
						iCardCount++;
						continue;
					}
					// Names are matched to cards by position; a slot beyond the list's size ends
					// this page.
					if (iCardCount < clsRegisterCardList.size())
					{
						String consumerName = new String(ucConsumer, 0, j, "UTF-8");
						((MjRegisterCard)(clsRegisterCardList.get(iCardCount))).setConsumerName(consumerName);
						iCardCount++;
						continue;
					}
					break;
				}
				// No more pages are read once every listed card has been given a slot.
				if (iCardCount >= clsRegisterCardList.size())
					break;

				QueryFlashCmd1.iStartFlashAddr += 0x400;
			}
		}

		
		return clsRegisterCardList;

	}

}
