/*
 * Byte swipe-option constants. remoteOpen and LimittedAccess hold the same value, 0x04.
 */
package com.evvelin.core;

public interface SwipeOption
{
         byte remoteOpen = 0x04;
         byte LimittedAccess  =  0x04;
         byte OneSecond  = 0x08;
         byte BiDirection = 0x10;
     byte swipe = 2;
     byte wg26 =1;}
