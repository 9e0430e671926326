/*
 * Checks that MjRegisterCard encodes a card and decodes it again, both from its byte slot and from
 * the same bytes written as hex, and that slots holding no card are refused with -1. Each test
 * builds a card, cuts its slot out of ToBytes with cardBytes, feeds that to a fresh card's Update
 * and compares every field that was set.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

public class MjRegisterCardTest {

	private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The card's own bytes are the byteLen bytes that follow the first 4 bytes of ToBytes.
	 */
	private static byte[] cardBytes(MjRegisterCard card)
	{
		return Arrays.copyOfRange(card.ToBytes(), 4, 4 + MjRegisterCard.byteLen);
	}

	@Test
	public void cardComesBackFromBytesAndFromHexString() throws Exception
	{
		MjRegisterCard card = new MjRegisterCard();
		// 12345678901 is larger than 4294967295, so the card number needs more than 32 bits and
		// the round trip checks the upper bytes too.
		card.setCardId(12345678901L);
		card.setYmdStart(YMD.parse("2024-01-02"));
		card.setYmdEnd(YMD.parse("2030-12-31"));
		card.FirstCardSet((byte) 2, true);
		card.setSuperCard(true);
		card.setActived(false);
		card.ControlSegIndexSet((byte) 1, (byte) 5);
		card.ControlSegIndexSet((byte) 4, (byte) 9);
		card.MoreCardGroupIndexSet((byte) 2, (byte) 8);
		card.MoreCardGroupIndexSet((byte) 4, (byte) 15);

		MjRegisterCard fromBytes = new MjRegisterCard();
		assertEquals(1, fromBytes.Update(cardBytes(card), 7));
		MjRegisterCard fromHex = new MjRegisterCard();
		// BitConverter.ToString output has its dashes removed, so Update(String) must accept plain
		// two-digit hex pairs; it too returns 1 on success.
		assertEquals(1, fromHex.Update(BitConverter.ToString(cardBytes(card)).replaceAll("-", "")));

		for (MjRegisterCard back : new MjRegisterCard[] {fromBytes, fromHex})
		{
			assertEquals(12345678901L, back.getCardId());
			assertEquals("2024-01-02", YMD.format(back.getYmdStart()));
			assertEquals("2030-12-31", YMD.format(back.getYmdEnd()));
			assertTrue(back.FirstCardGet((byte) 2));
			assertFalse(back.FirstCardGet((byte) 1));
			assertTrue(back.isSuperCard());
			assertFalse(back.isActivated());
			assertFalse(back.isDeleted());
			assertEquals(5, back.ControlSegIndexGet((byte) 1));
			assertEquals(9, back.ControlSegIndexGet((byte) 4));
			assertEquals(8, back.MoreCardGroupIndexGet((byte) 2));
			assertEquals(15, back.MoreCardGroupIndexGet((byte) 4));
		}

		// Deleted and activated are checked again in the opposite states, so neither reads back
		// merely from a default.
		card.setDeleted(true);
		card.setActived(true);
		MjRegisterCard deleted = new MjRegisterCard();
		deleted.Update(cardBytes(card), 0);
		assertTrue(deleted.isDeleted());
		assertTrue(deleted.isActivated());
	}

	@Test
	public void floorsComeBackInAllTheirBitRanges() throws Exception
	{
		// The set bits run from 0 to 40, well past the 32-bit boundary, and the whole long must
		// come back unchanged.
		long floors = (1L << 40) | (1L << 37) | (1L << 33) | (1L << 26) | (1L << 12) | 1L;
		MjRegisterCard card = new MjRegisterCard();
		card.setCardId(555L);
		card.setAllowFloors(floors);
		MjRegisterCard back = new MjRegisterCard();
		back.Update(cardBytes(card), 0);
		assertEquals(floors, back.getAllowFloors());
	}

	@Test
	public void emptyErasedAndShortSlotsAreRefused() throws Exception
	{
		byte[] erased = new byte[MjRegisterCard.byteLen];
		Arrays.fill(erased, (byte) 0xFF);
		MjRegisterCard card = new MjRegisterCard();
		// An all-zero slot, an all-0xFF slot and a hex string of only four bytes are all refused
		// with -1 rather than read as a card.
		assertEquals(-1, card.Update(new byte[MjRegisterCard.byteLen], 0));
		assertEquals(-1, card.Update(erased, 0));
		assertEquals(-1, card.Update("00112233"));
	}
}
