/*
 * Holds an address, port and type code for a network endpoint, plus broadcast and any-address
 * constants resolved once at class load.
 */
package com.evvelin.core;

import java.net.InetAddress;

// 网络端点: IP 地址 + 端口 + 类型(0 广播, 1 IP 地址, 2 主机名)
public class IPEndPoint {

	// 广播地址: 系统属性 wg.broadcast 可指定另一个地址(如 127.0.0.1)
	public static InetAddress BROADCAST = getAddress(System.getProperty("wg.broadcast", "255.255.255.255"));
	public static InetAddress ANY = getAddress("0.0.0.0");

	private InetAddress ipAddr;
	private int port;
	private int type;

	public IPEndPoint(InetAddress ipAddr, int port, int type)
	{
		this.ipAddr = ipAddr;
		this.port = port;
		this.type = type;
	}

	/**
	 * Resolves a host name or literal address; any failure returns null, so BROADCAST or ANY can
	 * be null.
	 */
	private static InetAddress getAddress(String addr)
	{
		try
		{
			return InetAddress.getByName(addr);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public InetAddress getIpAddr()
	{
		return ipAddr;
	}

	public int getPort()
	{
		return port;
	}

	public int getType()
	{
		return type;
	}
}
