// Stand-in for the host program (a data-logger desktop program): what a channel measures, and its units.
package OLServices;

public class OMeasurement
{
    private String m_strProp;
    private String m_strLongProp;
    /** Unit option i in the base unit is value * m_dScale[i] + m_dOffset[i]. */
    private final String[] m_strUnits;
    private final double[] m_dScale;
    private final double[] m_dOffset;
    int m_iCurrentUnit;
    private final int m_iPrefSIUnit;
    final int m_iPrefUSUnit;
    private int m_iWorkingRange;

    public OMeasurement(String prop, String[] units, double[] scale, double[] offset, int prefSIUnit, int prefUSUnit) {
        m_strProp = prop;
        m_strLongProp = prop;
        m_strUnits = units;
        m_dScale = scale;
        m_dOffset = offset;
        m_iCurrentUnit = prefSIUnit;
        m_iPrefSIUnit = prefSIUnit;
        m_iPrefUSUnit = prefUSUnit;
    }

    public String getProp() {
        return m_strProp;
    }

    public void setProp(String prop) {
        m_strProp = prop;
    }

    public String getLongProp() {
        return m_strLongProp;
    }

    public void setLongProp(String longProp) {
        m_strLongProp = longProp;
    }

    public String getCurrentUnit() {
        return m_strUnits[m_iCurrentUnit];
    }

    public String[] getUnitOptions() {
        return m_strUnits;
    }

    public int getPrefSIUnitIndex() {
        return m_iPrefSIUnit;
    }

    /** The value, in the current unit, converted to unit option unitIndex. */
    public double convertTo(double value, int unitIndex) {
        double base = value * m_dScale[m_iCurrentUnit] + m_dOffset[m_iCurrentUnit];
        return (base - m_dOffset[unitIndex]) / m_dScale[unitIndex];
    }

    public int getWorkingRangeIndex() {
        return m_iWorkingRange;
    }

    public void setWorkingRangeIndex(int index) {
        m_iWorkingRange = index;
    }
}
