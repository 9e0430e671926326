/*
 * Keeps up to MaxHolidayNum holiday entries in a list sorted by start time and converts between
 * that list and a 4096-byte image. The image is filled with 0xFF and holds records back to back.
 * The constructor parses an image through AddItem, which rejects duplicates and keeps the order,
 * and ToByte rebuilds the image from the list.
 */
package com.evvelin.core;

import java.util.ArrayList;

public class WgMjControllerHolidaysList {
    /**
     * 4K
     */
    private byte[] m_data = new byte[0x1000];

    /// <summary>
    /// 最多节假日信息数量
    public static int MaxHolidayNum = 500;

    /// <summary>
    /// 节假日信息链表
    private ArrayList arrHolidayList;

    /// <summary>
    /// 初始化空的节假日数据（4K大小）
    /// </summary>
    public WgMjControllerHolidaysList() {
        this(null);
    }

    /// <summary>
    /// 初始化节假日数据（4K大小）
    /// </summary>
    /// <param name="byt4K">4K大小的节假日数据</param>
    public WgMjControllerHolidaysList(byte[] byt4K) {
        arrHolidayList = new ArrayList();
        Format();
        //如果传入非空而且是4K的数组，则解析
        if (byt4K == null || byt4K.length != 0x1000) {
            return;
        }
        byte[] itemByte = new byte[MjControlHolidayTime.byteLen];
        for (int iPos = 0; (iPos + MjControlHolidayTime.byteLen) < byt4K.length; iPos += MjControlHolidayTime.byteLen) {
            if (WgTools.IsAllFF(byt4K, iPos, MjControlHolidayTime.byteLen)) {
                // Parsing stops at the first all-0xFF record, the filler that ToByte leaves after
                // the last entry.
                break;
            }
            System.arraycopy(byt4K, iPos, itemByte, 0, MjControlHolidayTime.byteLen);
            MjControlHolidayTime mjCHT = new MjControlHolidayTime(itemByte);
            // Going through AddItem keeps the list sorted by start, drops exact duplicates and
            // caps the count.
            this.AddItem(mjCHT);
        }
    }

    /// <summary>
    /// 增加权限节假日
    /// </summary>
    /// <param name="mjCHT">权限节假日实体</param>
    /// <returns>是否添加成功 -1:空间不足 0：已经存在 1：成功</returns>
    public int AddItem(MjControlHolidayTime mjCHT) {
        if (arrHolidayList.size() >= MaxHolidayNum) {
            return -1;
        }
        if (arrHolidayList.size() == 0) {
            arrHolidayList.add(mjCHT);
            return 1;
        }
        int location = 0;
        for (int i = 0; i < arrHolidayList.size(); i++) {
            MjControlHolidayTime m = (MjControlHolidayTime) arrHolidayList.get(i);
            // Duplicates are found by comparing the hex strings of both serialized forms, so two
            // objects with identical bytes count as one.
            if (BitConverter.ToString(m.ToBytes()).equals(BitConverter.ToString(mjCHT.ToBytes()))) {
                //如果节假日已存在，则跳过
                return 0;
            }
            // The new entry goes before the first entry that starts strictly later. With starts on
            // days 1 and 5, a new day-3 entry goes in at location 1, and equal starts go after
            // existing ones.
            if (m.dtStart        .after( mjCHT.dtStart)) {
                arrHolidayList.add(location, mjCHT);
                return 1;
            }
            location++;
        }
        // No existing entry starts later, so it is appended at the end.
        arrHolidayList.add(mjCHT);
        return 1;
    }

    /// <summary>
    /// 清空并生成存储格式
    /// </summary>
    public void Clear() {
        Format();
    }

    /// <summary>
    /// 清空并生成空的存储格式
    /// </summary>
    private void Format() {
        for (int i = 0; i < m_data.length; i++) {
            m_data[i] = (byte) 0xFF;
        }
        arrHolidayList.clear();
    }

    /// <summary>
    /// 转换成存储文件的格式
    /// </summary>
    /// <returns>4K大小的存储数据</returns>
    public byte[] ToByte() {
        // Refilling with 0xFF keeps stale bytes out of slots after the last record.
        for (int i = 0; i < m_data.length; i++) {
            m_data[i] = (byte) 0xFF;
        }
        if (arrHolidayList.size() > 0) {
            int iPos = 0;
            for (int i = 0; i < arrHolidayList.size(); i++) {
                MjControlHolidayTime m = (MjControlHolidayTime) arrHolidayList.get(i);
                System.arraycopy(m.ToBytes(), 0, m_data, iPos, MjControlHolidayTime.byteLen);
                iPos += MjControlHolidayTime.byteLen;
            }
        }
        // The internal array itself is returned, so a later ToByte or Clear overwrites what the
        // caller holds.
        return m_data;
    }

    /// <summary>
    /// 当前节假日设置数量
    /// </summary>
    public int getHolidayCount() {
        return arrHolidayList.size();
    }
}
