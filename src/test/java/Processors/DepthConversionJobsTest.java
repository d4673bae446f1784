package Processors;

import static Processors.DialogDriver.press;
import static Processors.DialogDriver.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OLServices.OChannel;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the processor, through process() and its real dialog, driven as a user drives it. */
@Timeout(60)
class DepthConversionJobsTest
{
    /** Six water pressure samples in kPa, every 15 minutes from 08:00, with temperatures. */
    static final double[] PRESSURES = {110.0, 110.5, 111.0, 111.5, 112.0, 112.5};
    static final double[] TEMPS = {4.0, 8.0, 12.0, 16.0, 20.0, 24.0};
    static final double G = 9.80665;

    @TempDir
    Path dir;
    DialogDriver driver = new DialogDriver();

    @BeforeEach
    void forgetSettings() throws Exception {
        driver.frame.getPreferences().clear();
    }

    static String water() {
        StringBuilder text = new StringBuilder("Date Time (GMT-05:00),Abs Pres (kPa),Temp (°C)\n");
        for (int i = 0; i < PRESSURES.length; i++) {
            text.append(String.format("2026-06-01 %02d:%02d:00,%s,%s%n", 8 + i / 4, 15 * (i % 4), PRESSURES[i], TEMPS[i]));
        }
        return text.toString();
    }

    /** Depth in meters of a pressure difference in kPa over a density in kg/m³. */
    static double depth(double kPa, double density) {
        return kPa * 1000.0 / (density * G);
    }

    @Test
    void constantPressureInKpaWithFreshWater() throws Throwable {
        driver.open(dir, "water.txt", water());
        assertTrue(driver.process(new OProcessorDepthConversion(driver.frame), dialog -> {
            set(dialog, "freshWaterButton", true);
            set(dialog, "useStaticBaroToggle", true);
            set(dialog, "staticBaroField", "101.325");
            set(dialog, "staticBaroUnits", 1);
            press(dialog, "createSeriesButton");
        }));
        OChannel depth = driver.added();
        assertEquals(PRESSURES.length, depth.getSampleCount());
        for (int i = 0; i < PRESSURES.length; i++) {
            assertEquals(depth(PRESSURES[i] - 101.325, 1000.0), depth.getSensorDataValue(i), 1e-6);
        }
    }
}
