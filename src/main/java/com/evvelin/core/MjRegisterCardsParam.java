/*
 * Holds privilege-storage figures unpacked from a byte packet: six header values, then a minimum
 * and maximum value for each 4K page in a bounded address range, for up to 200 pages.
 * getMaxPrivilegesNum separately picks a capacity limit from WgTools.gADCT().
 */
package com.evvelin.core;

public class MjRegisterCardsParam
{

    public long iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR;
    public long newPrivilegePage4KAddr;
    public long freeNewPrivilegePageAddr;
    public long bOrderInfreePrivilegePage;
    public long totalPrivilegeCount;
    public long deletedPrivilegeCount;

    /**
     * Indexed by page number (address >> 12), so the 200 slots cover addresses below 200 * 4096.
     * Slots a later packet does not reach keep their earlier values.
     */
    public long[] maxPrivilegeOf4K = new long[200];//最大值
    public long[] minPrivilegeOf4K = new long[200];//最小值

    /// MjRegisterCardsParam构造函数
    public MjRegisterCardsParam()
    {

    }

    /// Updates the param.
    public void updateParam(byte[] wgpktData, int startIndex)
    {
        // Reads consecutive 4-byte words from startIndex. The six fields take offsets 0 to 20, and
        // the range bounds take 24 and 28.
        int index = startIndex;

        iPrivilegeFirstIndexSSI_FLASH_PRIVILEGE_STARTADDR = BitConverter.ToUInt32(wgpktData, index);
        index += 4;
        newPrivilegePage4KAddr = BitConverter.ToUInt32(wgpktData, index);
        index += 4;
        freeNewPrivilegePageAddr = BitConverter.ToUInt32(wgpktData, index);
        index += 4;
        bOrderInfreePrivilegePage = BitConverter.ToUInt32(wgpktData, index);
        index += 4;
        totalPrivilegeCount = BitConverter.ToUInt32(wgpktData, index);
        index += 4;
        deletedPrivilegeCount = BitConverter.ToUInt32(wgpktData, index);
        index += 4;

        // These two words bound the page range. index stays on the end-bound word, so each loop
        // pass advances before it reads.
        long _ssi_flash_privilege_startaddr = BitConverter.ToUInt32(wgpktData, index);
        index += 4;

        long _ssi_flash_free_new_startaddr = BitConverter.ToUInt32(wgpktData, index);

        // The clamp keeps i >> 12 at 199 or below, inside the 200-slot arrays.
        if (_ssi_flash_free_new_startaddr >= 200 * 4096)
        {
            _ssi_flash_free_new_startaddr = 200 * 4096;

        }

        // Example: with a start of 0 and an end of 12288, pages 0, 1 and 2 are filled, and their
        // min/max pairs are read at startIndex+32/36, +40/44 and +48/52. The loop stops early once
        // index passes the packet length.
        for (long i = _ssi_flash_privilege_startaddr; i < _ssi_flash_free_new_startaddr; i = i + 4096)
        {
            index += 4;
            if (index >= wgpktData.length)
                break;
            minPrivilegeOf4K[(int) (i >> 12)] = BitConverter.ToUInt32(wgpktData, index);

            index += 4;
            if (index >= wgpktData.length)
                break;
            maxPrivilegeOf4K[(int) (i >> 12)] = BitConverter.ToUInt32(wgpktData, index);
        }
    }

    public int getMaxPrivilegesNum()
    {
        if (!WgTools.gADCT())
        {
            return 43000;
        }
        else
        {
            return 200000;
        }
    }

}
