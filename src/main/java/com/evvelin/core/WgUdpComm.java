/*
 * Sends command datagrams over one UDP socket and waits for replies matched by sequence number.
 * The constructor creates an unbound broadcast socket and starts a listener thread, which binds
 * it, broadcasts a 28-byte opening packet and queues every received datagram. udp_get and
 * udp_get_notries clear that queue, send, and poll it until a match arrives or the deadline
 * passes. close stops the loop, drops the queue and closes the socket.
 */
package com.evvelin.core;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class WgUdpComm {

	private Thread UDPListenThread;
	private boolean bUDPListenStop;
	private Queue UDPQueue;
	private DatagramSocket UdpSocket;
	private InetAddress m_localIP;
	public static long CommTimeoutMsMin = 300;
	public static int timeourMsInternet = 500;
	public static long triesTotal = 0;

	public WgUdpComm()
	{
		this(null);
	}

	public WgUdpComm(InetAddress m_localIP)
	{
		this.m_localIP = m_localIP;
		UDPQueue = new LinkedBlockingQueue();
		try
		{
			// Created unbound so its options can be set before listenerProc binds it.
			UdpSocket = new DatagramSocket(null);
			UdpSocket.setBroadcast(true);
			UdpSocket.setReceiveBufferSize(16777216);
			UDPListenThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						listenerProc();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			UDPListenThread.start();
			// Gives the listener a short head start to bind; nothing else waits for the bind.
			Thread.sleep(10L);
		}
		catch (Exception e)
		{
		}
	}

	public boolean isUdpStopped()
	{
		return bUDPListenStop;
	}

	public boolean clearAllPacket()
	{
		UDPQueue.clear();
		return true;
	}

	/**
	 * Closing the socket is what ends a receive blocked in listenerProc, because interrupting does
	 * not wake DatagramSocket.receive.
	 */
	public void close()
	{
		bUDPListenStop = true;
		if (UDPListenThread != null)
		{
			UDPListenThread.interrupt();
		}
		if (UDPQueue != null)
		{
			UDPQueue.clear();
			UDPQueue = null;
		}
		if (UdpSocket != null)
		{
			UdpSocket.close();
		}
	}

	// 类型: 0 广播, 1 IP 地址, 2 主机名(互联网)
	public static IPEndPoint GetIPEndByIPAddr(String ipAddr, int ipPort) throws Exception
	{
		// Empty addresses and the three listed addresses become broadcasts on COMM_UDP_PORT,
		// ignoring ipPort. Otherwise a leading digit means a literal address, and anything else a
		// host name.
		if (ipAddr == null || ipAddr.length() == 0)
		{
			return new IPEndPoint(IPEndPoint.BROADCAST, WgTools.COMM_UDP_PORT, 0);
		}
		if (ipAddr.equals("192.0.0.0") || ipAddr.equals("192.168.0.0") || ipAddr.equals("192.168.168.0"))
		{
			return new IPEndPoint(IPEndPoint.BROADCAST, WgTools.COMM_UDP_PORT, 0);
		}
		char first = ipAddr.charAt(0);
		if (first <= '9' && first >= '0')
		{
			return new IPEndPoint(InetAddress.getByName(ipAddr), ipPort, 1);
		}
		return new IPEndPoint(InetAddress.getByName(ipAddr), ipPort, 2);
	}

	public byte[] GetPacket()
	{
		if (UDPQueue.size() <= 0)
		{
			return null;
		}
		return (byte[]) UDPQueue.poll();
	}

	public int getPacketCount()
	{
		return UDPQueue.size();
	}

	// 序列号: 字节 4-7, 小端
	public long getXidOfCommand(byte[] cmd)
	{
		long xid = -1;
		// With 01 00 00 80 in bytes 4 to 7, the result is 0x80000001, or 2147483649; shorter
		// packets give -1.
		if (cmd.length >= WGPacket.MinSize)
		{
			xid = cmd[7] & 0xff;
			xid <<= 24;
			xid += ((cmd[4] & 0xff) | (cmd[5] & 0xff) << 8 | (cmd[6] & 0xff) << 16) & 0xffffff;
		}
		return xid;
	}

	/**
	 * Sends up to three times. Each wait is CommTimeoutMsMin unless parWaitMs lies strictly
	 * between 300 and 10000 and exceeds it, and host names add timeourMsInternet first, so 200
	 * becomes 700. An xid of 0 accepts any reply, and 4294967295 also accepts any reply but stops
	 * after one timeout.
	 */
	public byte[] udp_get(byte[] cmd, int parWaitMs, long xid, String ipAddr, int ipPort) throws Exception
	{
		IPEndPoint endp = GetIPEndByIPAddr(ipAddr, ipPort);
		if (endp.getType() == 2)
		{
			parWaitMs += timeourMsInternet;
		}
		// Drops replies left from earlier commands so they cannot answer this one.
		UDPQueue.clear();
		int triesLeft = 3;
		while (triesLeft-- > 0)
		{
			DatagramPacket packet = new DatagramPacket(cmd, cmd.length, endp.getIpAddr(), endp.getPort());
			UdpSocket.send(packet);
			long startMs = System.currentTimeMillis();
			long deadline = startMs + CommTimeoutMsMin;
			if (CommTimeoutMsMin < parWaitMs && parWaitMs > 300 && parWaitMs < 10000)
			{
				deadline = startMs + parWaitMs;
			}
			if (startMs > deadline)
			{
				return null;
			}
			long shortSleeps = 0;
			while (deadline > System.currentTimeMillis())
			{
				if (UDPQueue.size() > 0)
				{
					byte[] buffer = (byte[]) UDPQueue.poll();
					// 跳过序列号不匹配的应答
					if (xid != 0 && xid != getXidOfCommand(buffer) && xid != 4294967295L)
					{
						continue;
					}
					return buffer;
				}
				// 前 5 毫秒忙等, 之后先短睡再长睡
				if (startMs + 5 <= System.currentTimeMillis())
				{
					// After eleven 1 ms sleeps, the loop switches to 30 ms sleeps.
					if (shortSleeps > 10)
					{
						Thread.sleep(30L);
						continue;
					}
					shortSleeps++;
					Thread.sleep(1L);
				}
			}
			WgTools.WriteLine("tries = {0:" + (3 - triesLeft) + "} cmd={" + BitConverter.ToString(cmd) + "}");
			if (xid == 4294967295L)
			{
				return null;
			}
			// Static, so it counts timeouts across all instances.
			triesTotal++;
		}
		return null;
	}

	/**
	 * Makes one send and one wait, with udp_get's deadline and xid rules.
	 */
	public byte[] udp_get_notries(byte[] cmd, int parWaitMs, long xid, String ipAddr, int ipPort) throws Exception
	{
		IPEndPoint endp = GetIPEndByIPAddr(ipAddr, ipPort);
		if (endp.getType() == 2)
		{
			parWaitMs += timeourMsInternet;
		}
		UDPQueue.clear();
		int triesLeft = 3;
		if (triesLeft-- > 0)
		{
			DatagramPacket packet = new DatagramPacket(cmd, cmd.length, endp.getIpAddr(), endp.getPort());
			UdpSocket.send(packet);
			long startMs = System.currentTimeMillis();
			long deadline = startMs + CommTimeoutMsMin;
			if (CommTimeoutMsMin < parWaitMs && parWaitMs > 300 && parWaitMs < 10000)
			{
				deadline = startMs + parWaitMs;
			}
			if (startMs > deadline)
			{
				return null;
			}
			long shortSleeps = 0;
			while (deadline > System.currentTimeMillis())
			{
				if (UDPQueue.size() > 0)
				{
					byte[] buffer = (byte[]) UDPQueue.poll();
					if (xid != 0 && xid != getXidOfCommand(buffer) && xid != 4294967295L)
					{
						continue;
					}
					return buffer;
				}
				if (startMs + 5 <= System.currentTimeMillis())
				{
					if (shortSleeps > 10)
					{
						Thread.sleep(30L);
						continue;
					}
					shortSleeps++;
					Thread.sleep(1L);
				}
			}
			WgTools.WriteLine("tries = " + (3 - triesLeft) + " cmd=" + BitConverter.ToString(cmd));
			return null;
		}
		return null;
	}

	private void listenerProc() throws Exception
	{
		// Port 0 lets the system pick a free local port, on all addresses or only on m_localIP.
		IPEndPoint localEP = new IPEndPoint(IPEndPoint.ANY, 0, 0);
		if (m_localIP != null)
		{
			localEP = new IPEndPoint(m_localIP, 0, 1);
		}
		IPEndPoint remoteEP = new IPEndPoint(IPEndPoint.BROADCAST, WgTools.COMM_UDP_PORT, 0);
		// 绑定后先广播一个 28 字节的初始包
		byte[] buffer = new byte[28];
		buffer[0] = 13;
		buffer[1] = 13;
		UdpSocket.bind(new InetSocketAddress(localEP.getIpAddr(), localEP.getPort()));
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length, remoteEP.getIpAddr(), remoteEP.getPort());
		UdpSocket.send(packet);
		do
		{
			// Datagrams longer than 1500 bytes are truncated, and the copy keeps only the received
			// length.
			byte[] receiveBuffer = new byte[1500];
			packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			UdpSocket.receive(packet);
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(receiveBuffer, 0, data, 0, packet.getLength());
			UDPQueue.offer(data);
		}
		while (!bUDPListenStop);
	}

	public int getUdpPort()
	{
		if (UdpSocket != null)
		{
			// DatagramSocket reports 0 before binding and -1 once closed.
			return UdpSocket.getLocalPort();
		}
		return 0;
	}

}
