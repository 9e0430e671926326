/*
 * Models one access-control registration card and converts it to and from the controller's byte
 * layout. Setters fill the card fields. Mutually exclusive options share one mode flag: the end
 * time-of-day (HMS) mode and the swipe-count mode. ToBytes emits a 4-byte flash address followed
 * by the 24-byte record. The Update overloads parse a 24-byte record, or its 48-character hex
 * form, back into the same fields. When floor control is on, the floor mask is spread across spare
 * bits of the control-index, group, option and password fields, so ToBytes and Update must keep
 * the same bit positions.
 */
package com.evvelin.core;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/// <summary>
/// 门禁控制器的登记卡结构体。单卡数据24字节，ToBytes 输出时在前面加4字节卡的Flash地址
/// </summary>
public class MjRegisterCard
{
    /**
     * Length of the card record alone; ToBytes adds 4 leading bytes for the flash address, and
     * Update(String) expects exactly twice this many hex characters.
     */
    public static int byteLen = 24;//单个登记卡数据字节长度

    /**
     * Set only by Update(byte[], long), which Update(String) calls with 0; ToBytes writes it into
     * the first 4 bytes.
     */
    private long m_flashAddr;//卡的Flash地址
    private long m_CardId;//刷卡的卡号
    private int m_option;//卡状态
    private int m_password;

    ///
    /// 登记卡的卡号
    public long getCardId() {
        return m_CardId;
    }

    public void setCardId(long value) {
        m_CardId = value;
    }

    /// 获取登记卡的Flash地址
    public long getM_flashAddr() {
        return m_flashAddr;
    }

    private Date m_ymdEnd;

    /// 该卡的有效日期区间，小于该区间或大于该区间，都不能够刷卡。
    public Date getYmdEnd() {
        return m_ymdEnd;
    }

    public void setYmdEnd(Date value) {
        m_ymdEnd = value;
    }

    /// MjRegisterCard构造函数
    public MjRegisterCard() throws Exception {
        // The defaults put a new card in swipe-count mode (m_extfunction 0) with no swipe limit
        // and no floor control.
        m_password = 345678;//默认密码
        m_controlIndex = new byte[4];
        m_moreCardGroup = new byte[4];
        m_extfunction = 0;
        m_maxSwipe = 0;
        m_option = 0x00A0;
        m_hmsEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2029-12-31 23:59:59");
        m_ymdEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-12-31 00:00:00");
        m_ymdStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2009-01-01 00:00:00");
    }

    private Date m_hmsEnd;

    ///
    /// 该表示采用HMS方式时，该卡的有小时分的有效日期区间，小于该区间或大于该区间，都不能够刷卡。
    public Date getHmsEnd() {

        return m_hmsEnd;
    }

    /// 该表示采用HMS方式时，该卡的有小时分的有效日期区间，小于该区间或大于该区间，都不能够刷卡。
    public void setHmsEnd(Date value) {
        // Switching to HMS mode means bytes 26 and 27 of ToBytes carry the end time instead of the
        // swipe count; a later positive setMaxSwipe switches back.
        m_extfunction = 1;//表示使用HMS方式。
        m_hmsEnd = value;
    }

    private boolean m_FloorControl;
    /**
     * Bits 0 to 40 are packed by ToBytes and unpacked by Update into spare bits of other fields.
     */
    private long m_AllowFloors;//每层楼就代表1bit位。值须小于2^41.

    ///
    /// 登记卡可以刷卡的楼层
    /// <p/>
    /// 小于2199023255552（2^41）才能有效。每一层楼就代表1bit位。
    public long getAllowFloors() {
        return m_AllowFloors;
    }

    public void setAllowFloors(long value) {
        // Values of 2^41 or more are ignored without error, leaving the previous mask and
        // floor-control flag unchanged.
        if (value < 2199023255552l) {
            m_AllowFloors = value;
            m_FloorControl = true;
        }
    }

