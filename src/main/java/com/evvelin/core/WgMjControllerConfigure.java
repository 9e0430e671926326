/*
 * Holds an access-controller parameter image as byte arrays and offers typed getters and setters
 * over fixed byte offsets in it. reset fills a 496-byte main table with defaults, allocates a
 * 1024-byte secondary table and a 128-byte change bitmap, and then clears the bitmap. init then
 * overlays bytes from a received packet: either the whole table or only the network and web
 * fields, chosen by the packet's second byte. Setters that change table bytes also set the
 * matching bits in the change bitmap, one bit per byte offset, so a caller can pair getParam with
 * getNeedUpdateBits to find which bytes were edited. Two-byte values are little-endian, and
 * getIntValue reads from the secondary table when an offset lies past the main one.
 */
package com.evvelin.core;

import java.net.InetAddress;

public class WgMjControllerConfigure {
	/**
	 * Instance constants: the WARNBIT values cover bit positions 0..7, so each one names a single
	 * bit of a byte.
	 */
	public final int ALARMOUT_IF_24HOUR_PIN = 4;
	public final int ALARMOUT_IF_HELP_PIN = 5;
	public final int ALARMOUT_IF_SETBYCARD_PIN = 3;
	public final int WARN_MIN_TIMEOUT_DEFAULT = 30;
	public final int WARNBIT_ALARM = 6;
	public final int WARNBIT_DOORINVALIDOPEN = 2;
	public final int WARNBIT_DOORINVALIDREAD = 4;
	public final int WARNBIT_DOOROPENTOOLONG = 1;
	public final int WARNBIT_FIRELINK = 5;
	public final int WARNBIT_FORCE = 0;
	public final int WARNBIT_FORCE_WITHCARD = 7;
	public final int WARNBIT_FORCECLOSE = 3;
	public final int WARNOUT_IF_DOOROPENTOOLONG = 1;
	public final int WARNOUT_IF_FORCE = 0;
	public final int WARNOUT_NODELAY_IF_DOOROPENTOOLONG = 2;

	/**
	 * Main parameter table, indexed by byte offset. getParam returns this same array, so callers
	 * see live state and can change it.
	 */
	private byte[] m_param;
	/**
	 * Secondary 1024-byte table. It is filled by init and by setIntValue, and getIntValue reads it
	 * only for offsets whose second byte lies at or past index 496.
	 */
	private byte[] m_param_Special;

	/**
	 * 16*8 = 128 bytes, giving 1024 bits. Bit (offset & 7) of byte (offset >> 3) marks a table
	 * offset as edited; for example, offset 35 sets bit 3 of byte 4.
	 */
	private byte[] m_needUpdateBits;

	/**
	 * Serial taken from packet bytes 8..11 by init or set directly. It is not stored in either
	 * table.
	 */
	private int m_controllerSN;

	/**
	 * Only stored and returned; nothing here copies it into the table.
	 */
	private String pcIPAddr;

	/**
	 * init returns at once on a null packet, so this constructor yields the reset defaults.
	 */
	public WgMjControllerConfigure() {
		this(null, 0);
	}
	
	public WgMjControllerConfigure(byte[] pkt, int offset) {
		// reset must run first because init copies into arrays that reset allocates; with them
		// still null, arraycopy would throw NullPointerException.
		reset();
		
		init(pkt, offset);
	}

