package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

public class WgMjControllerTest extends WithStandIn {

	@Test
	public void setTimeThenReadStatus() throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		WgMjController controller = controller(SN);
		// Only hour and minute are compared because the format has no seconds; the time set must
		// be the time the status reports.
		assertEquals(1, controller.adjustTimeIP(format.parse("2025-03-04 05:06")));
		assertEquals(1, controller.GetMjControllerRunInformationIP());
		assertEquals("2025-03-04 05:06", format.format(controller.getRuninfo().getDtNow()));
		assertEquals(SN, controller.getRuninfo().getCurrentControllerSN());

		// without a PC address the request leaves from an address that other hosts can answer
		String pc = ((WgMjControllerConfigure) controller(SN).searchControlers().get(0)).getPcIPAddr();
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName(pc)))
		{
			peer.setSoTimeout(2000);
			WgMjController far = controller(SN);
			far.setIP(pc);
			far.setPORT(peer.getLocalPort());
			// The peer reads the request but never replies, so the call gives -1. The two-second
			// timeout stops receive from blocking forever if no request arrives.
			assertEquals(-1, far.adjustTimeIP(new Date()));
			DatagramPacket request = new DatagramPacket(new byte[64], 64);
			peer.receive(request);
			assertEquals(pc, request.getAddress().getHostAddress());
		}
	}

	@Test
	public void productInfo() throws Exception
	{
		MjProductInfo info = new MjProductInfo();
		// GetProductInfoIP fills info and returns non-null on success.
		assertNotNull(controller(SN).GetProductInfoIP(info));
		assertTrue(info.getDesc(), info.getDesc().contains("SN: " + SN) && info.getDesc().contains("6.56"));
		String compact = info.getCompactInfo();
		// After DATA= come 80 + 256 = 336 characters before the final character, which the
		// substring leaves out.
		assertTrue(compact, compact.startsWith("SN=" + SN + ",VER=6.56,DATE=2019-10-21,DATA="));
		assertEquals(80 + 256, compact.substring(compact.indexOf("DATA=") + 5, compact.length() - 1).length());
	}

	@Test
	public void remoteOpenIsRecorded() throws Exception
	{
		WgMjController controller = controller(SN);
		assertEquals(1, controller.RemoteOpenDoorIP(1));
		// The second open passes 7 and card 12345678. getSingleSwipeRecord(-1) then fetches the
		// newest record, this door 2 open, at flash index 1.
		assertEquals(1, controller.RemoteOpenDoorIP(2, 7, 12345678L));
		WgMjControllerSwipeRecord newest = new WgMjControllerSwipeRecord();
		assertEquals(1, controller.getSingleSwipeRecord(-1, newest));
		assertEquals(1, newest.getIndexInDataFlash());
		assertEquals(2, newest.getDoorNo());
		assertTrue(newest.isRemoteOpen());
		assertEquals(12345678L, newest.getCardID());
		try
		{
			// Door 5 must throw IndexOutOfBoundsException; returning at all fails the test.
			controller.RemoteOpenDoorIP(5);
			fail("door 5 accepted");
		}
		catch (IndexOutOfBoundsException expected)
		{
		}
	}

	@Test
	public void remoteOpenFloorAndReboot() throws Exception
	{
		WgMjController controller = controller(SN);
		// A floor open with card 555 is recorded like a door open, and the newest record carries
		// that card.
		assertEquals(1, controller.RemoteOpenFoorIP(12, 3, 555L));
		WgMjControllerSwipeRecord newest = new WgMjControllerSwipeRecord();
		controller.getSingleSwipeRecord(-1, newest);
		assertEquals(555L, newest.getCardID());
		assertEquals(1, controller.RebootControllerIP());
	}

	@Test
	public void configurationIsUpdated() throws Exception
	{
		WgMjController controller = controller(SN);
		// back is read again after the update, so the door delay and super password must have
		// reached the controller, not just the local object.
		WgMjControllerConfigure conf = configure(controller);
		assertEquals("127.0.0.1", conf.getIP().getHostAddress());
		assertEquals(60000, conf.getPort());
		conf.DoorDelaySet(2, 9);
		conf.SuperpasswordSet(1, 123456);
		assertEquals(1, controller.UpdateConfigureIP(conf));
		WgMjControllerConfigure back = configure(controller);
		assertEquals(9, back.DoorDelayGet(2));
		assertEquals(123456, back.SuperpasswordGet(1));
	}

	@Test
	public void networkSettingsAreSet() throws Exception
	{
		WgMjController controller = controller(SN);
		// Serial and network settings are passed as strings, with an empty second field and a null
		// last one; the configuration read next must show all four new values.
		controller.NetIPConfigure(String.valueOf(SN), "", "127.0.0.2", "255.255.255.0", "127.0.0.254", "60001", null);
		WgMjControllerConfigure conf = configure(controller);
		assertEquals("127.0.0.2", conf.getIP().getHostAddress());
		assertEquals("255.255.255.0", conf.getMask().getHostAddress());
		assertEquals("127.0.0.254", conf.getGateway().getHostAddress());
		assertEquals(60001, conf.getPort());

		assertEquals(1, controller.autoIPSetIP(1, "127.0.0.3", "255.0.0.0", "0.0.0.0", 0, 0));
		assertEquals("127.0.0.3", configure(controller).getIP().getHostAddress());
		assertEquals(1, controller.autoIPSetIP(2, "127.0.0.0", "255.0.0.0", "0.0.0.0", 9, 20));
		assertEquals("127.0.0.9", configure(controller).getIP().getHostAddress());
	}

	@Test
	public void searchFindsTheController() throws Exception
	{
		ArrayList found = controller(SN).searchControlers();
		// Exactly one controller answers the search, and the PC address it reports is not a
		// loopback one.
		assertEquals(1, found.size());
		WgMjControllerConfigure conf = (WgMjControllerConfigure) found.get(0);
		assertEquals(SN, conf.getControllerSN());
		assertFalse(conf.getPcIPAddr().startsWith("127."));
	}

	@Test
	public void formatRestoresTheStart() throws Exception
	{
		WgMjController controller = controller(SN);
		controller.RemoteOpenDoorIP(1);
		WgMjControllerConfigure conf = configure(controller);
		conf.DoorDelaySet(1, 9);
		controller.UpdateConfigureIP(conf);

		// FormatIP sets the record counter back to 0 and door 1's delay, set to 9 just above, back
		// to 0; a serial nothing answers gives -1.
		assertEquals(1, controller.FormatIP());
		assertEquals(1, controller.GetMjControllerRunInformationIP());
		assertEquals(0, controller.getRuninfo().getSwipeEndIndex());
		assertEquals(0, configure(controller).DoorDelayGet(1));
		assertEquals(-1, controller(323000000).FormatIP());
	}

	@Test
	public void memoryIsRead() throws Exception
	{
		WgMjController controller = controller(SN);
		// Card 0x0102030405 is wider than 32 bits, so reading it as a 64-bit value at offset 28
		// checks every byte.
		controller.RemoteOpenDoorIP(3, 1, 0x0102030405L);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		// The reply echoes the address 0x4C9000 at offset 20, and the record starts at 28. Its
		// byte 13, where WgMjControllerSwipeRecordTest puts the status, holds 0x12, and the next
		// 16-byte slot, from 44, is still 0xFF.
		assertEquals(1, controller.getControlDataIP(0x4C9000, 1024, data));
		assertEquals(0x4C9000, BitConverter.ToUInt32(data.getData(), 20));
		assertEquals(0x0102030405L, BitConverter.ToUInt64(data.getData(), 28));
		assertEquals(0x12, data.getData()[28 + 13]);
		assertEquals((byte) 0xFF, data.getData()[28 + 16]);
	}

	/**
	 * A controller like the working one, differing only in its address, 127.0.0.2.
	 */
	private static WgMjController elsewhere()
	{
		WgMjController controller = controller(SN);
		controller.setIP("127.0.0.2");
		return controller;
	}

	@Test
	public void tcpCalls() throws Exception
	{
		WgMjController controller = controller(SN);
		// 2026-01-02 is set so that the status read next carries year byte 0x26 at offset 20, the
		// BCD layout in which WgMjControllerRunInformationTest puts 0x25 for 2025.
		assertEquals(1, controller.AdjustTimeIP_TCP(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-02")));
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		assertEquals(1, controller.GetMjControllerRunInformationIP_TCP("127.0.0.1", data));
		assertEquals(WgMjControllerRunInformation.pktlen, data.getData().length);
		assertEquals(0x26, data.getData()[20]);
		String info = controller.GetProductInfoIP_TCP();
		assertTrue(info, info.contains("20-51-"));

		// each call goes to the controller's address, where nobody listens here
		for (Callable<Object> call : Arrays.<Callable<Object>>asList(
				() -> elsewhere().AdjustTimeIP_TCP(new Date()),
				() -> elsewhere().GetMjControllerRunInformationIP_TCP("127.0.0.2", new MjPackeyRecvFData()),
				() -> elsewhere().GetProductInfoIP_TCP()))
		{
			try
			{
				call.call();
				fail("connected to another address");
			}
			catch (ConnectException expected)
			{
			}
		}

		// a failed connect leaves the controller usable once it answers again
		standIn.stop();
		// While the listener is stopped, the call throws ConnectException. After start, the same
		// controller object connects anew and gets 1.
		try
		{
			controller.AdjustTimeIP_TCP(new Date());
			fail("connected to a stopped controller");
		}
		catch (ConnectException expected)
		{
		}
		standIn.start();
		assertEquals(1, controller.AdjustTimeIP_TCP(new Date()));

		// a connection that the controller resets is not used again
		try (ServerSocket resetting = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// The port now leads to a loopback server socket with a backlog of one, whose thread
			// accepts one connection and closes it at once.
			controller.setPORT(resetting.getLocalPort());
			new Thread(() -> {
				try (Socket s = resetting.accept())
				{
					// SO_LINGER on with a zero timeout makes close send a TCP reset, so the call
					// fails with SocketException instead of returning.
					s.setSoLinger(true, 0);
				}
				catch (Exception e)
				{
				}
			}).start();
			controller.AdjustTimeIP_TCP(new Date());
			fail("reset connection gave a reply");
		}
		catch (SocketException expected)
		{
		}
		// Back on port 60000 the call succeeds, so the reset connection was dropped rather than
		// reused.
		controller.setPORT(60000);
		assertEquals(1, controller.AdjustTimeIP_TCP(new Date()));
	}

	@Test
	public void unansweredControllerGivesMinusOne() throws Exception
	{
		WgMjController unanswered = controller(223000999);
		// Serial 223000999 gets no answer, and each call reports -1 rather than throwing.
		assertEquals(-1, unanswered.GetMjControllerRunInformationIP());
		assertEquals(-1, unanswered.getConfigureIP(new MjPackeyRecvFData()));
		assertEquals(-1, unanswered.getControlDataIP(0x4C9000, 1024, new MjPackeyRecvFData()));
		assertEquals(-1, unanswered.FormatIP());
	}

	@Test
	public void modelFollowsSerialNumber()
	{
		// Type and reader count depend on more than the first digit: 123000000 gives type 1 but
		// 100000000 gives 0, and 99 has 0 readers. Also, 170000000 counts as an elevator and
		// 180000000 does not.
		assertEquals(1, WgMjController.getControllerType(123000000));
		assertEquals(2, WgMjController.getControllerType(223000123));
		assertEquals(0, WgMjController.getControllerType(323000000));
		assertEquals(4, WgMjController.getControllerType(423000000));
		assertEquals(0, WgMjController.getControllerType(100000000));
		assertEquals(2, WgMjController.getControllerReaderNum(100000000));
		assertEquals(4, WgMjController.getControllerReaderNum(223000123));
		assertEquals(0, WgMjController.getControllerReaderNum(99));
		assertTrue(WgMjController.IsElevator(170000000));
		assertFalse(WgMjController.IsElevator(180000000));
	}
}
