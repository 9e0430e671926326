/*
 * Builds and checks the 20-byte header shared by the controller packets: type at 0, code at 1, a
 * CRC slot at 2-3, xid at 4-7, source and target serial numbers at 8-15, call return at 16, driver
 * version at 17 and two reserved bytes at 18-19. The sending constructors take the next xid from a
 * static counter, while the byte-array constructor copies every header field from received data;
 * all three refresh the static comm-password state from WgTools. ToBytes fills the CRC slot with
 * the source port, computes CRC_16_IBM over the buffer and writes the result back into that slot,
 * and parsing reverses this with CrcCheck before checking the type. Ept and Dpt are separate
 * AES/CBC string helpers that use Base64 text.
 */
package com.evvelin.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class WGPacket {
	/**
	 * Header length: parsing rejects shorter data and the base ToBytes allocates exactly this many
	 * bytes, so changing it changes both.
	 */
	public static int MinSize = 20;
	/**
	 * IV for Ept and Dpt, one byte per character because ISO-8859-1 maps each char to a single
	 * byte.
	 */
	private static byte[] IV = WGPacket.getBytes("wiegand1997csncl");
    private static byte[] Key = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'};
    /**
     * Static comm-password state shared by every packet and rewritten by GetCommP in each
     * constructor.
     */
    private static boolean m_bCommPassword = false;
    private static String m_strCommP = "";
    
	protected byte type;
	protected byte code;
	protected long xid;
	protected long iDevSnFrom;
	protected long iDevSnTo;
	protected byte iCallReturn;
	protected byte driverVer;
	/**
	 * This default is read when the object is created, but every ToBytes writes a fresh
	 * getM_gPTC() value into byte 18 instead of this field.
	 */
	protected byte reserved18 = (byte)WgTools.getM_gPTC();
	protected byte reserved19;
	
	/**
	 * parsing returns only SUCCESS, WGP_INVALID, WGP_CRC_ERR, WGP_TYPE_ERR or the literal 1; it
	 * never returns the other codes.
	 */
	private static int SUCCESS = 1;			//data is vaild.
	private static int WGP_INVALID = -101;		//data is invaild, length error
	private static int WGP_ALLOC_ERR = -102;	//alloc error
	private static int WGP_CRC_ERR = -103;		//CRC error
	private static int WGP_CODE_ERR = -104;		//code error
	private static int WGP_TYPE_ERR = -105;		//type error
	private static int WGP_SELF_SEND = -106;	//send by myself
	private static int WGP_NOT_ME = -107;		//not send by me 
	private static int WGP_INVALID_AES = -108;	//data is invaild, aes length error
    
	/**
	 * Last xid handed out, shared by all instances, so the first sending packet gets xid 1, the
	 * next gets 2, and so on.
	 */
	private static long Global_xid = 0;
	
	public WGPacket() {
		this.GetNewXid();
		this.GetCommP();
	}
	
	/**
	 * Serial-from is fixed at 0, and the xid comes from the shared counter.
	 */
	public WGPacket(byte type, byte code, long toSn){
		this.type = type;
		this.code = code;
		this.iDevSnFrom = 0;
		this.iDevSnTo = toSn;
		this.iCallReturn = 0;
		this.driverVer = 0;
		this.reserved18 = (byte)WgTools.getM_gPTC();
		this.reserved19 = 0;
		this.GetNewXid();
		this.GetCommP();
	}
	
	/**
	 * Needs at least 20 bytes, or the array reads throw; it keeps the received xid and does no CRC
	 * or type check, which parsing performs.
	 */
	public WGPacket(byte[] rcvdata){
		this.type = rcvdata[0];
		this.code = rcvdata[1];
		this.xid = BitConverter.ToUInt32(rcvdata , 4);
		this.iDevSnFrom = BitConverter.ToUInt32(rcvdata , 8);
		this.iDevSnTo = BitConverter.ToUInt32(rcvdata , 12);
		this.iCallReturn = rcvdata[16];
		this.driverVer = rcvdata[17];
		this.reserved18 = rcvdata[18];
		this.reserved19 = rcvdata[19];
		this.GetCommP();
	}
	
	/**
	 * Returns null only if the encoding lookup fails; ISO-8859-1 is a charset that every Java
	 * runtime must support.
	 */
	private static byte[] getBytes(String str) {
		try {
			return str.getBytes("ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// Writes the source port into the CRC slot, then checks the CRC read from it
	private static boolean CrcCheck(byte[] rcvdata, int ud_srcp) {
		// The stored CRC is read before bytes 2-3 are overwritten; afterwards the caller's buffer
		// holds the port in those bytes, not the received CRC.
		int num = BitConverter.ToUInt16(rcvdata , 2);
		rcvdata[2] = (byte)(ud_srcp & 0xFF);
		rcvdata[3] = (byte)(ud_srcp >> 8 & 0xFF);
		// The CRC covers the whole received array, not just the header, matching senders that
		// compute it over their full packet length.
		if(WgCrc.CRC_16_IBM(rcvdata.length, rcvdata) == num)
			return true;
		return false;
	}	

	/**
	 *  decrypt
	 * 
	 * @param StrInput
	 *            Base64 encoded encrypted data
	 * @return decrypted string
	 * @throws Exception
	 */
	public static String Dpt(String StrInput) throws Exception {

		byte[] buffer = Base64.decodeBase64(StrInput);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Key, "AES"),
				new IvParameterSpec(IV));

		// The plaintext bytes become a String with the platform default charset, which is the same
		// charset Ept uses to encode.
		byte[] ciphertext = cipher.doFinal(buffer);

		return new String(ciphertext);

	}

	/**
	 *  encrypt
	 * 
	 * @param StrInput
	 *            need to encrypt data
	 * @return Base64 encoded encrypted data
	 * @throws Exception
	 */
	public static String Ept(String StrInput) throws Exception {

		byte[] buffer = StrInput.getBytes();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Key, "AES"),
				new IvParameterSpec(IV));

		byte[] ciphertext = cipher.doFinal(buffer);

		ciphertext = Base64.encodeBase64(ciphertext);

		return new String(ciphertext);

	}
	
	/**
	 * Blank means null, empty or whitespace only, as StringUtils.isBlank defines it; in that case
	 * the flag is cleared, otherwise the flag is set and the password is copied.
	 */
	private void GetCommP(){
		if (StringUtils.isBlank(WgTools.getM_CommPasswordStr()))
        {
            m_bCommPassword = false;
            m_strCommP = "";
        }
        else
        {
            m_bCommPassword = true;
            m_strCommP = WgTools.getM_CommPasswordStr();
        }		
	}
	
	/**
	 * Increments the shared counter first and then copies it, so calling this again on the same
	 * packet gives it a new, larger xid.
	 */
	public void GetNewXid(){
		this.Global_xid++;
		this.xid = this.Global_xid;
	}
	
	/**
	 * Encrypts a sample string, decrypts the result and prints both, separated by a colon.
	 */
	public static void main(String[] arg) throws Exception{
		String str = "testforyou";
		String etr = Ept(str);
		String dtr = Dpt(etr);
		System.out.println(etr + ":" + dtr);
	}
	
	/**
	 * Short data is rejected before the CRC check; a 44-byte packet with first byte 0x19 returns
	 * 1, the same value as SUCCESS, even when its CRC does not match, and skips the type check.
	 */
	public static int parsing(byte[] rcvdata, int srcPort){
		if(rcvdata.length < MinSize){
			return WGP_INVALID;
		}
		if(!CrcCheck(rcvdata, srcPort)){
            if(44 == rcvdata.length && (byte)0x19 == rcvdata[0])
            {
            	return 1;
            }			
			return WGP_CRC_ERR;
		}
		// The top bit of the type is masked off, so 0xA0 and 0x20 both pass as OP_BASIC; OP_NONE
		// (0x26) is not listed and gets WGP_TYPE_ERR.
		switch((byte)(rcvdata[0] & 0x7F))
		{
            case WGPacket.OP_BASIC:
            case WGPacket.OP_SSI_FLASH:
            case WGPacket.OP_BATCH_SSI_FLASH:
            case WGPacket.OP_PRIVILEGE:
            case WGPacket.OP_CONFIG:
            case WGPacket.OP_CPU_CONFIG:
                //OK
                break;

            default:
                return WGP_TYPE_ERR;
		}
		return SUCCESS;
	}
	
	public byte[] ToBytes(int srcPort) {
		byte[] resultData = new byte[MinSize];
		resultData[0] = this.type;
		resultData[1] = this.code;
		// The port goes into the CRC slot first so that the CRC covers it; the peer's CrcCheck
		// puts the source port it saw back into bytes 2-3 before it recomputes, so a packet
		// checked under a different port fails.
		System.arraycopy(BitConverter.GetBytes(srcPort), 0, resultData, 2, 2);
		// Xid from 4-8
		System.arraycopy(BitConverter.Get4Bytes(this.xid), 0, resultData, 4, 4);
		// iDevSnFrom from 8-12
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnFrom), 0, resultData, 8, 4);
		// iDevSnTo from 12-16
		System.arraycopy(BitConverter.Get4Bytes(this.iDevSnTo), 0, resultData, 12, 4);
		// iCallReturn from 16
		resultData[16] = this.iCallReturn;

		// driverVer from 17
		resultData[17] = this.driverVer;

		//reserved18
		resultData[18] = (byte)WgTools.getM_gPTC();
		
		//reserved19
		resultData[19] = this.reserved19;
		
        //modify the crc
		System.arraycopy(BitConverter.GetBytes(WgCrc.CRC_16_IBM(MinSize, resultData)), 0, resultData, 2, 2);

		return resultData;

	}
	
	/**
	 * Operation types that parsing accepts after it masks bit 7.
	 */
	public static final int OP_BASIC =0x20;

    public static final int OP_SSI_FLASH = 0x21;    

    public static final int OP_BATCH_SSI_FLASH = 0x22;

    public static final int OP_PRIVILEGE = 0x23;

    public static final int OP_CONFIG = 0x24;

    public static final int OP_CPU_CONFIG = 0x25;  

    public static final int OP_NONE = 0x26;


	public static boolean isBCommPassword() {
		return m_bCommPassword;
	}

	/**
	 * These static setters change state shared by every packet, and the next constructor call
	 * overwrites them through GetCommP.
	 */
	public static void setBCommPassword(boolean mBCommPassword) {
		m_bCommPassword = mBCommPassword;
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte getICallReturn() {
		return iCallReturn;
	}

	public void setICallReturn(byte iCallReturn) {
		this.iCallReturn = iCallReturn;
	}

	public long getIDevSnFrom() {
		return iDevSnFrom;
	}

	public void setIDevSnFrom(long iDevSnFrom) {
		this.iDevSnFrom = iDevSnFrom;
	}

	public long getIDevSnTo() {
		return iDevSnTo;
	}

	public void setIDevSnTo(long iDevSnTo) {
		this.iDevSnTo = iDevSnTo;
	}

	public static void setStrCommP(String strCommP) {
		m_strCommP = strCommP;
	}

	public long getXid() {
		return xid;
	}

	public void setXid(long xid) {
		this.xid = xid;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
