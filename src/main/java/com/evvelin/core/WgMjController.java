/*
 * Drives one access controller, known by its serial number m_ControllerSN and reached at
 * m_IP:m_PORT, over UDP and TCP. Most command methods build a WGPacket subclass, stamp type, code,
 * source and target serial through setBaseParam, and pass it to sendUDPPacket or sendPacketTCP.
 * Those serialize it with ToBytes and copy the single reply into a MjPackeyRecvFData. The UDP
 * channel wgudp is created lazily on first use and then reused, but NetIPConfigure and
 * searchControlers replace it; the TCP socket lasts for one exchange only. Replies also refresh
 * the cached bytes at offsets 17 and 18 and, for run-information requests, the shared m_runinfo
 * object.
 */
package com.evvelin.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class WgMjController {

	/**
	 * Target serial put in every packet's destination field. It stays 0 until setControllerSN is
	 * called; -1 makes GetMjControllerRunInformationIP take the serial from the reply instead.
	 */
	private int m_ControllerSN;
	/**
	 * Controller address used by the UDP exchanges and by the TCP variants that pass it to
	 * sendPacketTCP. The empty default is passed through unchanged to udp_get.
	 */
	private String m_IP = "";
	private int m_PORT = WgTools.COMM_UDP_PORT;

	private final int ControllerDriverVer_LOC = 17; //[驱动版本]位置
	private final int ControllerProductTypeCode_LOC = 18; //[硬件品牌]位置
	private int m_ControllerDriverVer; //[驱动版本]
	private int m_ControllerProductTypeCode; //[硬件品牌]

	/**
	 * Shared UDP channel, null until the first UDP exchange. The address it is bound to is fixed
	 * when it is created, so a later PCIPAddr argument has no effect until something replaces it.
	 */
	private WgUdpComm	wgudp;

	/**
	 * Non-null only during sendPacketTCP; the finally block there closes it and resets it to null
	 * after every exchange.
	 */
	private Socket tcp;

	public final int Door_Offline=0;
	public final int Door_NO=1; //-------------Normal Open
	public final int Door_NC=2;
	public final int Door_Online=3;
	public final int Door_OnlyAllowFirstCard=4;

	private int priMaxTries = 3;
	/**
	 * Reply wait, in milliseconds, passed to udp_get by most single-controller commands.
	 */
	private int sleep4Tries = 300;


	/**
	 * Single instance that GetMjControllerRunInformationIP overwrites in place; getRuninfo hands
	 * out this same object.
	 */
	private WgMjControllerRunInformation m_runinfo = new WgMjControllerRunInformation();


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	设置控制器的日期时间
	// 参数：	Date dateTimeNew  需要设置的日期时间
	// 返回：	返回1=更新成功；-1 =更新失败。
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int adjustTimeIP(Date dateTimeNew)throws Exception
	{
		// A null PC address lets sendUDPPacket create an unbound channel if none exists yet.
		return adjustTimeIP(dateTimeNew, null);
	}
	public int adjustTimeIP(Date dateTimeNew, String PCIPAddr)throws Exception
	{
		// Built with the target time, sent as OP_BASIC/CODE_SETDATE with a 300 ms reply wait;
		// returns 1 if any reply arrives, -1 otherwise.
		WGPacketBasicAdjustTimeToSend	send = new WGPacketBasicAdjustTimeToSend(dateTimeNew);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_SETDATE, 0L, m_ControllerSN, (byte)0x00);
		return sendUDPPacket(send, PCIPAddr);
	}

	public int AdjustTimeIP_TCP(Date dateTimeNew)throws Exception
	{
		// Same packet as the UDP form, but sent over a fresh TCP connection to m_IP. The reply
		// lands in a local object that is discarded, so only the 1/-1 result reaches the caller.
		WGPacketBasicAdjustTimeToSend	send = new WGPacketBasicAdjustTimeToSend(dateTimeNew);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_SETDATE, 0L, m_ControllerSN, (byte)0x00);
		MjPackeyRecvFData data = new MjPackeyRecvFData();

		return this.sendPacketTCP(send, m_IP, data);	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	UDP广播方式,设置IP地址、端口号、子网掩码、默认网关。
	// 参数：	int cmdOption, 1=直接设置规定的IP地址（strIP); 2=范围设置IP地址，需要IPstart,IPend参数
	//				String strIP,
	//				String strMask,
	//				String strGateway,
	//				int ipstart, 如：192.168.0.ipstart, 范围取1--253
	//				int ipend	如：192.168.0.ipend,    范围取1--253
	// 返回：	1=更新成功；-1 =更新失败。
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int autoIPSetIP(int cmdOption,
						   String strIP,
						   String strMask,
						   String strGateway,
						   int ipstart,
						   int ipend)  throws Exception
	{
		// Sent with a null PC address, so it goes out on the current wgudp or on a newly created
		// unbound one. The result is 1 or -1, depending only on whether a reply came back.
		WGPacketBasicAutoIPSetToSend	send = new WGPacketBasicAutoIPSetToSend(cmdOption, strIP,strMask,strGateway,ipstart,ipend);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_AUTO_IP_SET, 0L, m_ControllerSN, (byte)0x00);
		return sendUDPPacket(send, null);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	获取网络参数
	// 参数：	MjPackeyRecvFData data
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int getConfigureIP(MjPackeyRecvFData data)throws Exception
	{
		// A bare OP_CONFIG/0x10 packet, the same request searchControlers broadcasts, sent here to
		// the configured serial only, with a longer 1000 ms wait.
		WGPacket 	send = new WGPacket();
		setBaseParam(send, (byte)WGPacket.OP_CONFIG, (byte)0x10, 0L, m_ControllerSN, (byte)0x00);
		int result = sendUDPPacket(send, null, data,1000);
		if (result == -1)
			return result;
		// The reply must be at least 19 bytes long; otherwise these reads throw
		// ArrayIndexOutOfBoundsException.
		m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		m_ControllerProductTypeCode	= data.getData()[ControllerProductTypeCode_LOC];
		return result;
	}

	/**
	 * Fills the five header fields every request needs. from is always 0 in this class, and to is
	 * either the controller serial or 0xFFFFFFFF for broadcast.
	 */
	private void setBaseParam(WGPacket pkt, byte rtype, byte code, long from, long to, byte callReturn){
		pkt.setType	(rtype);
		pkt.setCode	(code);
		pkt.setIDevSnFrom(from);
		pkt.setIDevSnTo	(to);
		pkt.setICallReturn(callReturn);
	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	格式化控制器IP
	// 返回：	Integer:
	//				1: OK
	//				-1 = Error
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int FormatIP()  throws Exception
	{
		// A 1152-byte payload: 1024 data bytes plus 128 trailing bytes. Every byte not written
		// below stays 0, and updateConfigureSuperIP copies the whole array into the packet.
		byte[] data = new byte[1024+128];

		//格式化主控制器
		data[0x3fc] = (byte)0x8A;
		data[0x3fe] = (byte)0x9A;
		data[0x400] = (byte)0x8A;
		data[0x402] = (byte)0x9A;
		data[0x403] = (byte)0xA5;
		data[0x402] = (byte)0xA5;
		data[0x401] = (byte)0xA5;
		data[0x400] = (byte)0xA5;
		data[0x404] = (byte)0x89;
		data[0x405] = (byte)0x98;
		data[0x406] = (byte)0x89;
		data[0x407] = (byte)0x98;

		// The packet goes out only when getControllerType is positive, that is for serials
		// 100000001–299999999 or 400000000–499999999. Any other serial returns -1 with no network
		// traffic.
		int controllerType = this.getControllerType(this.m_ControllerSN);
		if (controllerType > 0) {
			return updateConfigureSuperIP(data);
		}
		return -1;
	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	更新扩展板IP参数
	// 参数：	byte[] data   参数：1152字节
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	private int updateConfigureSuperIP(byte[] data)  throws Exception
	{
		WGPacketWith1152 send = new WGPacketWith1152();
		// OP_BASIC with code 0x30. The caller must supply exactly the 1152 bytes it copies into
		// ucData.
		setBaseParam(send, (byte)WGPacket.OP_BASIC, (byte)0x30, 0L, m_ControllerSN, (byte)0x00);

		// Lazily creates an unbound channel. The 300 ms pause after creation matches the other
		// places that open a WgUdpComm.
		if (this.wgudp == null)
		{
			this.wgudp = new WgUdpComm();
			Thread.sleep(300);
		}

		System.arraycopy(data, 0, send.ucData, 0, data.length);

		byte[] cmd = send.ToBytes(this.wgudp.getUdpPort());
		if (cmd == null){
			WgTools.WriteLine( String.format("\r\n出错1:\t%s", new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒").format(new Date())));
			return -1;
		}

		// Uses the no-retry receive with a fixed transaction value of 0xFFFFFFFF and a 1000 ms
		// wait. A missing reply yields -1 and any reply yields 1; the reply's content is not
		// inspected.
		byte[] recv = wgudp.udp_get_notries(cmd, 1000, 0xFFFFFFFFL, this.m_IP, this.m_PORT);

		int res = 1;
		if (recv == null){
			WgTools.WriteLine( String.format("没有收到数据就退出=%d******************", res));
			return -1;
		}

		return 1;
	}

	/**
	 * Central UDP exchange. It returns 1 when udp_get yields a reply, storing that reply in data
	 * when data is non-null, and -1 on a serialization failure or no reply. The reply is matched
	 * by send.xid and sent to m_IP:m_PORT.
	 */
	private int sendUDPPacket(WGPacket send, String PCIPAddr, MjPackeyRecvFData data, int waitms) throws Exception{
		// Only the first call binds the channel. Later calls ignore PCIPAddr because wgudp is
		// already set.
		if (wgudp == null){
			if (PCIPAddr == null)
				wgudp = new WgUdpComm();
			else{
				InetAddress pc = InetAddress.getByName(PCIPAddr);
				wgudp = new WgUdpComm(pc);
			}
			Thread.sleep(300);
		}
		// The local UDP port is written into the packet, so ToBytes needs the channel to exist
		// first.
		byte[] cmd = send.ToBytes(wgudp.getUdpPort());
		if (cmd == null){
			WgTools.WriteLine("\r\nError 1");
			return -1;
		}
		byte[] recv = wgudp.udp_get(cmd, waitms, send.xid, m_IP, m_PORT);
		int res = 1;
		if (recv != null){
			if (data != null){
				data.setData(recv);
			}
		}else{
			WgTools.WriteLine( String.format("没有收到数据就退出=%d******************", res)) ;
			return -1;
		}
		return 1;
	}

	/**
	 * Fire-and-check form: 300 ms wait and no reply capture. It suits commands whose only result
	 * is whether the controller answered.
	 */
	private int sendUDPPacket(WGPacket send, String PCIPAddr) throws Exception{
		return sendUDPPacket(send, PCIPAddr, null, 300);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	Return if the controller is elevator controller or not
	// 参数：	int controllerSN: Controller serial number
	// 返回：	True=elevator controller; False:normal controllers.
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	static public boolean IsElevator(int controllerSN)
	{
		// Inclusive range check, for example 170000000 → true and 180000000 → false. Every serial
		// it accepts also falls in getControllerType's type-1 band.
		if (controllerSN >= 170000000 && controllerSN <= 179999999)
			return true;

		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	获取参数结构类
	// 返回：	Integer: 1=OK; -1=Error
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int getConfigureIP(WgMjControllerConfigure controlConfigure){

		// Wraps the low-level read so any exception becomes -1 after printing the stack trace. The
		// caller's configure object is reset only after a non-null reply has been received.
		try{
			MjPackeyRecvFData data = new MjPackeyRecvFData();
			if (getConfigureIP(data) != 1)
				return -1;
			if (data.getData() == null)
				return -1;
			controlConfigure.reset();
			// Parsing starts at reply offset 20, the same offset searchControlers and the
			// run-information update use.
			controlConfigure.init(data.getData(), 20);
			return 1;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	装载控制器内存数据。
	// 参数：	int nAddr, 数据地址
	//				int nBytes, 装载的字节数量
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int getControlDataIP(int nAddr, int nBytes, MjPackeyRecvFData data) throws Exception
	{

		// Asks for nBytes starting at address nAddr. The reply must reach offset 18, because the
		// cached bytes are read from it afterwards.
		WGPacketCPU_CONFIG_READToSend 	send = new WGPacketCPU_CONFIG_READToSend(nAddr, nBytes);
		// Uses a raw type byte 0x25 rather than a WGPacket constant.
		setBaseParam(send, (byte)0x25, (byte)0x10, 0L, m_ControllerSN, (byte)0x00);

		int result = sendUDPPacket(send, null, data,1000);
		if (result == -1)
			return result;

		m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		m_ControllerProductTypeCode	= data.getData()[ControllerProductTypeCode_LOC];

		return result;

	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	取得控制器设计端口数量
	// 参数：	int controllerSN: Controller serial number
	// 返回：	0~4
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	static public int getControllerReaderNum(int controllerSN)
	{
		// Maps serial bands to reader counts: 100000000–199999999 → 2, 200000000–299999999 → 4,
		// 300000000–399999999 → 0, 400000000–499999999 → 4, and everything else, negatives
		// included, → 0.
		if (controllerSN >= 100000000)
		{
			if (controllerSN <= 199999999)
				return 2;
			if (controllerSN <= 299999999)
				return 4;
			if (controllerSN <= 399999999)
				return 0;
			if (controllerSN <= 499999999)
				return 4;
		}
		return 0;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	取得设备类型
	// 参数：	int controllerSN: Controller serial number
	// 返回：	0=未知， 1= 2门单接口， 2=4门单接口， 4=电梯控制器
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	static public int getControllerType(int controllerSN)
	{
		// Uses a strict > 100000000, unlike getControllerReaderNum, so serial 100000000 itself
		// gives type 0 here but 2 readers there. Bands: …199999999 → 1, …299999999 → 2, …399999999
		// → 0, …499999999 → 4.
		if (controllerSN > 100000000)
		{
			if (controllerSN <= 199999999)
				return 1;
			if (controllerSN <= 299999999)
				return 2;
			if (controllerSN <= 399999999)
				return 0;
			if (controllerSN <= 499999999)
				return 4;
		}
		return 0;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	取得最新的运行状态信息结构类。
	// 返回：	Integer: -1,Error。1,OK
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int GetMjControllerRunInformationIP()throws Exception
	{
		// Uses a throwaway reply holder; callers of this form read the result through getRuninfo.
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return GetMjControllerRunInformationIP(data, null);
	}
	public int GetMjControllerRunInformationIP(MjPackeyRecvFData data)throws Exception
	{
		return GetMjControllerRunInformationIP(data, null);
	}
	public int GetMjControllerRunInformationIP(MjPackeyRecvFData data, String PCIPAddr) throws Exception
	{
		WGPacketBasicRunInformationToSend send = new WGPacketBasicRunInformationToSend();
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_READRUNINFO, 0L, m_ControllerSN, (byte)0x00);
		// Returns -1 immediately on no reply, leaving m_runinfo as it was.
		int result = sendUDPPacket(send, PCIPAddr, data, sleep4Tries);
		if (result == -1)
			return result;
		m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		m_ControllerProductTypeCode	= data.getData()[ControllerProductTypeCode_LOC];

		//更新控制器运行信息
		byte[] recv = data.getData();
		// When the serial is unknown (-1), bytes 8–11 are decoded little-endian as the serial. For
		// example, 39 30 00 00 hex gives 0x3039 = 12345. The 256L on the top byte keeps a value at
		// or above 0x80000000 positive as a long.
		if (this.m_ControllerSN != -1){
			m_runinfo.UpdateInfo(recv, 20, this.m_ControllerSN);
   		}else{
   			long controllerSN = (recv[8] & 0xFF) + 256*(recv[9] & 0xFF) + 256* 256*(recv[10] & 0xFF) + 256L*256*256*(recv[11] & 0xFF);
   			m_runinfo.UpdateInfo(recv, 20, controllerSN);
   		}

		for (int i=0; i < 10; i++){
			if (m_runinfo.newSwipes[i].getIndexInDataFlash() != 0x0FFFFFFFL)
				continue;
			break;
		}

		return 1;
	}

	/**
	 * Opens a connection to PCIPAddr:m_PORT if none is open, sends the packet, then reads until
	 * the peer closes the stream. The socket is always closed afterwards, so each call pays for a
	 * new connection. The result is 1 with data filled, or -1 when zero bytes arrived.
	 */
	private int sendPacketTCP(WGPacket send, String PCIPAddr, MjPackeyRecvFData data) throws Exception
	{
		int res = 0;
		if (tcp == null){
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(InetAddress.getByName(PCIPAddr), m_PORT));
			// Assigned only after connect returns, so a failed connect leaves tcp null and throws
			// to the caller.
			tcp = socket;  //连接成功后才保存
		}

		tcp.setReceiveBufferSize(2000);
		tcp.setSendBufferSize(2000);

		// The packet carries the TCP local port where the UDP path puts the UDP port.
		byte[] cmd = send.ToBytes(tcp.getLocalPort());  //获取协议数据
		if (cmd == null){
			WgTools.WriteLine("\r\nError 1");
			return -1;
		}
        byte[] buf = new byte[2000];
        int total_len=0;
		try {
		OutputStream writer = tcp.getOutputStream();
        writer.write(cmd, 0, cmd.length);
        writer.flush();

        InputStream reader = tcp.getInputStream();
        int len = -1;
        // The loop ends only at end of stream (-1), so the call blocks until the controller closes
        // the connection.
        while ((len = reader.read(buf, 0, buf.length)) > -1){
        		total_len +=len;
        }
		} finally {
        tcp.close();  //控制器应答或读写出错后关闭连接, 下次重新连接
        tcp = null;
		}
        // Zero bytes received is reported as -1 and leaves data untouched.
        if (total_len > 0)
        {
        		byte[] data_tcp = new byte[total_len];
			System.arraycopy(buf, 0, data_tcp, 0, total_len);
        		data.setData(data_tcp);
        	}
        else
		{
			res = 1;
			WgTools.WriteLine( String.format("没有收到数据就退出=%d******************", res));
			return -1;
		}

		return 1;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	取得最新的运行状态信息结构类。
	// 参数：	String strIP,
	// 返回：	Integer: -1,Error。1,OK
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int GetMjControllerRunInformationIP_TCP(String strIP, MjPackeyRecvFData data) throws Exception
	{

		// Same request as the UDP run-information read, but it only refreshes the cached bytes at
		// 17 and 18; m_runinfo is not updated on this path.
		WGPacketBasicRunInformationToSend send = new WGPacketBasicRunInformationToSend();
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_READRUNINFO, 0L, m_ControllerSN, (byte)0x00);

		int result = sendPacketTCP(send, strIP, data);
		if (result == -1)
			return result;
		m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		m_ControllerProductTypeCode	= data.getData()[ControllerProductTypeCode_LOC];
		return result;
	}

	/**
	 * tcp is non-null only inside a sendPacketTCP exchange, because that method resets it to null
	 * when it finishes.
	 */
	private int getPort(){
		return tcp.getLocalPort();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	获取控制器基本信息。
	// 参数：	MjProductInfo info
	// 返回：	String: null = error
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public String GetProductInfoIP(MjProductInfo info)  throws Exception
	{


		// Requests product information with a 300 ms wait and returns null when no reply arrives.
		WGPacket 	send = new WGPacket();
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_PRODUCTINFO_GET, 0L, m_ControllerSN, (byte)0x00);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		int result = sendUDPPacket(send, null, data, sleep4Tries);
		if (result == -1)
			return null;

		//更新控制器运行信息
		this.m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		this.m_ControllerProductTypeCode = data.getData()[ControllerProductTypeCode_LOC];

		byte[] recv = data.getData();
		// Serial decoded little-endian from reply bytes 8–11, the same way as in
		// GetMjControllerRunInformationIP.
		long controllerSN = (recv[8] & 0xFF) + 256*(recv[9] & 0xFF) + 256* 256*(recv[10] & 0xFF) + 256L*256*256*(recv[11] & 0xFF);

		String strRet ;
		strRet = String.format("控制器SN: %d\r\n", controllerSN);
		// Version is printed as byte 31, a dot, then byte 30, each as unsigned. For example, 0x02
		// and 0x05 give 2.5.
		strRet += String.format("驱动版本: %d.%d\r\n", recv[31] & 255, recv[30] & 255);
		// The four bytes 32–35 are printed in hex. %2x pads a single-digit value with a space, not
		// a zero.
		strRet += String.format("驱动日期: %2x%2x-%2x-%2x\r\n", recv[32] & 255, recv[33] & 255, recv[34] & 0xFF, recv[35] & 255);

   		// The description receives only the three summary lines; the hex dump appended next goes
   		// only into the returned string.
   		info.setDesc(strRet);
   		strRet += "获取控制器信息:\r\n" + BitConverter.ToString(recv);

		String strinfo = String.format("SN=%d,", controllerSN);
   		strinfo += String.format("VER=%d.%d,", recv[31] & 255, recv[30] & 255);
   		strinfo +=  String.format("DATE=%2x%2x-%2x-%2x,", recv[32] & 255, recv[33] & 255, recv[34] & 255, recv[35] & 255);

   		// Takes characters 40–119 and 1920–2175 of the dash-free hex string. The string must be at
   		// least 2176 characters long, or substring throws StringIndexOutOfBoundsException.
   		strinfo += "DATA=" + BitConverter.ToString(recv).replaceAll("-", "").substring(40, 120) +
   				BitConverter.ToString(recv).replaceAll("-", "").substring(1920, 2176) + ";";
   		info.setCompactInfo(strinfo);

		return strRet;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	TCP方式获取控制器基本信息。
	// 返回：	String: null = error
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public String GetProductInfoIP_TCP()  throws Exception
	{
		WGPacket 	send = new WGPacket();
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_PRODUCTINFO_GET, 0L, m_ControllerSN, (byte)0x00);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		// Sent to m_IP over TCP. Unlike the UDP form, it fills no MjProductInfo and returns just a
		// labelled dump of the reply.
		int result = sendPacketTCP(send, m_IP, data);
		if (result == -1)
			return null;

		this.m_ControllerDriverVer 		= data.getData()[ControllerDriverVer_LOC];
		this.m_ControllerProductTypeCode = data.getData()[ControllerProductTypeCode_LOC];

		return "获取控制器信息: " + BitConverter.ToString(data.getData());
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	取得单条刷卡记录
	// 参数：	Integer = 刷卡记录序号
	//				WgMjControllerSwipeRecord
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int getSingleSwipeRecord(int SwipeIndex, WgMjControllerSwipeRecord swiper) throws Exception
	{
		// Asks for the record at SwipeIndex with a 300 ms wait.
		WGPacketBasicGetSingleSwipeRecordToSend 	send = new WGPacketBasicGetSingleSwipeRecordToSend(SwipeIndex);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_SWIPE_GET, 0L, m_ControllerSN, (byte)0x00);

		MjPackeyRecvFData recv = new MjPackeyRecvFData();
		int result = sendUDPPacket(send, null, recv, sleep4Tries);
		if (result == -1)
			return -1;


		// The position is read little-endian from bytes 40–43; the reply must be at least 44 bytes
		// long.
		byte[] data = recv.getData();
		//记录位置，0xFFFFFFFF表示无记录
		long index = (data[8+32] & 0xFF) + 256*(data[9+32] & 0xFF) + 256* 256*(data[10+32] & 0xFF) + 256L*256*256*(data[11+32] & 0xFF);

		// When the controller reports no record, swiper is left unchanged but the method still
		// returns 1. Callers must tell that case apart through swiper itself.
		if (index < 0xFFFFFFFFL)
			swiper.Update(data, 24, m_ControllerSN, index);

		return 1;

	}




	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	广播方式设置控制器网络参数
	// 参数：	String strSN, String strMac, String strIP, String strMask,
	//				String strGateway, String strPort, String PCIPAddr
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public void NetIPConfigure(String strSN, String strMac, String strIP, String strMask,String strGateway, String strPort, String PCIPAddr) throws Exception
	{
		// Always discards the current channel and builds a new one, bound to PCIPAddr when given.
		// Later UDP commands in this instance reuse this new channel.
		wgudp = null;
		if (PCIPAddr == null){
			wgudp = new WgUdpComm();
		}else if (PCIPAddr == null)
			wgudp = new WgUdpComm();
		else {
			InetAddress pc = InetAddress.getByName(PCIPAddr);
			wgudp = new WgUdpComm(pc);
		}
		Thread.sleep(300);

		WGPacketWith1152 send = new WGPacketWith1152();
		// OP_CPU_CONFIG/0x20 with the target filled in just below rather than from m_ControllerSN.
		setBaseParam(send, (byte)WGPacket.OP_CPU_CONFIG, (byte)0x20, 0L, 0L, (byte)0x00);

		// A null or non-numeric strSN gives -1 and so targets broadcast serial 0xFFFFFFFF.
		// Otherwise the parsed serial is the target.
		int nSn = NumberUtils.toInt(strSN, -1);
		if (nSn == -1){  //local area network
			send.setIDevSnTo(0xFFFFFFFFL);
		}else{
			send.setIDevSnTo(NumberUtils.toLong(strSN));
		}

		// tmp becomes the transmitted payload; send2 is only a staging area for offsets 116–131.
		byte[] tmp = new byte[1024+128];
		Arrays.fill(tmp, (byte)0);

		WGPacketWith1152 send2 = new WGPacketWith1152();
		// Values are staged at byte 116 onward: IP 116–119, mask 120–123, gateway 124–127, port
		// 128–129. Each byte's flag sits in the trailing bitmap at 1024 + (n >> 3), bit n & 7. For
		// example, byte 116 → ucData[1038] bit 4.
		int pIndex = 116;
		byte[] bytes;
		int nStartByte= pIndex;
		bytes = BitConverter.GETIPBytes(strIP);
		System.arraycopy(bytes, 0, send2.ucData, nStartByte, bytes.length);
  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));

		pIndex = 120;
		nStartByte= pIndex;
		bytes = BitConverter.GETIPBytes(strMask);
		System.arraycopy(bytes, 0, send2.ucData, nStartByte, bytes.length);
  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));

  		pIndex = 124;
		nStartByte= pIndex;
		// A blank or null gateway is sent as 0.0.0.0.
		if (StringUtils.isBlank(strGateway)){
			send2.ucData[nStartByte] = 0;
			send2.ucData[nStartByte+1] = 0;
			send2.ucData[nStartByte+2] = 0;
			send2.ucData[nStartByte+3] = 0;
		}else{
			bytes = BitConverter.GETIPBytes(strGateway);
			System.arraycopy(bytes, 0, send2.ucData, nStartByte, bytes.length);
		}
  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));
  		nStartByte++;

  		send2.ucData[(nStartByte >>3)+1024] |= (byte)(1 << (nStartByte & 7));

  		// The port is stored little-endian. For example, 60000 = 0xEA60 gives 0x60 at 128 and 0xEA
  		// at 129. A non-numeric strPort becomes 0.
  		pIndex = 128;
  		send2.ucData[pIndex] = (byte)(NumberUtils.toInt(strPort) & 0xFF);
  		send2.ucData[(pIndex >>3)+1024] |= (byte)(1 << (pIndex & 7));
  		pIndex++;

  		send2.ucData[pIndex] = (byte)((NumberUtils.toInt(strPort) >> 8) & 0xFF);
  		send2.ucData[(pIndex >>3)+1024] |= (byte)(1 << (pIndex & 7));



  		int j = 0;

		// Moves the 16 staged bytes (116–131) to offsets 0–15 of tmp and flags bytes 0–15. That
		// sets tmp[1024] and tmp[1025] to 0xFF.
		for (j = 0; j < 16; j++){
			tmp[j] = (byte)(send2.ucData[116+j] & 0xFF);
			tmp[(j >>3)+1024] |= (byte)(1 << (j & 7));
		}

		System.arraycopy(tmp, 0, send.ucData, 0, tmp.length);

		byte[] cmd = send.ToBytes(wgudp.getUdpPort());
		if (cmd == null){
			WgTools.WgDebugWrite("Err: IP Configure");
		}else{
			// Sent to a null address on the standard UDP port, with a fixed transaction value of
			// 0x7FFFFFFF and a 300 ms wait. The reply, if any, is not returned to the caller.
			wgudp.udp_get(cmd, sleep4Tries, 0x7FFFFFFF, null, WgTools.COMM_UDP_PORT);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	重新启动控制器。
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int RebootControllerIP()throws Exception
	{
		return RebootControllerIP(null);
	}
	/**
	 * Sent to the configured serial with a 300 ms wait. Returns 1 if the controller answers and -1
	 * if it does not.
	 */
	public int RebootControllerIP(String PCIPAddr) throws Exception
	{
		WGPacket 	send = new WGPacket();
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_REBOOT, 0L, m_ControllerSN, (byte)0x00);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return sendUDPPacket(send, PCIPAddr, data, sleep4Tries);
	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	远程开指定门编号的门。
	// 参数：	doorNO = 门编号
	//				OperatorID: 操作员ID编号。
	//				OperatorCardNO:操作员卡号。
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int RemoteOpenDoorIP(int doorNO) throws Exception
	{
		// Defaults to operator ID 1 and operator card Long.MIN_VALUE.
		return RemoteOpenDoorIP(doorNO, 1, Long.MIN_VALUE);
	}
	public int RemoteOpenDoorIP(int doorNO, long OperatorID, long OperatorCardNO)  throws Exception
	{
		WGPacketBasicRemoteOpenDoorToSend send = new WGPacketBasicRemoteOpenDoorToSend(doorNO);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_REMOTE_OPEN, 0L, m_ControllerSN, (byte)0x00);
		// IDs of 0 or below are raised to 1; for example, 0 or -5 becomes 1.
		send.setOperatorID(Math.max(OperatorID, 1));
		send.setOperatorCardNO(OperatorCardNO);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return sendUDPPacket(send, null, data, sleep4Tries);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	电梯控制器用特权卡开指定楼层号。
	// 参数：		floorNO = 楼层编号
	//				OperatorID: 操作员ID编号。
	//				OperatorCardNO:操作员卡号。
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int RemoteOpenFoorIP(int floorNO, long operatorId, long operatorCardNO) throws Exception
	{
		// Uses the two-argument constructor, with door 1 plus floorNO, under the same remote-open
		// code as door opening.
		WGPacketBasicRemoteOpenDoorToSend send = new WGPacketBasicRemoteOpenDoorToSend(1, floorNO);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_REMOTE_OPEN, 0L, m_ControllerSN, (byte)0x00);
		send.setOperatorID(Math.max(operatorId, 1));
		send.setOperatorCardNO(operatorCardNO);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return sendUDPPacket(send, null, data, sleep4Tries);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	更新一个4字节的数据到控制器内存
	// 参数：	long FRamIndex,
	//				long newValue
	//
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	private int UpdateFRamIP(long FRamIndex, long newValue) throws Exception
	{
		// Writes newValue at index FRamIndex with a 300 ms wait. Returns 1 only if a reply
		// arrives.
		WGPacketBasicFRamSetToSend 	send = new WGPacketBasicFRamSetToSend(FRamIndex, newValue);
		setBaseParam(send, (byte)WGPacket.OP_BASIC, OPBasicCode.CODE_FRAM_SET, 0L, m_ControllerSN, (byte)0x00);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return sendUDPPacket(send, null, data, sleep4Tries);
	}

	public int UpdateLastGetRecordLocationIP(long newValue)  throws Exception
	{

		String charTable = "\u6df1\u5c65\u8584\u5919\u5174\u6e29\u51ca\u4f3c\u5170\u65af\u99a8\u5982\u677e\u4e4b\u76db\u5ddd\u6d41\u4e0d\u606f\u6e0a\u6f84\u53d6\u6620\u5bb9\u6b62\u82e5\u601d\u8a00\u8f9e\u5b89\u5b9a\u7b03\u521d\u8bda\u7f8e\u614e\u7ec8\u5b9c\u4ee4\u8363\u4e1a\u6240\u57fa\u7c4d\u751a\u65e0\u7adf\u5b66\u4f18\u767b\u4ed5\u6444\u804c\u4ece\u653f\u5b58\u4ee5\u7518\u68e0\u53bb\u800c\u76ca\u548f\u4e50\u6b8a\u8d35\u8d31\u793c\u522b\u5c0a\u5351\u4e0a\u548c\u4e0b\u7766\u592b\u5531\u5987\u968f\u5916\u53d7\u5085\u8bad\u5165\u5949\u6bcd\u4eea\u8bf8\u59d1\u4f2f\u53d4\u72b9\u5b50\u6bd4\u513f\u5b54\u6000\u5144\u5f1f\u540c\u6c14\u8fde\u679d\u4ea4\u53cb\u6295\u5206\u5207\u78e8\u7bb4\u89c4\u4ec1\u6148\u9690\u607b\u9020\u6b21\u5f17\u79bb\u8282\u4e49\u5ec9\u9000\u98a0\u6c9b\u532a\u4e8f\u6027\u9759\u60c5\u9038\u5fc3\u52a8\u795e\u75b2\u5b88\u771f\u5fd7\u6ee1\u9010\u7269\u610f\u79fb\u575a\u6301\u96c5\u64cd\u597d\u7235\u81ea\u7e3b\u90fd\u9091\u534e\u590f\u4e1c\u897f\u4e8c\u4eac\u80cc\u9099\u9762\u6d1b\u6d6e\u6e2d\u636e\u6cfe\u5bab\u6bbf\u76d8\u90c1\u697c\u89c2\u98de\u60ca\u56fe\u5199\u79bd\u517d\u753b\u5f69\u4ed9\u7075\u4e19\u820d\u508d\u542f\u7532\u5e10\u5bf9\u6979\u8086\u7b75\u8bbe\u5e2d\u9f13\u745f\u5439\u7b19\u5347\u9636\u7eb3\u965b\u5f01\u8f6c\u7591\u661f\u53f3\u901a\u5e7f\u5185\u5de6\u8fbe\u627f\u660e\u65e2\u96c6\u575f\u5178\u4ea6\u805a\u7fa4\u82f1\u675c\u7a3f\u949f\u96b6\u6f06\u4e66\u58c1\u7ecf\u5e9c\u7f57\u5c06\u76f8\u8def\u4fa0\u69d0\u537f\u6237\u5c01\u516b\u53bf\u5bb6\u7ed9\u5343\u5175\u9ad8\u51a0\u966a\u8f87\u9a71\u6bc2\u632f\u7f28\u4e16\u7984\u4f88\u5bcc\u8f66\u9a7e\u80a5\u8f7b\u7b56\u529f\u8302\u5b9e\u52d2\u7891\u523b\u94ed\u78fb\u6eaa\u4f0a\u5c39\u4f50\u65f6\u963f\u8861\u5944\u5b85\u66f2\u961c\u5fae\u65e6\u5b70\u8425\u6853\u516c\u5321\u5408\u6d4e\u5f31\u6276\u503e\u7eee\u56de\u6c49\u60e0\u8bf4\u611f\u6b66\u4e01\u4fca\u4e42\u5bc6\u52ff\u591a\u58eb\u5bd4\u5b81\u664b\u695a\u66f4\u9738\u8d75\u9b4f\u56f0\u6a2a\u5047\u9014\u706d\u8662\u8df5\u571f\u4f1a\u76df\u4f55\u9075\u7ea6\u6cd5\u97e9\u5f0a\u70e6\u5211\u8d77\u7fe6\u9887\u7267\u7528\u519b\u6700\u7cbe\u5ba3";

		MjPackeyRecvFData data = new MjPackeyRecvFData();
		// Reads a block through getControlDataIP using fixed address and length arguments. That
		// call also refreshes the cached bytes at 17 and 18.
		int result = getControlDataIP(197504, 1427898384, data);
		if (result <= 0)
			return -1;

		byte[] recv = data.getData();
		// Bytes 28–31 must equal m_ControllerSN. On a mismatch the method returns 1 without
		// writing anything.
		int controllerSN = recv[28] + recv[29]*256 + recv[30]*256*256 + recv[31]*256*256*256;
		if (controllerSN != this.m_ControllerSN){
			return 1;
		}
		// Bytes 36 and 37 must match the low and high byte of the table character at the position
		// given by byte 28. A mismatch again returns 1 with no write, so a result of 1 alone does
		// not prove the update happened.
		if ((charTable.charAt(recv[28]) & 0xFF) != (recv[36] & 0xFF)){
			return 1;
		}
		if (charTable.charAt(recv[28]) >> 8 != (recv[37] & 0xFF)){
			return 1;
		}

		// Reached only when all three checks pass. Writes newValue to index 8 and returns that
		// write's result.
		return UpdateFRamIP(8, newValue );
	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 属性：	公开
	// 功能：	广播方式搜索局域网内所有的控制器，返回ArrayList ControllerConfigure 数组
	// 返回：	ArrayList ControllerConfigure 数组
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList searchControlers()  throws Exception{

		ArrayList controlers = new ArrayList();
		// 0xFFFFFFFF serves both as the broadcast destination serial and as the transaction value
		// passed to udp_get.
		Long from = 0xFFFFFFFFL;
		WGPacket send = new WGPacket();
		setBaseParam(send, (byte)WGPacket.OP_CONFIG, (byte)0x10, 0L, from , (byte)0x00);

		ArrayList controllerSNs = new ArrayList();
		WgTools.setM_gPTC(2);

		final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

        // Sends once from every up, non-loopback interface, because a broadcast leaves only
        // through the interface its socket is bound to.
        while (interfaces.hasMoreElements()) {
            final NetworkInterface cur = interfaces.nextElement();

            if (cur.isLoopback() || !cur.isUp()) {
                continue;
            }

            final Enumeration<InetAddress> addrs = cur.getInetAddresses();

            while (addrs.hasMoreElements()) {
                final InetAddress addr = addrs.nextElement();

                // Only IPv4 unicast addresses get a probe.
                if (!(addr instanceof Inet4Address) || addr.isLoopbackAddress()
                        || addr.isMulticastAddress()) {
                    continue;
                }

				// Each probe replaces wgudp. After the search, later UDP commands reuse the
				// channel bound to the last address tried.
				wgudp = new WgUdpComm(addr);
				Thread.sleep(300);

				byte[] cmd = send.ToBytes(this.wgudp.getUdpPort());
				if (cmd == null)
					continue;

				// One udp_get per address, 300 ms wait. A missing reply skips that address.
				byte[] recv = wgudp.udp_get(cmd, 300, from, null, WgTools.COMM_UDP_PORT);

				if (recv == null)
					continue;
				WgMjControllerConfigure mjconf = new WgMjControllerConfigure(recv, 20);
				// Deduplicates by serial, so a controller seen from several interfaces is listed
				// once, with the host address of the first interface that reached it.
				if (controllerSNs.indexOf(mjconf.getControllerSN()) < 0){
					controllerSNs.add(mjconf.getControllerSN());
					mjconf.setPcIPAddr(addr.getHostAddress());
					controlers.add(mjconf);
				}
            }
        }
		return controlers;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	// 类型：	Function
	// 功能：	更新控制器网络参数
	// 参数：	WgMjControllerConfigure mjconf
	// 返回：	Integer: 1=成功；-1=失败
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	public int UpdateConfigureIP(WgMjControllerConfigure mjconf)  throws Exception
	{
		// Sends the configure object's parameter bytes together with its update flags.
		return UpdateConfigureIP(mjconf.getParam(), mjconf.getNeedUpdateBits());
	}
	public int UpdateConfigureIP(byte[] dataParam, byte[] dataNeedUpdate) throws Exception
	{
		WGPacketWith1152 	send = new WGPacketWith1152();
		setBaseParam(send, (byte)WGPacket.OP_CONFIG, (byte)0x20, 0L, m_ControllerSN, (byte)0x00);
		// Parameter bytes go from offset 0. The flag bytes go at offset 1024, the same place
		// NetIPConfigure puts its per-byte flag bitmap.
		System.arraycopy(dataParam, 0, send.ucData, 0, dataParam.length);
		System.arraycopy(dataNeedUpdate, 0, send.ucData, 1024, dataNeedUpdate.length);
		MjPackeyRecvFData data = new MjPackeyRecvFData();
		return sendUDPPacket(send, null, data, sleep4Tries);
	}






    public int getControllerSN() {
        return this.m_ControllerSN;
    }

    public void setControllerSN(int ControllerSN) {
        this.m_ControllerSN = ControllerSN;
    }

    public String getIP() {
        return m_IP;
    }

    public void setIP(String m_IP) {
        this.m_IP = m_IP;
    }

    public int getPORT() {
        return m_PORT;
    }

    public void setPORT(int m_PORT) {
        this.m_PORT = m_PORT;
    }

	/**
	 * Returns the live m_runinfo object, so the caller sees later updates in place.
	 */
	public WgMjControllerRunInformation getRuninfo() {
		return m_runinfo;
	}
}