    private String consumerName;

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String value) {
        consumerName = value;
    }

    private byte[] m_controlIndex = new byte[4];//门禁控制任务集
    private byte[] m_moreCardGroup = new byte[4];//对应门禁控制任务集属性的多卡开门的组别索引。

    /**
     * Only 0 (swipe-count mode) and 1 (HMS mode) are produced here; ToBytes writes it into bit 6
     * of the last byte.
     */
    private int m_extfunction;//bit14设置成1，表示采用24H日期+小时分数据。表示成一天的哪一个时间段。
    private int m_maxSwipe;

    ///
    /// 表示采用24H方式时，该卡只能够刷卡的次数。从0开始
    public int getMaxSwipe() {
        return m_maxSwipe;
    }

    ///
    /// 表示采用24H方式时，该卡只能够刷卡的次数。从0开始
    public void setMaxSwipe(int value) {
        // Zero or negative values change nothing; positive values are masked to 9 bits, so 600 is
        // stored as 88.
        if (value > 0) {
            m_extfunction = 0;
            m_maxSwipe = value & 0x01FF;
        }
    }

    private Date m_ymdStart;

    /// 该卡的有效日期区间，小于该区间或大于该区间，都不能够刷卡。
    public Date getYmdStart() {
        return m_ymdStart;
    }

    public void setYmdStart(Date value) {
        m_ymdStart = value;
    }

    /// 获取门号（1-4）对应的门禁控制任务集索引
    public byte ControlSegIndexGet(byte doorNo) {
        // The mask turns the signed byte into 1 to 255, so a negative argument is rejected rather
        // than indexing the array with a negative number.
        int door = doorNo & 0xff;
        if (door < 1 || door > 4) {
            throw new IndexOutOfBoundsException();
        }
        return m_controlIndex[door - 1];
    }

    /// 设置门号（1-4）对应的门禁控制任务集索引
    public void ControlSegIndexSet(byte doorNo, byte controlSegIndex) {
        int door = doorNo & 0xff;
        if (door < 1 || door > 4) {
            throw new IndexOutOfBoundsException();
        }
        m_controlIndex[door - 1] = controlSegIndex;
    }

    /// 该卡是否为门号（1-4）的首卡
    public boolean FirstCardGet(byte doorNo) {
        int door = doorNo & 0xff;
        if (door < 1 || door > 4) {
            throw new IndexOutOfBoundsException();
        }
        // Doors 1 to 4 map to option bits 0 to 3; door 3 tests mask 4.
        return (m_option & (1 << (door - 1))) > 0;
    }

    /// 设置该卡是否为门号（1-4）的首卡
    public void FirstCardSet(byte doorNo, boolean val) {
        int door = doorNo & 0xff;
        if (door < 1 || door > 4) {
            throw new IndexOutOfBoundsException();
        }
        if (val) {
            m_option |= 1 << (door - 1);
        } else {
            m_option &= ~(1 << (door - 1));
        }
    }

    /// 获取门号（1-4）对应的多卡开门组别索引
    public byte MoreCardGroupIndexGet(byte doorNo) {
        int door = doorNo & 0xff;
        if (door < 1 || door > 4) {
            throw new IndexOutOfBoundsException();
        }
        return m_moreCardGroup[door - 1];
    }

    /// 设置门号（1-4）对应的多卡开门组别索引，索引须小于16
    public void MoreCardGroupIndexSet(byte doorNo, byte moreCardGroupIndex) {
        int door = doorNo & 0xff;
        if (door < 1 || door > 4 || (moreCardGroupIndex & 0xff) >= 16) {
            throw new IndexOutOfBoundsException();
        }
        m_moreCardGroup[door - 1] = moreCardGroupIndex;
    }

    /// 转成下发数据：4字节Flash地址 + 24字节卡数据
    public byte[] ToBytes() {
        // Byte offsets: 0 address, 4 card id (8 bytes), 12 option, 13 password (3 bytes), 16 start
        // date, 18 end date, 20 control indexes, 24 group nibbles, 26 swipe count or end time.
        byte[] bytAll = new byte[4 + byteLen];
        System.arraycopy(BitConverter.GetBytes(m_flashAddr), 0, bytAll, 0, 4);
        System.arraycopy(BitConverter.GetBytes(m_CardId), 0, bytAll, 4, 8);
        bytAll[12] = (byte) m_option;
        System.arraycopy(BitConverter.GetBytes(m_password), 0, bytAll, 13, 3);
        System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDateYMD(m_ymdStart)), 0, bytAll, 16, 2);
        System.arraycopy(BitConverter.GetBytes(WgTools.MsDateToWgDateYMD(m_ymdEnd)), 0, bytAll, 18, 2);
        System.arraycopy(m_controlIndex, 0, bytAll, 20, 4);

        // 4个门的多卡组别各占4位
        int groups = m_moreCardGroup[0] & 0x0F;
        groups += (m_moreCardGroup[1] & 0x0F) << 4;
        groups += (m_moreCardGroup[2] & 0x0F) << 8;
        groups += (m_moreCardGroup[3] & 0x0F) << 12;
        // Each door's group index takes one nibble, so groups 1, 2, 3, 4 pack to 0x4321; Update
        // reads door 1 from the low nibble of the first byte and door 4 from the high nibble of
        // the second.
        System.arraycopy(BitConverter.GetBytes(groups), 0, bytAll, 24, 2);

        // In HMS mode, the time value shifted right by 5 fits in 14 bits: the low 8 bits go to
        // byte 26, the next 6 to byte 27, and the mode flag goes to bit 6.
        if (m_extfunction == 1) {
            int hms = WgTools.MsDateToWgDateHMS(m_hmsEnd) >> 5;
            bytAll[26] = (byte) (hms & 0xFF);
            bytAll[27] = (byte) (((hms & 0x3F00) >> 8) | (m_extfunction << 6));
        } else if (m_extfunction == 0) {
            // The 9-bit count splits into byte 26 and bit 0 of byte 27; 300 gives 44 and 1.
            bytAll[26] = (byte) (m_maxSwipe & 0xFF);
            bytAll[27] = (byte) (((m_maxSwipe & 0x100) >> 8) | (m_extfunction << 6));
        }

        // 楼层控制时，楼层位分散写入控制任务集、多卡组别、卡状态和密码的空闲位
        if (m_FloorControl) {
            // Floor bits 0 to 23 overwrite the control indexes of doors 2 to 4, so this block must
            // run after those fields are written.
            System.arraycopy(BitConverter.GetBytes(m_AllowFloors), 0, bytAll, 21, 3);
            bytAll[25] = (byte) ((m_AllowFloors >> 24) & 0xFF);
            // Floor bits 32 to 35 replace the door-2 group nibble in the high half of byte 24, and
            // the door-1 nibble is kept.
            bytAll[24] = (byte) ((bytAll[24] & 0x0F) + (byte) ((m_AllowFloors >> 32 << 4) & 0xF0));
            // Floor bits 36 to 38 go into bits 1 to 3 of the option byte; a mask with only bit 36
            // set adds 2 here.
            bytAll[12] = (byte) ((byte) (bytAll[12] & 0xF1) + (byte) (((m_AllowFloors >> 36) & 0x07) << 1));
            // Floor bits 39 and 40 take the top two bits of the password's third byte.
            bytAll[15] = (byte) ((bytAll[15] & 0x3F) + (byte) (((m_AllowFloors >> 39) & 0x03) << 6));
        }
        return bytAll;
    }

    ///通过传入16进制进行解析
    public int Update(String strRegisterCardAll) {
        // Any length other than 48 characters, or blank input, returns -1 without changing the
        // card.
        if (StringUtils.isBlank(strRegisterCardAll) || strRegisterCardAll.length() != byteLen * 2)
            return -1;
        byte[] bytRegisterCard = new byte[byteLen];
        for (int i = 0; i < bytRegisterCard.length; i++) {
            // Each pair of characters is parsed in base 16; non-hex text throws here, outside the
            // try in the byte overload.
            bytRegisterCard[i] = Integer.valueOf(strRegisterCardAll.substring(2 * i, (2 * i) + 2), 16).byteValue();
        }
        return Update(bytRegisterCard, 0);
    }
    public boolean isActivated()
    {
        // The card counts as active when the Activate bit is clear, which is the reverse of the
        // stored bit.
        if ((m_option & RegisterCardOption.Activate) == 0)
        {
            return true;
        }
        else
            return false;
    }
    public void setActived(boolean active)
    {
        if (active)
        {
            m_option &= ~RegisterCardOption.Activate;
        }
        else
        {
            m_option |= RegisterCardOption.Activate;
        }
    }
    public boolean isDeleted()
    {
        // A clear NotDeleted bit means deleted; setDeleted(true) clears it.
        if ((m_option& RegisterCardOption.NotDeleted) == 0)
        {
            return true;
        }
        else
            return false;
    }
    public void setDeleted(boolean delete)
    {
        if (delete)
        {
            m_option &= ~RegisterCardOption.NotDeleted;
        }
        else
        {
            m_option |= RegisterCardOption.NotDeleted;
        }
    }

    /// 是否是超级卡
    public boolean isSuperCard()
    {
        if ((m_option & RegisterCardOption.SuperCard) > 0)
        {
            return true;
        }
        else {
            return false;
        }
    }
    /// 设置 是否是超级卡
    public void setSuperCard(boolean superCard)
    {
        if (superCard)
        {
            m_option |= RegisterCardOption.SuperCard;
        }
        else
        {
            m_option &= 0xef;
        }
    }

    /// <summary>
    /// 从卡数据构造对象
    /// </summary>
    /// <param name="bytRegisterCard">卡数据</param>
    /// <param name="iRegisterCardAddr">该卡在flash的存储起始地址</param>
    public int Update(byte[] bytRegisterCard, long iRegisterCardAddr)
    {
        try {
            // Card ids of all zero bits or all one bits are rejected with -1 before any field is
            // touched.
            if (BitConverter.ToUInt64(bytRegisterCard, 0) == 0 || (BitConverter.ToUInt64(bytRegisterCard, 0) == 0xFFFFFFFFFFFFFFFFL))
                return -1;
            m_flashAddr = iRegisterCardAddr;
            m_CardId = BitConverter.ToUInt64(bytRegisterCard, 0);
            m_option = bytRegisterCard[8] & 0xff;
            // Reading 4 bytes from offset 8 and shifting right by 8 drops the option byte, leaving
            // the password bytes 9 to 11, masked to 22 bits.
            m_password = (int) ((BitConverter.ToUInt32(bytRegisterCard, 8) >> 8) & 0x003fffff);
            byte[] dts = new byte[4];
            dts[2] = 0;
            dts[3] = 0;
            // The record has no flash address, so every offset here is 4 lower than in ToBytes;
            // the two upper bytes of dts stay zero for the date-only decode.
            System.arraycopy(bytRegisterCard, 12, dts, 0, 2);
            m_ymdStart = WgTools.WgDateToMsDate(dts, 0);
            System.arraycopy(bytRegisterCard, 14, dts, 0, 2);
            m_ymdEnd = WgTools.WgDateToMsDate(dts, 0);

            System.arraycopy(bytRegisterCard, 16, m_controlIndex, 0, 4);

            m_moreCardGroup[0] = (byte) (bytRegisterCard[20] & 0x0F);
            m_moreCardGroup[1] = (byte) ((bytRegisterCard[20] & 0xFF) >> 4);
            m_moreCardGroup[2] = (byte) (bytRegisterCard[21] & 0x0F);
            m_moreCardGroup[3] = (byte) ((bytRegisterCard[21] & 0xFF) >> 4);
            m_extfunction = 0;
            if ((bytRegisterCard[23] & 0x40) > 0) {
                m_extfunction = 1;//使用hms方式
                byte[] rc = new byte[4];
                rc[0] = bytRegisterCard[14];
                rc[1] = bytRegisterCard[15];
                // Rebuilds the 14-bit time from bytes 22 and 23, shifts it left by 5 to undo
                // ToBytes, and pairs it with the end-date bytes as one 4-byte value.
                rc[2] = (byte) (((bytRegisterCard[22] & 0xff) + (((bytRegisterCard[23]) & 0x3f) << 8)) << 5 & 0xff);
                rc[3] = (byte) ((((bytRegisterCard[22] & 0xff) + (((bytRegisterCard[23]) & 0x3f) << 8)) << 5) >> 8 & 0xff);
                m_hmsEnd = WgTools.WgDateToMsDate(rc, 0);
                // The 5 bits dropped on encoding come back as zeros, so formatting with a fixed
                // ':59' sets the seconds to the end of that minute.
                m_hmsEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:59").format(m_hmsEnd));
                // The end date keeps its day and takes the decoded time of day.
                m_ymdEnd =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd").format(m_ymdEnd) + " " + new SimpleDateFormat("HH:mm:ss").format(m_hmsEnd));
            }
            else {
                // In swipe-count mode the 9 bits are byte 22 plus bit 0 of byte 23; the HMS end
                // time keeps its previous value.
                m_maxSwipe = (bytRegisterCard[22] & 0xFF) + (bytRegisterCard[23] << 8) & 0x1ff;
            }

            // The floor mask is always decoded, but m_FloorControl is not set here, so ToBytes
            // only repacks it after setAllowFloors.
            m_AllowFloors = 0;
            m_AllowFloors += (long) bytRegisterCard[17] & 0xFF;
            m_AllowFloors += ((long) bytRegisterCard[18] << 8) & 0xFFFF;
            m_AllowFloors += ((long) bytRegisterCard[19] << 16) & 0xFFFFFF;
            m_AllowFloors += ((long) bytRegisterCard[21] & 0xFF) << 24;
            // The high nibble of byte 20 becomes floor bits 32 to 35; the low nibble is still door
            // 1's group index.
            m_AllowFloors += (((long) bytRegisterCard[20] & 0xF0) >> 4 << 32);
            m_AllowFloors += (((long) bytRegisterCard[8] & 0x0e) >> 1 << 36);
            m_AllowFloors += (((long) bytRegisterCard[11] & 0xC0) >> 6 << 39);

        }
        catch (Exception ex)
        {
            // Fields assigned before the failure keep their new values; only the return code
            // reports the failure, and success returns 1.
            return -1;

        }

        return 1;
    }
}
