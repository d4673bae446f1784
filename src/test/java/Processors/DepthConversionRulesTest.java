/*
 * Checks the helpers the processor's jobs are built on, calling them directly instead of through
 * process(): depth from pressure, density from temperature, interpolation and nearest baro values,
 * overlap bounds, trimming and time arrays, plus two text helpers of DepthConversionDialog.
 * Densities go in and come out in lb/ft³ here, so every kg/m³ figure is multiplied by
 * LB_FT3_PER_KG_M3. Helpers that need a data set first go through channel(), which opens a file
 * and then calls initObject on the one processor built per test.
 */
package Processors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import OLServices.OChannel;

import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the processor's jobs rest on. */
@Timeout(60)
class DepthConversionRulesTest
{
    /**
     * 1 kg/m³ in lb/ft³.
     */
    static final double LB_FT3_PER_KG_M3 = 0.0624279606;

    @TempDir
    Path dir;
    DialogDriver driver = new DialogDriver();
    OProcessorDepthConversion processor = new OProcessorDepthConversion(driver.frame);

    /** A pressure channel read from a datafile with samples at the given times of 2026-06-01. */
    OChannel channel(String... times) throws Exception {
        double[] values = new double[times.length];
        // All values are zero since only the times matter; GMT+00:00 keeps the offset out of the
        // millisecond arithmetic.
        String text = DepthConversionJobsTest.datafile("Date Time (GMT+00:00),Abs Pres (kPa)", times, values);
        OChannel channel = (OChannel) driver.open(dir, "water.hobo", text).getChannels().get(0);
        processor.initObject(driver.frame, true);
        return channel;
    }

    @Test
    void pressureToDepthGivesMetersOfWater() {
        // 9.80665 kPa of fresh water (1000 kg/m³) is one meter deep.
        assertEquals(1.0, processor.pressureToDepth(9.80665, 1000.0 * LB_FT3_PER_KG_M3), 1e-6);
        // Negative pressure gives negative depth, and double the density halves it: −9.80665 / (2
        // × 9.80665) = −0.5.
        assertEquals(-0.5, processor.pressureToDepth(-9.80665, 2000.0 * LB_FT3_PER_KG_M3), 1e-6);
    }

    @Test
    void temperatureDependentDensityFollowsTheTables() {
        double[][] table = {{0.0, 999.8395}, {4.0, 999.9720}, {20.0, 998.2071}, {30.0, 995.6502}};
        for (double[] row : table) {
            // The tolerance is 0.005 kg/m³, also converted to lb/ft³.
            assertEquals(row[1] * LB_FT3_PER_KG_M3, processor.computeTempDepDensity(row[0]), 0.005 * LB_FT3_PER_KG_M3);
        }
    }

    @Test
    void interpolation() throws Throwable {
        // The arguments are x0, x, x1, y0, y1: 5 is halfway from 0 to 10, so 100 to 102 gives 101.
        assertEquals(101.0, processor.interp(0, 5, 10, 100, 102), 1e-12);
        assertEquals(100.0, processor.interp(0, 0, 10, 100, 102), 1e-12);
        String[] messages = new String[2];
        // On error interp shows a modal box and blocks until OK, so a second thread must answer
        // both boxes or the test would hang.
        Thread user = new Thread(() -> {
            try {
                messages[0] = DialogDriver.answer("OK");
                messages[1] = DialogDriver.answer("OK");
            } catch (Exception e) {
                messages[0] = e.toString();
            }
        });
        user.start();
        // Reversed bounds, then a point outside them: each shows the error and gives -1.
        assertEquals(-1.0, processor.interp(10, 5, 0, 100, 102));
        assertEquals(-1.0, processor.interp(0, 11, 10, 100, 102));
        user.join(10000);
        assertArrayEquals(new String[] {"Error interpolating the barometric data.", "Error interpolating the barometric data."}, messages);
    }

    @Test
    void closestBaroValue() {
        double[] times = {1000, 2000, 4000};
        double[] values = {100, 102, 98};
        // Before the first time the first value is used, after the last the last, on an exact time
        // its value, and between two times a linear value: 1500 → 101, 3000 → halfway from 102 to
        // 98 = 100.
        assertEquals(100, processor.getClosestBaroValue(times, values, 500));
        assertEquals(98, processor.getClosestBaroValue(times, values, 9000));
        assertEquals(102, processor.getClosestBaroValue(times, values, 2000));
        assertEquals(101, processor.getClosestBaroValue(times, values, 1500), 1e-12);
        assertEquals(100, processor.getClosestBaroValue(times, values, 3000), 1e-12);
    }

