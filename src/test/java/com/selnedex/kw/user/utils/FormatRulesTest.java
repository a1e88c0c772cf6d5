/*
 * Unit checks for the string rules in FormatUtils and the message-time wording in DateUtils, with
 * no Android runtime. Each test probes values on both sides of a rule's edges.
 */
package com.selnedex.kw.user.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormatRulesTest {
    private static final long MINUTE = 60 * 1000L;
    /**
     * 86,400,000 ms, built from MINUTE.
     */
    private static final long DAY = 24 * 60 * MINUTE;

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        // Only a number with 11 digits and a second digit from 3 to 9 passes; a second digit of 2,
        // ten or twelve digits, a letter and null are all refused.
        assertTrue(FormatUtils.isMobileNo("13800000000"));
        assertTrue(FormatUtils.isMobileNo("19912345678"));
        assertFalse(FormatUtils.isMobileNo("12800000000"));
        assertFalse(FormatUtils.isMobileNo("1380000000"));
        assertFalse(FormatUtils.isMobileNo("138000000001"));
        assertFalse(FormatUtils.isMobileNo("1380000000a"));
        assertFalse(FormatUtils.isMobileNo(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersDigitsOrUnderscore() {
        // Six and sixteen characters are the edges that pass, while five and seventeen fail, as do
        // a space, Chinese characters and null.
        assertTrue(FormatUtils.isPassword("abc_123"));
        assertTrue(FormatUtils.isPassword("abcdefghij123456"));
        assertFalse(FormatUtils.isPassword("ab123"));
        assertFalse(FormatUtils.isPassword("abcdefghij1234567"));
        assertFalse(FormatUtils.isPassword("abc 123"));
        assertFalse(FormatUtils.isPassword("密码123456"));
        assertFalse(FormatUtils.isPassword(null));
    }

    @Test
    public void nickNameAllowsChineseLettersDigitsAndUnderscore() {
        // Chinese characters, letters, digits and underscore are allowed; a space, punctuation, an
        // emoji surrogate pair and the empty string are refused.
        assertTrue(FormatUtils.isNickName("小明_Tom2"));
        assertFalse(FormatUtils.isNickName("Tom Lee"));
        assertFalse(FormatUtils.isNickName("Tom!"));
        assertFalse(FormatUtils.isNickName("Tom\uD83D\uDE00"));
        assertFalse(FormatUtils.isNickName(""));
    }

    @Test
    public void versionsCompareNumericallyPerSegment() {
        assertTrue(FormatUtils.compareVersion("1.2.0", "1.3.0") < 0);
        assertTrue(FormatUtils.compareVersion("2.0", "1.9.9") > 0);
        assertEquals(0, FormatUtils.compareVersion("1.0.0", "1.0.0"));
        // Missing trailing segments count as zero, so 1.0 equals 1.0.0.
        assertEquals(0, FormatUtils.compareVersion("1.0", "1.0.0"));
        assertTrue(FormatUtils.compareVersion("1.0", "1.0.1") < 0);
        // Segments compare as numbers, so 10 beats 9, whereas a string comparison would put it
        // lower.
        assertTrue(FormatUtils.compareVersion("1.0.10", "1.0.9") > 0);
    }

    @Test
    public void messageTimeIsRelativeThenADate() {
        // A fixed now keeps the relative results independent of the clock.
        long now = 1700000000000L;
        // Under a minute counts as "just now", 180 minutes reads as 3 hours, and 2 days as 2 days.
        assertEquals("刚刚", DateUtils.toMessagePeriodFormat(now - 59 * 1000L, now));
        assertEquals("5分钟前", DateUtils.toMessagePeriodFormat(now - 5 * MINUTE, now));
        assertEquals("3小时前", DateUtils.toMessagePeriodFormat(now - 180 * MINUTE, now));
        assertEquals("2天前", DateUtils.toMessagePeriodFormat(now - 2 * DAY, now));
        String date = DateUtils.toMessagePeriodFormat(now - 30 * DAY, now);
        // Older messages fall back to a yyyy-MM-dd date; only the shape is checked.
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}
