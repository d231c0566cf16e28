/*
 * Checks JsonParam and JsonList serialisation and DateTimeHelper parsing, comparison and day
 * counting.
 */
package com.quanotra.skxwy.util;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The JSON and date helpers that requests and forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void jsonParamNestsAndLeavesOutEmptyValues() throws Exception {
        JsonParam inner = new JsonParam().put("roomId", "r1").put("count", 2);
        // A null value drops the key rather than writing null, as has confirms.
        JsonParam param = new JsonParam().put("xqId", "x1").put("rooms", new JSONArray().put(inner))
                .put("remark", null);
        // The expected text relies on keys keeping insertion order and on the nested JsonParam
        // serialising as an object inside the array.
        assertEquals("{\"xqId\":\"x1\",\"rooms\":[{\"roomId\":\"r1\",\"count\":2}]}", param.toString());
        assertFalse(param.has("remark"));
    }

    @Test
    public void jsonListWritesAListAndAnEmptyOne() {
        assertEquals("[\"a\",\"b\"]", JsonList.toJsonList(Arrays.asList("a", "b")));
        // A null list gives an empty array, not null.
        assertEquals("[]", JsonList.toJsonList(null));
    }

    @Test
    public void datesAreNormalisedComparedAndCounted() throws Exception {
        // The single-digit month and day parse, then come back zero-padded.
        assertEquals("2026-01-05", DateTimeHelper.formatDate(DateTimeHelper.formatString("2026-1-5", "yyyy-MM-dd"), "yyyy-MM-dd"));
        assertNull(DateTimeHelper.formatString("not a date", "yyyy-MM-dd"));
        // timeCompare is true when the first time is later than the second; one minute is enough.
        assertTrue(DateTimeHelper.timeCompare("2026-12-16 10:00", "2026-12-16 09:59", "yyyy-MM-dd HH:mm"));
        assertFalse(DateTimeHelper.timeCompare("2026-12-16 09:00", "2026-12-16 09:59", "yyyy-MM-dd HH:mm"));
        assertEquals(15, DateTimeHelper.daysBetween("2026-12-01", "2026-12-16"));
    }
}