    @Test
    void timeBoundsOfTheOverlap() throws Exception {
        OChannel depth = channel("08:00", "08:15", "08:30", "08:45", "09:00");
        double[] depthTimes = processor.createTimeArray(depth);
        double t0 = depthTimes[0];
        double min = 60000;
        // Each row is the start and end time of the baro data.
        double[][] baro = {
            {t0 + 10 * min, t0 + 50 * min},   // inside: samples 1 to 3
            {t0 - 10 * min, t0 + 30 * min},   // ends on sample 2 exactly: it is kept
            {t0 + 45 * min, t0 + 90 * min},   // starts on sample 3 and runs past the end
            {t0 - 90 * min, t0 - 10 * min},   // all before: every sample is past it
            {t0 + 70 * min, t0 + 90 * min},   // all after: no sample reaches it
        };
        // Expected bounds are the first kept index and the end index, exclusive; shifts are the
        // minutes the start moves.
        int[][] expected = {{1, 4}, {0, 3}, {3, 5}, {0, 0}, {0, 5}};
        int[] shifts = {15, 0, 45, 0, 0};
        for (int c = 0; c < baro.length; c++) {
            // Bounds start as the full range, and start is cloned since findTimeBounds moves it.
            int[] bounds = {0, 5};
            Calendar start = (Calendar) depth.getFirstSampleTime().clone();
            processor.findTimeBounds(bounds, baro[c], depthTimes, start, depth);
            assertArrayEquals(expected[c], bounds, "case " + c);
            assertEquals(t0 + shifts[c] * min, start.getTimeInMillis(), "case " + c);
        }
    }

    @Test
    void trimData() {
        double[] data = {0, 1, 2, 3, 4, 5};
        // Indices 2 to 4 come back in a new array; an end past the length returns the same array
        // untouched.
        assertArrayEquals(new double[] {2, 3, 4}, processor.trimData(data, 2, 5));
        assertSame(data, processor.trimData(data, 4, 7));
    }

    @Test
    void timeArrays() throws Exception {
        // Absolute times in ms, so uneven steps such as 08:15 to 08:20 are kept as they are.
        double t0 = channel("08:00").getFirstSampleTime().getTimeInMillis();
        double min = 60000;
        assertArrayEquals(new double[] {t0, t0 + 15 * min, t0 + 30 * min},
                processor.createTimeArray(channel("08:00", "08:15", "08:30")));
        assertArrayEquals(new double[] {t0, t0 + 15 * min, t0 + 20 * min, t0 + 45 * min},
                processor.createTimeArray(channel("08:00", "08:15", "08:20", "08:45")));
    }

    @Test
    void userNotesBreakIntoHtmlLines() throws Exception {
        channel("08:00");
        DepthConversionDialog dialog = new DepthConversionDialog(driver.frame, "t", true, processor);
        // Empty notes give null; other notes are wrapped in <HTML> with <br> at each break.
        String[][] cases = {
            {"", null},
            {"a\nb", "<HTML>a<br>b</HTML>"},
            // Past 40 characters the next space breaks the line.
            {"x".repeat(41) + " yy zz", "<HTML>" + "x".repeat(41) + " <br>yy zz</HTML>"},
            // A word longer than 60 characters breaks after its 60th.
            {"w".repeat(70), "<HTML>" + "w".repeat(60) + "<br>" + "w".repeat(10) + "</HTML>"},
        };
        for (String[] c : cases) {
            dialog.m_strUserNotes = c[0];
            assertEquals(c[1], dialog.getUserNotes());
        }
        dialog.dispose();
    }

    @Test
    void extractDateCutsBeforeTheBracket() throws Exception {
        channel("08:00");
        DepthConversionDialog dialog = new DepthConversionDialog(driver.frame, "t", true, processor);
        // Text from " [" on is cut off; without a bracket the string comes back unchanged.
        assertEquals("2026-06-01 08:00:00", dialog.extractDate("2026-06-01 08:00:00 [Pres: 110.0 kPa]"));
        assertEquals("2026-06-01 08:00:00", dialog.extractDate("2026-06-01 08:00:00"));
        dialog.dispose();
    }
}