	/**
	 * Replaces all three arrays with new ones, so references obtained earlier from getParam or
	 * getNeedUpdateBits stop tracking this object. Bytes not written below stay 0.
	 */
	public void reset() {
		m_needUpdateBits = new byte[16 * 8];
		m_param_Special = new byte[1024];
		m_param = new byte[496];
		
		// Door control mode 3 for doors 1..4, which DoorControlGet reads at 10 + (DoorNO-1).
		m_param[10] = 3;
		m_param[11] = 3;
		m_param[12] = 3;
		m_param[13] = 3;
		
		// Bytes 18..21 get 1..4. The interlock accessors use 14..17, which stay 0.
		m_param[18] = 1;
		m_param[19] = 2;
		m_param[20] = 3;
		m_param[21] = 4;
		
		// 26 is returned by getPushbuttonNormal and 28 by getLockNormal.
		m_param[26] = (byte)0xff;
		m_param[28] = (byte)0xff;
		// 34 is the reader timeout. 35 = 0xFA = 250 is the low byte of the door-open timeout; its
		// high byte at 162 stays 0, so getDoorOpenTimeout returns 250 / 10 = 25.
		m_param[34] = 8;
		m_param[35] = (byte)0xFA;
		
		// 37 (0x25) is the two-card timeout, 40 the multi-card option and 41 the warn auto-reset.
		m_param[37] = 100;
		m_param[39] = LowByte(0xFFFF);
		m_param[40] = 0x55;
		m_param[41] = 0x01;
		m_param[42] = (byte)30;
		m_param[45] = 0x7e;
		m_param[46] = 30;
		m_param[47] = 30;
		
		// At 0xFF, the indoor-person limits (48, 50) and the swipe gap (52) read back as 0 through
		// getters that map 0xFFFF to 0, while 54 reads as 65535 raw. The broadcast bytes 56..59
		// also read as 0.
		m_param[48] = (byte)0xff;
		m_param[49] = (byte)0xff;
		m_param[50] = (byte)0xff;
		m_param[51] = (byte)0xff;
		
		m_param[52] = (byte)0xff;
		m_param[53] = (byte)0xff;
		m_param[54] = (byte)0xff;
		m_param[55] = (byte)0xff;
		
		m_param[56] = (byte)0xff;
		m_param[57] = (byte)0xff;
		m_param[58] = (byte)0xff;
		m_param[59] = (byte)0xff;
		
		// Elevator delays in tenths: 4 gives getElevatorSingleDelay 0.4, and 50 gives
		// getElevatorMultioutputDelay 5.0.
		m_param[61] = 4;
		m_param[62] = 50;
		
		// 63 is the antiback broadcast byte, whose getter turns 0xFF into 0.
		m_param[63] = (byte)0xff;
		m_param[64] = (byte)0xff;
		m_param[65] = (byte)0xff;
		m_param[66] = (byte)0xff;
		
		m_param[67] = (byte)0xff;
		m_param[68] = (byte)0xff;
		m_param[69] = (byte)0xff;
		m_param[70] = (byte)0xff;
		
		m_param[71] = (byte)0xff;
		m_param[72] = (byte)0xff;
		m_param[73] = (byte)0xff;
		
		// 76..109 hold the 17 two-byte superpasswords, so each reads 0xFFFF in its low 16 bits.
		// 110..115, the MAC bytes, also start as 0xFF.
		m_param[76] = (byte)0xFF;
		m_param[77] = (byte)0xFF;
		m_param[78] = (byte)0xFF;
		m_param[79] = (byte)0xFF;
		
		m_param[80] = (byte)0xFF;
		m_param[81] = (byte)0xFF;
		m_param[82] = (byte)0xFF;
		m_param[83] = (byte)0xFF;
		
		m_param[84] = (byte)0xFF;
		m_param[85] = (byte)0xFF;
		m_param[86] = (byte)0xFF;
		m_param[87] = (byte)0xFF;
		
		m_param[88] = (byte)0xFF;
		m_param[89] = (byte)0xFF;
		m_param[90] = (byte)0xFF;
		m_param[91] = (byte)0xFF;
		
		m_param[92] = (byte)0xFF;
		m_param[93] = (byte)0xFF;
		m_param[94] = (byte)0xFF;
		m_param[95] = (byte)0xFF;
		
		m_param[96] = (byte)0xFF;
		m_param[97] = (byte)0xFF;
		m_param[98] = (byte)0xFF;
		m_param[99] = (byte)0xFF;
		
		m_param[100] = (byte)0xFF;
		m_param[101] = (byte)0xFF;
		m_param[102] = (byte)0xFF;
		m_param[103] = (byte)0xFF;
		
		m_param[104] = (byte)0xFF;
		m_param[105] = (byte)0xFF;
		m_param[106] = (byte)0xFF;
		m_param[107] = (byte)0xFF;
		
		m_param[108] = (byte)0xFF;
		m_param[109] = (byte)0xFF;
		m_param[110] = (byte)0xFF;
		m_param[111] = (byte)0xFF;
		
		m_param[112] = (byte)0xFF;
		m_param[113] = (byte)0xFF;
		m_param[114] = (byte)0xFF;
		m_param[115] = (byte)0xFF;

		// IP at 116..119 and gateway at 124..127 get C0 A8 followed by two zero bytes, giving
		// 192.168.0.0. The mask at 120..123 becomes 255.255.0.0. 131 = 0xA5 is the
		// auto-negotiation byte.
		m_param[116] = (byte)0xC0;
		m_param[117] = (byte)0xA8;
		m_param[120] = (byte)0xFF;
		m_param[121] = (byte)0xFF;
		m_param[124] = (byte)0xC0;
		m_param[125] = (byte)0xA8;
		m_param[131] = (byte)0xA5;
		
		// Extension records take six bytes each from 136: +0 door, +1 control, +2 and +3
		// warn-signal bytes, and +4..+5 a timeout in tenths. Record 3, starting at 154, leaves +1
		// at 0 and gets 0x38 at +3 (157).
		m_param[136] = 0x01;
		m_param[138] = 0x27;
		m_param[142] = 0x02;
		m_param[144] = 0x27;
		
		m_param[148] = 0x04;
		m_param[150] = 0x27;
		m_param[154] = 0x10;
		m_param[157] = 0x38;
		
		// 160 is the byte that setAntiback later derives from the antiback mode.
		m_param[160] = 10;
		
		// 163 is bits 16..23 of the value getXpPassword builds, joined with the little-endian pair
		// at 74..75 written below.
		m_param[163] = (byte)0x0d;
		
		// 208..211 fall in this range, so the data-server address defaults to 255.255.255.255.
		m_param[205] = (byte)0xff;
		m_param[206] = (byte)0xff;
		m_param[207] = (byte)0xff;
		m_param[208] = (byte)0xff;
		m_param[209] = (byte)0xff;
		m_param[210] = (byte)0xff;
		m_param[211] = (byte)0xff;
		
		// 222 is the inverted lock-switch byte, so 0xFF reads as option 0. 223..239 are the third
		// bytes of superpasswords 1..17, so each default reads as 0xFFFFFF through
		// SuperpasswordGet.
		m_param[222] = (byte)0xFF;
		m_param[223] = (byte)0xFF;
		m_param[224] = (byte)0xFF;
		m_param[225] = (byte)0xFF;
		m_param[226] = (byte)0xFF;
		m_param[227] = (byte)0xFF;
		m_param[228] = (byte)0xFF;
		m_param[229] = (byte)0xFF;
		m_param[230] = (byte)0xFF;
		m_param[231] = (byte)0xFF;
		m_param[232] = (byte)0xFF;
		m_param[233] = (byte)0xFF;
		m_param[234] = (byte)0xFF;
		m_param[235] = (byte)0xFF;
		m_param[236] = (byte)0xFF;
		m_param[237] = (byte)0xFF;
		m_param[238] = (byte)0xFF;
		m_param[239] = (byte)0xFF;
		
		// LowByte/HighByte give little-endian order: 0x7E0D puts 0x0D at 0 and 0x7E at 1.
		m_param[0] = LowByte(0x7E0D);
		m_param[1] = HighByte(0x7E0D);

		// Door delays in tenths of a second: 30 reads back as 3 through DoorDelayGet.
		m_param[2] = LowByte(30);
		m_param[3] = HighByte(30);
		m_param[4] = LowByte(30);
		m_param[5] = HighByte(30);
		m_param[6] = LowByte(30);
		m_param[7] = HighByte(30);
		m_param[8] = LowByte(30);
		m_param[9] = HighByte(30);
		

		// Only the low 16 bits of this literal are stored here. The byte above them matches the
		// value already written at 163.
		m_param[74] = LowByte(889988);
		m_param[75] = HighByte(889988);

		// 60000 = 0xEA60, so 0x60 goes to 128 and 0xEA to 129; getPort reads it back.
		m_param[128] = LowByte(60000);
		m_param[129] = HighByte(60000);
		
		// Timeouts for extension records 0..2. The 3000 for record 3 reads as 300 through
		// Ext_timeoutGet.
		m_param[140] = LowByte(30);
		m_param[141] = HighByte(30);
		
		m_param[146] = LowByte(30);
		m_param[147] = HighByte(30);
		
		m_param[152] = LowByte(30);
		m_param[153] = HighByte(30);
		
		m_param[158] = LowByte(3000);
		m_param[159] = HighByte(3000);

		// Data-server port 61001 at 212..213 (getDataServerPort). 214..215 get 61002, and 216..217
		// are zero.
		m_param[212] = LowByte(61001);
		m_param[213] = HighByte(61001);
		m_param[214] = LowByte(61002);
		m_param[215] = HighByte(61002);
		
		m_param[216] = LowByte(0);
		m_param[217] = HighByte(0);


		// Chinese labels for parameter bytes, returned unchanged by getParamDesc. No other code
		// here reads them.
		m_paramDesc = new String[] {
				"起始标识0D",
				"起始标识7E",

				"1号门开门延时默认30为3秒 低位",
	            "高位",

	            "2号门开门延时默认30为3秒 低位",
	            "高位",

	            "3号门开门延时默认30为3秒 低位",

	            "高位",

	            "4号门开门延时默认30为3秒 低位",
	            "高位",
	            "1号门控制 默认3在线, 2=常闭, 1=常开 0=NONE",

	            "2号门控制 默认3在线, 2=常闭, 1=常开 0=NONE",

	            "3号门控制 默认3在线, 2=常闭, 1=常开 0=NONE",


	            "4号门控制 默认3在线, 2=常闭, 1=常开 0=NONE",
	            "1号门互锁",

	            "2号门互锁",
	            "3号门互锁",
	            "4号门互锁",

	            "--停用",
	            "--停用",


	            "--停用",
	            "--停用",

	            "1号读卡器启用密码键盘",
	            "2号读卡器启用密码键盘",

	            "3号读卡器启用密码键盘",
	            "4号读卡器启用密码键盘",

	            "按钮缺省状态为FF[为高平]",
	            "停用 门磁缺省状态0x00",
	            "电锁正常状态值0xff",
	            "记录按钮事件",

	            "记录报警事件",
	            "启用反潜回",
	            "启用报警",
	            "启用顺序刷卡",

	            "读卡器指示灯亮0.8秒",

	            "门打开后, 在规定的延时时间之后, (250)延长25秒, 超过了25秒则启用报警",
	            "反潜时先进门后出门 (=0xa5时,可以先进, 也可先出)",


	            "两张连续读卡的最长间隔100=10秒",

	            "启用定时操作列表",
	            "定时: 8个口触发动作4个门,4个扩展口",

	            "01010101 单个读卡器, 进门读卡器启用 多卡同时开门",
	            "报警自动复位 默认0x01",

	            "报警的最小输出时间3秒(30)",
	            "此通信时间内由电脑控制刷卡的开门(秒)",
	            "假期约束, 默认00不启用",

	            "防盗报警控制基本参数 ALARM_CONTROL_MODE_DEFAULT",


	            "设防延时 30秒(30)",
	            "撤防延时 30秒(30)",
	            "门内最多人数 低位",

	            "门内最多人数 高位",


	            "门内最少人数 低位",
	            "门内最少人数 高位",
	            "有效刷卡间隔 低位(单位:*2秒)",

	            "刷卡有效间隔 高位",
	            "心跳最大周期 低位(单位: 分钟)",
	            "心跳最大周期 高位",
	            "通信—接收火警信号",

	            "通信—发送火警信号",
	            "通信—接收互锁信号",
	            "通信—发送互锁信号",

	            "记录设防状态 默认是撤防 0x00",

	            "单层延时",
	            "多层延时",
	            "通信—发送反潜回卡号信号",

	            "--停用",
	            "--停用",
	            "--停用",
	            "--停用",
	            "--停用",

	            "--停用",
	            "--停用",
	            "--停用",
	            "--停用",
	            "--停用",

	            "胁迫密码字节1",
	            "胁迫密码字节2",

	            "1号#1 17组开门密码(2个一组, 0xffff无效)",
	            "1号读卡器组1 开门密码",
	            "1号读卡器组2 开门密码",

	            "1号读卡器组2 开门密码",
	            "1号读卡器组3 开门密码",
	            "1号读卡器组3 开门密码",

	            "1号读卡器组4 开门密码",
	            "1号读卡器组4 开门密码",
	            "2号读卡器组1 开门密码",

	            "2号读卡器组1 开门密码",
	            "2号读卡器组2 开门密码",
	            "2号读卡器组2 开门密码",

	            "2号读卡器组3 开门密码",
	            "2号读卡器组3 开门密码",
	            "2号读卡器组4 开门密码",

	            "2号读卡器组4 开门密码",
	            "3号读卡器组1 开门密码",
	            "3号读卡器组1 开门密码",

	            "3号读卡器组2 开门密码",
	            "3号读卡器组2 开门密码",
	            "3号读卡器组3 开门密码",

	            "3号读卡器组3 开门密码",
	            "3号读卡器组4 开门密码",
	            "3号读卡器组4 开门密码",

	            "4号读卡器组1 开门密码",
	            "4号读卡器组1 开门密码",
	            "4号读卡器组2 开门密码",

	            "4号读卡器组2 开门密码",
	            "4号读卡器组3 开门密码",
	            "4号读卡器组3 开门密码",

	            "4号读卡器组4 开门密码",
	            "4号读卡器组4 开门密码",
	            "开门密码",
	            "开门密码",

	            "--停用",
	            "--停用",

	            "--停用",
	            "--停用",

	            "--停用",
	            "--停用",

	            "IP地址",
	            "IP地址",
	            "IP地址",
	            "IP地址",

	            "掩码",
	            "掩码",
	            "掩码",
	            "掩码",

	            "网关",
	            "网关",
	            "网关",
	            "网关",

	            "端口低位 默认60000=0xEA60",

	            "端口高位",

	            "启用DHCP(=0xa5时表示启用) 2010-6-18",
	            "启用auto_negotiation(=0xa5时表示启用) 2010-12-9",

	            "停用 通信密码字节3",
	            "停用 通信密码字节4",
	            "停用 通信密码字节5",
	            "停用 通信密码字节6",



	            "扩展板1的参数表 默认四个继电器一一对应",
	            "",
	            "默认响应: 胁迫, 门打开时间过长, 强制开门, 火警",
	            "",
	            "动作时间缺省是10秒",
	            "动作时间 高位",

	            "扩展板2的参数表 默认四个继电器一一对应",
	            "",
	            "默认响应: 胁迫, 门打开时间过长, 强制开门, 火警",
	            "",
	            "动作时间缺省是10秒",
	            "动作时间 高位",

	            "扩展板3的参数表 默认四个继电器一一对应",
	            "",
	            "默认响应: 胁迫, 门打开时间过长, 强制开门, 火警",
	            "",
	            "动作时间缺省是10秒",
	            "动作时间 高位",

	            "扩展板4的参数表 默认四个继电器一一对应",
	            "",
	            "",
	            "防盗(刷卡,24小时,紧急",
	            "动作时间缺省是300秒",
	            "动作时间 高位",

	            "读卡器性质",

	            "通过密码键盘直接输入卡号,方式是:*卡号*",
	            "门打开时间过长的高位[单位是25.6秒]",


	            "胁迫密码字节3",
	            "1号读卡器首卡开门",
	            "2号读卡器首卡开门",
	            "3号读卡器首卡开门",

	            "4号读卡器首卡开门",
	            "1号读卡器必须要到的人数",
	            "2号读卡器必须要到的人数",
	            "3号读卡器必须要到的人数",

	            "4号读卡器必须要到的人数",

	            "1号读卡器群1",
	            "1号读卡器群2",

	            "1号读卡器群3",
	            "1号读卡器群4",
	            "1号读卡器群5",

	            "1号读卡器群6",
	            "1号读卡器群7",
	            "1号读卡器群8",


	            "2号读卡器群1",
	            "2号读卡器群2",
	            "2号读卡器群3",

	            "2号读卡器群4",
	            "2号读卡器群5",
	            "2号读卡器群6",

	            "2号读卡器群7",
	            "2号读卡器群8",
	            "3号读卡器群1",

	            "3号读卡器群2",
	            "3号读卡器群3",
	            "3号读卡器群4",

	            "3号读卡器群5",
	            "3号读卡器群6",
	            "3号读卡器群7",

	            "3号读卡器群8",
	            "4号读卡器群1",
	            "4号读卡器群2",

	            "4号读卡器群3",
	            "4号读卡器群4",
	            "4号读卡器群5",

	            "4号读卡器群6",
	            "4号读卡器群7",
	            "4号读卡器群8",

	            "记录门磁事件[开门或关门的时间",
	            "--停用 读卡器输出设置",
	            "--停用",
	            "--停用",


	            "目标主机IP1 用于发送新的记录 默认广播全F",
	            "目标主机IP2",
	            "目标主机IP3",
	            "目标主机IP4",


	            "PC机 SERVER 工作口低位(61001)",
	            "PC机 SERVER 工作口高位(61001)",

	            "UDP CLIENT 控制端工作口低位(61002)",
	            "UDP CLIENT 控制端工作口高位(61002)",

	            "控制器主动发送的周期 低位. 默认不发",
	            "控制器主动发送的周期 高位. 默认不发",

	            "1号读卡器多卡选项",
	            "2号读卡器多卡选项",
	            "3号读卡器多卡选项",
	            "4号读卡器多卡选项",

	            " 开关模式 LOCK_SWITCH_OPTION",
	            "1号读卡器组1 开门密码第3字节",
	            "1号读卡器组2 开门密码第3字节",
	            "1号读卡器组3 开门密码第3字节",

	            "1号读卡器组4 开门密码第3字节",
	            "2号读卡器组1 开门密码第3字节",
	            "2号读卡器组2 开门密码第3字节",
	            "2号读卡器组3 开门密码第3字节",

	            "2号读卡器组4 开门密码第3字节",
	            "3号读卡器组1 开门密码第3字节",
	            "3号读卡器组2 开门密码第3字节",
	            "3号读卡器组3 开门密码第3字节",

	            "3号读卡器组4 开门密码第3字节",
	            "4号读卡器组1 开门密码第3字节",
	            "4号读卡器组2 开门密码第3字节",
	            "4号读卡器组3 开门密码第3字节",

	            "4号读卡器组4 开门密码第3字节",
	            "--保留",
	            "1号门 开始禁用的时段(不含0,1)",

	            "2号门 开始禁用的时段(不含0,1)",
	            "3号门 开始禁用的时段(不含0,1)",
	            "4号门 开始禁用的时段(不含0,1)",
	      };
		// Leaves the change bitmap all zero, so a fresh or reset object reports no pending edits.
		clear();
	}

