/*
 * Runs OProcessorDepthConversion end to end the way a user would. Each test writes small
 * comma-separated datafiles into a temporary directory and opens the water file through
 * DialogDriver. It then calls process() while a lambda on DialogDriver's helper thread sets the
 * dialog's controls, presses its buttons and answers its message boxes. Expected values are worked
 * out here with depth(), as (water kPa − baro kPa) × 1000 / (density × g), and compared with the
 * channel that process() appended last. A water file must be opened before any run, and
 * preferences are cleared before each test so settings saved by one run cannot preset the next
 * dialog.
 */
package Processors;

import static Processors.DialogDriver.answer;
import static Processors.DialogDriver.control;
import static Processors.DialogDriver.press;
import static Processors.DialogDriver.set;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OLServices.OChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the processor, through process() and its real dialog, driven as a user drives it. */
@Timeout(60)
class DepthConversionJobsTest
{
    /**
     * Pressure in kPa plus a temperature column, so opening this file gives the data set two
     * channels, the count the cancel and error tests check for.
     */
    static final String WATER_HEADER = "Date Time (GMT-05:00),Abs Pres (kPa),Temp (°C)";
    /**
     * Millibars: 1 mbar is 0.1 kPa, so 1010 in a baro file shows up as 101.0 in the expected kPa
     * arrays below.
     */
    static final String BARO_HEADER = "Date Time (GMT-05:00),Abs Pres (mbar)";
    /** Six water pressure samples in kPa, every 15 minutes from 08:00, with temperatures. */
    static final String[] TIMES = {"08:00", "08:15", "08:30", "08:45", "09:00", "09:15"};
    /**
     * Rising 0.5 kPa a sample, so each expected depth differs from the next by a known step.
     */
    static final double[] PRESSURES = {110.0, 110.5, 111.0, 111.5, 112.0, 112.5};
    static final double[] TEMPS = {4.0, 8.0, 12.0, 16.0, 20.0, 24.0};
    /** Density of water in kg/m³ at those temperatures, from tables. */
    static final double[] TABLE_DENSITIES = {999.9720, 999.8495, 999.4974, 998.9430, 998.2071, 997.2995};
    /**
     * Used to turn the psi constant into kPa: 14.7 × 6.894757 ≈ 101.353 kPa.
     */
    static final double PSI_IN_KPA = 6.894757;
    /**
     * Standard gravity in m/s², the g of depth().
     */
    static final double G = 9.80665;

    @TempDir
    Path dir;
    DialogDriver driver = new DialogDriver();

    @BeforeEach
    void forgetSettings() throws Exception {
        // Without this, the settings saved by settingsAreRememberedForTheNextDialog could preset
        // the dialog of a later test.
        driver.frame.getPreferences().clear();
    }

    /** A datafile: the header, then one row a sample at the times of 2026-06-01. */
    static String datafile(String header, String[] times, double[]... columns) {
        // Every column must hold at least times.length values. Doubles are appended in Java's
        // form, so 1010 is written as "1010.0" and 0 as "0.0", which the constant-temperature test
        // relies on.
        StringBuilder text = new StringBuilder(header + "\n");
        for (int i = 0; i < times.length; i++) {
            text.append("2026-06-01 ").append(times[i]).append(":00");
            for (double[] column : columns) {
                text.append(',').append(column[i]);
            }
            text.append('\n');
        }
        return text.toString();
    }

    OChannel openWater() throws Exception {
        // Index 0 is the first data column, the water pressure.
        return (OChannel) driver.open(dir, "water.hobo", datafile(WATER_HEADER, TIMES, PRESSURES, TEMPS)).getChannels().get(0);
    }

    String baroFile(String[] times, double... millibars) throws Exception {
        return DialogDriver.write(dir, "baro.hobo", datafile(BARO_HEADER, times, millibars)).getPath();
    }

    /** Depth in meters of a pressure difference in kPa over a density in kg/m³. */
    static double depth(double kPa, double density) {
        // Example: 110.0 − 101.325 = 8.675 kPa gives 8675 / (1000 × 9.80665) ≈ 0.8846 m.
        return kPa * 1000.0 / (density * G);
    }

