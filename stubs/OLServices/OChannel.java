// Stand-in for the host program (a data-logger desktop program): one channel of sensor data.
package OLServices;

import OLServices.OLogger.OLoggerParameters;

import java.util.ArrayList;
import java.util.Calendar;

public class OChannel
{
    private double[] m_dSensorData = new double[0];
    private int m_iSampleCount;
    private Calendar m_FirstSampleTime;
    private boolean m_bEnabled = true;
    /** Float bits of a disabled temperature channel's static value. */
    int m_iTempRawValue;
    /** DecimalFormat pattern for the values. */
    String m_strValuePattern = "0.000";
    private double m_dMin, m_dMax, m_dAverage, m_dStdDev;
    private String[] m_strCustomInfo = new String[0];
    private OLogger m_OLogger;
    private OLoggerParameters m_LoggerParameters;
    private int m_iChanIdentifier;
    private boolean m_bReal = true;
    private OMeasurement m_Measurement;
    /** Entries {seconds, samples logged at that interval after the previous one}. */
    private ArrayList m_Intervals = new ArrayList();
    /** Each sample's offset in milliseconds from the first sample. */
    private double[] m_dTimeArray;

    public double[] getSensorData() {
        return m_dSensorData;
    }

    public double getSensorDataValue(int i) {
        return m_dSensorData[i];
    }

    /** Appends the first count values. */
    public void addSensorData(double[] data, int count) {
        double[] all = new double[m_dSensorData.length + count];
        System.arraycopy(m_dSensorData, 0, all, 0, m_dSensorData.length);
        System.arraycopy(data, 0, all, m_dSensorData.length, count);
        m_dSensorData = all;
        m_iSampleCount = all.length;
    }

    public int getSampleCount() {
        return m_iSampleCount;
    }

    public void setSampleCount(int count) {
        m_iSampleCount = count;
    }

    public Calendar getFirstSampleTime() {
        return m_FirstSampleTime;
    }

    public void setFirstSampleTime(Calendar time) {
        m_FirstSampleTime = time;
    }

    public boolean isEnabled() {
        return m_bEnabled;
    }

    public void setEnabled(boolean enabled) {
        m_bEnabled = enabled;
    }

    public int getTempRawValue() {
        return m_iTempRawValue;
    }

    public void setChannelMin(double min) {
        m_dMin = min;
    }

    public double getChannelMin() {
        return m_dMin;
    }

    public void setChannelMax(double max) {
        m_dMax = max;
    }

    public double getChannelMax() {
        return m_dMax;
    }

    public void setAverage(double average) {
        m_dAverage = average;
    }

    public double getAverage() {
        return m_dAverage;
    }

    public void setStdDev(double stdDev) {
        m_dStdDev = stdDev;
    }

    public double getStdDev() {
        return m_dStdDev;
    }

    public void setCustomInfo(String[] info) {
        m_strCustomInfo = info;
    }

    public String[] getCustomInfo() {
        return m_strCustomInfo;
    }

    public OLogger getOLogger() {
        return m_OLogger;
    }

    public void setOLogger(OLogger logger) {
        m_OLogger = logger;
    }

    public OLoggerParameters getLoggerParameters() {
        return m_LoggerParameters;
    }

    public void setLoggerParameters(OLoggerParameters parameters) {
        m_LoggerParameters = parameters;
    }

    public void setChanIdentifier(int identifier) {
        m_iChanIdentifier = identifier;
    }

    public void setReal(boolean real) {
        m_bReal = real;
    }

    public String getValuePattern() {
        return m_strValuePattern;
    }

    public String getCurrentUnit() {
        return m_Measurement.getCurrentUnit();
    }

    public int getPrefUSUnitIndex() {
        return m_Measurement.m_iPrefUSUnit;
    }

    public OMeasurement getObjMeasurement() {
        return m_Measurement;
    }

    public OMeasurement getMeasurementObj() {
        return m_Measurement;
    }

    public void setObjMeasurement(OMeasurement measurement) {
        m_Measurement = measurement;
    }

    public String getShortDescription() {
        return m_Measurement.getProp();
    }

    public void setShortDescription(String description) {
        m_Measurement.setProp(description);
    }

    public String getLongDescription() {
        return m_Measurement.getLongProp();
    }

    public void setLongDescription(String description) {
        m_Measurement.setLongProp(description);
    }

    public ArrayList getIntervals() {
        return m_Intervals;
    }

    public void setIntervals(ArrayList intervals) {
        m_Intervals = intervals;
    }

    public boolean hasSingleLoggerInterval() {
        for (Object entry : m_Intervals) {
            if (((double[]) entry)[0] != getLoggingInterval()) {
                return false;
            }
        }
        return true;
    }

    /** Seconds between samples: the first interval's. */
    public double getLoggingInterval() {
        return m_Intervals.isEmpty() ? 0.0 : ((double[]) m_Intervals.get(0))[0];
    }

    public double[] getTimeArray() {
        return m_dTimeArray;
    }

    public void setTimeArray(double[] timeArray) {
        m_dTimeArray = timeArray;
    }
}
