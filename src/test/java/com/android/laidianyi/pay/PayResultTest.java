/*
 * Parses a result string made of key={value} pairs separated by semicolons, with the keys in any
 * order.
 */
package com.android.laidianyi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void splitsTheAlipayResultString() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\";x={1}}");
        paid.parse();
        assertEquals("9000", paid.getResultStatus());
        // Empty braces give an empty string, not null.
        assertEquals("", paid.getMemo());
        // Braces inside the result value are kept; only the outer pair is removed.
        assertEquals("partner=\"2088\"&success=\"true\";x={1}", paid.getResult());

        PayResult cancelled = new PayResult("resultStatus={6001};result={};memo={用户取消}");
        cancelled.parse();
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());

        PayResult empty = new PayResult("");
        empty.parse();
        // With no pairs at all, the status is left null.
        assertNull(empty.getResultStatus());
    }
}