    /** Runs the processor with the dialog set as the steps say, then Create New Series. */
    boolean create(DialogDriver.UserSteps steps) throws Throwable {
        // Nothing here answers a message box, so steps must leave the dialog in a state that needs
        // no prompt after Create New Series.
        return driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            steps.run(dialog);
            press(dialog, "createSeriesButton");
        });
    }

    /** The new channel holds one depth a water sample from..., with the baro pressure in kPa at each. */
    void assertDepths(int from, double[] baroKPa, double density, double shift) {
        // The added channel must hold exactly baroKPa.length samples, so a trimmed run passes a
        // shorter array and from gives the index of its first water sample.
        OChannel depth = driver.added();
        assertEquals(baroKPa.length, depth.getSampleCount());
        for (int i = 0; i < baroKPa.length; i++) {
            assertEquals(depth(PRESSURES[from + i] - baroKPa[i], density) + shift, depth.getSensorDataValue(i), 1e-5);
        }
    }

    /** The same baro pressure at every water sample. */
    static double[] everySample(double kPa) {
        double[] baro = new double[PRESSURES.length];
        Arrays.fill(baro, kPa);
        return baro;
    }

    /**
     * The unit index is 1 for kPa and 0 for psi, as the expected values of the two
     * constant-pressure tests show.
     */
    void constantBaro(DepthConversionDialog dialog, String value, int unit) throws Exception {
        set(dialog, "useStaticBaroToggle", true);
        set(dialog, "staticBaroField", value);
        set(dialog, "staticBaroUnits", unit);
    }

    @Test
    void loadingDeclaresTheChannelsItNeedsAndItsVersion() {
        OProcessorDepthConversion processor = new OProcessorDepthConversion(driver.frame);
        processor.initObject(driver.frame, true);
        // The processor must declare two channel dependencies, both required, and only the second
        // must be enabled.
        assertEquals(List.of(1, 29), processor.getChannelDepList());
        assertEquals(List.of(false, true), processor.getChannelDepMustBeEnabled());
        assertEquals(List.of(true, true), processor.getChannelDepRequired());
        assertTrue(processor.getDescription().contains("1.5"), processor.getDescription());
    }

    @Test
    void constantPressureInKpaWithFreshWater() throws Throwable {
        openWater();
        assertTrue(create(dialog -> {
            set(dialog, "freshWaterButton", true);
            // Fresh water is checked against 1000 kg/m³ and the constant 101.325 kPa at every
            // sample.
            constantBaro(dialog, "101.325", 1);
        }));
        assertDepths(0, everySample(101.325), 1000.0, 0.0);
        assertEquals("Sensor Depth", driver.added().getShortDescription());
    }

    @Test
    void constantPressureInPsiWithSaltWater() throws Throwable {
        openWater();
        assertTrue(create(dialog -> {
            set(dialog, "saltWaterButton", true);
            // Salt water is checked against 1025 kg/m³.
            constantBaro(dialog, "14.7", 0);
        }));
        assertDepths(0, everySample(14.7 * PSI_IN_KPA), 1025.0, 0.0);
    }

    @Test
    void manualDensityInKgPerCubicMeter() throws Throwable {
        openWater();
        // The field must accept a grouping comma, "1,015.5" being read as 1015.5, with unit index
        // 1 meaning kg/m³.
        assertTrue(create(dialog -> {
            set(dialog, "manualDensityButton", true);
            set(dialog, "manualDensityField", "1,015.5");
            set(dialog, "manualDensityUnits", 1);
            constantBaro(dialog, "100", 1);
        }));
        assertDepths(0, everySample(100.0), 1015.5, 0.0);
    }

    @Test
    void densityFromTheTemperatureChannelOrItsConstantTemperature() throws Throwable {
        // Two passes: a real temperature column, then a header naming a constant 20 °C with empty
        // cells.
        for (String temperature : new String[] {"Temp (°C)", "Temp (°C)=20"}) {
            boolean constant = temperature.contains("=");
            double[] temps = constant ? new double[6] : TEMPS;
            String text = datafile("Date Time (GMT-05:00),Abs Pres (kPa)," + temperature, TIMES, PRESSURES, temps);
            // Rows end in ",0.0" in the constant pass, and blanking those cells leaves the
            // header's constant as the only temperature.
            driver.open(dir, "water.hobo", constant ? text.replaceAll(",0\\.0\n", ",\n") : text);
            assertTrue(create(dialog -> {
                set(dialog, "tempDensityButton", true);
                constantBaro(dialog, "100", 1);
            }));
            for (int i = 0; i < 6; i++) {
                // The constant pass expects the 20 °C table density at every sample; the tolerance
                // is wider since the processor's density only approximates the tables.
                double density = constant ? TABLE_DENSITIES[4] : TABLE_DENSITIES[i];
                assertEquals(depth(PRESSURES[i] - 100.0, density), driver.added().getSensorDataValue(i), 5e-5);
            }
        }
    }

    @Test
    void barometricDatafileKeepingOnlyTheOverlapOrAllData() throws Throwable {
        // Baro in mbar at 08:10, 08:40 and 09:10: the water samples in between take interpolated values.
        double[] baroKPa = {101.0, 101.1, 101.4, 101.4, 100.8, 100.4};
        for (String choice : new String[] {"Keep Only the Overlap", "Keep All Data"}) {
            OChannel pressure = openWater();
            String baro = baroFile(new String[] {"08:10", "08:40", "09:10"}, 1010, 1016, 1004);
            // Both files hold the same three instants, so the prompt and expected values differ
            // only in what is kept.
            if (choice.equals("Keep All Data")) {
                // A weather station's text file, an hour ahead in its own time zone.
                String text = datafile("Date Time (GMT-04:00),Pressure (mbar)", new String[] {"09:10", "09:40", "10:10"}, new double[] {1010, 1016, 1004});
                baro = DialogDriver.write(dir, "baro.txt", text).getPath();
            }
            // A one-element array lets the lambda, which runs on the helper thread, hand the
            // prompt text back.
            String[] prompt = new String[1];
            // A copy is needed because baro is reassigned above and so cannot be captured by the
            // lambda.
            String file = baro;
            assertTrue(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
                set(dialog, "freshWaterButton", true);
                set(dialog, "useBaroFileToggle", true);
                set(dialog, "baroFileField", file);
                press(dialog, "createSeriesButton");
                // Create New Series makes the processor ask which data to keep, since baro starts
                // at 08:10, after the water's 08:00.
                prompt[0] = answer(choice);
            }));
            assertTrue(prompt[0].startsWith("The barometric data starts after the water data starts."), prompt[0]);
            boolean overlap = choice.startsWith("Keep Only");
            // Interpolated values, e.g. 08:15 lies 5/30 of the way from 101.0 to 101.6 → 101.1,
            // and 08:45 lies 5/30 from 101.6 to 100.4 → 101.4. The ends take the nearest baro
            // value. The overlap keeps water samples 1 to 4 (08:15–09:00), the ones inside
            // 08:10–09:10.
            assertDepths(overlap ? 1 : 0, overlap ? Arrays.copyOfRange(baroKPa, 1, 5) : baroKPa, 1000.0, 0.0);
            // Keeping the overlap moves the start to the first kept sample, 15 minutes later;
            // keeping all data leaves the water start.
            long start = pressure.getFirstSampleTime().getTimeInMillis() + (overlap ? 15 * 60000 : 0);
            assertEquals(start, driver.added().getFirstSampleTime().getTimeInMillis());
        }
    }

    @Test
    void barometricDatafileTrimsUnevenSamplesWithTheirTimes() throws Throwable {
        // Steps of 15 minutes, then 10, so the trimmed channel needs real sample times rather than
        // one interval.
        String[] times = {"08:00", "08:15", "08:30", "08:40", "08:50", "09:00"};
        driver.open(dir, "water.hobo", datafile(WATER_HEADER, times, PRESSURES, TEMPS));
        // Baro from 08:20 to 09:20 at a constant 101.0 kPa, so the overlap keeps water samples 2
        // to 5, 08:30 to 09:00.
        String baro = baroFile(new String[] {"08:20", "09:20"}, 1010, 1010);
        assertTrue(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            set(dialog, "useBaroFileToggle", true);
            set(dialog, "baroFileField", baro);
            press(dialog, "createSeriesButton");
            answer("Keep Only the Overlap");
        }));
        assertDepths(2, new double[] {101.0, 101.0, 101.0, 101.0}, 1000.0, 0.0);
        OChannel depth = driver.added();
        // Times of the kept samples in ms after the new first sample, 08:30; the logging interval
        // below is their 10-minute step.
        assertArrayEquals(new double[] {0, 600000, 1200000, 1800000}, depth.getTimeArray());
        assertEquals(30, depth.getFirstSampleTime().get(java.util.Calendar.MINUTE));
        assertEquals(600.0, depth.getLoggingInterval());
    }

    @Test
    void barometricDatafileErrorsShowTheirMessageAndLeaveTheDialogOpen() throws Throwable {
        openWater();
        String noBaro = DialogDriver.write(dir, "temp.hobo", datafile("Date Time (GMT-05:00),Temp (°C)", TIMES, TEMPS)).getPath();
        // Each pair is the path typed in and the message expected: empty path, missing file, a
        // file with only temperature, and baro hours after the last water sample at 09:15.
        String[][] cases = {
            {"", "Select a barometric datafile first."},
            {new File(dir.toFile(), "missing.hobo").getPath(), "The selected file does not exist."},
            {noBaro, "The datafile does not contain a valid barometric pressure channel."},
            {baroFile(new String[] {"10:00", "11:00"}, 1010, 1010), "The times of the barometric data do not overlap the times of the water data."},
        };
        // All four errors run in one dialog; after each, OK is pressed and the dialog must still
        // show, and only Cancel ends the run, so nothing is added.
        assertFalse(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            set(dialog, "useBaroFileToggle", true);
            for (String[] c : cases) {
                set(dialog, "baroFileField", c[0]);
                press(dialog, "createSeriesButton");
                assertEquals(c[1], answer("OK"));
                assertTrue(dialog.isShowing());
            }
            press(dialog, "cancelButton");
        }));
        assertEquals(2, driver.frame.getOLogger().getDataSet().getChannels().size());
    }

    @Test
    void referenceWaterLevelAlone() throws Throwable {
        openWater();
        assertTrue(create(dialog -> {
            set(dialog, "useRefDepthCheck", true);
            set(dialog, "refDepthField", "2.5");
            set(dialog, "refDepthUnits", 1);
            set(dialog, "refTimeCombo", 2);
        }));
        // With no baro input, the expected values take the reference sample's own pressure as
        // baro, so depth is relative to 08:30 and equals 2.5 exactly there.
        assertDepths(0, everySample(PRESSURES[2]), 1000.0, 2.5);
        assertEquals(2.5, driver.added().getSensorDataValue(2), 1e-9);
        // A reference level makes the channel "Water Level" instead of "Sensor Depth".
        assertEquals("Water Level", driver.added().getShortDescription());
    }

    @Test
    void referenceWaterLevelWithABarometricDatafileStartingAfterTheReferenceTime() throws Throwable {
        openWater();
        // Baro starts at 08:30, after the reference time of the first sample, 08:00, which
        // triggers a second prompt.
        String baro = baroFile(new String[] {"08:30", "09:00", "09:30"}, 1010, 1016, 1004);
        String[] prompt = new String[1];
        assertTrue(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            set(dialog, "useRefDepthCheck", true);
            set(dialog, "refDepthField", "1");
            set(dialog, "refDepthUnits", 0);
            set(dialog, "refTimeCombo", 0);
            set(dialog, "useBaroFileToggle", true);
            set(dialog, "baroFileField", baro);
            press(dialog, "createSeriesButton");
            answer("Keep Only the Overlap");
            // "Select New Time" must return to the still-open dialog; the second Create keeps the
            // reference time, answers an OK box and finishes.
            prompt[0] = answer("Select New Time");
            assertTrue(dialog.isShowing());
            press(dialog, "createSeriesButton");
            answer("Keep Only the Overlap");
            answer("OK");
        }));
        assertTrue(prompt[0].startsWith("The reference time 2026-06-01 08:00:00 falls before the start"), prompt[0]);
        // At the reference time (08:00) the first baro value stands in; 1 foot is 0.3048 m.
        double shift = 0.3048 - depth(PRESSURES[0] - 101.0, 1000.0);
        // Overlap keeps 08:30–09:15, with 08:45 halfway from 101.0 to 101.6 → 101.3 and 09:15
        // halfway from 101.6 to 100.4 → 101.0. The shift is 0.3048 − 9.0 kPa of depth (≈0.9177 m)
        // ≈ −0.6129 m.
        assertDepths(2, new double[] {101.0, 101.3, 101.6, 101.0}, 1000.0, shift);
    }

    @Test
    void seriesNameAndUserNotesReachTheNewChannel() throws Throwable {
        openWater();
        assertTrue(create(dialog -> {
            set(dialog, "channelNameField", "Lake Stage");
            set(dialog, "userNotesArea", "Gauge A\nnear the dock");
        }));
        OChannel depth = driver.added();
        assertEquals("Lake Stage", depth.getShortDescription());
        assertEquals("Lake Stage", depth.getLongDescription());
        List<String> info = List.of(depth.getCustomInfo());
        // The notes come last in the custom info, after a label, with the newline turned into <br>
        // inside <HTML>.
        assertEquals(List.of("User Notes:", "<HTML>Gauge A<br>near the dock</HTML>"), info.subList(info.size() - 2, info.size()));
    }

    @Test
    void settingsAreRememberedForTheNextDialog() throws Throwable {
        openWater();
        assertTrue(create(dialog -> {
            set(dialog, "saltWaterButton", true);
            constantBaro(dialog, "14.7", 0);
            set(dialog, "userNotesArea", "kept");
        }));
        // The second dialog is cancelled, so it returns false and only its preset controls are
        // checked.
        assertFalse(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            assertTrue(DialogDriver.<AbstractButton>control(dialog, "saltWaterButton").isSelected());
            assertTrue(DialogDriver.<AbstractButton>control(dialog, "useStaticBaroToggle").isSelected());
            // The remembered pressure comes back formatted to three decimals.
            assertEquals("14.700", DialogDriver.<JTextField>control(dialog, "staticBaroField").getText());
            assertEquals(0, DialogDriver.<JComboBox>control(dialog, "staticBaroUnits").getSelectedIndex());
            assertEquals("kept", DialogDriver.<JTextArea>control(dialog, "userNotesArea").getText());
            press(dialog, "cancelButton");
        }));
    }

    @Test
    void helpHandsTheHostTheInstalledPage() throws Throwable {
        openWater();
        String[] launched = new String[1];
        // The override catches the path instead of opening a browser, so the test can inspect it.
        OProcessorDepthConversion processor = new OProcessorDepthConversion(driver.frame) {
            @Override
            public void launchHelpBrowser(String path) {
                launched[0] = path;
            }
        };
        driver.process(processor, dialog -> {
            press(dialog, "helpButton");
            press(dialog, "cancelButton");
        });
        // The help page must exist on disk and describe the barometric datafile option.
        assertTrue(launched[0].endsWith(File.separator + "bca.htm"), launched[0]);
        assertTrue(Files.readString(Path.of(launched[0])).contains("Use Barometric Datafile"));
    }

    @Test
    void cancelAddsNothing() throws Throwable {
        openWater();
        // Cancel alone must return false and leave the two channels of the water file.
        assertFalse(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> press(dialog, "cancelButton")));
        assertEquals(2, driver.frame.getOLogger().getDataSet().getChannels().size());
    }
}
