/*
 * Evaluates string, math and date expressions in a freshly loaded, empty document and compares
 * each script result, as text, with the expected string. Most checks join several calls with '|'
 * so that one assertion covers related behaviour. The date test changes the object's value, format
 * and locale in sequence, so each later check depends on the state left by the earlier ones.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** string, math and date through scripts. */
@RunWith(RobolectricTestRunner.class)
public class ValueObjectsTest {
	private MomlTestHost h;

	@Before
	public void setUp() throws Exception {
		// A new host before each test keeps object state, such as the date format or locale, from
		// carrying into the next test.
		h = MomlTestHost.withDocument("<UILAYOUT></UILAYOUT>");
	}

	private void check(String expected, String script) {
		// The script is passed as the message, so a failure names the expression that gave the
		// wrong text.
		assertEquals(script, expected, h.run(script));
	}

	@Test
	public void stringBuildsCutsAndCompares() {
		check("a1b2.5", "string.add('a', 1, 'b', 2.5)");
		// sub takes a start index and an optional length: sub('hello', 1) gives 'ello',
		// sub('hello', 1, 2) gives 'el', and a start past the end gives an empty string.
		check("3|ello|el|", "string.len('abc') + '|' + string.sub('hello', 1) + '|' + string.sub('hello', 1, 2) + '|' + string.sub('hello', 9, 1)");
		check("ABC|abc", "string.upper('aBc') + '|' + string.lower('aBc')");
		check("a-b-c", "string.replace('a,b,c', ',', '-')");
		check("-1|0|1", "string.cmp('a', 'b') + '|' + string.cmp('a', 'a') + '|' + string.cmp('b', 'a')");
		check("true|false|true", "string.equals('Ab', 'Ab') + '|' + string.equals('Ab', 'ab') + '|' + string.equalsIgnoreCase('Ab', 'ab')");
		check("true|true|false", "string.starts('hello', 'he') + '|' + string.ends('hello', 'lo') + '|' + string.ends('hello', 'he')");
	}

	@Test
	public void stringFindsAndSplits() {
		// find gives a zero-based index and starts at the optional third argument: in 'abcabc' the
		// first c is at 2, the first from 3 on is at 5, and a missing text gives -1.
		check("2|5|-1", "string.find('abcabc', 'c') + '|' + string.find('abcabc', 'c', 3) + '|' + string.find('abc', 'x')");
		// Searching backward from index 4 finds the c at 2.
		check("5|2", "string.reverseFind('abcabc', 'c') + '|' + string.reverseFind('abcabc', 'c', 4)");
		// split returns the field at a zero-based index, and index 3 of a three-field string gives
		// an empty string; splitCount gives 1 for text without the separator.
		check("b|c||3|1", "string.split('a,b,c', ',', 1) + '|' + string.split('a,b,c', ',', 2) + '|' + string.split('a,b,c', ',', 3) + '|' "
				+ "+ string.splitCount('a,b,c', ',') + '|' + string.splitCount('abc', ',')");
		// The separator may be longer than one character.
		check("b", "string.getSplitString('a::b', '::', 1)");
	}

	@Test
	public void stringConvertsEncodesAndFormats() {
		// comma groups the integer digits and keeps the fraction; toInt drops the fraction toward
		// zero, so 12.9 gives 12 and -3.9 gives -3.
		check("1,234,567.891|12|-3|12.5", "string.comma('1234567.891') + '|' + string.toInt('12.9') + '|' + string.toInt('-3.9') + '|' + string.toDouble('12.5')");
		// Printf-style patterns apply: %03d pads 7 to 007, %x prints 255 as ff and %% gives a
		// literal percent sign; the string '3.14159' is accepted for %.1f.
		check("x-007|3.1|ff|100%", "string.format('%s-%03d|%.1f|%x|100%%', 'x', 7, '3.14159', 255)");
		// percent writes a space as + and escapes & and =, while url writes a space as %20 and
		// leaves & and = as they are.
		check("a+b%26c%3D%ED%95%9C", "string.encode('a b&c=한', 'percent')");
		check("a%20b&c=%ED%95%9C", "string.encode('a b&c=한', 'url')");
		check("a b&c=한|a b&c=한", "string.decode('a+b%26c%3D%ED%95%9C', 'urlQuery') + '|' + string.decode('a%20b&c=%ED%95%9C', 'url')");
		// The base64 form ends with a newline, which the expected text includes.
		check("aGk=\n|hi", "string.encode('hi', 'base64') + '|' + string.decode('aGk=', 'base64')");
		// script puts a backslash before a quote; the doubled backslashes here are the Java and
		// script escapes of it\'s.
		check("it\\'s|it's", "string.encode('it\\'s', 'script') + '|' + string.decode('it\\\\\\'s', 'script')");
		check("%C7%D1", "string.encoding('한', 'EUC-KR')");
		// An unknown encoding name gives an empty result.
		check("", "string.encode('x', 'rot13')");
	}

