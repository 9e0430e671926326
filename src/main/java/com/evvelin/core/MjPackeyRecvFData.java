/*
 * Holds one received packet; the setter keeps the given array reference, without copying.
 */
package com.evvelin.core;

// 接收到的数据包
public class MjPackeyRecvFData {

	private byte[] data;

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
