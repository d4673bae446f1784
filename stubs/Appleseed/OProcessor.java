// Stand-in for the host program (a data-logger desktop program): the base of its processor plug-ins.
package Appleseed;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public abstract class OProcessor
{
    /** Substrings searched in channel short descriptions. */
    public static final String TEMP = "Temp";
    public static final String PRESSURE = "Pres";
    public static final String BAROM = "Barom";
    /** Pressure channel name in weather-station .dtf and .txt files. */
    public static final String HWS_PRESSURE = "Pressure";

    public String m_bVersion;
    public String m_strMinHOBOwareVersion;
    public boolean m_bSubSecondSupport;
    public String m_strShortDesc;
    public String m_strLongDesc;

    private AppleseedFrame m_AppleseedFrame;
    private final ArrayList m_ChannelDepList = new ArrayList();
    private final ArrayList m_ChannelDepMustBeEnabled = new ArrayList();
    private final ArrayList m_ChannelDepRequired = new ArrayList();

    public OProcessor() {
    }

    public OProcessor(AppleseedFrame frame) {
        m_AppleseedFrame = frame;
    }

    /** The host calls this once it has loaded the processor; the stand-in builds its dialog in showDisplay. */
    public void initObject(AppleseedFrame frame, boolean instantiateDialog) {
        m_AppleseedFrame = frame;
    }

    public ArrayList getChannelDepList() {
        return m_ChannelDepList;
    }

    public ArrayList getChannelDepMustBeEnabled() {
        return m_ChannelDepMustBeEnabled;
    }

    public ArrayList getChannelDepRequired() {
        return m_ChannelDepRequired;
    }

    public AppleseedFrame getAppleseedFrame() {
        return m_AppleseedFrame;
    }

    public String getVersion() {
        return m_bVersion;
    }

    public boolean getUSUnits() {
        return m_AppleseedFrame.getUnitsPreference();
    }

    /**
     * Copies the help set's entry page, queryName.htm from the folder helpSetName beside the
     * processor class, into a folder a browser can read, and returns that folder.
     */
    public String installHelpSystem(String queryName, String helpSetName) {
        File folder = new File(System.getProperty("java.io.tmpdir"), helpSetName);
        String page = queryName + ".htm";
        try (InputStream in = getClass().getResourceAsStream(helpSetName + "/" + page)) {
            folder.mkdirs();
            Files.copy(in, new File(folder, page).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e, m_AppleseedFrame.getOnsetSystem());
        }
        return folder.getPath();
    }

    /** Opens the page in a browser, or logs its path where no browser can be opened. */
    public void launchHelpBrowser(String path) {
        try {
            Desktop.getDesktop().browse(new File(path).toURI());
        } catch (Exception e) {
            m_AppleseedFrame.getOnsetSystem().writeLoggingMessage("Help page: " + path);
        }
    }

    public static void selectHoboFile(AppleseedFrame frame, Component parent, JTextField field) {
        JFileChooser chooser = new JFileChooser(new File(field.getText()).getParentFile());
        chooser.setFileFilter(new HoboFilenameFilter());
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Cuts the interval list, entries {seconds, samples logged at that interval after the
     * previous one}, to the samples start..end-1.
     */
    public ArrayList truncateIntervals(ArrayList intervals, int start, int end) {
        ArrayList cut = new ArrayList();
        int sample = 0;
        for (Object entry : intervals) {
            double[] interval = (double[]) entry;
            int first = Math.max(sample + 1, start + 1);
            int last = Math.min(sample + (int) interval[1], end - 1);
            if (last >= first) {
                cut.add(new double[] {interval[0], last - first + 1});
            }
            sample += (int) interval[1];
        }
        return cut;
    }
}
