/*
 * Checks the static helpers of WgTools: version comparison, the packed date format with its
 * fallback, SQL literals for SQL Server and Access, gzip of a file, reading UTF-16LE text and
 * converting card numbers between signed and unsigned 32-bit form.
 */
package com.evvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WgToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Test
	public void productVersionsCompareByNumber()
	{
		// Parts compare as numbers: 56 > 6 gives 1 though "6.56" sorts before "6.6" as text. 6.5.1
		// outranks 6.5, and any version beats an empty string.
		assertEquals(1, WgTools.CmpProductVersion("6.56", "6.6"));
		assertEquals(-1, WgTools.CmpProductVersion("6.5", "6.5.1"));
		assertEquals(0, WgTools.CmpProductVersion("6.56", "6.56"));
		assertEquals(1, WgTools.CmpProductVersion("6.56", ""));
	}

	@Test
	public void packedDateComesBackAndInvalidGives2009() throws Exception
	{
		Date dt = YMDHMS.parse("2025-03-04 05:06:08");
		Date back = WgTools.WgDateToMsDate(BitConverter.GetBytes(WgTools.MsDateToWgDate(dt)), 0);
		assertEquals("2025-03-04 05:06:08", YMDHMS.format(back));
		// Four zero bytes are no valid date and give 2009-01-01 00:00:00. Locale.ENGLISH pins the
		// weekday name the display format adds.
		assertEquals("2009-01-01 00:00:00", YMDHMS.format(WgTools.WgDateToMsDate(new byte[4], 0)));
		assertEquals("2025-03-04 Tuesday", new SimpleDateFormat(WgTools.getM_DisplayFormat_DateYMDWeek(), Locale.ENGLISH).format(dt));
	}

	@Test
	public void sqlValuesForSqlServerAndAccess() throws Exception
	{
		Date dt = YMDHMS.parse("2025-03-04 05:06:08");
		try
		{
			// IsSqlServer is a shared static, so the finally block sets it back to true. For SQL
			// Server a quote is doubled, a blank string becomes NULL and a date goes through
			// CONVERT; otherwise the date is wrapped in # signs.
			WgTools.IsSqlServer = true;
			assertEquals("'O''Neil'", WgTools.PrepareStr("O'Neil"));
			assertEquals("NULL", WgTools.PrepareStr(" "));
			assertEquals("CONVERT( datetime, '2025-03-04')", WgTools.PrepareStr(dt, true, "yyyy-MM-dd"));
			WgTools.IsSqlServer = false;
			assertEquals("#2025-03-04 05:06#", WgTools.PrepareStr(dt, true, "yyyy-MM-dd HH:mm"));
		}
		finally
		{
			WgTools.IsSqlServer = true;
		}
	}

	@Test
	public void fileIsCompressedAndDecompressed() throws Exception
	{
		File file = folder.newFile("records.txt");
		FileUtils.writeStringToFile(file, "0D4AB03B00000001 swipe records", "UTF-8");
		// Compress writes records.txt.gz next to the file. Deleting the original shows that
		// Decompress recreates it from the archive alone.
		WgTools.Compress(file);
		File gz = new File(file.getPath() + ".gz");
		assertTrue(gz.exists());
		assertTrue(file.delete());

		WgTools.Decompress(gz);
		assertEquals("0D4AB03B00000001 swipe records", FileUtils.readFileToString(file, "UTF-8"));
	}

	@Test
	public void utf16TextFileIsRead() throws Exception
	{
		File file = folder.newFile("names.txt");
		// The UTF-16LE charset writes no byte-order mark, so ReadTextFile must decode these bytes
		// without one.
		FileUtils.writeStringToFile(file, "门禁 names", Charset.forName("UTF-16LE"));
		assertEquals("门禁 names", WgTools.ReadTextFile(file.getPath()));
	}

	@Test
	public void cardNumbersBetweenSignedAndUnsigned()
	{
		// From 0x80000000 up, values are lowered by 2^32, so 0xFFFFFFFF becomes -1. Smaller values
		// stay as they are, and UnsignedCard reverses the change.
		assertEquals(-1L, WgTools.SignedCard(0xFFFFFFFFL));
		assertEquals(-0x80000000L, WgTools.SignedCard(0x80000000L));
		assertEquals(5L, WgTools.SignedCard(5L));
		assertEquals(0xFFFFFFFFL, WgTools.UnsignedCard(-1L));
		assertEquals(5L, WgTools.UnsignedCard(5L));
	}
}
