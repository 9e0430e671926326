/*
 * Enumerates kinds of event records: card swipes, denial reasons, push-button presses, door state
 * changes, super-password use, power-on and reset, rejected button presses, alarms and remote
 * opens. No explicit codes are assigned, so each constant's ordinal is its position, starting at 0
 * for None.
 */
package com.evvelin.core;

public enum SwipeStatusNo {

    /**
     * Reordering or inserting constants shifts every later ordinal and changes any mapping built
     * on ordinal() or values().
     */
    None,
    RecordSwipe,
    RecordSwipeClose,
    RecordSwipeOpen,
    RecordSwipeWithCount,
    /**
     * Denial reasons run from here through RecordDeniedAccessSPECIAL_LIMITEDTIMES_WITHCOUNT.
     */
    RecordDeniedAccessPCControl,
    RecordDeniedAccessNOPRIVILEGE,
    RecordDeniedAccessERRPASSWORD,
    RecordDeniedAccessSPECIAL_ANTIBACK,
    RecordDeniedAccessSPECIAL_MORECARD,
    RecordDeniedAccessSPECIAL_FIRSTCARD,
    RecordDeniedAccessDOORNC,
    RecordDeniedAccessSPECIAL_INTERLOCK,
    RecordDeniedAccessSPECIAL_LIMITEDTIMES,
    RecordDeniedAccessSPECIAL_LIMITEDPERSONSINDOOR,
    RecordDeniedAccessINVALIDTIMEZONE,
    RecordDeniedAccessSPECIAL_INORDER,
    RecordDeniedAccessSPECIAL_SWIPEGAPLIMIT,
    RecordDeniedAccess,
        RecordDeniedAccessSPECIAL_LIMITEDTIMES_WITHCOUNT       , 		//受余刷卡次数限制，拒绝
    RecordPushButton                           ,//按钮开门
    RecordPushButtonOpen                       ,//按钮开门
    RecordPushButtonClose                      ,//按钮关闭
    RecordDoorOpen                             ,//门打开
    RecordDoorClosed                           ,//门关闭
    RecordSuperPasswordDoorOpen                ,//超级密码开门
    RecordSuperPasswordOpen                    ,//超级密码开门
    RecordSuperPasswordClose                   ,//超级密码关门
    RecordPowerOn                              ,//控制器上电
    RecordReset                                ,//控制器复位
    RecordPushButtonInvalid_Disable            ,//按下按钮无效-按钮禁用
    RecordPushButtonInvalid_ForcedLock         ,//按下按钮无效-强制上锁
    RecordPushButtonInvalid_NotOnLine          ,//按下按钮无效-脱机
    RecordPushButtonInvalid_INTERLOCK          ,//按下按钮无效-互锁
    /**
     * Alarm entries run from here to RecordWarnEmergencyCall. Threat alarms have plain, open and
     * close variants, like push buttons and super passwords.
     */
    RecordWarnThreat                           ,//胁迫告警
    RecordWarnThreatOpen                       ,//胁迫告警
    RecordWarnThreatClose                       ,//胁迫告警
    RecordWarnLeftOpen                         ,//忘关门告警
    RecordWarnOpenByForce                      ,//强行开关门告警
    RecordWarnFire                             ,//火警
    RecordWarnCloseByForce                     ,//强制关门告警
    RecordWarnGuardAgainstTheft                ,//防盗告警
    RecordWarn24Hour                           ,//24小时告警
    RecordWarnEmergencyCall                    ,//紧急呼叫告警
    RecordRemoteOpenDoor                       ,//远程开门
    /**
     * This is the last of 46 constants, so its ordinal is 45.
     */
    RecordRemoteOpenDoor_ByUSBReader;
}
