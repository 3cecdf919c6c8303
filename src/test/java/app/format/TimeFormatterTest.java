package app.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsWholeSecondsWithSignAndUnpaddedLeadingField() {
        assertEquals("0:10", TimeFormatter.formatDuration(10_999));
        assertEquals("-1:05", TimeFormatter.formatDuration(-65_000));
        assertEquals("1:00:00", TimeFormatter.formatDuration(3_600_000));
        assertEquals("25:01:01", TimeFormatter.formatDuration(90_061_000));
        assertEquals("-1:01:01", TimeFormatter.formatDuration(-3_661_000));
    }
}
