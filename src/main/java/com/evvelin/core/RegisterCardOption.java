/*
 * Single-bit flags that can be OR-ed into one byte. For example, first card for doors 1 and 3
 * gives 0x05.
 */
package com.evvelin.core;

public interface RegisterCardOption
{

         int firstCardOfDoor1 = 0x01;
         int firstCardOfDoor2 = 0x02;
         int firstCardOfDoor3 = 0x04;
         int firstCardOfDoor4 = 0x08;

         int SuperCard=0x10;
         int Reserved5  = 0x20;
         int Activate =   0x40;
         int    NotDeleted  = 0x80;

}
