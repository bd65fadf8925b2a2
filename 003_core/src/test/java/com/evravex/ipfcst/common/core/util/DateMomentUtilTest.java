/*
 * Checks DateMomentUtil's slot arithmetic on one fixed day in the default time zone. Slots are
 * numbered from 1 starting at midnight, and the slot length must divide the day evenly.
 */
package com.evravex.ipfcst.common.core.util;

import org.junit.jupiter.api.Test;

import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DateMomentUtilTest {

    /**
     * One minute in milliseconds, so 15 * MIN is 900000, the literal the tests also pass directly.
     */
    private static final long MIN = 60_000L;

    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 10, hour, minute, 0);
        // Calendar.getInstance keeps the current milliseconds and set does not clear them, so
        // without this line exact equality would fail.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    void slotNumberStartAndEnd() throws Exception {
        long t = todayAt(0, 20);
        long midnight = todayAt(0, 0);
        // 20 minutes past midnight over 15-minute slots gives 20/15 = 1, plus 1, which is slot 2.
        assertEquals(2, DateMomentUtil.getMoment(t, 15 * MIN));
        assertEquals(1, DateMomentUtil.getMoment(midnight, 15 * MIN));
        // Slot 2 maps to midnight plus 2 × 15 minutes, and slot 1 to midnight plus 15 minutes.
        assertEquals(todayAt(0, 30), DateMomentUtil.getMomentTime(t, 2, 900000));
        assertEquals(todayAt(0, 15), DateMomentUtil.getMomentTime(t, 1, 900000));
        assertEquals(midnight + 15 * MIN, DateMomentUtil.getDayFirstMomentTime(t, 2, 15 * MIN));
        assertEquals(todayAt(23, 45), DateMomentUtil.getDayLastMomentTime(t, 1, 15 * MIN));
    }

    @Test
    void slotLengthMustDivideTheDay() {
        // 1440 minutes / 7 is not whole, so a 7-minute slot must throw.
        assertThrows(Exception.class, () -> DateMomentUtil.getMomentTime(todayAt(1, 0), 1, 7 * MIN));
    }
}
