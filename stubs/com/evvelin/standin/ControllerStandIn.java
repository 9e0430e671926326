/*
 * STAND-IN, NOT THE DEVICE: a plain stand-in for a WG-style TCP/IP door access controller.
 * It answers the requests of the com.evvelin.core library from a small in-memory state
 * (configuration, flash memory, cards, swipe records, FRAM, a clock), on UDP and TCP
 * 127.0.0.1:60000 only, so that every call of the library runs on this machine.
 * It shares no class with the library: it is the other end of the wire.
 *
 * Start: java stubs/com/evvelin/standin/ControllerStandIn.java [SN]   (default SN 223000123)
 * The library's broadcasts reach it only with -Dwg.broadcast=127.0.0.1.
 */
package com.evvelin.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ControllerStandIn {

	public static final int PORT = 60000;
	public static final long DEFAULT_SN = 223000123L;

	private static final int SWIPE_START = 0x4C9000;
	private static final int CARD_START = 4096;
	private static final int CARD_EXT = 0x194000;

	private final long sn;
	private final long startMs = System.currentTimeMillis();
	private long clockOffsetMs;
	private final Set<SocketAddress> watchers = new LinkedHashSet<SocketAddress>();

	private byte[] config;
	private byte[] memory;
	private TreeMap<Long, byte[]> cards;
	private List<byte[]> records;
	private long[] fram;
	private int cardSlotsWritten;

	private DatagramSocket udp;
	private ServerSocket tcp;
	private Thread udpThread;
	private Thread tcpThread;

	public ControllerStandIn(long sn)
	{
		this.sn = sn;
		format();
	}

	public static void main(String[] args) throws Exception
	{
		ControllerStandIn standIn = new ControllerStandIn(args.length > 0 ? Long.parseLong(args[0]) : DEFAULT_SN);
		standIn.start();
		System.out.println("controller stand-in SN " + standIn.sn + " on UDP and TCP 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	public void start() throws Exception
	{
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(new InetSocketAddress(local, PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(local, PORT));
		udpThread = daemon(new Runnable() {
			public void run() { udpLoop(); }
		});
		tcpThread = daemon(new Runnable() {
			public void run() { tcpLoop(); }
		});
	}

	// returns when both ports are free again
	public void stop()
	{
		try
		{
			udp.close();
			tcp.close();
			udpThread.join(2000);
			tcpThread.join(2000);
		}
		catch (Exception e)
		{
		}
	}

	private static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void udpLoop()
	{
		byte[] buf = new byte[2048];
		while (!udp.isClosed())
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] reply = handle(Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
				if (reply != null)
				{
					udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	// one request per connection: read it, write the reply in one write, close
	private void tcpLoop()
	{
		while (!tcp.isClosed())
		{
			try (Socket s = tcp.accept())
			{
				InputStream in = s.getInputStream();
				ByteArrayOutputStream req = new ByteArrayOutputStream();
				byte[] buf = new byte[2048];
				int n = in.read(buf);
				s.setSoTimeout(50);
				while (n > 0)
				{
					req.write(buf, 0, n);
					try
					{
						n = in.read(buf);
					}
					catch (SocketTimeoutException e)
					{
						n = -1;
					}
				}
				byte[] reply = handle(req.toByteArray(), s.getRemoteSocketAddress());
				if (reply != null)
				{
					s.getOutputStream().write(reply);
					s.getOutputStream().flush();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	synchronized byte[] handle(byte[] req, SocketAddress from)
	{
		if (req.length < 20)
		{
			return null;
		}
		long target = u32(req, 12);
		if (target != sn && target != 0xFFFFFFFFL)
		{
			return null;
		}
		int op = (req[0] & 0xFF) << 8 | (req[1] & 0xFF);
		switch (op)
		{
			case 0x2010:
				log("run information");
				return runInformation(req, 0x11);
			case 0x2020:
				watchers.add(from);
				log("run information for server " + from);
				return runInformation(req, 0x21);
			case 0x2030:
				if (req.length >= 1172)
				{
					format();
					log("format");
					return ack(req, 20);
				}
				if (req.length < 28)
				{
					return null;
				}
				setClock(req);
				log("set time " + String.format("%tF %<tT", clock()));
				return ack(req, 20);
			case 0x2040:
				if (req.length < 34)
				{
					return null;
				}
				long card = u64(req, 24);
				int door = (req[32] & 0xFF) + 1;
				addRecord(card, 0x06, 0x10 + door - 1);
				log("remote open door " + door + " floor " + (req[33] & 0xFF) + " card " + card);
				return ack(req, 20);
			case 0x2050:
			{
				log("product info");
				byte[] r = ack(req, 1172);
				r[31] = 6;
				r[30] = 56;
				r[32] = 0x20;
				r[33] = 0x19;
				r[34] = 0x10;
				r[35] = 0x21;
				return r;
			}
			case 0x2080:
				if (req.length < 28 || u32(req, 20) >= fram.length)
				{
					return null;
				}
				fram[(int) u32(req, 20)] = u32(req, 24);
				log("FRAM " + u32(req, 20) + " = " + u32(req, 24));
				return ack(req, 20);
			case 0x2090:
				log("reboot");
				return ack(req, 20);
			case 0x20B0:
			{
				if (req.length < 24)
				{
					return null;
				}
				long index = u32(req, 20);
				if (index == 0xFFFFFFFFL)
				{
					index = records.size() - 1;
				}
				byte[] r = ack(req, 44);
				Arrays.fill(r, 24, 44, (byte) 0xFF);
				if (index >= 0 && index < records.size())
				{
					System.arraycopy(records.get((int) index), 0, r, 24, 16);
					put32(r, 40, index);
				}
				log("swipe record " + index);
				return r;
			}
			case 0x20C0:
				if (req.length < 40)
				{
					return null;
				}
				if (u32(req, 20) == 1)
				{
					System.arraycopy(req, 24, config, 116, 12);
				}
				else if (u32(req, 20) == 2)
				{
					System.arraycopy(req, 24, config, 116, 3);
					config[119] = req[38];
				}
				log("auto IP option " + u32(req, 20) + ": " + ip(config, 116));
				return ack(req, 20);
			case 0x2110:
			case 0x2510:
			{
				if (req.length < 28)
				{
					return null;
				}
				long start = u32(req, 20);
				byte[] r = ack(req, 1052);
				System.arraycopy(req, 20, r, 20, 8);
				Arrays.fill(r, 28, r.length, (byte) 0xFF);
				if (start < memory.length)
				{
					System.arraycopy(memory, (int) start, r, 28, (int) Math.min(1024, memory.length - start));
				}
				log("read memory at " + start);
				return r;
			}
			case 0x2310:
			{
				byte[] r = ack(req, 60);
				put32(r, 28, CARD_START + 8L * cards.size());
				put32(r, 32, 1);
				put32(r, 36, cards.size());
				log("privilege parameters: " + cards.size() + " cards");
				return r;
			}
			case 0x2320:
			{
				if (req.length < 44)
				{
					return null;
				}
				long number = u64(req, 20);
				if ((req[28] & 0x80) == 0)
				{
					cards.remove(number);
					log("delete card " + number);
				}
				else
				{
					cards.put(number, Arrays.copyOfRange(req, 20, 44));
					log("add card " + number);
				}
				writeCards();
				return ack(req, 20);
			}
			case 0x2330:
				cards.clear();
				writeCards();
				log("clear all cards");
				return ack(req, 20);
			case 0x2410:
			{
				byte[] r = ack(req, 1044);
				System.arraycopy(config, 0, r, 20, 1024);
				log("read configuration");
				return r;
			}
			case 0x2420:
				if (req.length < 1172)
				{
					return null;
				}
				for (int i = 0; i < 1024; i++)
				{
					if ((req[1044 + (i >> 3)] >> (i & 7) & 1) != 0)
					{
						config[i] = req[20 + i];
					}
				}
				log("update configuration");
				return ack(req, 20);
			case 0x2520:
				if (req.length < 1172)
				{
					return null;
				}
				for (int i = 0; i < 16; i++)
				{
					if ((req[1044 + (i >> 3)] >> (i & 7) & 1) != 0)
					{
						config[116 + i] = req[20 + i];
					}
				}
				log("network configure: " + ip(config, 116) + " port " + ((config[128] & 0xFF) | (config[129] & 0xFF) << 8));
				return ack(req, 20);
			default:
				return null;
		}
	}

	private void format()
	{
		config = new byte[1024];
		config[116] = 127;
		config[119] = 1;
		config[120] = (byte) 255;
		put32(config, 128, PORT);
		memory = new byte[8 << 20];
		Arrays.fill(memory, (byte) 0xFF);
		cards = new TreeMap<Long, byte[]>();
		records = new ArrayList<byte[]>();
		fram = new long[16];
		cardSlotsWritten = 0;
	}

	// the reply header; a plain acknowledgement is these 20 bytes
	private byte[] ack(byte[] req, int len)
	{
		byte[] r = new byte[len];
		r[0] = req[0];
		r[1] = (byte) (req[1] + 1);
		System.arraycopy(req, 4, r, 4, 4);
		put32(r, 8, sn);
		r[17] = 6;
		r[18] = 0;
		return r;
	}

	private byte[] runInformation(byte[] req, int code)
	{
		byte[] r = ack(req, 360);
		r[1] = (byte) code;
		Calendar c = clock();
		r[20] = bcd(c.get(Calendar.YEAR) % 100);
		r[21] = bcd(c.get(Calendar.MONTH) + 1);
		r[22] = bcd(c.get(Calendar.DAY_OF_MONTH));
		r[23] = (byte) c.get(Calendar.DAY_OF_WEEK);
		r[24] = bcd(c.get(Calendar.HOUR_OF_DAY));
		r[25] = bcd(c.get(Calendar.MINUTE));
		r[26] = bcd(c.get(Calendar.SECOND));
		put32(r, 28, (System.currentTimeMillis() - startMs) / 10);
		put32(r, 36, SWIPE_START);
		put32(r, 40, records.size());
		put32(r, 44, cards.size());
		for (int i = 0; i < 10; i++)
		{
			int index = records.size() - 1 - i;
			put32(r, 64 + 20 * i, index >= 0 ? index : 0xFFFFFFFFL);
			if (index >= 0)
			{
				System.arraycopy(records.get(index), 0, r, 68 + 20 * i, 16);
			}
			else
			{
				Arrays.fill(r, 68 + 20 * i, 84 + 20 * i, (byte) 0xFF);
			}
		}
		for (int i = 0; i < 16; i++)
		{
			put32(r, 264 + 4 * i, fram[i]);
		}
		r[347] = 56;
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startMs);
		packDate(r, 348, start);
		return r;
	}

	private void addRecord(long card, int option, int status)
	{
		byte[] rec = new byte[16];
		put64(rec, 0, card);
		packDate(rec, 8, clock());
		rec[12] = (byte) option;
		rec[13] = (byte) status;
		System.arraycopy(rec, 0, memory, SWIPE_START + 16 * records.size(), 16);
		records.add(rec);
		byte[] push = runInformation(new byte[] {0x20, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0x21);
		for (SocketAddress w : watchers)
		{
			try
			{
				udp.send(new DatagramPacket(push, push.length, w));
			}
			catch (Exception e)
			{
			}
		}
	}

	// card k: bytes 0..7 at 4096 + 8k, bytes 8..23 at 2 * (4096 + 8k) + 0x194000
	private void writeCards()
	{
		int k = 0;
		for (byte[] card : cards.values())
		{
			System.arraycopy(card, 0, memory, CARD_START + 8 * k, 8);
			System.arraycopy(card, 8, memory, 2 * (CARD_START + 8 * k) + CARD_EXT, 16);
			k++;
		}
		for (; k < cardSlotsWritten; k++)
		{
			Arrays.fill(memory, CARD_START + 8 * k, CARD_START + 8 * k + 8, (byte) 0xFF);
			Arrays.fill(memory, 2 * (CARD_START + 8 * k) + CARD_EXT, 2 * (CARD_START + 8 * k) + CARD_EXT + 16, (byte) 0xFF);
		}
		cardSlotsWritten = cards.size();
	}

	private Calendar clock()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
		return c;
	}

	// BCD at 20..26: yy MM dd weekday HH mm ss
	private void setClock(byte[] req)
	{
		Calendar c = Calendar.getInstance();
		c.set(2000 + unbcd(req[20]), unbcd(req[21]) - 1, unbcd(req[22]), unbcd(req[24]), unbcd(req[25]), unbcd(req[26]));
		c.set(Calendar.MILLISECOND, 0);
		clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
	}

	// date word (year-2000 << 9 | month << 5 | day), then time word (hour << 11 | minute << 5 | second / 2)
	private static void packDate(byte[] b, int at, Calendar c)
	{
		int date = (c.get(Calendar.YEAR) - 2000) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH);
		int time = c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2;
		b[at] = (byte) date;
		b[at + 1] = (byte) (date >> 8);
		b[at + 2] = (byte) time;
		b[at + 3] = (byte) (time >> 8);
	}

	private static byte bcd(int v)
	{
		return (byte) (v / 10 << 4 | v % 10);
	}

	private static int unbcd(byte b)
	{
		return (b >> 4 & 0xF) * 10 + (b & 0xF);
	}

	private static long u32(byte[] b, int at)
	{
		return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
	}

	private static long u64(byte[] b, int at)
	{
		return u32(b, at) | u32(b, at + 4) << 32;
	}

	private static void put32(byte[] b, int at, long v)
	{
		for (int i = 0; i < 4; i++)
		{
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	private static void put64(byte[] b, int at, long v)
	{
		put32(b, at, v);
		put32(b, at + 4, v >> 32);
	}

	private static String ip(byte[] b, int at)
	{
		return (b[at] & 0xFF) + "." + (b[at + 1] & 0xFF) + "." + (b[at + 2] & 0xFF) + "." + (b[at + 3] & 0xFF);
	}

	private void log(String what)
	{
		System.out.println("[stand-in " + sn + "] " + what);
	}
}
