// Stand-in for the host program (a data-logger desktop program): the defaults of the processor preferences.
package Appleseed;

public class PreferencesDialog
{
    /** The units defaults follow the units the run chose. */
    private static final boolean US_UNITS = AppleseedFrame.usUnitsChosen();

    public static int iDENSITY_INDEX = 0;
    public static double dDENSITY_MANUAL = US_UNITS ? 62.4279606 : 1000.0;
    public static boolean bDENSITY_MANUAL_UNITS = US_UNITS;
    public static String strBARO_FILENAME = "";
    public static double dBARO_PRESS_MANUAL = 0.0;
    public static boolean bBARO_PRESS_MANUAL_UNITS = US_UNITS;
    public static double dREF_DEPTH = 0.0;
    public static boolean bREF_DEPTH_UNITS = US_UNITS;
    public static boolean bUSE_REF_DEPTH = false;
    public static boolean bUSE_BARO_FILE = false;
    public static boolean bUSE_STATIC_BARO = true;
    public static int iREF_TIME_INDEX = 0;
}
