// Stand-in for the host program (a data-logger desktop program): an opened logger datafile.
package OLServices;

import java.util.Calendar;

public class OLogger
{
    private final ODataSet m_DataSet;

    public OLogger(ODataSet dataSet) {
        m_DataSet = dataSet;
    }

    public ODataSet getDataSet() {
        return m_DataSet;
    }

    public static class OLoggerParameters
    {
        private final Calendar m_CreationDate;
        private final Calendar m_CalibrationDate;
        private final ODataSet m_DataSet;

        public OLoggerParameters(Calendar creationDate, Calendar calibrationDate, ODataSet dataSet) {
            m_CreationDate = creationDate;
            m_CalibrationDate = calibrationDate;
            m_DataSet = dataSet;
        }

        public Calendar getCreationDate() {
            return m_CreationDate;
        }

        /** null when the datafile gives none. */
        public Calendar getCalibrationDate() {
            return m_CalibrationDate;
        }

        public ODataSet getDataSet() {
            return m_DataSet;
        }
    }
}
