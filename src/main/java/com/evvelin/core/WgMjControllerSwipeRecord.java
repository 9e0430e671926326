/*
 * Decodes one 16-byte access-controller event record, taken either from a byte array or from a
 * 48-character hex line, into fields for card number, door, reader, direction, pass/deny and time.
 * Update(byte[], ...) does all the decoding: it copies the bytes into privBytes, splits the option
 * and status bytes into flags, runs categoryGet to set m_eventCategory, and then runs reasonGet,
 * which uses that category to pick a SwipeStatusNo. ToDisplaySimpleInfo turns the result into text
 * through one of two static description maps, English or Chinese. ToStringRaw writes the serial
 * number, index and raw bytes back out as a hex line.
 */
package com.evvelin.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Instances can be changed: each Update call overwrites nearly every decoded field, and the index
 * field is set only through setIndex.
 */
public class WgMjControllerSwipeRecord
{

    /**
     * Controller serial number: eight hex digits in the text form, passed in as a separate
     * argument in the byte form.
     */
    private long m_ulControllerSN;

    /**
     * Read from bytes 0–7 of the record. For non-swipe events (categories 4 and 5), reasonGet
     * treats this value as an event code rather than a card number.
     */
    private long m_ulCardID;

    /**
     * Position of the record in controller storage, passed as loc. ToStringRaw treats 0xFFFFFFFF
     * here as "no record".
     */
    private long m_ulIndexInDataFlash;

    /**
     * Byte 12 of the record. Update decodes its bits: 0x01 Wiegand, 0x02 non-swipe, 0x04 limited
     * swipe, 0x08 plus one second, 0x10 bidirectional, and 0xE0 the high part of the swipe count.
     */
    private byte m_bytRecOption;

    /**
     * Byte 13 of the record: bits 0–1 give the reader, bits 2–6 the reason or low count bits, and
     * bit 7 set means the event was not passed.
     */
    private byte m_bytStatus;

    private boolean m_isSwipe;

    private boolean m_isWiegand26;

    /**
     * Stays -1 unless the record is a limited swipe on a controller that WgMjController.IsElevator
     * accepts.
     */
    private int m_floorNo;

    private boolean m_isPassed;

    private boolean m_isBiDirection;

    private boolean m_isEnterIn;

    private boolean m_isRemoteOpen;

    /**
     * Ranges from 1 to 4 after Update, or 1, 3 or 5 when a bidirectional door address is turned
     * into the reader number of the door's entry side.
     */
    private byte m_iReaderNo;

    private byte m_swipeOption;

    private byte m_swipeStatus;

    /**
     * Ranges 0–7 and is set by categoryGet; reasonGet and ToDisplaySimpleInfo branch on it.
     */
    private int m_eventCategory;

    /**
     * True when the low status bits name a reader rather than a door. This decides which way
     * Update converts between door and reader numbers.
     */
    private boolean m_AddressIsReader;

    private byte m_iDoorNo;

    private Date m_dtRead;

    private boolean m_isSwipeLimitted;

    /**
     * Limited-swipe count built from option bits 5–7, status bits 2–6 and option bit 0. It stays 0
     * for any other record.
     */
    private int m_currentSwipeTimes;

    /**
     * Status bits 2–6 after Update; reasonGet sets it to 0 for category-0 statuses 0–3.
     */
    private byte m_Reason;

    /**
     * Chosen by reasonGet. It stays None when no case matches, and both description maps show None
     * as a denial.
     */
    private SwipeStatusNo m_ReasonNo;

    /**
     * Length of the text form: 8 hex digits of serial, 8 of index, and 32 for the 16 record bytes.
     */
    private final int RecordSizeInDb = 48;

    /**
     * Number of bytes in one record. Update copies exactly this many bytes from the source array.
     */
    public static final int SwipeSize = 16;

    private final int SwipeMaxNum = 200 * 1024;

    /**
     * English text for each reason. Every value reasonGet can assign has a key here, so the lookup
     * in ToDisplaySimpleInfo finds text after any Update.
     */
    private static HashMap<SwipeStatusNo, String> SwipeStatusDesc;

    /**
     * Chinese text with the same key set as the English map.
     */
    private static HashMap<SwipeStatusNo, String> SwipeStatusDesc_Cn;

    /**
     * Copy of the last decoded record. ToStringRaw and the two raw getters read from it. It is
     * allocated in the constructor, so those getters return 0 before any Update.
     */
    private byte[] privBytes;