	/**
	 * Does nothing if the packet is null, if its first byte is not 0x24, or if its second byte is
	 * neither 0x41 nor 0x11. The serial is read at absolute indexes 8..11, while parameter bytes
	 * are read relative to offset. Table bytes the copy does not cover keep their current values.
	 */
	public void init(byte[] pkt, int offset) {
		if(pkt == null) return;
		
		if(pkt[0] == 0x24) {
			if(pkt[1] == (byte)0x41) {
				// Little-endian 32-bit join. Because + binds tighter than &, each mask applies to
				// the running sum; bytes 01 02 03 04 give 0x04030201. The final & 0xFFFFFFFF is an
				// int all-ones mask and changes nothing.
				m_controllerSN = (((pkt[8] & 0xFF) + (pkt[9] << 8 & 0xFFFF)) + (pkt[10] << 16) & 0xFFFFFF) + (pkt[11] << 24) & 0xFFFFFFFF;
				
				// Network-only packet: each field goes into both tables. IP, mask and gateway land
				// at 384..395 in the secondary table but at 116..127 in the main one, while port,
				// MAC and web fields use the same offsets in both. The packet must hold at least
				// offset + 28 bytes.
				System.arraycopy(pkt, offset, m_param_Special, 384, 4);
				System.arraycopy(pkt, offset, m_param, 116, 4);
				System.arraycopy(pkt, offset + 4, m_param_Special, 388, 4);
				System.arraycopy(pkt, offset + 4, m_param, 120, 4);
				System.arraycopy(pkt, offset + 8, m_param_Special, 392, 4);
				System.arraycopy(pkt, offset + 8, m_param, 124, 4);
				System.arraycopy(pkt, offset + 0x0c, m_param_Special, 0x80, 2);
				System.arraycopy(pkt, offset + 0x0c, m_param, 0x80, 2);
				System.arraycopy(pkt, offset + 0x0e, m_param_Special, 110, 6);
				System.arraycopy(pkt, offset + 0x0e, m_param, 110, 6);
				
				// 468..471 hold the web language code that getWebLanguage decodes.
				System.arraycopy(pkt, offset + 0x14, m_param_Special, 468, 4);
				System.arraycopy(pkt, offset + 0x14, m_param, 468, 4);
				
				// 464..465 is the web port (getWebPort), and 466 below is the date-format
				// selector.
				System.arraycopy(pkt, offset + 0x18, m_param_Special, 464, 2);
				System.arraycopy(pkt, offset + 0x18, m_param, 464, 2);
				
				System.arraycopy(pkt, offset + 0x1a, m_param_Special, 466, 1);
				System.arraycopy(pkt, offset + 0x1a, m_param, 466, 1);
				
				System.arraycopy(pkt, offset + 0x1b, m_param_Special, 467, 1);
				System.arraycopy(pkt, offset + 0x1b, m_param, 467, 1);
			}
			else if(pkt[1] == (byte)0x11) {
				// Full-table packet: 496 bytes are copied, so pkt needs at least offset + 496
				// bytes or arraycopy throws.
				System.arraycopy(pkt, offset, m_param, 0, m_param.length);
				
				m_controllerSN = (((pkt[8] & 0xFF) + (pkt[9] << 8 & 0xFFFF)) + (pkt[10] << 16) & 0xFFFFFF) + (pkt[11] << 24) & 0xFFFFFFFF;
				
				// Copies the smaller of 1024 and pkt.length - offset bytes.
				System.arraycopy(pkt, offset, m_param_Special, 0, m_param_Special.length < pkt.length - offset ? m_param_Special.length : pkt.length - offset);
			}
		}
	}
	
