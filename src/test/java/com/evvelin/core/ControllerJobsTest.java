package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

// privileges, swipe records and the status server against the device's stand-in
public class ControllerJobsTest extends WithStandIn {

	private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Runs after each test, so a failure between StopDownload and AllowDownload cannot leave later
	 * downloads returning null.
	 */
	@After
	public void allowDownload()
	{
		new WgMjControllerPrivilege().AllowDownload();
	}

	/**
	 * Every card starts on 2025-01-01. Only the number and the end date vary, and callers add any
	 * flags.
	 */
	private static MjRegisterCard card(long id, String end) throws Exception
	{
		MjRegisterCard card = new MjRegisterCard();
		card.setCardId(id);
		card.setYmdStart(YMD.parse("2025-01-01"));
		card.setYmdEnd(YMD.parse(end));
		return card;
	}

	@Test
	public void privilegesAreUploadedDownloadedDeletedAndCleared() throws Exception
	{
		MjRegisterCard superCard = card(3000000001L, "2031-01-31");
		superCard.setSuperCard(true);
		MjRegisterCard firstCard = card(1000000001L, "2029-06-30");
		firstCard.FirstCardSet((byte) 3, true);
		firstCard.ControlSegIndexSet((byte) 1, (byte) 2);
		firstCard.ControlSegIndexSet((byte) 3, (byte) 7);
		MjRegisterCard plain = card(2000000001L, "2030-12-31");

		WgMjControllerPrivilege privilege = new WgMjControllerPrivilege();
		// The cards go up as 3000000001, 1000000001, 2000000001, but the download must return them
		// in ascending card number, which the index checks below rely on.
		for (MjRegisterCard c : new MjRegisterCard[] {superCard, firstCard, plain})
		{
			assertEquals(1, privilege.AddPrivilegeOfOneCardIP(SN, "127.0.0.1", 60000, c));
		}

		List cards = privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null);
		assertEquals(3, cards.size());
		MjRegisterCard first = (MjRegisterCard) cards.get(0);
		assertEquals(1000000001L, first.getCardId());
		assertEquals("2029-06-30", YMD.format(first.getYmdEnd()));
		// The first-card flag at 3 and the segment indexes 2 at 1 and 7 at 3 must survive the
		// round trip, and this card's super-card flag stays off.
		assertTrue(first.FirstCardGet((byte) 3));
		assertEquals(2, first.ControlSegIndexGet((byte) 1));
		assertEquals(7, first.ControlSegIndexGet((byte) 3));
		assertFalse(first.isSuperCard());
		assertEquals(2000000001L, ((MjRegisterCard) cards.get(1)).getCardId());
		MjRegisterCard third = (MjRegisterCard) cards.get(2);
		assertEquals(3000000001L, third.getCardId());
		assertTrue(third.isSuperCard());
		assertEquals("2031-01-31", YMD.format(third.getYmdEnd()));