    static
    {
        // Each map is filled through a local variable before it is published to its static field.
        HashMap<SwipeStatusNo, String> mapping = new HashMap<SwipeStatusNo, String>();
        mapping.put(SwipeStatusNo.RecordSwipe, "Swipe");
        mapping.put(SwipeStatusNo.RecordSwipeClose, "Swipe Close");
        mapping.put(SwipeStatusNo.RecordSwipeOpen, "Swipe Open");
        mapping.put(SwipeStatusNo.RecordSwipeWithCount, "Swipe Times=");
        mapping.put(SwipeStatusNo.RecordDeniedAccessPCControl, "Denied Access:PC Control");
        mapping.put(SwipeStatusNo.RecordDeniedAccessNOPRIVILEGE, "Denied Access:No PRIVILEGE");
        mapping.put(SwipeStatusNo.RecordDeniedAccessERRPASSWORD, "Denied Access: Wrong PASSWORD");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_ANTIBACK, "Denied Access: AntiBack");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_MORECARD, "Denied Access: More Cards");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_FIRSTCARD, "Denied Access: First Card Open");
        mapping.put(SwipeStatusNo.RecordDeniedAccessDOORNC, "Denied Access: Door Set NC");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_INTERLOCK, "Denied Access: InterLock");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES, "Denied Access: Limited Times");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDPERSONSINDOOR, "Denied Access: Limited Person Indoor");
        mapping.put(SwipeStatusNo.RecordDeniedAccessINVALIDTIMEZONE, "Denied Access: Invalid Timezone");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_INORDER, "Denied Access: In Order");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_SWIPEGAPLIMIT, "Denied Access: SWIPE GAP LIMIT");
        mapping.put(SwipeStatusNo.RecordDeniedAccess, "Denied Access");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES_WITHCOUNT,
                "Denied Access: Limited Times With Count");
        mapping.put(SwipeStatusNo.RecordPushButton, "Push Button");
        mapping.put(SwipeStatusNo.RecordPushButtonOpen, "Push Button Open");
        mapping.put(SwipeStatusNo.RecordPushButtonClose, "Push Button Close");
        mapping.put(SwipeStatusNo.RecordDoorOpen, "Door Open");
        mapping.put(SwipeStatusNo.RecordDoorClosed, "Door Closed");
        mapping.put(SwipeStatusNo.RecordSuperPasswordDoorOpen, "Super Password Open Door");
        mapping.put(SwipeStatusNo.RecordSuperPasswordOpen, "Super Password Open");
        mapping.put(SwipeStatusNo.RecordSuperPasswordClose, "Super Password Close");
        mapping.put(SwipeStatusNo.RecordPowerOn, "Controller Power On");
        mapping.put(SwipeStatusNo.RecordReset, "Controller Reset");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_Disable, "Push Button Invalid: Disable");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_ForcedLock, "Push Button Invalid: Forced Lock");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_NotOnLine, "Push Button Invalid: Not On Line");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_INTERLOCK, "Push Button Invalid: InterLock");
        mapping.put(SwipeStatusNo.RecordWarnThreat, "Threat");
        mapping.put(SwipeStatusNo.RecordWarnThreatOpen, "Threat Open");
        mapping.put(SwipeStatusNo.RecordWarnThreatClose, "Threat Close");
        mapping.put(SwipeStatusNo.RecordWarnLeftOpen, "Open too long");
        mapping.put(SwipeStatusNo.RecordWarnOpenByForce, "Forced Open");
        mapping.put(SwipeStatusNo.RecordWarnFire, "Fire");
        mapping.put(SwipeStatusNo.RecordWarnCloseByForce, "Forced Close");
        mapping.put(SwipeStatusNo.RecordWarnGuardAgainstTheft, "Guard Against Theft");
        mapping.put(SwipeStatusNo.RecordWarn24Hour, "7*24Hour Zone");
        mapping.put(SwipeStatusNo.RecordWarnEmergencyCall, "Emergency Call");
        mapping.put(SwipeStatusNo.RecordRemoteOpenDoor, "Remote Open Door");
        mapping.put(SwipeStatusNo.RecordRemoteOpenDoor_ByUSBReader, "Remote Open Door By USB Reader");
        // None maps to a denial text, so a record whose reason stays unmatched is shown as denied.
        mapping.put(SwipeStatusNo.None, "Denied Access");

        SwipeStatusDesc = mapping;

        mapping = new HashMap<SwipeStatusNo, String>();
        mapping.put(SwipeStatusNo.RecordSwipe, "刷卡开门");
        mapping.put(SwipeStatusNo.RecordSwipeClose, "刷卡关");
        mapping.put(SwipeStatusNo.RecordSwipeOpen, "刷卡开");
        mapping.put(SwipeStatusNo.RecordSwipeWithCount, "刷卡开门,已刷次数");
        mapping.put(SwipeStatusNo.RecordDeniedAccessPCControl, "刷卡禁止通过: 电脑控制");
        mapping.put(SwipeStatusNo.RecordDeniedAccessNOPRIVILEGE, "刷卡禁止通过: 没有权限");
        mapping.put(SwipeStatusNo.RecordDeniedAccessERRPASSWORD, "刷卡禁止通过: 密码不对");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_ANTIBACK, "刷卡禁止通过: 反潜回");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_MORECARD, "刷卡禁止通过: 多卡");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_FIRSTCARD, "刷卡禁止通过: 首卡");
        mapping.put(SwipeStatusNo.RecordDeniedAccessDOORNC, "刷卡禁止通过: 门为常闭");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_INTERLOCK, "刷卡禁止通过: 互锁");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES, "刷卡禁止通过: 受刷卡次数限制");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDPERSONSINDOOR, "刷卡禁止通过: 门内人数限制");
        mapping.put(SwipeStatusNo.RecordDeniedAccessINVALIDTIMEZONE, "刷卡禁止通过: 卡过期,或不在有效时段,或假期约束");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_INORDER, "刷卡禁止通过: 按顺序进出限制");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_SWIPEGAPLIMIT, "刷卡禁止通过: 刷卡间隔约束");
        mapping.put(SwipeStatusNo.RecordDeniedAccess, "刷卡禁止通过: 原因不明");
        mapping.put(SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES_WITHCOUNT, "刷卡禁止通过: 刷卡次数限制, 已刷次数");
        mapping.put(SwipeStatusNo.RecordPushButton, "按钮开门");
        mapping.put(SwipeStatusNo.RecordPushButtonOpen, "按钮开");
        mapping.put(SwipeStatusNo.RecordPushButtonClose, "按钮关");
        mapping.put(SwipeStatusNo.RecordDoorOpen, "门打开[门磁信号]");
        mapping.put(SwipeStatusNo.RecordDoorClosed, "门关闭[门磁信号]");
        mapping.put(SwipeStatusNo.RecordSuperPasswordDoorOpen, "超级密码开门");
        mapping.put(SwipeStatusNo.RecordSuperPasswordOpen, "超级密码开");
        mapping.put(SwipeStatusNo.RecordSuperPasswordClose, "超级密码关");
        mapping.put(SwipeStatusNo.RecordPowerOn, "控制器上电");
        mapping.put(SwipeStatusNo.RecordReset, "控制器复位");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_Disable, "按钮不开门: 按钮禁用");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_ForcedLock, "按钮不开门: 强制关门");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_NotOnLine, "按钮不开门: 门不在线");
        mapping.put(SwipeStatusNo.RecordPushButtonInvalid_INTERLOCK, "按钮不开门: 互锁");
        mapping.put(SwipeStatusNo.RecordWarnThreat, "胁迫报警");
        mapping.put(SwipeStatusNo.RecordWarnThreatOpen, "胁迫报警开");
        mapping.put(SwipeStatusNo.RecordWarnThreatClose, "胁迫报警关");
        mapping.put(SwipeStatusNo.RecordWarnLeftOpen, "门长时间未关报警[合法开门后]");
        mapping.put(SwipeStatusNo.RecordWarnOpenByForce, "强行闯入报警");
        mapping.put(SwipeStatusNo.RecordWarnFire, "火警");
        mapping.put(SwipeStatusNo.RecordWarnCloseByForce, "强制关门");
        mapping.put(SwipeStatusNo.RecordWarnGuardAgainstTheft, "防盗报警");
        mapping.put(SwipeStatusNo.RecordWarn24Hour, "烟雾煤气温度报警");
        mapping.put(SwipeStatusNo.RecordWarnEmergencyCall, "紧急呼救报警");
        mapping.put(SwipeStatusNo.RecordRemoteOpenDoor, "操作员远程开门");
        mapping.put(SwipeStatusNo.RecordRemoteOpenDoor_ByUSBReader, "发卡器确定发出的远程开门");
        mapping.put(SwipeStatusNo.None, "禁止通过: 原因不明");

        SwipeStatusDesc_Cn = mapping;
    }

    /**
     * Sets defaults without decoding anything: m_dtRead and m_ReasonNo stay unset until an Update
     * call.
     */
    public WgMjControllerSwipeRecord()
    {
        m_isWiegand26 = true;
        m_isSwipe = true;
        m_floorNo = -1;
        m_isPassed = true;
        m_iReaderNo = 1;
        m_isBiDirection = true;
        m_isEnterIn = true;
        privBytes = new byte[SwipeSize];

    }

    /**
     * If the string is blank or is not 48 characters long, Update returns at once and the object
     * keeps the defaults.
     */
    public WgMjControllerSwipeRecord(String strRecordAll)
    {
        this();

        this.Update(strRecordAll);
    }

    /**
     * Decodes with serial number and index both 0, so ToStringRaw then begins with sixteen zeros.
     */
    protected WgMjControllerSwipeRecord(byte[] rec, long startIndex)
    {
        this();

        this.Update(rec, startIndex, 0, 0);
    }

    /**
     * startIndex is the byte offset of the record inside rec, and loc is stored as the storage
     * index.
     */
    protected WgMjControllerSwipeRecord(byte[] rec, long startIndex, long ControllerSN, long loc)
    {
        this();

        this.Update(rec, startIndex, ControllerSN, loc);
    }

    /**
     * Derives the category from flags Update has already set. Limited swipes give 2 when passed
     * and 3 when denied. Otherwise the value is 4 for non-swipe, plus 2 for remote open, plus 1
     * for denied. Remote open needs option bits 0x06, which also clear m_isSwipe, so the
     * non-limited path only gives 0, 1, 4, 5, 6 or 7. For example, option 0x06 with status 0x80
     * gives 4 + 2 + 1 = 7.
     */
    private int categoryGet()
    {
        int num = 0;
        if (m_isSwipeLimitted)
        {
            if (m_isPassed)
                num = 2;
            else
                num = 3;
        }
        else
        {
            num = 0;

            // The weights are added together, so the flags combine. A denied push-button record,
            // for instance, gives 4 + 1 = 5.
            if (!m_isSwipe) num += 4;

            if (m_isRemoteOpen) num += 2;

            if (!m_isPassed) num++;
        }

        // Storing the value here is what lets Update test m_eventCategory right after the call.
        m_eventCategory = num;
        return num;
    }

    /**
     * Must run after categoryGet, because every branch tests m_eventCategory. Status values come
     * in groups of four that differ only in the two low reader bits, so each group maps to one
     * reason whatever the reader. Category 7 matches no branch and leaves None. The return value
     * is always 1.
     */
    private int reasonGet()
    {

        // The reason resets on every call, so nothing carries over from an earlier Update.
        m_ReasonNo = SwipeStatusNo.None;

        // Category 0 is a passed swipe with bit 7 clear. For example, status 0x12 falls in 16–19
        // and gives RecordSwipeOpen. Statuses outside the three groups stay None.
        if (m_eventCategory == 0)
        {
            if (m_swipeStatus >= 0 && m_swipeStatus <= 3) m_Reason = 0;

            switch (m_swipeStatus)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    m_ReasonNo = SwipeStatusNo.RecordSwipe;
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    m_ReasonNo = SwipeStatusNo.RecordSwipeOpen;
                    break;
                case 32:
                case 33:
                case 34:
                case 35:
                    m_ReasonNo = SwipeStatusNo.RecordSwipeClose;
                    break;
                default:
                    break;
            }
        }

        // Category 2 is a passed limited swipe. Here the status bits hold the count, not a reason,
        // so no status lookup is made.
        if (m_eventCategory == 2) m_ReasonNo = SwipeStatusNo.RecordSwipe;

        if (m_eventCategory == 1)
        {
            // Denied records have status bit 7 set, so the signed byte is negative. For example,
            // -0x70 to -0x6d (unsigned 0x90–0x93) all map to NOPRIVILEGE, and any value not listed
            // falls to the general denial.
            switch (m_swipeStatus)
            {
                case -0x7c:
                case -0x7b:
                case -0x7a:
                case -0x79:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessPCControl;
                    break;
                case -0x70:
                case -0x6f:
                case -0x6e:
                case -0x6d:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessNOPRIVILEGE;
                    break;
                case -0x60:
                case -0x5f:
                case -0x5e:
                case -0x5d:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessERRPASSWORD;
                    break;
                case -0x3c:
                case -0x3b:
                case -0x3a:
                case -0x39:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_ANTIBACK;
                    break;
                case -0x38:
                case -0x37:
                case -0x36:
                case -0x35:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_MORECARD;
                    break;
                case -0x34:
                case -0x33:
                case -0x32:
                case -0x31:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_FIRSTCARD;
                    break;
                case -0x30:
                case -0x2f:
                case -0x2e:
                case -0x2d:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessDOORNC;
                    break;
                case -0x2c:
                case -0x2b:
                case -0x2a:
                case -0x29:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_INTERLOCK;
                    break;
                case -0x28:
                case -0x27:
                case -0x26:
                case -0x25:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES;
                    break;
                case -0x24:
                case -0x23:
                case -0x22:
                case -0x21:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDPERSONSINDOOR;
                    break;
                case -0x20:
                case -0x1f:
                case -0x1e:
                case -0x1d:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessINVALIDTIMEZONE;
                    break;
                case -0x1c:
                case -0x1b:
                case -0x1a:
                case -0x19:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_INORDER;
                    break;
                case -0x18:
                case -0x17:
                case -0x16:
                case -0x15:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_SWIPEGAPLIMIT;
                    break;
                default:
                    m_ReasonNo = SwipeStatusNo.RecordDeniedAccess;
                    break;
            }
        }
        if (m_eventCategory == 3)
        {
            // Category 3 is a denied limited swipe, and its reason is fixed by category alone.
            m_ReasonNo = SwipeStatusNo.RecordDeniedAccessSPECIAL_LIMITEDTIMES_WITHCOUNT;
        }
        if (m_eventCategory == 4)
        {
            // Category 4 is a passed non-swipe event, and the card field holds the event code. The
            // int cast keeps only the low 32 bits. Code 0 gives power-on whatever the status.
            // Codes 1–3 and 8–12 need status 0–3, and anything else stays None.
            switch ((int) m_ulCardID)
            {
                case 0:
                    m_ReasonNo = SwipeStatusNo.RecordPowerOn;
                    break;
                case 1:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButton;
                    }
                    break;
                case 2:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonOpen;
                    }
                    break;
                case 3:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonClose;
                    }
                    break;
                case 8:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordDoorOpen;
                    }
                    break;
                case 9:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordDoorClosed;
                    }
                    break;
                case 10:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordSuperPasswordDoorOpen;
                    }
                    break;
                case 11:
                    if (
                            m_swipeStatus >= 0
                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordSuperPasswordOpen;
                    }
                    break;
                case 12:
                    if (
                            m_swipeStatus >= 0

                                    && m_swipeStatus <= 3)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordSuperPasswordClose;
                    }
                    break;
            }
        }
        // Category 5 is a denied non-swipe event, so these checks use the status read as unsigned.
        if (m_eventCategory == 5)
        {
            // status byte read as unsigned (0..255)
            int status = m_swipeStatus & 0xFF;
            switch ((int) m_ulCardID)
            {
                case 0:
                    if (m_swipeStatus == 0)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPowerOn;
                        break;
                    }
                    // Power-on needs status bits 0x80 and 0x02 both set. For example, status 0x83
                    // masks to 0x82 and gives PowerOn, while 0x81 masks to 0x80 and gives Reset.
                    if ((m_swipeStatus & 0x82) != 130)
                        m_ReasonNo = SwipeStatusNo.RecordReset;
                    else
                        m_ReasonNo = SwipeStatusNo.RecordPowerOn;
                    break;
                case 4:
                    // Codes 4–7 and 81–85 accept unsigned status 128–131, that is bit 7 plus any
                    // reader bits.
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonInvalid_Disable;
                    }
                    break;
                case 5:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonInvalid_ForcedLock;
                    }
                    break;
                case 6:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonInvalid_NotOnLine;
                    }
                    break;
                case 7:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordPushButtonInvalid_INTERLOCK;
                    }
                    break;
                case 81:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnThreat;
                    }
                    break;
                case 82:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnThreatOpen;
                    }
                    break;
                case 83:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnThreatClose;
                    }
                    break;
                case 84:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnLeftOpen;
                    }
                    break;
                case 85:
                    if (status >= 128 && status <= 131)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnOpenByForce;
                    }
                    break;
                case 86:
                    // Codes 86–90 accept only status 128 exactly, so reader bits other than 00
                    // leave the reason as None.
                    if (status == 128)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnFire;
                    }
                    break;
                case 87:
                    if (status == 128)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnCloseByForce;
                    }
                    break;
                case 88:
                    if (status == 128)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnGuardAgainstTheft;
                    }
                    break;
                case 89:
                    if (status == 128)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarn24Hour;
                    }
                    break;
                case 90:
                    if (status == 128)
                    {
                        m_ReasonNo = SwipeStatusNo.RecordWarnEmergencyCall;
                    }
                    break;
            }
        }
        if (m_eventCategory == 6)
        {
            // Category 6 is a passed remote open. Status 0–3 gives the USB-reader variant and
            // 16–19 the plain remote open.
            switch (m_swipeStatus)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    m_ReasonNo = SwipeStatusNo.RecordRemoteOpenDoor_ByUSBReader;
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    m_ReasonNo = SwipeStatusNo.RecordRemoteOpenDoor;
                    break;
                default:
                    break;
            }
        }
        return 1;
    }

    /**
     * Builds a tab-and-CRLF text block from the current fields, with labels always in English;
     * bChinese changes only the reason text. Categories 0–3 add an In/Out line and the reader
     * number. Categories 4–6 show card, door, reason and date only. For category 7, or before any
     * Update, no branch runs and the result is empty.
     */
    public String ToDisplaySimpleInfo(boolean bChinese)
    {
        String str = "";
        HashMap<SwipeStatusNo, String> swipeStatusDesc = SwipeStatusDesc;
        if (bChinese)
        {
            swipeStatusDesc = SwipeStatusDesc_Cn;
        }
        // The branches for 0/2 and 1/3 produce the same text. The category only decides whether
        // this layout or the shorter one is used.
        if (m_eventCategory == 0 || m_eventCategory == 2)
        {
            str = String.format("%s: \t%d\r\n", "CardID", this.m_ulCardID);
            str += String.format("%s: \t%d\r\n", "DoorNO", this.m_iDoorNo);
            if (m_isEnterIn)
                str += String.format(" \t[%s]\r\n", "In");
            else
                str += String.format(" \t[%s]\r\n", "Out");
            str += String.format("%s: \t%d\r\n", "ReaderNO", this.m_iReaderNo);
            str += String.format("%s: \t%s\r\n", "Swipe Status",
                                 swipeStatusDesc.get(m_ReasonNo));
            // dateFormat is one static formatter shared by every instance.
            str += String.format("%s: \t%s\r\n", "Read Date",
                                 dateFormat.format(m_dtRead));
        }
        if (m_eventCategory == 1 || m_eventCategory == 3)
        {
            str = String.format("%s: \t%d\r\n", "CardID", this.m_ulCardID);
            str += String.format("%s: \t%d\r\n", "DoorNO", this.m_iDoorNo);
            if (m_isEnterIn)
                str += String.format(" \t[%s]\r\n", "In");
            else
                str += String.format(" \t[%s]\r\n", "Out");
            str += String.format("%s: \t%d\r\n", "ReaderNO", this.m_iReaderNo);
            str += String.format("%s: \t%s\r\n", "Swipe Status",
                                 swipeStatusDesc.get(m_ReasonNo));
            str += String.format("%s: \t%s\r\n", "Read Date",
                                 dateFormat.format(m_dtRead));
        }
        // Event records have no direction or reader line, because for them the card field holds an
        // event code rather than a card number.
        if (m_eventCategory == 4)
        {
            str = String.format("%s: \t%d\r\n", "CardID", this.m_ulCardID);
            str += String.format("%s: \t%d\r\n", "DoorNO", this.m_iDoorNo);
            str += String.format("%s: \t%s\r\n", "Swipe Status",
                                 swipeStatusDesc.get(m_ReasonNo));
            str += String.format("%s: \t%s\r\n", "Read Date",
                                 dateFormat.format(m_dtRead));
        }
        if (m_eventCategory == 5)
        {
            str = String.format("%s: \t%d\r\n", "CardID", this.m_ulCardID);
            str += String.format("%s: \t%d\r\n", "DoorNO", this.m_iDoorNo);
            str += String.format("%s: \t%s\r\n", "Swipe Status",
                                 swipeStatusDesc.get(m_ReasonNo));
            str += String.format("%s: \t%s\r\n", "Read Date",
                                 dateFormat.format(m_dtRead));
        }
        if (m_eventCategory == 6)
        {
            str = String.format("%s: \t%d\r\n", "CardID", this.m_ulCardID);
            str += String.format("%s: \t%d\r\n", "DoorNO", this.m_iDoorNo);
            str += String.format("%s: \t%s\r\n", "Swipe Status",
                                 swipeStatusDesc.get(m_ReasonNo));
            str += String.format("%s: \t%s\r\n", "Read Date",
                                 dateFormat.format(m_dtRead));
        }
        return str;
    }

    /**
     * Produces the same 48-character hex layout that Update(String) parses: serial and index as 8
     * hex digits each, then the record bytes from BitConverter.ToString with the dashes removed.
     */
    public String ToStringRaw()
    {
        // An index of 0xFFFFFFFF gives an empty string in place of a record line.
        if (this.m_ulIndexInDataFlash == 4294967295L) return "";

        return String.format(
                "%08x%08x%s",
                this.m_ulControllerSN,
                this.m_ulIndexInDataFlash,
                BitConverter.ToString(this.privBytes).replaceAll("-", ""));
    }

    /**
     * Parses the text form and passes it to the byte-array Update. Input that is blank or of the
     * wrong length is ignored with no error, and every field keeps its earlier value.
     */
    public void Update(String strRecordAll)
    {
        if (StringUtils.isBlank(strRecordAll) || strRecordAll.length() != RecordSizeInDb)
            return;


        byte[] rec = new byte[SwipeSize];

        // Characters 0–7 hold the serial number and 8–15 the storage index, both parsed as
        // base-16.
        long controllerSN = BitConverter.ToUInt32(strRecordAll.substring(0, 8),
                                                  16);
        long loc = BitConverter.ToUInt32(strRecordAll.substring(8, 16), 16);
        // Each record byte i comes from the two hex characters at 16 + 2i, so byte 15 uses
        // characters 46–47, the last two of the 48.
        for (int i = 0; i < SwipeSize; i++)
        {
            rec[i] = BitConverter.ToByte(
                    strRecordAll.substring(16 + (i * 2), 16 + (i * 2) + 2), 16);
        }
        // The bytes sit at offset 0 of the new array, so startIndex is 0.
        this.Update(rec, 0, controllerSN, loc);
    }

    /**
     * Decodes one record. The order of steps matters: the option and status flags must be set
     * before categoryGet, and categoryGet must run before the door/reader mapping and before
     * reasonGet, because both read m_eventCategory. rec must hold at least startIndex + 16 bytes,
     * or System.arraycopy throws.
     */
    public void Update(byte[] rec, long startIndex, long ControllerSN, long loc)
    {
        m_ulControllerSN = ControllerSN;

        m_ulIndexInDataFlash = loc;

        // The bytes are copied, so later changes to the caller's array do not affect this record.
        System.arraycopy(rec, (int) startIndex, privBytes, 0, SwipeSize);
        m_ulCardID = BitConverter.ToUInt64(privBytes, 0);
        // The timestamp comes from bytes 8–11, which WgTools.WgDateToMsDate converts.
        m_dtRead = WgTools.WgDateToMsDate(privBytes, 8);
        byte swipeOption = privBytes[12];
        m_bytRecOption = privBytes[12];
        m_bytStatus = privBytes[13];
        swipeOption = m_swipeOption = m_bytRecOption;
        m_isSwipeLimitted = false;
        // Limited-swipe state is reset first, because the branch below only ever sets it.
        m_currentSwipeTimes = 0;

        // Option bit 0x02 set marks a non-swipe event (button, door or alarm); bit 0x01 set means
        // not Wiegand-26.
        m_isSwipe = (swipeOption & 2) == 0;
        m_isWiegand26 = (swipeOption & 1) == 0;
        m_floorNo = -1;

        byte swipeStatus = m_swipeStatus = m_bytStatus;
        // A limited-swipe record is a swipe with option bit 0x04 set. Its status bits 2–6 then
        // hold count bits instead of a reason.
        if (m_isSwipe && (swipeOption & 4) != 0)
        {
            m_isSwipeLimitted = true;
            m_isWiegand26 = true;
            // The count is option bits 5–7 as multiples of 32, plus status bits 2–6, plus 256 when
            // option bit 0 is set. For example, option 0xA4 with status 0x0C gives 160 + 3 = 163.
            m_currentSwipeTimes = (m_swipeOption & 0xE0);
            m_currentSwipeTimes += (swipeStatus & 0x7C) >> 2;

            if ((m_swipeOption & 1) > 0)
            {
                m_currentSwipeTimes |= 0x100;
            }

            // On elevator controllers the count is taken as the floor number, and counts of 128 or
            // more give floor 0. The 163 from the example above gives floor 0.
            if (WgMjController.IsElevator((int) ControllerSN))
            {
                if (m_currentSwipeTimes >= 128)
                {
                    m_floorNo = 0;
                }
                else
                {
                    m_floorNo = m_currentSwipeTimes;
                }
            }
        }

        // Option bit 0x08 moves the read time forward by one second.
        if ((swipeOption & 8) > 0)
        {

            m_dtRead = new Date(m_dtRead.getTime() + 1000);
        }

        // The two low status bits give the reader: status 0x13, for example, gives reader 4.
        m_iReaderNo = (byte) ((swipeStatus & 3) + 1);
        // A card or event code of 0 always reports reader 1, whatever the status bits say.
        if (m_ulCardID == 0) m_iReaderNo = 1;
        // Status bit 7 clear means passed. For denied records this makes the signed status
        // negative, which reasonGet relies on.
        m_isPassed = (swipeStatus & 0x80) == 0;
        // Status bits 2–6: for status 0x90 this gives 0x90 >> 2 = 0x24, masked to 4.
        m_Reason = (byte) ((swipeStatus >> 2) & 0x1F);
        // The door starts equal to the reader number. The bidirectional mapping below may change
        // one of them.
        m_iDoorNo = m_iReaderNo;
        m_isBiDirection = false;
        if ((swipeOption & 0x10) > 0)
        {
            m_isBiDirection = true;
        }

        m_isEnterIn = true;
        m_AddressIsReader = false;
        // Remote open needs option bits 0x02 and 0x04 together, so it only occurs on non-swipe
        // records.
        m_isRemoteOpen = (swipeOption & 6) == 6;

        // Sets m_eventCategory, which the following address check and reasonGet both read.
        categoryGet();

        // Swipes, and the category-4 codes 10–12 that reasonGet treats as super-password events,
        // report a reader number. Other events report a door number.
        if (m_isSwipe)
        {
            m_AddressIsReader = true;
        }
        else
        {
            if (this.m_eventCategory == 4)
            {
                if (m_ulCardID == 10 || m_ulCardID == 11 || m_ulCardID == 12)
                {
                    m_AddressIsReader = true;
                }
            }
        }
        // Door-addressed events on a bidirectional controller turn doors 1 and 2 into the entry
        // reader: door 1 gives reader 1 and door 2 gives reader 3. Higher doors keep their reader
        // number.
        if (!m_AddressIsReader)
        {
            if (m_isBiDirection)
            {
                if (m_iDoorNo <= 2)
                {
                    m_iReaderNo = (byte) ((m_iDoorNo << 1) - 1);
                }
                m_isEnterIn = true;
            }
        }
        else
        {
            // For example, reader 4 gives door (4 + 1) >> 1 = 2, and because the reader number is
            // even the record is marked as exit.
            if (m_isBiDirection)
            {
                // two readers per door: odd reader is entry, even reader is exit
                m_iDoorNo = (byte) ((m_iReaderNo + 1) >> 1);
                if ((m_iReaderNo & 1) == 0)
                {
                    m_isEnterIn = false;
                }
            }
        }
        // Runs last because it needs the category, the card field and the status set above.
        reasonGet();
    }

    public boolean isAddressIsReader()
    {
        return m_AddressIsReader;
    }

    /**
     * Reads straight from the raw copy, so before any Update it returns 0 rather than the decoded
     * field.
     */
    public byte getBytRecOption()
    {
        return privBytes[12];
    }

    public byte getBytStatus()
    {
        return privBytes[13];
    }

    public long getCardID()
    {
        return this.m_ulCardID;
    }

    public int getCurrentSwipeTimes()
    {
        return this.m_currentSwipeTimes;
    }

    public long getControllerSN()
    {
        return this.m_ulControllerSN;
    }

    public int getEventCategory()
    {
        return this.m_eventCategory;
    }

    public int getFloorNo()
    {
        return this.m_floorNo;
    }

    public byte getDoorNo()
    {
        return m_iDoorNo;
    }

    public long getIndexInDataFlash()
    {
        return this.m_ulIndexInDataFlash;
    }

    public boolean isBiDirection()
    {
        return this.m_isBiDirection;
    }

    public boolean isEnterIn()
    {
        return this.m_isEnterIn;
    }

    public boolean isPassed()
    {
        return this.m_isPassed;
    }

    public boolean isRemoteOpen()
    {
        return this.m_isRemoteOpen;
    }

    public boolean isSwipe()
    {
        return this.m_isSwipe;
    }

    public boolean isWiegand26()
    {
        return this.m_isWiegand26;
    }

    public Date getReadDate()
    {
        return this.m_dtRead;
    }

    public byte getReaderNo()
    {
        return m_iReaderNo;
    }

    /**
     * Returns the enum ordinal, so the number depends on the order in which SwipeStatusNo declares
     * its values. It needs an earlier Update to have set m_ReasonNo.
     */
    public int getReasonNo() { return this.m_ReasonNo.ordinal(); }

    public byte getSwipeStatus()
    {
        return this.m_swipeStatus;
    }

    /**
     * Shared by every instance for the date line in ToDisplaySimpleInfo, using 24-hour time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Position set by the caller through setIndex. No decoding step reads or changes it.
     */
    private int index;

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