	public void setControllerSN(int sn) {
		m_controllerSN = sn;
	}
	public int getControllerSN() {
		return m_controllerSN;
	}
	
	/**
	 * Keeps the low 8 bits. Together with HighByte it splits a 16-bit value, and bits above 15 are
	 * dropped.
	 */
	private static byte LowByte(int x) {
		return (byte)(x & 0xff);
	}
	
	private static byte HighByte(int x) {
		return (byte)((x >> 8) & 0xff);
	}
	
	/**
	 * Clears bit bitLoc, then sets it if bitValue is true; for example, v=0x0F, bit 4, true gives
	 * 0x1F. A bitLoc outside 0..7 returns v unchanged.
	 */
	private byte ByteBitSet(byte v, int bitLoc, boolean bitValue) {
		if (bitLoc >= 0 && bitLoc <= 7) {
			v = (byte)((v & ~(1 << bitLoc)) & 0xff); 
			if (bitValue) {
				v |= (byte)((1 << bitLoc) & 0xff);
			}
		}
		return v;
	}
	
	/**
	 * A negative byte is sign-extended into the int but keeps bit 7 set, so bit 7 of 0x80 tests
	 * true.
	 */
	private boolean ByteBitValue(byte v, int bitLoc) {
		if (bitLoc >= 0 && bitLoc <= 7) {
			if ((v & (1 << bitLoc)) > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads a little-endian 16-bit value from 0..65535. If the second byte is inside the main
	 * table (paramLoc+1 < 496), it reads m_param; otherwise it reads m_param_Special, as offset
	 * 512 does for getSpecialCardOnlyOpen1. Offsets past 1022 throw.
	 */
	private int getIntValue(int paramLoc) {
		if(paramLoc + 1 < m_param.length) {
			return (m_param[paramLoc] & 0xff) + ((m_param[paramLoc + 1] << 8) & 0xffff);
		}
		
		return (m_param_Special[paramLoc] & 0xff) + ((m_param_Special[paramLoc + 1] << 8) & 0xffff);
	}
	
	public void clear() {
		for(int i = 0; i < m_needUpdateBits.length; i++) {
			m_needUpdateBits[i] = 0;
		}
	}
	
	private boolean isValidNO_ReaderDoor(int no) {
		if(no >= 1 && no <= 4) return true;

		return false;
	}
	
	/**
	 * Writes the value little-endian into both tables and marks both bytes; bits above 15 are
	 * lost. paramLoc must be below 495, or the m_param write throws.
	 */
	private void setIntValue(int paramLoc, int v) {
		m_param[paramLoc] = LowByte(v);
		m_param[paramLoc + 1] = HighByte(v);
		setUpdateBits(paramLoc, 2);
		
		m_param_Special[paramLoc] = LowByte(v);
		m_param_Special[paramLoc + 1] = HighByte(v);
	}
	
	/**
	 * The whole range is ignored once paramloc + paramByteLen reaches 1024. Example: offset 212
	 * with length 2 sets bits 4 and 5 of byte 26.
	 */
	private void setUpdateBits(int paramloc, int paramByteLen) {
		if(paramloc >= 1024 || paramloc + paramByteLen >= 1024) return;
			
		for(int i = paramloc; i < paramloc + paramByteLen; i++) {
			m_needUpdateBits[(i)>>3] |= (byte)(1 << (i & 7));
		}
	}


	
	private String m_paramDesc[];
	public String[] getParamDesc() {
		return m_paramDesc;
	}
	/**
	 * No range check here: DoorNO 0 reads byte 9, and large or negative values throw.
	 */
	public int DoorControlGet(int DoorNO)
	{
		return (m_param[10 + (DoorNO - 1)]) & 0xff;
	}
	
	/**
	 * Door numbers outside 1..4 are ignored without an error.
	 */
	public void DoorControlSet(int DoorNO, int value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO))
	    {
	        m_param[10 + (DoorNO - 1)] = (byte)(value & 0xff);
	        setUpdateBits(10 + (DoorNO - 1), 1);
	    }
	}
	
	/**
	 * Stored in tenths, and integer division floors, so a raw 35 reads as 3.
	 */
	public int DoorDelayGet(int DoorNO)
	{
		return getIntValue(2 + (DoorNO - 1) * 2) / 10;
	}
	
	/**
	 * Only the upper bound is checked. DoorNO 1 writes 2..3 and DoorNO 4 writes 8..9; setting 5
	 * stores 50.
	 */
	public void DoorDelaySet(int DoorNO, int value)
	{
		if(DoorNO <= 4)
		{
			this.setIntValue(2 + (DoorNO - 1) * 2, value * 10);
		}
	}
	
	/**
	 * Time-segment bytes at 0xF0..0xF3 (240..243).
	 */
	public int DoorDisableTimesegMinGet(int DoorNO)
	{
	    return (m_param[0xf0 + (DoorNO - 1)]) & 0xff;
	}
	
	public void DoorDisableTimesegMinSet(int DoorNO, int value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO))
	    {
	        m_param[0xf0 + (DoorNO - 1)] = (byte)(value & 0xff);
	        setUpdateBits(0xf0 + (DoorNO - 1), 1);
	    }
	}
	
	/**
	 * Interlock bytes at 14..17.
	 */
	public int DoorInterlockGet(int DoorNO)
	{
		return (m_param[14 + (DoorNO - 1)]) & 0xff;
	}
	
	public void DoorInterlockSet(int DoorNO, int value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO))
	    {
	        m_param[14 + (DoorNO - 1)] = (byte)(value & 0xff);
	        setUpdateBits(14 + (DoorNO - 1), 1);
	    }
	}
	
	/**
	 * extPortNum is zero-based, 0..3, and anything else returns 0. Port 2's control byte is at 136
	 * + 12 + 1 = 149.
	 */
	public int Ext_controlGet(int extPortNum) {
		if(extPortNum < 0 || extPortNum > 3) return 0;
		
	    return (m_param[136+extPortNum*6+1])&0xff;
	}
	
	public void Ext_controlSet(int extPortNum, int value) {
		if((extPortNum<0) || (extPortNum>3)) return;
	
	    m_param[136+extPortNum*6+1] = (byte)(value&0xff);
	    this.setUpdateBits(136+extPortNum*6+1, 1);
	}
	
	public int Ext_doorGet(int extPortNum) {
		if((extPortNum<0) || (extPortNum>3)) return 0;
	
	    return (m_param[136+extPortNum*6])&0xff;
	}
	
	public void Ext_doorSet(int extPortNum,int value) {
		if((extPortNum<0) || (extPortNum>3)) return;
	
	    m_param[136+extPortNum*6] = (byte)(value&0xff);
	    this.setUpdateBits(136+extPortNum*6, 1);
	}
	
	/**
	 * Read in tenths: the raw 3000 at 154 + 4 for port 3 gives 300.
	 */
	public int Ext_timeoutGet(int extPortNum)
	{
		if((extPortNum<0) || (extPortNum>3)) return 0;
	
	    return (this.getIntValue(136+extPortNum*6+4))/10;
	}
	
	public void Ext_timeoutSet(int extPortNum,int value)
	{
		if((extPortNum<0) || (extPortNum>3)) return;
	
	    // value * 10 must fit in 16 bits (up to 6553), or the upper bits are dropped.
	    this.setIntValue(136+extPortNum*6+4, value*10);
	    this.setUpdateBits(136+extPortNum*6+4, 2);
	}
	
	public int Ext_warnSignalEnabled2Get(int extPortNum)
	{
	    if((extPortNum<0) || (extPortNum>3)) return 0;
	
	    return (m_param[136+extPortNum*6+3])&0xff;
	}
	
	public void Ext_warnSignalEnabled2Set(int extPortNum, int value)
	{
	    if((extPortNum<0) || (extPortNum>3)) return;
	
	    m_param[136+extPortNum*6+3] = (byte)(value&0xff);
	    this.setUpdateBits(136+extPortNum*6+3, 1);
	}
	
	public int Ext_warnSignalEnabledGet(int extPortNum)
	{
	    if((extPortNum<0) || (extPortNum>3)) return 0;
	
	    return (m_param[136+extPortNum*6+2])&0xff;
	}
	
	public void Ext_warnSignalEnabledSet(int extPortNum, int value)
	{
	    if((extPortNum<0) || (extPortNum>3)) return;
	
	    m_param[136+extPortNum*6+2] = (byte)(value&0xff);
	    this.setUpdateBits(136+extPortNum*6+2, 1);
	}
	
	/**
	 * First-card bytes at 164..167.
	 */
	public int FirstCardInfoGet(int DoorNO)
	{
		return (m_param[164 + (DoorNO - 1)]) & 0xff;
	}
	
	public void FirstCardInfoSet(int DoorNO, int value)
	{
		if(this.isValidNO_ReaderDoor(DoorNO))
		{
	        m_param[164 + (DoorNO - 1)] = (byte)(value & 0xff);
	        this.setUpdateBits(164+(DoorNO - 1), 1);
		}
	}
	
	/**
	 * Tests bit ReaderNO-1 of byte 161, so reader 3 checks mask 0x04. Returns 1 or 0, and 0 for an
	 * invalid reader.
	 */
	public int InputCardNOOpenGet(int ReaderNO)
	{
	    if(isValidNO_ReaderDoor(ReaderNO))
	    {
	        if((this.getInputCardno() & (1 << (ReaderNO - 1))) > 0)
	        {
	            return 1;
	        }
	        else
	        {
	            return 0;
	        }
	    }
	    else
	    {
	        return 0;
	    }

	}

	/**
	 * Read-modify-write, so the other readers' bits stay as they were. Any positive value sets the
	 * bit; zero or a negative value clears it.
	 */
	public void InputCardNOOpenSet(int ReaderNO, int value)
	{
	    if(isValidNO_ReaderDoor(ReaderNO))
	    {
	        int cardno = this.getInputCardno();
	        if(value>0)
	        {
	            cardno |= (1 << (ReaderNO-1));
	        }
	        else
	        {
	            cardno &= (~(1 << (ReaderNO-1)));
	        }
	        this.setInputCardno(cardno);
	    }
	}
	
	/**
	 * Raw bitmask in which bit n-1 belongs to reader n.
	 */
	public int getInputCardno()
	{
		return m_param[161] & 0xff;
	}
	public void setInputCardno(int value)
	{
		m_param[161] = (byte)(value & 0xff);
		this.setUpdateBits(161, 1);
	}
	/**
	 * Eight group bytes per door start at 172, so door 2 group 3 is 172 + 8 + 2 = 182. Unlike the
	 * setter, this getter does no checks.
	 */
	public int MorecardGroupNeedCardsGet(int DoorNO, int GroupNO)
	{
		
		return m_param[172+8*(DoorNO-1)+GroupNO-1]&0xff;
		
	}
	public void MorecardGroupNeedCardsSet(int DoorNO, int GroupNO, int value)
	{
	    // A value outside 0..255 is rejected rather than masked.
	    if(isValidNO_ReaderDoor(DoorNO) && GroupNO>=1 && GroupNO<=8 && value<=0xff && value>=0)
	    {
	        
	    	m_param[172+8*(DoorNO-1)+GroupNO-1] = (byte)(value&0xff);
	        setUpdateBits(172+8*(DoorNO-1)+GroupNO-1,1);

	    }
	}
	
	/**
	 * Required-card counts at 168..171.
	 */
	public int MorecardNeedCardsGet(int DoorNo)
	{
		return m_param[168 + DoorNo-1]&0xff;
	}
	public void MorecardNeedCardsSet(int DoorNo, int value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNo) && value <=0xff && value>=0)
	    {
	    	m_param[168 + DoorNo-1] = (byte)(value&0xff);
	        setUpdateBits(168 + DoorNo-1, 1);

	    }
	}
	
	/**
	 * Byte 218 + DoorNO - 1 packs three fields: bits 0..2 hold the single-group start minus one,
	 * bit 3 the single-group enable, and bit 4 sequence input.
	 */
	public boolean MorecardSequenceInputGet(int DoorNO)
	{
		return ByteBitValue(m_param[218+DoorNO-1],4);
	}
	
	public void MorecardSequenceInputSet(int DoorNO, boolean value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO))
	    {
	    	
	    	m_param[218+DoorNO-1] = this.ByteBitSet(m_param[218+DoorNO-1],4,value);
	        this.setUpdateBits(218+DoorNO-1,1);
	    	
	    }
	}
	
	public boolean MorecardSingleGroupEnableGet(int DoorNO)
	{
		return ByteBitValue(m_param[218+DoorNO-1],3);

	}
	public void MorecardSingleGroupEnableSet(int DoorNO, boolean value)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO))
	    {
            m_param[218+DoorNO-1] = this.ByteBitSet(m_param[218+DoorNO-1],3,value);
            this.setUpdateBits(218+DoorNO-1,1);
	    }
	}
	
	public int MorecardSingleGroupStartNOGet(int DoorNO)
	{
		// Stored zero-based, so low bits 0 give group 1 and 7 give group 8.
		return (m_param[218+DoorNO-1]&0x07)+1;

	}
	public void MorecardSingleGroupStartNOSet(int DoorNO, int start)
	{
	    if(this.isValidNO_ReaderDoor(DoorNO) && start>=1 && start<=8)
	    {
        	// Clears bits 0..2 and keeps bits 3..7, so both flags survive; start 5 writes 4 into
        	// the low bits.
        	m_param[218+DoorNO-1] = (byte)(m_param[218+DoorNO-1] & 0xf8);
	        m_param[218+DoorNO-1] |= (byte)((start-1)&0x07);
	        this.setUpdateBits(218+DoorNO-1,1);
	    }
	}
	
	/**
	 * Keypad bytes at 22..25; not checked on read.
	 */
	public int ReaderPasswordGet(int ReaderNO)
	{
	    return m_param[22+ReaderNO-1]&0xff;
	}
	public void ReaderPasswordSet(int ReaderNO, int value)
	{
	    if(this.isValidNO_ReaderDoor(ReaderNO))
	    {
	        m_param[22+ReaderNO-1] = (byte)(value&0xff);
	        this.setUpdateBits(22+ReaderNO-1,1);
	    }
	}
	
	/**
	 * The loop marks bitmap bytes 0..62 inclusive (496 >> 3 = 62), and the line after it marks
	 * byte 63, covering offsets 0..511. Table values are not touched, so the current contents, not
	 * the reset defaults, are what get flagged.
	 */
	public void RestoreDefault()
	{
		int i = 0;
		for(i=0;i<=m_param.length>>3;i++)
	    {
	        this.m_needUpdateBits[i] = (byte)0xff;
	    }
	    m_needUpdateBits[i] = (byte)0xff;
	}

	/**
	 * Joins a 16-bit pair at 0x4C + 2*(pwdNO-1) with a third byte at 0xDF + pwdNO - 1; pwdNO 2
	 * uses 78..79 and 224. The mask limits the sign-extended byte to 8 bits in place.
	 */
	public int SuperpasswordGet(int pwdNO)
	{
	    
	    int pwd =this.getIntValue(0x4c+(pwdNO-1)*2);
	    int b = (m_param[0xdf+(pwdNO-1)]<<16)&0xffffff;
	    return pwd+b;
	}
	
	/**
	 * Only an upper bound on pwdNO is checked, and bits above 23 of value are dropped.
	 */
	public void SuperpasswordSet(int pwdNO, int value)
	{
	    if(pwdNO<=17)
	    {
	        this.setIntValue(0x4c+(pwdNO-1)*2, value);
	        this.setUpdateBits(0x4c+(pwdNO-1)*2, 2);

	        m_param[0xdf+(pwdNO-1)] = (byte)((value>>16)&0xff);
	        this.setUpdateBits(0xdf+(pwdNO-1),1);
	    }
	}
	
	
	public int getAntiback() {
		return m_param[31]&0xff;
	}
	
	/**
	 * Also rewrites byte 160 from the mode and marks both bytes. The switch sees the signed byte:
	 * modes 1..4 map to 0xFA, 0xFA, 0x7E, 0xFE, and anything else gives 0, including inputs above
	 * 127, which read as negative.
	 */
	public void  setAntiback(int value) {
		 this.m_param[31] = (byte) (value & 255);
		 this.setUpdateBits(31, 1);
		 
		 switch(this.m_param[31]) {
			case 1:
				m_param[160] = (byte)0xfa;
				break;
			case 2:
				m_param[160] = (byte)0xfa;
				break;
			case 3:
				m_param[160] = (byte)0x7e;
				break;
			case 4:
				m_param[160] = (byte)0xfe;
				break;
			default:
				m_param[160] = (byte)0;
				break;
		 }
		 this.setUpdateBits(160, 1);
	}
	
	/**
	 * 0xFF reads as 0.
	 */
	public int getAntibackBroadcastSend() {
		if(m_param[63]!=(byte)0xff) {
			return m_param[63]&0x0ff;
		}
		return 0;
	}
	
	public void setAntibackBroadcastSend(int value) {
		m_param[63] = (byte) (value & 255);
	    this.setUpdateBits(63, 1);
	}
	
	public int getAutibackAllowFirstoutEnable() {
		return (m_param[36]&0xff);
	}
	
	public void setAutibackAllowFirstoutEnable(int value) {
		m_param[36] = (byte)(value & 0xff);
		this.setUpdateBits(36, 1);
	}
	
	public int getAutoNegotiationEnable() {
		return (m_param[131]&0xff);
	}
	
	public void setAutoNegotiationEnable(int value) {
		m_param[131] = (byte)(value & 0xff);
		this.setUpdateBits(131, 1);
	}
	
	/**
	 * Raw 16-bit value; the 0xFFFF default returns 65535 with no mapping.
	 */
	public int getCheckControllerOnlineTimeout() {
		return getIntValue(54);
	}
	
	public void setCheckControllerOnlineTimeout(int value) {
		this.setIntValue(54, value);
		this.setUpdateBits(54, 2);
	}
	
	public int getControlTaskListEnabled() { 
		return m_param[0x26]&0xff;
	}
	
	public void setControlTaskListEnabled(int value) {
		this.m_param[0x26] = (byte)(value&0xff);
		this.setUpdateBits(0x26, 1);
	}
	
	    
	    /**
	     * Custom card-format bytes sit at 0x84..0x87: total bits, start location, valid bits, sum
	     * check.
	     */
	    public int getCustomCardformatStartloc() {
	    	return m_param[0x85]&0xff;
	    }
	    
	    public void setCustomCardformatStartloc(int v) {
	        this.m_param[0x85] = (byte)(v&0xff);
	        this.setUpdateBits(0x85, 1);
	    }
	
	    public int getCustomCardformatTotalbits() {
		    return m_param[0x84]&0xff;
	    }

	    public void setCustomCardformatTotalbits(int v) {
	        this.m_param[0x84] = (byte)(v&0xff);
	        this.setUpdateBits(0x84, 1);
	    }
	    
	    public int getCustomCardformatValidbits() {
	        return m_param[0x86]&0xff;
	    }
	    
	    public void setCustomCardformatValidbits(int v) {
	        this.m_param[0x86] = (byte)(v&0xff);
	        this.setUpdateBits(0x86, 1);
	    }
	    
	    public int getCustomCardformatSumcheck() {
	    	return m_param[0x87]&0xff;
	    }
	    
	    public void setCustomCardformatSumcheck(int v) {
	        this.m_param[0x87] = (byte)(v&0xff);
	        this.setUpdateBits(0x87, 1);
	    }
	    
	/**
	 * Builds a dotted literal from 208..211, so getByName parses it without a name lookup.
	 */
	public InetAddress getDataServerIP() throws Exception {
		String ip = (m_param[208] & 0xff) + "." + (m_param[209] & 0xff) + "." + (m_param[210] & 0xff) + "." + (m_param[211] & 0xff);
		return InetAddress.getByName(ip);
	}

	/**
	 * Copies four bytes from addr.getAddress() into 208..211 and marks them; the secondary table
	 * is left as it is.
	 */
	public void setDataServerIP(InetAddress addr) throws Exception {
		byte[] ips = addr.getAddress();
		System.arraycopy(ips, 0, m_param, 208, 4);
		this.setUpdateBits(208, 4);
	}

	public InetAddress getGateway() throws Exception {
		String ip = (m_param[124] & 0xff) + "." + (m_param[125] & 0xff) + "." + (m_param[126] & 0xff) + "." + (m_param[127] & 0xff);
		return InetAddress.getByName(ip);
	}

	public void setGateway(InetAddress addr) throws Exception {
		byte[] ips = addr.getAddress();
		System.arraycopy(ips, 0, m_param, 124, 4);
		this.setUpdateBits(124, 4);
	}

	/**
	 * IP, mask and gateway are read from the main table at 116, 120 and 124, which init fills for
	 * both packet kinds.
	 */
	public InetAddress getIP() throws Exception {
		String ip = (m_param[116] & 0xff) + "." + (m_param[117] & 0xff) + "." + (m_param[118] & 0xff) + "." + (m_param[119] & 0xff);
		return InetAddress.getByName(ip);
	}

	public void setIP(InetAddress addr) throws Exception {
		byte[] ips = addr.getAddress();
		System.arraycopy(ips, 0, m_param, 116, 4);
		this.setUpdateBits(116, 4);
	}

	public InetAddress getMask() throws Exception {
		String ip = (m_param[120] & 0xff) + "." + (m_param[121] & 0xff) + "." + (m_param[122] & 0xff) + "." + (m_param[123] & 0xff);
		return InetAddress.getByName(ip);
	}

	public void setMask(InetAddress addr) throws Exception {
		byte[] ips = addr.getAddress();
		System.arraycopy(ips, 0, m_param, 120, 4);
		this.setUpdateBits(120, 4);
	}

	public int getDataServerPort() {
		return getIntValue(212);
	}

	public void setDataServerPort(int value) {
		this.setIntValue(212, value);
		this.setUpdateBits(212, 2);
	}

	public int getDhcpEnable() {
		return m_param[130]&0xff;
	}

	public void setDhcpEnable(int value) {
		m_param[130] = (byte)(value&0xff);
		this.setUpdateBits(130, 1);
	}

	// low byte at 35, high byte at 162, stored in tenths of a second
	public int getDoorOpenTimeout() {
		return ((m_param[35] & 0xff) + ((m_param[162] << 8) & 0xffff)) / 10;
	}

	/**
	 * value * 10 is split across two non-adjacent bytes: 60 gives 600 = 0x258, so 35 gets 0x58 and
	 * 162 gets 0x02.
	 */
	public void setDoorOpenTimeout(int value) {
		m_param[35] = (byte)(value * 10 & 0xff);
		this.setUpdateBits(35, 1);
		m_param[162] = HighByte(value * 10);
		this.setUpdateBits(162, 1);
	}

	public int getDoorstatusNormal() {
		return m_param[27]&0xff;
	}

	/**
	 * 0xFFFF is reported as 0.
	 */
	public int getIndoorPersonsMax() {
		int value = getIntValue(48);
		return value == 0xFFFF ? 0 : value;
	}

	public void setIndoorPersionsMax(int value) {
		this.setIntValue(48, value);
		this.setUpdateBits(48, 2);
	}

	public int getIndoorPersonsMin() {
		int value = getIntValue(50);
		return value == 0xFFFF ? 0 : value;
	}

	public void setIndoorPersionsMin(int value) {
		this.setIntValue(50, value);
		this.setUpdateBits(50, 2);
	}

	// stored bitwise inverted
	public int getLockSwitchOption() {
		return (m_param[222] ^ 0xff) & 0xff;
	}

	/**
	 * Stored inverted, so option 1 is written as 0xFE.
	 */
	public void setLockSwitchOption(int value) {
		m_param[222] = (byte)((value ^ 0xff) & 0xff);
		this.setUpdateBits(222, 1);
	}

	/**
	 * Lowercase hex separated by dashes. Formatter prints negative bytes as unsigned, so 0xFF
	 * shows as ff.
	 */
	public String getMACAddr() {
		return String.format("%02x-%02x-%02x-%02x-%02x-%02x", m_param[110], m_param[111],
				m_param[112], m_param[113], m_param[114], m_param[115]);
	}

	/**
	 * Needs at least six dash-separated parts or indexing throws, and extra parts are ignored.
	 * Each part goes through BitConverter.ToByte with 16.
	 */
	public void setMACAddr(String value) {
		String[] strArray = value.split("-");
		for (int i = 0; i < 6; i++) {
			String str = strArray[i];
			m_param[110 + i] = BitConverter.ToByte(str, 16);
		}
		this.setUpdateBits(110, 6);
	}

	public int getMoreCardRead4Reader() {
		return m_param[40]&0xff;
	}

	public void setMoreCardRead4Reader(int value) {
		m_param[40] = (byte)(value&0xff);
		this.setUpdateBits(40, 1);
	}

	/**
	 * Returns the live bitmap, so later setter calls and clear change what callers hold, until
	 * reset replaces the array.
	 */
	public byte[] getNeedUpdateBits() {
		return m_needUpdateBits;
	}

	public byte[] getParam() {
		return m_param;
	}

	public int getPcControlSwipeTimeout() {
		return m_param[43]&0xff;
	}

	/**
	 * This overload writes byte 43 and marks it.
	 */
	public void getPcControlSwipeTimeout(int value) {
		m_param[43] = (byte)(value&0xff);
		this.setUpdateBits(43, 1);
	}

	public String getPcIPAddr() {
		return pcIPAddr;
	}

	public void setPcIPAddr(String pcIPAddr) {
		this.pcIPAddr = pcIPAddr;
	}

	public int getPort() {
		return getIntValue(128);
	}

	public void setPort(int value) {
		this.setIntValue(128, value);
		this.setUpdateBits(128, 2);
	}

	public int getReaderTimeout() {
		return m_param[34]&0xff;
	}

	public void setReaderTimeout(int value) {
		m_param[34] = (byte)(value&0xff);
		this.setUpdateBits(34, 1);
	}

	public int getReceventDS() {
		return m_param[204]&0xff;
	}

	public void setReceventDS(int value) {
		m_param[204] = (byte)(value&0xff);
		this.setUpdateBits(204, 1);
	}

		/**
		 * 32-bit value from two little-endian pairs with the low word at 480. The long multiply
		 * keeps a high word above 0x7FFF from overflowing. Both pairs lie in the main table.
		 */
		public long getSpecialCardMother1() {
			return this.getIntValue(480) + this.getIntValue(482) * 65536L;
		}
		
		/**
		 * Offsets 512..515 are past the main table, so getIntValue reads m_param_Special, which
		 * init's full-table copy fills.
		 */
		public long getSpecialCardOnlyOpen1() {
			return this.getIntValue(512) + this.getIntValue(514) * 65536L;
		}
		
		public long getSpecialCardOnlyOpen2() {
			return this.getIntValue(520) + this.getIntValue(522) * 65536L;
		}
		
		/**
		 * Stored in steps of 2: raw 5 reads as 10, and 0xFFFF reads as 0.
		 */
		public int getSwipeGap() {
			int value = getIntValue(52);
			return value == 0xFFFF ? 0 : (value*2);
		}
		
		/**
		 * Integer division: 7 stores 3, which reads back as 6.
		 */
		public void setSwipeGap(int swipeGap) {
			this.setIntValue(52, swipeGap/2);
			this.setUpdateBits(52, 2);
		}
		
		public int getSwipeOrderMode() {
		    return m_param[33]&0Xff;
		}
		
		public void setSwipeOrderMode(int v) {
		    m_param[33] = (byte)(v&0xff);
		    this.setUpdateBits(33, 1);
		}
		
		
		public int getTwoCardReadTimeout() {
		    return m_param[0x25]&0xff;
		}
		
		public void setTwoCardReadTimeout(int v) {
		    this.m_param[0x25] = (byte)(v&0xff);
		    this.setUpdateBits(0x25, 1);
		}
		
		public int getWarnAutoReset() {
			return m_param[41]&0xff;
		}
		
		public void setWarnAutoReset(int v) {
			this.m_param[41] = (byte)(v&0xff);
			this.setUpdateBits(41, 1);
		}
		
	
		
	public int getWarnSetup() {
	    return m_param[32]&0xff;
	}
	
	public void setWarnSetup(int v) {
	    this.m_param[32] = (byte)(v&0xff);
	    this.setUpdateBits(32 , 1);
	}

	public int getPushbuttonNormal() {
	    return m_param[26]&0xff;
	}
	
	/**
	 * Selector byte 466: 0 and any unlisted value give yyyy-MM-dd. It is compared as a signed
	 * byte, so values above 127 fall to the default.
	 */
	public String getWebDateDisplayFormat()
	{
		switch(m_param[466])
		{
		   case 1:
	            return "M-d-yyyy";
	       case 2:
	            return "d-M-yyyy";
	       case 3:
	            return "yyyy/M/d";
	       case 4:
	            return "M/d/yyyy";
	       case 5:
	            return "d/M/yyyy";
	       case 0:
	       default:
	            return "yyyy-MM-dd";
		}
	}
	
	/**
	 * Uses the same selector as getWebDateDisplayFormat and returns the matching Chinese pattern
	 * labels.
	 */
	public String webDateDisplayFormatCHS()
	{
		switch(m_param[466])
		{
		   case 1:
	            return "月-日-年";
	       case 2:
	            return "日-月-年";
	       case 3:
	            return "年/月/日";
	       case 4:
	            return "月/日/年";
	       case 5:
	            return "日/月/年";
	       case 0:
	       default:
	            return "年-月-日";
		}
	}

	/**
	 * The name starts at 0xF4 (244). If the first two bytes are both 0xFF, or the first is zero,
	 * there is no name. Otherwise up to 32 bytes before the first zero are decoded as UTF-8, and a
	 * name with no zero uses all 32.
	 */
	public String getWebDeviceName() throws Exception
	{
		if (((m_param[0xF4] & 0xFF) == 0xFF) && ((m_param[0xF5] & 0xFF) == 0xFF))
		{
		    return "";
		}
		if (m_param[0xF4] == 0)
		{
		    return "";
		}
		else
		{
			int nameLen = 0;
		    for (int i = 0; i < 32; i++)
		    {
		        if (m_param[0xF4 + i] == 0)
		        {
		            break;
		        }
		        nameLen++;
		    }
		    return new String(m_param,0xF4, nameLen,"UTF-8");
		}
	}
	
	
	/**
	 * Little-endian at 0x1D0 = 464, filled by init.
	 */
	public int getWebPort()
	{
	    return this.getIntValue(0x01d0);
	}
	/**
	 * 32-bit code from 468..471, where getIntValue(470) << 16 adds the high word; 0x38000 needs
	 * 0x8000 at 468 and 3 at 470. Any code not listed returns English, just as 0x3000 does.
	 */
	public String getWebLanguage()
	{
		int languageCode= getIntValue(468) + (getIntValue(470) << 16);
		switch(languageCode)
		{
		case 0x2000:
			return "中文[zh-CHS]";
		case 0x3000:
			return "English";
		case 0x38000:
			return "Other";
		}
		return "English";
	}

	/**
	 * Because + binds before &, the 24-bit mask applies to the whole sum and clips the sign
	 * extension of byte 0xA3.
	 */
	public int getXpPassword()
	{
	    return (this.getIntValue(0x4a)) + (m_param[0xa3] << 16) & 0xffffff;
	}
	
	/**
	 * setIntValue stores the low 16 bits, and bits 16..23 go to 0xA3.
	 */
	public void setXpPassword(int xppwd) {
		this.setIntValue(0x4a, xppwd);
	    this.setUpdateBits(0x4a, 1);
	    this.m_param[0xa3] = (byte)((xppwd >> 16)&0xff);
	    this.setUpdateBits(0xa3,1);
	
		}

	
	/**
	 * The broadcast bytes 0x38..0x3B read 0xFF as 0.
	 */
	public int getFireBroadcastReceive() {
	    if(m_param[0x38]!=(byte)0xff) {
	        return m_param[0x38]&0xff;
	    }
	    return 0;
	}

	public void setFireBroadcastReceive(int v) {
	    m_param[0x38] = (byte)(v&0xff);
	    this.setUpdateBits(0x38,1);
	}

	public int getFireBroadcastSend () {
	    if (m_param[0x39] != (byte)0xff) {
	        return m_param[0x39]&0xff;
	    }
	    return 0;
	}

	public   void setFireBroadcastSend(int v) {
	    m_param[0x39] = (byte)(v&0xff);
	    this.setUpdateBits(0x39, 1);
	}


	public int getInterlockBroadcastReceive() {
	    int b = m_param[0x3a] & 0xFF;
	    if (b != 0xFF)
	    {
	        return b;
	    }
	    return 0;
	}

	public     void setInterlockBroadcastReceive(int v) {
	    m_param[0x3a] = (byte)(v&0xff);
	    this.setUpdateBits(0x3a, 1);
	}

	public void setInterlockBroadcastSend(int v) {
	    m_param[0x3b] = (byte)(v&0xff);
	    this.setUpdateBits(0x3b, 1);

	}
	public int getInterlockBroadcastSend() {
		int b = m_param[0x3b] & 0xFF;
	    if (b != 0xFF)
	    {
	        return b;
	    }
	    return 0;
	}
	

	    
	public int getExtAlarmStatus() {
		return m_param[0x3c]&0xff;
	}

	public void setExtAlarmStatus(int v) {
	    m_param[0x3c] = (byte)(v&0xff);
	    this.setUpdateBits(0x3c, 1);
	}	
	    
	

	    
	/**
	 * Tenths as a float, so raw 4 gives 0.4.
	 */
	public float getElevatorSingleDelay() {
	    return (float)(m_param[0x3d]&0xff)/10;
	}

	/**
	 * (int) truncates and & 0xFF wraps: 0.45f stores 4 (0.4), and 30.0f stores 300 & 0xFF = 44
	 * (4.4).
	 */
	public void setElevatorSingleDelay(float f) {
	    m_param[0x3d] =(byte)((int)(f*10)&0xff);
	    this.setUpdateBits(0x3d, 1);
	}
	
	public float getElevatorMultioutputDelay() {
	    return (float)(m_param[0x3e]&0xff)/10;
	}
	
	public void setElevatorMultioutputDelay(float f) {
	    m_param[0x3e] = (byte)((int)(f*10)&0xff);
	    this.setUpdateBits(0x3e, 1);
	}
	
	
	public int getHolidayControl() {
	    return m_param[0x2c]&0xff;
	}
	
	public void setHolidayControl(int v) {
	    this.m_param[0x2c] = (byte)(v&0xff);
	    this.setUpdateBits(0x2c, 1);
	}
	    
	public int getExtAlarmControlMode() {
	    return m_param[0x2d]&0xff;
	}
	
	/**
	 * This overload writes byte 0x2D and marks it.
	 */
	public void getExtAlarmControlMode(int v){ 
		m_param[0x2d]=(byte)(v&0xFF);
		this.setUpdateBits(0x2d,1);
	}
	    
	    
	public int getExtSetAlarmOnDelay() {
	    return m_param[0x2e]&0xff;
	}
	
	public void setExtSetAlarmOnDelay(int v) {
	    m_param[0x2e] =(byte)(v&0xff);
	    this.setUpdateBits(0x2e, 1);
	}
	    
	public int getExtSetAlarmOffDelay() {
	    return m_param[0x2f]&0xff;
	}
	
	public void setExtSetAlarmOffDelay(int v) {
	    m_param[0x2f] = (byte)(v&0xff);
	    this.setUpdateBits(0x2f, 1);
	}
	
		/**
		 * (byte) keeps the low 8 bits, so 300 is stored as 44.
		 */
		public void setReceventPB(int seconds) {
			m_param[29] = (byte)seconds;
			this.setUpdateBits(29, 1);
		}
		
		public int getReceventPB() {
			return m_param[29]&0xFF;
		}
		
		public void setReceventWarn(int seconds) {
			m_param[30] = (byte)seconds;
			this.setUpdateBits(30, 1);
		}
		
		public int getReceventWarn() {
			return m_param[30]&0xFF;
		}
 
	    public int getLockNormal() 
		{
			return m_param[28]&0xff;
		} 
}