		// Deleting the middle card leaves two, and the super card moves up to index 1.
		assertEquals(1, privilege.DelPrivilegeOfOneCardIP(SN, "127.0.0.1", 60000, 2000000001L));
		cards = privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null);
		assertEquals(2, cards.size());
		assertEquals(3000000001L, ((MjRegisterCard) cards.get(1)).getCardId());
		// every query of the download goes to the controller's address, none to the broadcast address
		InetAddress broadcast = IPEndPoint.BROADCAST;
		// The broadcast address is changed to a loopback address with nothing behind it, so a
		// download that sent any query there would lose its answers. The finally block restores
		// the shared static.
		IPEndPoint.BROADCAST = InetAddress.getByName("127.0.0.2");
		try
		{
			assertEquals(2, privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null).size());
		}
		finally
		{
			IPEndPoint.BROADCAST = broadcast;
		}

		// After clearing, a download returns an empty list, not null. As the next lines show, null
		// is kept for a stopped download.
		assertEquals(1, privilege.ClearAllPrivilegeIP(SN, "127.0.0.1", 60000));
		assertEquals(0, privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null).size());

		// StopDownload is called on the class, yet it makes this instance's DownloadIP return null
		// until AllowDownload is called.
		WgMjControllerPrivilege.StopDownload();
		assertNull(privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null));
		privilege.AllowDownload();
		assertEquals(0, privilege.DownloadIP(SN, "127.0.0.1", 60000, "", null).size());
	}

	@Test
	public void swipeRecordsAreRead() throws Exception
	{
		WgMjControllerSwipeOperate operate = new WgMjControllerSwipeOperate();
		List records = new ArrayList();
		// With no records held, the call returns 0 and adds nothing to the list.
		assertEquals(0, operate.GetSwipeRecords(SN, "127.0.0.1", 60000, records));
		assertEquals(0, records.size());

		WgMjController controller = controller(SN);
		// Door d is opened with card 4000 + d, so record i must show index i + 1, door i + 1 and
		// card 4001 + i. The last record, for example, has index 3, door 3 and card 4003.
		for (int door = 1; door <= 3; door++)
		{
			controller.RemoteOpenDoorIP(door, 1, 4000 + door);
		}
		assertEquals(3, operate.GetSwipeRecords(SN, "127.0.0.1", 60000, records));
		assertEquals(3, records.size());
		for (int i = 0; i < 3; i++)
		{
			WgMjControllerSwipeRecord record = (WgMjControllerSwipeRecord) records.get(i);
			assertEquals(i + 1, record.getIndex());
			assertEquals(i + 1, record.getDoorNo());
			assertEquals(4001 + i, record.getCardID());
			assertTrue(record.isRemoteOpen());
		}

		// the read position is stored only behind the controller's signature check
		List again = new ArrayList();
		// A second read into a fresh list still returns all three records, so the first read left
		// the start position where it was.
		assertEquals(3, operate.GetSwipeRecords(SN, "127.0.0.1", 60000, again));
	}

	@Test
	public void statusServerReceivesPushedStatus() throws Exception
	{
		WgUdpServerCom server = new WgUdpServerCom();
		WGPacketBasicRunInformation4ServerToSend request = new WGPacketBasicRunInformation4ServerToSend();
		// The request goes out through the server's own socket, so the status that comes back is
		// picked up by server and returned by GetRunInfo(SN).
		request.setType((byte) 0x20);
		request.setCode((byte) 0x20);
		request.setIDevSnTo(SN);
		assertEquals(1, server.UDP_OnlySend(request.ToBytes(), 300, "127.0.0.1", 60000));

		WgMjControllerRunInformation info = waitFor(server, 0);
		assertEquals(SN, info.getCurrentControllerSN());
		// The reported clock must be within five seconds of this machine's time.
		assertTrue(Math.abs(info.getDtNow().getTime() - System.currentTimeMillis()) < 5000);

		// A remote open makes a new status with swipe end index 1 arrive. A serial that never
		// reported gives null.
		controller(SN).RemoteOpenDoorIP(2);
		assertEquals(1, waitFor(server, 1).getSwipeEndIndex());
		assertNull(server.GetRunInfo(223000999));

		server.Close();
		// Once closed, the server no longer sends and returns -13.
		assertEquals(-13, server.UDP_OnlySend(request.ToBytes(), 300, "127.0.0.1", 60000));
	}

	/**
	 * Polls GetRunInfo up to 100 times with 20 ms pauses, about two seconds in all, because it
	 * returns whatever status has arrived so far. It stops at the first one with the wanted swipe
	 * end index and otherwise fails the test.
	 */
	private static WgMjControllerRunInformation waitFor(WgUdpServerCom server, long swipeEndIndex) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			WgMjControllerRunInformation info = server.GetRunInfo(SN);
			if (info != null && info.getSwipeEndIndex() == swipeEndIndex)
			{
				return info;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no status with swipe end index " + swipeEndIndex);
	}
}
