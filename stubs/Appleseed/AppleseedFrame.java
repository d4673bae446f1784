// Stand-in for the host program (a data-logger desktop program): its main window.
package Appleseed;

import OLServices.OLogger;

import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AppleseedFrame extends JFrame
{
    /** Date, time, and date with time; callers set the zone. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    public OnsetSystem m_OSystem = new OnsetSystem();
    public boolean m_bOnMac = isOnMac();
    public JDialog m_ProgressDialog;
    private OLogger m_OLogger;

    public AppleseedFrame() {
        super("Host program");
    }

    public static boolean isOnMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    public OLogger getOLogger() {
        return m_OLogger;
    }

    public void setOLogger(OLogger logger) {
        m_OLogger = logger;
    }

    public SimpleDateFormat getDateFormat(int style) {
        return new SimpleDateFormat(DATE_PATTERNS[style]);
    }

    public OnsetSystem getOnsetSystem() {
        return m_OSystem;
    }

    /** true for US units (feet, psi, lb/ft³): run with -Dunits=US; anything else is SI. */
    public boolean getUnitsPreference() {
        return usUnitsChosen();
    }

    /** The units the run chose; the preference defaults follow them too. */
    static boolean usUnitsChosen() {
        return "US".equalsIgnoreCase(System.getProperty("units"));
    }

    public Preferences getPreferences() {
        return Preferences.userRoot().node("Appleseed");
    }
}
