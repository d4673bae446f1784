// Stand-in for the host program (a data-logger desktop program): its datafile reader. The host's
// own .hobo and .dtf formats can't be had, so every extension is read as the one plain text format
// that README.md describes.
package OLServices;

import Appleseed.OSwingUtilities;
import Appleseed.OnsetSystem;
import Graphing.ULGHelp;
import OLServices.OLogger.OLoggerParameters;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OIO
{
    private static final Pattern COLUMN = Pattern.compile("\\s*(.+?)\\s*\\((.+)\\)\\s*(?:=\\s*(\\S+))?\\s*");
    /** Unit families: names, scale and offset to the first unit, preferred SI and US index. */
    private static final Object[][] UNITS = {
        {new String[] {"kPa", "psi", "mbar", "inHg"}, new double[] {1.0, 6.89475908677537, 0.1, 3.38638864}, new double[4], 0, 1},
        {new String[] {"°C", "°F"}, new double[] {1.0, 5.0 / 9.0}, new double[] {0.0, -160.0 / 9.0}, 0, 1},
        {new String[] {"m", "ft"}, new double[] {1.0, 0.3048}, new double[2], 0, 1},
    };

    private final OnsetSystem m_OSystem;

    public OIO(OnsetSystem system) {
        m_OSystem = system;
    }

    /** The logger of the datafile, or null when it can't be read. Values keep the file's units. */
    public OLogger read(File file, boolean usUnits) {
        try {
            return parse(file);
        } catch (IOException e) {
            m_OSystem.writeLoggingMessage("OIO: " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** The data set of a text datafile; the host's import wizard would open over the parent. */
    public ODataSet readTextFile(File file, Component parent) throws IOException {
        return parse(file).getDataSet();
    }

    private static OLogger parse(File file) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        lines.removeIf(line -> line.isBlank() || line.startsWith("#"));
        Calendar calibration = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (!lines.isEmpty() && lines.get(0).startsWith("Calibrated:")) {
                calibration = Calendar.getInstance();
                calibration.setTime(ULGHelp.parseSpecial(format, lines.remove(0).substring(11).trim()));
            }
            String[] header = lines.remove(0).split(",");
            Matcher zone = Pattern.compile("Date Time \\((GMT[+-]\\d\\d:\\d\\d)\\)").matcher(header[0].trim());
            if (!zone.matches()) {
                throw new IOException("the header must begin with Date Time (GMT+hh:mm)");
            }
            TimeZone timeZone = TimeZone.getTimeZone(zone.group(1));
            format.setTimeZone(timeZone);
            double[] times = new double[lines.size()];
            double[][] values = new double[header.length][lines.size()];
            int[] decimals = new int[header.length];
            for (int row = 0; row < lines.size(); row++) {
                String[] cells = lines.get(row).split(",", -1);
                times[row] = ULGHelp.parseSpecial(format, cells[0].trim()).getTime();
                for (int col = 1; col < header.length; col++) {
                    String cell = col < cells.length ? cells[col].trim() : "";
                    if (!cell.isEmpty()) {
                        values[col][row] = Double.parseDouble(cell);
                        decimals[col] = Math.max(decimals[col], cell.indexOf('.') == -1 ? 0 : cell.length() - cell.indexOf('.') - 1);
                    }
                }
            }
            Calendar first = Calendar.getInstance(timeZone);
            first.setTime(new Date((long) times[0]));
            double[] offsets = new double[times.length];
            for (int i = 0; i < times.length; i++) {
                offsets[i] = times[i] - times[0];
            }
            ODataSet dataSet = new ODataSet((Calendar) first.clone());
            OLogger logger = new OLogger(dataSet);
            OLoggerParameters parameters = new OLoggerParameters((Calendar) first.clone(), calibration, dataSet);
            for (int col = 1; col < header.length; col++) {
                Matcher column = COLUMN.matcher(header[col]);
                if (!column.matches()) {
                    throw new IOException("column " + (col + 1) + " is not Name (unit)");
                }
                OChannel channel = new OChannel();
                channel.setObjMeasurement(measurement(column.group(1), column.group(2)));
                channel.setFirstSampleTime((Calendar) first.clone());
                channel.setIntervals(intervals(times));
                channel.setTimeArray(offsets.clone());
                channel.m_strValuePattern = decimals[col] == 0 ? "0" : "0." + "0".repeat(decimals[col]);
                if (column.group(3) != null) {
                    // A disabled channel: one static value and no samples.
                    channel.setEnabled(false);
                    channel.m_iTempRawValue = Float.floatToIntBits(Float.parseFloat(column.group(3)));
                } else {
                    channel.addSensorData(values[col], times.length);
                    double[] statistics = OSwingUtilities.getStatistics(values[col]);
                    channel.setChannelMin(statistics[0]);
                    channel.setChannelMax(statistics[1]);
                    channel.setAverage(statistics[2]);
                    channel.setStdDev(statistics[3]);
                }
                channel.setOLogger(logger);
                channel.setLoggerParameters(parameters);
                dataSet.addChannelObject(channel);
            }
            return logger;
        } catch (RuntimeException e) {
            throw new IOException(file.getName() + " is not a datafile: " + e, e);
        }
    }

    private static OMeasurement measurement(String name, String unit) {
        for (Object[] family : UNITS) {
            int current = Arrays.asList((String[]) family[0]).indexOf(unit);
            if (current != -1) {
                OMeasurement measurement = new OMeasurement(name, (String[]) family[0], (double[]) family[1],
                        (double[]) family[2], (int) family[3], (int) family[4]);
                measurement.m_iCurrentUnit = current;
                return measurement;
            }
        }
        return new OMeasurement(name, new String[] {unit}, new double[] {1.0}, new double[1], 0, 0);
    }

    /** Run lengths of equal gaps between sample times: {seconds, samples}. */
    private static ArrayList intervals(double[] times) {
        ArrayList intervals = new ArrayList();
        for (int i = 1; i < times.length; i++) {
            double seconds = (times[i] - times[i - 1]) / 1000.0;
            double[] last = intervals.isEmpty() ? null : (double[]) intervals.get(intervals.size() - 1);
            if (last != null && last[0] == seconds) {
                last[1]++;
            } else {
                intervals.add(new double[] {seconds, 1});
            }
        }
        return intervals;
    }
}
