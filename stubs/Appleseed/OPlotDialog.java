// Stand-in for the host program (a data-logger desktop program): the plot whose data a processor works on.
package Appleseed;

import OLServices.ODataSet;

public class OPlotDialog
{
    private final ODataSet m_DataSet;

    public OPlotDialog(ODataSet dataSet) {
        m_DataSet = dataSet;
    }

    public ODataSet getDataSet() {
        return m_DataSet;
    }
}