	@Test
	public void mathComputes() {
		// nearInt rounds halves upward: 2.5 gives 3 and -2.5 gives -2. Whole results print without
		// a decimal point.
		check("3|3.5|2|3|3|-2", "math.abs(-3) + '|' + math.num('3.5') + '|' + math.floor(2.7) + '|' + math.ceil(2.1) + '|' + math.nearInt(2.5) + '|' + math.nearInt(-2.5)");
		// mod(-7, 3) gives -1, which keeps the sign of the dividend.
		check("5|-1|6|0.5|1|-1", "math.add(2, 3) + '|' + math.sub(2, 3) + '|' + math.mul(2, 3) + '|' + math.div(1, 2) + '|' + math.rem(7, 3) + '|' + math.mod(-7, 3)");
		// Results are compared as printed text, so sind(30) must print exactly 0.5.
		check("0.5|0.5|1|30|60|45|45|180", "math.sind(30) + '|' + math.cosd(60) + '|' + math.tand(45) + '|' + math.asind(0.5) + '|' + math.acosd(0.5) + '|' "
				+ "+ math.atand(1) + '|' + math.atan2d(1, 1) + '|' + math.toDegree(math.pi)");
		// Dividing atan2(1, 0) by toRadian(90) gives 1 when both produce the same quarter turn in
		// radians.
		check("0|1|0|0|1|0", "math.sin(0) + '|' + math.cos(0) + '|' + math.tan(0) + '|' + math.asin(0) + '|' + math.atan2(1, 0) / math.toRadian(90) + '|' + math.atan(0)");
		check("0", "math.acos(1)");
		check("2|3|8|4|3|0", "math.min(2, 3) + '|' + math.max(2, 3) + '|' + math.pow(2, 3) + '|' + math.sqrt(16) + '|' + math.log10(1000) + '|' + math.log(1)");
		// rand(6) must lie in 0 to 5; twenty draws test only the range, not the spread.
		for (int i = 0; i < 20; i++) {
			int r = Integer.parseInt(h.run("math.rand(6)"));
			assertTrue(r >= 0 && r < 6);
		}
	}

	@Test
	public void dateGivesFieldsFormatsAndArithmetic() {
		String now = h.run("date.now");
		assertTrue(now, now.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The first ten characters of now match today's date in the yyyy/MM/dd form.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), now.substring(0, 10));

		// 2024/02/28 is a Wednesday, and 13:05:09 gives hour12 1 and pm.
		h.run("date.date = '2024/02/28 13:05:09'");
		check("2024|2|28|13|1|pm|5|9|Wednesday", "date.year + '|' + date.month + '|' + date.day + '|' + date.hour24 + '|' + date.hour12 + '|' + date.ampm + '|' "
				+ "+ date.min + '|' + date.sec + '|' + date.weekDay");
		check("2023|5|6|7|7|am|8|9|Saturday", "date.getYear('2023/05/06 07:08:09') + '|' + date.getMonth('2023/05/06 07:08:09') + '|' + date.getDay('2023/05/06 07:08:09') + '|' "
				+ "+ date.getHour24('2023/05/06 07:08:09') + '|' + date.getHour12('2023/05/06 07:08:09') + '|' + date.getAmpm('2023/05/06 07:08:09') + '|' "
				+ "+ date.getMin('2023/05/06 07:08:09') + '|' + date.getSec('2023/05/06 07:08:09') + '|' + date.getWeekDay('2023/05/06 07:08:09')");
		// With one argument, getFormatDate formats the object's own date.
		check("28.02.2024|2024-02-28", "date.getFormatDate('dd.MM.yyyy') + '|' + date.getFormatDate('2024/02/28 00:00:00', 'yyyy-MM-dd')");

		// arithmetic on a copy, in the object's format
		check("2024/03/01 13:05:09|2024/02/29 00:00:00|2023/02/28 13:05:09", "date.add('day', 2) + '|' + date.add('2024/01/31 00:00:00', 'month', 1) + '|' + date.add('year', -1)");
		check("2024/02/28 13:05:09", "date.date");
		h.run("date.month = 12");
		h.run("date.day = 31");
		check("2024/12/31 13:05:09", "date.date");
		// In addDate, the year, month and day of the amount count from 1, so 0001/01/03 adds two
		// days, and 0001/01/01 01:00:00 adds one hour to 13:05:09.
		check("2000/01/03 00:00:00|2024/12/31 14:05:09", "date.addDate('2000/01/01 00:00:00', '0001/01/03 00:00:00') + '|' + date.addDate('0001/01/01 01:00:00')");
		// Setting hour12 keeps the pm half, so 3 becomes 15.
		h.run("date.hour12 = 3");
		check("15|3|2024/12/31 15:05:09", "date.hour24 + '|' + date.hour12 + '|' + date.date");

		// differences
		check("0001/01/03 12:00:00|60|-60|", "date.diffDate('2024/01/01 00:00:00', '2024/01/03 12:00:00') + '|' + date.diffDay('2024/01/01 00:00:00', '2024/03/01 00:00:00') + '|' "
				+ "+ date.diffDay('2024/03/01 00:00:00', '2024/01/01 00:00:00') + '|' + date.diffDate('2024/01/03 00:00:00', '2024/01/01 00:00:00')");
		// With one argument, diffDay measures from the object's date, 2024/12/31 13:05:09, so the
		// next morning counts as one day.
		check("1", "date.diffDay('2025/01/01 10:00:00')");

		h.run("date.format = 'yyyy.MM.dd'");
		// Changing the format rewrites the stored date in the new pattern.
		check("2024.12.31|yyyy.MM.dd", "date.date + '|' + date.format");
		String reset = h.run("date.reset");
		// reset sets the object to the current time and returns it in the object's current format.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), reset);
		h.run("date.locale = 'ko_KR'");
		// After the locale change, dates are parsed with the yyyy.MM.dd format set above.
		check("ko_KR|수요일|오전", "date.locale + '|' + date.getWeekDay('2024.02.28') + '|' + date.getAmpm('2024.02.28')");
	}
}
