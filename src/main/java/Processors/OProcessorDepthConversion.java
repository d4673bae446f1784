/*
 * Derives a water-depth channel from a logger's water-pressure channel and adds it to the plot's
 * data set. process() shows a DepthConversionDialog and then pulls temperature and water-pressure
 * data out of the data set. It picks a fluid density: a preset, a user value in either unit, or a
 * per-sample value computed from temperature. Atmospheric pressure is removed with a barometric
 * channel interpolated onto the depth times, a constant barometric value, or a reference depth at
 * a chosen time, which can be combined with the barometric channel. Helper methods build absolute
 * millisecond time arrays, interpolate, find and trim to the barometric overlap, and turn kPa into
 * meters. The chosen options are stored as text on the new channel.
 */
package Processors;

import Appleseed.AppleseedFrame;
import Appleseed.ODialog;
import Appleseed.OPlotDialog;
import Appleseed.OProcessor;
import Appleseed.OSwingUtilities;

import Graphing.ULGHelp;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OLogger;
import OLServices.OMeasurement;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This class converts water pressure to depth.
 * It will use a fresh, salt or brackish water density, a user-entered density,
 * or the density of the water as calculated from the temperature channel.
 */

public class OProcessorDepthConversion extends OProcessor
{
    /**
     * Supplies every user-visible string in this class, keyed by QUERY_NAME and its suffixes; it
     * is loaded once per class.
     */
    protected static ResourceBundle processorsBundle =
            ResourceBundle.getBundle("Processors/Processors");

    public String m_strBaroFileName = null;
    public double m_dDensity;
    /**
     * Constant temperature used for every sample when the temperature channel is disabled; it is
     * written only through setStaticTemp.
     */
    public double m_dStaticTemp = 0.0;
    /**
     * When true, process() replaces the temperature series with m_dStaticTemp repeated once per
     * water-pressure sample; setStaticTemp sets it to true.
     */
    public boolean m_bStaticTempNeeded = false;

    /**
     * Both constructors copy this value and MIN_HOBOWARE_VERSION into inherited fields;
     * getDescription shows it, and initObject builds the help folder name from getVersion().
     */
    public static String PROC_VERSION = "1.5";
    public static String MIN_HOBOWARE_VERSION = "2.7.0";
    /**
     * Base key for the bundle lookups, the help topic file name and getUpdateQueryName.
     */
    public static final String QUERY_NAME = "bca";
    /**
     * Set by initObject to the folder returned by installHelpSystem plus a separator and
     * "bca.htm"; it stays empty if that block throws a NullPointerException.
     */
    String helpPath = "";

    // Constructor functions
    public OProcessorDepthConversion(){
            super();
            m_bVersion = PROC_VERSION;
            m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
            m_bSubSecondSupport = true;                   // supports sub-second sampling rates
    }
    
    /**
     * Same setup as the no-argument constructor, but it passes the frame to the superclass.
     */
    public OProcessorDepthConversion(AppleseedFrame ParentAppleseedFrame){
            super(ParentAppleseedFrame);
            m_bVersion = PROC_VERSION;
            m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
            m_bSubSecondSupport = true;                   // supports sub-second sampling rates
    }
    
    @Override
    public void initObject(AppleseedFrame ParentAppleseedFrame, boolean instantiateDialog) {
        
        super.initObject(ParentAppleseedFrame, instantiateDialog);
        
        // set channel dependencies
        // two required dependencies: temperature (need not be enabled) and water pressure (must be enabled)
        try {
            // The three dependency lists are parallel: entry 0 of each describes channel id 1
            // (temperature) and entry 1 describes id 29 (water pressure), so the adds must stay in
            // this paired order.
            getChannelDepList().add(new Integer(1));
            getChannelDepList().add(new Integer(29));
            getChannelDepMustBeEnabled().add(new Boolean(false));
            getChannelDepMustBeEnabled().add(new Boolean(true));
            getChannelDepRequired().add(new Boolean(true));
            getChannelDepRequired().add(new Boolean(true));
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Temperature");
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Water Pressure");
            
            // Dots in the version become underscores, so "1.5" yields the help name
            // "BCA_Help_v1_5", and the final path ends with a separator plus "bca.htm".
            helpPath = installHelpSystem(QUERY_NAME, "BCA_Help_v" + 
                    getVersion().replaceAll("\\.","_")) + File.separator + QUERY_NAME + ".htm";
        
        } catch (NullPointerException npe) {
        } 
        // set the short and long descriptions
        m_strShortDesc = processorsBundle.getString(QUERY_NAME);
        // The long description uses the same bundle key as the short one; showDisplay passes it to
        // the dialog constructor.
        m_strLongDesc = processorsBundle.getString(QUERY_NAME);


    }
    
    protected String getQUERY_NAME() {
        return QUERY_NAME;
    }

    /**
     * Looks up "bca.description" and fills its placeholder with the processor version.
     */
    public String getDescription(){
        String desc;
        desc = processorsBundle.getString(QUERY_NAME + ".description");
        desc = java.text.MessageFormat.format(desc, new Object[] {
            m_bVersion
        });
        return desc;
    } 
    
    public ImageIcon getIcon() {
        // Loads the icon from the classpath relative to this class and scales it to 48x48 with
        // smooth scaling.
        URL iconURL = OProcessorDepthConversion.class.getResource("images/BaroCompAssist48.png");
        Image smallIconImage = Toolkit.getDefaultToolkit().getImage(iconURL).getScaledInstance(48, 48, Image.SCALE_SMOOTH);
        return new ImageIcon(smallIconImage);
    }
    
    public void applyUserSelections(){
    }


    public boolean loadDialogPreSetData(ODialog processorDialog, int xOffset){
        return false;
    }


    /**
    * Perform data processing.
    */
    public boolean process(OPlotDialog plotDialog, String plotTitle) {
        // Get info from plotDialog
        ODataSet dataSet = plotDialog.getDataSet();
        
        if(dataSet == null){
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage(
                    "OProcessorDepthConversion.process - no dataset available");
            return(false);
        }
        // showDisplay creates the dialog and makes it visible; all choices below are read from it
        // after it returns, and it is finalized before each later return.
        DepthConversionDialog dialog = (DepthConversionDialog) showDisplay(getAppleseedFrame(), plotDialog, plotTitle);

        // Parameter List to track selected options
        ArrayList parameters = new ArrayList();
        parameters.add(processorsBundle.getString(QUERY_NAME + ".parameters"));
        // Formats every number echoed into the parameter list with three decimals, e.g. 62.4
        // prints as "62.400".
        DecimalFormat df = new DecimalFormat("####0.000");

        // Only the OK path builds a channel; otherwise the dialog is finalized and false is
        // returned.
        if (dialog.m_bOKClicked == true) {

            OChannel barChan = null;

            OChannel pressureChan = null;
            // sensorDataChA holds temperature and sensorDataChB holds water pressure; both stay
            // empty unless the channel loop finds a matching channel.
            double[] sensorDataChA = new double[0];
            double[] sensorDataChB = new double[0];

            double[] timeArrayDepth = new double[0];
            // Filled only for channels without a single logging interval; it is later trimmed and
            // rebased to become the depth channel's own time array.
            double[] modTimeArrayDepth = new double[0];
            
            double densValue = 0.0;
            double densValueForDisplay = 0.0;
            // Replaced by a clone of the pressure channel's first sample time; findTimeBounds may
            // move it forward to the first overlapping sample, and it becomes the depth channel's
            // start.
            Calendar pressFirstSTCal = Calendar.getInstance();
            
            // Sample count for the output channel: the full pressure count, unless it is narrowed
            // to the barometric overlap.
            int numSamples = 0;
            ArrayList depInterval = new ArrayList();
            OLogger pressureLogger = null;

            // Select Channels To Calculate
                        
            // Channels available to process
            ArrayList channels = dataSet.getChannels();

            // Get the channel data
            for (int i = 0; i < channels.size(); i++) {

                OChannel channel = (OChannel) channels.get(i);

                // Channels are chosen by substring of their short description; if several match,
                // the last one in the list wins.
                if (channel.getShortDescription().indexOf(OProcessor.TEMP) != -1) {
                    // get access to the temperature channel
                    double[] sensorData = channel.getSensorData();
                    sensorDataChA = new double[channel.getSampleCount()];
                    
                    // A disabled temperature channel still carries one raw reading; its int bits
                    // are reinterpreted as a float and used as a constant temperature.
                    if (channel.isEnabled() == false) {
                        setStaticTemp(Float.intBitsToFloat(channel.getTempRawValue()));
                        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Static Temp: " + m_dStaticTemp);
                    } else {
                        // Make a local copy of the channel data
                        System.arraycopy(sensorData, 0, sensorDataChA, 0, channel.getSampleCount());
                    }

                } else if (channel.getShortDescription().indexOf(OProcessor.PRESSURE) != -1
                        && channel.getShortDescription().indexOf(OProcessor.BAROM) == -1) {
                    pressureChan = channel;                    
                    
                    // get access to the water pressure channel
                    double[] sensorData = channel.getSensorData();
                    sensorDataChB = new double[channel.getSampleCount()];
                    // Cloned so that findTimeBounds can shift it without changing the pressure
                    // channel's own calendar.
                    pressFirstSTCal = (Calendar) channel.getFirstSampleTime().clone();
                    numSamples = channel.getSampleCount();
                    depInterval = channel.getIntervals();
                    pressureLogger = channel.getOLogger();
                    SimpleDateFormat dsf = getAppleseedFrame().getDateFormat(2);
                    dsf.setTimeZone(pressFirstSTCal.getTimeZone());
                    getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Pressure chan starts at: " + ULGHelp.formatSpecial(dsf, pressFirstSTCal.getTime()));
                    
                    // Absolute epoch-millisecond time of each pressure sample, used to line up
                    // barometric readings.
                    timeArrayDepth = createTimeArray(pressureChan);
                    if (!pressureChan.hasSingleLoggerInterval()) {
                        modTimeArrayDepth = new double[timeArrayDepth.length];
                        System.arraycopy(timeArrayDepth, 0, modTimeArrayDepth, 0, channel.getSampleCount());
                    }
                    // Make a local copy of the channel data
                    System.arraycopy(sensorData, 0, sensorDataChB, 0, channel.getSampleCount());
                    
                }
            }

            // Must run after the channel loop, because the water-pressure length is known only
            // then; it gives one temperature per pressure sample, so per-sample density lookups by
            // index stay in range.
            if (m_bStaticTempNeeded == true) {
                sensorDataChA = new double[sensorDataChB.length];
                for (int i = 0; i < sensorDataChB.length; i++) {
                    sensorDataChA[i] = m_dStaticTemp;
                }
            }
            
            // Set the variable for density based on radio button
            int densIndex = dialog.getDensityIndex();
            boolean bTempDepMode = false;
            // Preset densities are displayed in the application's unit preference; a custom
            // density is displayed in the unit the user typed.
            boolean densityUSUnits = getUSUnits();      // US units for the density display
            switch (densIndex) {
                case 0: {
                    densValue = dialog.getDensityFresh(true);
                    densValueForDisplay = densValue;
                    break;
                }
                case 1: {
                    densValue = dialog.getDensitySalt(true);
                    densValueForDisplay = densValue;
                    break;
                }
                case 2: {
                    densValue = dialog.getDensityBrackish(true);
                    densValueForDisplay = densValue;
                    break;
                }
                case 3: {
                    densValue = dialog.getDensity();
                    densityUSUnits = dialog.getDensityUnits();
                    // A custom SI value is converted so that densValue is in lb/ft^3 like the
                    // presets; for example, 1000 kg/m^3 becomes about 62.428 lb/ft^3.
                    if (!densityUSUnits) {
                        // kg/m^3 to lb/ft^3
                        densValue = densValue * 0.0624279606;
                    }
                    densValueForDisplay = densValue;
                    break;
                }
                case 4: {
                    // Mode 4 leaves densValue at 0.0 here; each depth loop below recomputes it
                    // from the temperature series before using it.
                    bTempDepMode = true;
                    break;
                }
                default: {
                    break;
                }
            }

            if (bTempDepMode == true) {
                parameters.add(processorsBundle.getString("fluid.density.from.temp.channel"));
            } else {
                // For SI display the lb/ft^3 value is converted back; for example, 62.4 lb/ft^3
                // times 16.018463374 prints as "999.552" kg/m^3.
                if (densityUSUnits) {
                    parameters.add(MessageFormat.format(processorsBundle.getString("fluid.density.0.1"), df.format(densValueForDisplay),
                            DepthConversionDialog.RHO_STR_US));
                } else {
                    // lb/ft^3 to kg/m^3
                    parameters.add(MessageFormat.format(processorsBundle.getString("fluid.density.0.1"),
                            df.format(densValueForDisplay * 16.018463374), DepthConversionDialog.RHO_STR_SI));
                }
            }
            
            // Output depth in meters, one slot per pressure sample; the overlap-only modes trim it
            // afterwards.
            double[] depth = new double[sensorDataChB.length];
            
            // startIndex and endIndex form the half-open range of pressure samples kept; it covers
            // every sample unless overlap-only narrows it.
            int startIndex = 0;
            int endIndex = depth.length;

            // Reference-depth mode first computes uncompensated depth for every sample, then
            // shifts the series so the sample at the reference time equals the user's reference
            // depth, optionally using barometric data as well.
            if (dialog.getUseRefDepth() == true) {
                // Ref Depth mode
                double refDepth = 0.0;
                int refPosition;
                double refTime;
                boolean refUnits = false;

                refDepth = dialog.getRefDepth();
                refUnits = dialog.getRefDepthUSUnits();

                if (refUnits == true) {
                    parameters.add(MessageFormat.format(processorsBundle.getString("reference.depth.0.feet"), df.format(refDepth)));
                } else {
                    parameters.add(MessageFormat.format(processorsBundle.getString("reference.depth.0.meters"), df.format(refDepth)));
                }

                // After this, refDepth is in meters like pressureToDepth's output; for example, 10
                // ft becomes 3.048 m.
                if (refUnits == true) {
                    // convert the (relative) ref depth from feet to meters
                    refDepth *= 0.3048;
                }

                // Time of user-selected Time
                Calendar refTimeCal = dialog.getRefTimeCal();
                refTime = refTimeCal.getTimeInMillis();
                // Index into the full, untrimmed pressure arrays; it is used to read depth and
                // sensorDataChA before any trimming.
                refPosition = dialog.getRefTimeIndex();
                SimpleDateFormat dsf = getAppleseedFrame().getDateFormat(2);
                dsf.setTimeZone(refTimeCal.getTimeZone());
                parameters.add(MessageFormat.format(processorsBundle.getString("reference.time.0"), ULGHelp.formatSpecial(dsf, refTimeCal.getTime())));

                // calculate depth and store in array (we'll adjust later if needed)
                for (int i = 0; i < depth.length; i++) {
                    // Change relative Pressure to depth
                    // Check for temperature dependent density.
                    if (bTempDepMode == true) {
                        densValue = computeTempDepDensity(sensorDataChA[i]);
                    }

                    // Compute depth.
                    depth[i] = pressureToDepth(sensorDataChB[i], densValue);
                }

                // Uncompensated depth at the reference sample, which still includes atmospheric
                // pressure.
                double depthAtRefTime = depth[refPosition];

                if (dialog.getUseBaroFile() == true) {
                    barChan = dialog.getBaroChan();
                    parameters.add(MessageFormat.format(processorsBundle.getString("barometric.datafile.0"), dialog.getBaroFileName()));

                    // extract data
                    double[] sensorData = barChan.getSensorData();
                    double[] sensorDataChC = new double[barChan.getSampleCount()];
                    // Barometric times are absolute milliseconds, like timeArrayDepth, so the two
                    // can be compared directly.
                    double[] timeArrayChC = createTimeArray(barChan);
                    double barPress;

                    // sensorDataChC is a freshly allocated array, so the in-place kPa conversion
                    // does not write into the array returned by getSensorData.
                    System.arraycopy(sensorData, 0, sensorDataChC, 0, barChan.getSampleCount());
                    
                    
                    convertToKpa(barChan, sensorDataChC);                   
                    
                    // Calculate Baro Compensation Constant
                    double compConst;
                    // Barometric pressure at the reference time, held at the first or last reading
                    // outside the barometric record; -1.0 marks a rejected interpolation, already
                    // shown in a message box, and processing stops without adding a channel.
                    barPress = getClosestBaroValue(timeArrayChC, sensorDataChC, refTime);
                    if (barPress == -1.0) {
                        dialog.finalizeMe();
                        return (false);
                    }

                    if (bTempDepMode == true) {
                        densValue = computeTempDepDensity(sensorDataChA[refPosition]);
                    }

                        double barDepth = pressureToDepth(barPress, densValue);
                        // compConst makes the compensated depth at the reference time equal
                        // refDepth; for example, refDepth 2.0 m, uncompensated 12.5 m and
                        // barometric depth 10.3 m give -0.2, and 12.5 - 10.3 - 0.2 = 2.0.
                        compConst = refDepth - (depthAtRefTime - barDepth);
                    
                    getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Barometric Depth = " + barDepth);
                    getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Reference Depth = " + refDepth);
                    getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Uncompensated H20 Depth at Reference Time: " + depthAtRefTime);
                    getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Compensation Constant = " + compConst);

                    // Only keep the samples that overlap the barometric data
                    if (dialog.getOverlapOnly() == true) {
                        // Bounds are passed as a two-slot array so findTimeBounds can return both
                        // ends; it also moves pressFirstSTCal forward to the first kept sample.
                        int[] bounds = {startIndex, endIndex};
                        findTimeBounds(bounds, timeArrayChC,
                                timeArrayDepth, pressFirstSTCal,
                                pressureChan);
                        startIndex = bounds[0];
                        endIndex = bounds[1];
                        numSamples = endIndex - startIndex;
                        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Depth channel # samples = " + numSamples);
                        
                            if (!pressureChan.hasSingleLoggerInterval()) {
                                // For irregular sampling, the interval list is cut to the kept
                                // range as well.
                                depInterval = truncateIntervals(depInterval, startIndex, endIndex);
                            }                        
                    }

                    // barIndex carries over between depth samples, so each barometric search
                    // resumes where the last one stopped; this relies on depth times rising.
                    int barIndex = 0;
                    for (int i = startIndex; i < endIndex; i++) {

                        double currTime = timeArrayDepth[i];
                        double baroPress = 0.0;

                        // Each depth time gets the barometric value at an equal time, the first or
                        // last value when it falls outside the barometric record, or a linear
                        // interpolation between the two readings around it.
                        for (int j = barIndex; j < timeArrayChC.length; j++) {
                            if (currTime == timeArrayChC[j]) {
                                baroPress = sensorDataChC[j];
                                barIndex = j;
                                break;
                            }
                            if (currTime < timeArrayChC[0]) {
                                baroPress = sensorDataChC[0];
                                barIndex = j;
                                break;
                            }
                            if (currTime > timeArrayChC[(timeArrayChC.length - 1)]) {
                                baroPress = sensorDataChC[(timeArrayChC.length - 1)];
                                barIndex = j;
                                break;
                            }
                            if (currTime > timeArrayChC[j] && currTime < timeArrayChC[j + 1]) {
                                baroPress = interp(timeArrayChC[j],currTime,timeArrayChC[j + 1],sensorDataChC[j],sensorDataChC[j + 1]);
                                barIndex = j;
                                break;
                            }
                        }
                        // 0.0 here means no branch matched; it is only logged, and the sample is
                        // still computed with it.
                        if (baroPress == 0.0) {
                            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("ERROR: baroPress = 0");
                        }

                        // Check for temperature dependent density.
                        if (bTempDepMode == true) {
                            densValue = computeTempDepDensity(sensorDataChA[i]);
                        }

                            // Compute depth.
                            double barDepthInner = pressureToDepth(baroPress, densValue);
                            // Just update array instead of re-creating it
                            depth[i] = depth[i] - barDepthInner + compConst;
                    }
                    if (dialog.getOverlapOnly() == true) {

                        // Only 'Keep' the data from the overlap, and the new time stamp
                        depth = trimData(depth, startIndex, endIndex);
                        if (!pressureChan.hasSingleLoggerInterval()) {
                            modTimeArrayDepth = trimData(modTimeArrayDepth, startIndex, endIndex);
                        }
                    }
                } else {
                    
                    // constant that shifts the uncompensated depth to the
                    // reference depth at the reference time
                double compConst = refDepth - depthAtRefTime;
                
                getAppleseedFrame().getOnsetSystem().writeLoggingMessage(
                        "Reference Depth = " + refDepth);
                getAppleseedFrame().getOnsetSystem().writeLoggingMessage(
                        "Uncompensated H20 Depth at Reference Time: "
                        + depthAtRefTime);
                getAppleseedFrame().getOnsetSystem().writeLoggingMessage(
                        "Compensation Constant = " + compConst);
                
                    // endIndex equals depth.length here, because overlap trimming happens only
                    // with a barometric file.
                    for (int i = 0; i < endIndex; i++) {
                        depth[i] += compConst;
                    }
                }
            } else if (dialog.getUseBaroFile() == true) {
                // Barometric-file mode without a reference depth subtracts the interpolated
                // barometric pressure from each water pressure and converts the difference to
                // depth.
                barChan = dialog.getBaroChan();
                parameters.add(MessageFormat.format(processorsBundle.getString("barometric.datafile.0"), dialog.getBaroFileName()));

                // extract data
                double[] sensorData = barChan.getSensorData();
                double[] sensorDataChC = new double[barChan.getSampleCount()];
                double[] timeArrayChC = createTimeArray(barChan);
                double barPress;
                double currTime;
                System.arraycopy(sensorData, 0, sensorDataChC, 0, barChan.getSampleCount());   
                
                // Converts the barometric copy to kPa in place, so it can be subtracted from water
                // pressure that pressureToDepth reads as kPa.
                convertToKpa(barChan, sensorDataChC);
                
                // Do we need to keep all of the data?
                if (dialog.getOverlapOnly() == true) {
                    int[] bounds = {startIndex, endIndex};
                    findTimeBounds(bounds, timeArrayChC, timeArrayDepth, pressFirstSTCal, pressureChan);
                    startIndex = bounds[0];
                    endIndex = bounds[1];
                    numSamples = endIndex - startIndex;
                        if (!pressureChan.hasSingleLoggerInterval()) {
                            depInterval = truncateIntervals(depInterval, startIndex, endIndex);
                        }
                    
                }

                int barIndex = 0;
                for (int i = startIndex; i < endIndex; i++) {

                    currTime = timeArrayDepth[i];
                    barPress = 0.0;

                    // Uses the same forward search as the reference-depth branch: a barometric
                    // reading is matched, held at the record's ends, or interpolated onto each
                    // depth time.
                    for (int j = barIndex; j < timeArrayChC.length; j++) {
                        if (currTime == timeArrayChC[j]) {
                            barPress = sensorDataChC[j];
                            barIndex = j;
                            break;
                        }
                        if (currTime < timeArrayChC[0]) {
                            barPress = sensorDataChC[0];
                            barIndex = j;
                            break;
                        }
                        if (currTime > timeArrayChC[(timeArrayChC.length - 1)]) {
                            barPress = sensorDataChC[(timeArrayChC.length - 1)];
                            barIndex = j;
                            break;
                        }
                        if (currTime > timeArrayChC[j] && currTime < timeArrayChC[j + 1]) {
                            barPress = interp(timeArrayChC[j],currTime,timeArrayChC[j + 1],sensorDataChC[j],sensorDataChC[j + 1]);
                            barIndex = j;
                            break;
                        }
                    }
                    if (barPress == 0.0) {
                        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("ERROR: baroPress = 0");
                    }

                    // Check for temperature dependent density.
                    if (bTempDepMode == true) {
                        densValue = computeTempDepDensity(sensorDataChA[i]);
                    }

                    // Gauge pressure; for example, 110.3 - 100.3 kPa = 10.0 kPa, which at 62.4
                    // lb/ft^3 gives about 1.020 m.
                    double relativePressure = sensorDataChB[i] - barPress;

                    // Change relative Pressure to depth
                    depth[i] = pressureToDepth(relativePressure, densValue);

                } // End Interp loop

                if (dialog.getOverlapOnly() == true) {
                    depth = trimData(depth, startIndex, endIndex);
                    if (!pressureChan.hasSingleLoggerInterval()) {
                        modTimeArrayDepth = trimData(modTimeArrayDepth, startIndex, endIndex);
                    }
                }

            } else if (dialog.getUseStaticBaro() == true) {
                // Static Baro Mode
                double baroVal = 0;

                // Static barometric mode subtracts one constant from every sample, with no time
                // alignment or trimming.
                baroVal = dialog.getStaticBaro();
                boolean baroUnits = dialog.getStaticBaroUSUnits();

                if (baroUnits == true) {
                    parameters.add(MessageFormat.format(processorsBundle.getString("constant.barom.pressure.0.psi"), df.format(baroVal)));
                } else {
                    parameters.add(MessageFormat.format(processorsBundle.getString("constant.barom.pressure.0.kpa"), df.format(baroVal)));
                }

                // For example, 14.7 psi becomes about 101.353 kPa.
                if (baroUnits == true) {
                    // psi to kPa
                    baroVal = baroVal * 6.89475908677537;
                }

                for (int i = 0; i < depth.length; i++) {
                    // Check for temperature dependent density.
                    if (bTempDepMode == true) {
                        densValue = computeTempDepDensity(sensorDataChA[i]);
                    }

                    // Check for relative Pressure
                    double relativePressure = sensorDataChB[i] - baroVal;

                    // Compute depth.
                    depth[i] = pressureToDepth(relativePressure, densValue);
                }
            }

            // add new depth channel
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Creating new depth OChannel");
            OChannel depthChan = new OChannel();
            
            // Stores the finished depth series in the new channel; its length is already trimmed
            // when overlap-only was chosen.
            depthChan.addSensorData(depth, depth.length);

            // calculate and set summary stats
            double[] sumStats = OSwingUtilities.getStatistics(depth);
            // The getStatistics result is read as minimum, maximum, mean and standard deviation in
            // slots 0 to 3.
            depthChan.setChannelMin(sumStats[0]);
            depthChan.setChannelMax(sumStats[1]);
            depthChan.setAverage(sumStats[2]);
            depthChan.setStdDev(sumStats[3]);

            // create and set the new measurement object
            depthChan.setObjMeasurement(new OMDepth_Otter());
            // Requires that a water-pressure channel was found; the depth channel takes its
            // working range from it.
            depthChan.getObjMeasurement().setWorkingRangeIndex(pressureChan.getMeasurementObj().getWorkingRangeIndex());
            depthChan.setLongDescription(depthChan.getMeasurementObj().getLongProp());
            depthChan.setShortDescription(depthChan.getMeasurementObj().getProp());
            depthChan.setChanIdentifier(8);

            // set other channel characteristics
            depthChan.setReal(false);
            depthChan.setEnabled(true);
            // pressFirstSTCal may have been moved forward by findTimeBounds, so the depth channel
            // starts at its first kept sample.
            depthChan.setFirstSampleTime(pressFirstSTCal);
            
            // Equals the trimmed length with overlap-only, and the full pressure sample count
            // otherwise.
            depthChan.setSampleCount(numSamples);
            depthChan.setOLogger(pressureLogger);
            depthChan.setLoggerParameters(pressureChan.getLoggerParameters());
            
                // set the intervals; an irregular time array is made
                // relative to its first sample
                if (pressureChan.hasSingleLoggerInterval()) {
                    depthChan.setIntervals(depInterval);
                } else {
                    depthChan.setIntervals(depInterval);
                    // Rebases the irregular time array to offsets from its first kept sample; for
                    // example, absolute times 1000, 1500 and 2600 become 0, 500 and 1600, the same
                    // form createTimeArray reads back from getTimeArray.
                    double originTime = modTimeArrayDepth[0];
                    for (int i = 0; i < numSamples; i++) {
                        modTimeArrayDepth[i] -= originTime;
                    }
                    depthChan.setTimeArray(modTimeArrayDepth);
                }
            
            // Add User Notes
            String userNotes = dialog.getUserNotes();
            // Notes are appended after their own heading line only when the dialog returns some.
            if (userNotes != null) {
                parameters.add(processorsBundle.getString("user.notes"));
                parameters.add(userNotes);
            }

            // Add 'Parameters' List To OChannel Object
            String[] paramArray = new String[parameters.size()];
            // Copies the option text into a String array, since setCustomInfo takes an array.
            for (int i = 0; i < parameters.size(); i++) {
                paramArray[i] = (String) parameters.get(i);
            }
            depthChan.setCustomInfo(paramArray);

            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet contains: " + dataSet.getChannels().size() + " channels");
            
            // add new channel to dataset
            if (dialog.getUseBaroFile() == true && barChan != null) {
                barChan.getMeasurementObj().setProp(barChan.getShortDescription() + " " + OProcessor.BAROM);
                barChan.getMeasurementObj().setLongProp(barChan.getLongDescription() + " " + OProcessor.BAROM);
                dataSet.addChannelObject(barChan);
            }
            // The depth channel's visible name comes from the dialog and replaces the name set
            // from the measurement object above.
            depthChan.getMeasurementObj().setProp(dialog.getChannelName());
            depthChan.getMeasurementObj().setLongProp(dialog.getChannelName());
            // addChannelObject returns the new channel count, which is logged below.
            int numChans = dataSet.addChannelObject(depthChan);
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet now contains: " + numChans + " channels");
            
            // The dialog is finalized on the OK path, the cancel path and the failed interpolation.
            dialog.finalizeMe();
            return (true);
        } else {
            // The cancel path finalizes the dialog and returns false without changing the data
            // set.
            dialog.finalizeMe();
            return (false);
        }
    }

    /**
     * Convert the pressure units to kPa.
     * @param pressureChan the pressure channel
     * @param sensorData the pressure data
     */
    private static void convertToKpa(OChannel pressureChan, double[] sensorData) {
        OMeasurement measure = pressureChan.getMeasurementObj();
        String kpaString = "kpa";
        // Does nothing if the unit is already kPa; otherwise it converts to the unit option named
        // "kpa", matched case-insensitively, or to the preferred SI unit index if no such option
        // exists, overwriting values in place.
        if (!measure.getCurrentUnit().equalsIgnoreCase(kpaString)) {
            String[] unitsOptions = measure.getUnitOptions();
            int convIndex = measure.getPrefSIUnitIndex();
            for (int i = 0; i < unitsOptions.length; i++) {
                if (unitsOptions[i].equalsIgnoreCase(kpaString)) {
                    convIndex = i;
                    break;
                }
            }
            for (int i = 0; i < sensorData.length; i++) {
                sensorData[i] = measure.convertTo(sensorData[i], convIndex);
            }
        }
    }

    /**
     * Water density from temperature, computed in kg/m^3 and returned in lb/ft^3.
     */
    protected double computeTempDepDensity(double temperature) {
        // A fifth-degree polynomial in temperature divided by a linear term; at a temperature of 0
        // only the constant 999.83952 kg/m^3 remains, which times 0.0624279606 is about 62.418
        // lb/ft^3.
        double density;

        density = (999.83952 + 16.945176 * temperature - 0.0079870401 * Math.pow(
                temperature, 2.0) - 0.000046170461 * Math.pow(temperature, 3.0)
                + 0.00000010556302 * Math.pow(temperature, 4.0) - 0.00000000028054253 * Math.pow(
                temperature, 5.0)) / (1.0 + 0.01687985 * temperature) * 0.0624279606;
        return (density);
    }

    protected double[] trimData(double[] inData, int startIndex, int endIndex) {
        // Keeps the half-open range from startIndex to endIndex; for example, start 3 and end 10
        // on an 8-element array run past the end, so the input is returned unchanged.
        int newLength = endIndex - startIndex;
        if (startIndex + newLength > inData.length) {
            return (inData);
        }

        double[] outData = new double[newLength];
        System.arraycopy(inData, startIndex, outData, 0, newLength);

        return (outData);
    }

    /**
     * Scans depth times in order: the first one at or after the first barometric time becomes
     * timeBounds[0], and the first one past the last barometric time becomes timeBounds[1], or the
     * index after one that equals it. Slots not reached keep their incoming values, so with no end
     * found the caller's endIndex stays. The method also moves depFST forward, changing the
     * caller's calendar.
     */
    protected void findTimeBounds(int[] timeBounds, double[] baroChanTimes,
            double[] depthChanTimes,
            Calendar depFST,
            OChannel depChan
            ) {
        boolean bFoundOverlap = false;

        SimpleDateFormat dsf = getAppleseedFrame().getDateFormat(2);
        dsf.setTimeZone(depFST.getTimeZone());

        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("In findTimeBounds...");
        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("First Baro Time = "
                + ULGHelp.formatSpecial(dsf, new Date((long) baroChanTimes[0])));
        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Last Baro Time = "
                + ULGHelp.formatSpecial(dsf, new Date((long) baroChanTimes[baroChanTimes.length - 1])));

        // Set when the overlap starts at the first depth sample.
        boolean reverseZeroCatch = false;

        for (int i = 0; i < depthChanTimes.length; i++) {
            // depth sample is past the end of the baro data: end of the overlap
            if (depthChanTimes[i] > baroChanTimes[baroChanTimes.length - 1]) {
                timeBounds[1] = i;
                break;
            }
            // new overlap
            if (depthChanTimes[i] >= baroChanTimes[0] && bFoundOverlap == false) {
                timeBounds[0] = i;
                if (i == 0) {
                    reverseZeroCatch = true;
                }
                bFoundOverlap = true;
                double depFSTMillis = 0.0;

                if (depChan.hasSingleLoggerInterval()) {
                    // Offset of the first overlapping sample with a single interval; for example,
                    // a 60 s interval and overlap at i = 3 add 180000 ms.
                    depFSTMillis = depChan.getLoggingInterval() * i * 1000.0;
                } else {
                    // For irregular sampling, the offset is taken from the absolute depth times
                    // themselves.
                    depFSTMillis = depthChanTimes[i] - depthChanTimes[0];
                }
                ULGHelp.AddMillisecondsToCalendar(depFST, depFSTMillis);

                getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Adding " + depFSTMillis + " milliseconds to depth FST");
                getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Depth FST: "
                        + dsf.format(new Date(depFST.getTimeInMillis())));

            } else if (depthChanTimes[i] == baroChanTimes[baroChanTimes.length - 1]) {
                // A depth sample that falls exactly on the last barometric time is kept, so the
                // exclusive end is i + 1.
                timeBounds[1] = i + 1;
                break;
            } else if (depthChanTimes[i] > baroChanTimes[baroChanTimes.length - 1]) {
                if (reverseZeroCatch == true) {
                    timeBounds[1] = i;
                    break;
                }
                timeBounds[1] = i;
                break;
            }

        }
        getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Depth channel: startIndex = " + timeBounds[0] + ", endIndex = " + timeBounds[1]);
        return;
    }

    /**
     * Returns the first or last value when refTime lies outside the record, the exact value on a
     * matching time, or a linear interpolation between the two samples around it; -1.0 passes
     * through when interp rejects the pair, and 0.0 is returned if no branch matches.
     */
    protected double getClosestBaroValue(double[] chanTimes, 
            double[] chanValues, 
            double refTime) {
        double baroPress = 0.0;

        // interpolate to determine the correct value
        for (int i = 0; i < chanTimes.length; i++) {
            if (refTime < chanTimes[0]) {
                baroPress = chanValues[0];
                break;
            }
            if (refTime > chanTimes[(chanTimes.length - 1)]) {
                baroPress = chanValues[(chanValues.length - 1)];
                break;
            }
            if (refTime == chanTimes[i]) {
                baroPress = chanValues[i];
                break;
            }
            if (refTime > chanTimes[i] && refTime < chanTimes[i + 1]) {
                baroPress = interp(chanTimes[i], refTime, 
                        chanTimes[i + 1], 
                        chanValues[i], 
                        chanValues[i + 1]
                        );
                if (baroPress == -1.0) {
                    return (-1.0);
                }
                break;
            }
        }

        return (baroPress);
    }

    /**
     * Pressure to depth  H20 conversion
     *    depth = 0.3048 m/feet * pressure / density of water.
     * Note: the pressure in kPa is converted to lb/ft^2 (20.8854288) and divided
     *       by the density in lb/ft^3 to give feet.
     * @param pressure double
     * @param rho double
     * @return double
     */
    protected double pressureToDepth(double pressure, double rho) {
        double depth;

        // For example, 10 kPa at 62.4 lb/ft^3: 10 × 20.8854288 = 208.854 lb/ft^2, divided by 62.4
        // gives 3.347 ft, and times 0.3048 gives about 1.020 m.
        depth = 0.3048 * (pressure * 20.8854288) / rho;

        return (depth);
    }

    /**
     * Linear interpolation of y at xint between (xlow, ylow) and (xup, yup); if xlow is not below
     * xup or xint lies outside them, it shows an error dialog and returns -1.0.
     */
    protected double interp(double xlow, double xint, double xup, double ylow, double yup) {

        if (xlow >= xup) {
            JOptionPane.showMessageDialog(null, processorsBundle.getString("error.interpolating"),
                    processorsBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            return (-1.0);
        }

        if (xint < xlow || xint > xup) {
            JOptionPane.showMessageDialog(null, processorsBundle.getString("error.interpolating"),
                    processorsBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            return (-1.0);
        }

        if (xint == xlow) {
            return (ylow);
        }
        if (xint == xup) {
            return (yup);
        }
        if (ylow == yup) {
            return (ylow);
        }

        // For example, xlow 0, xup 10, ylow 100, yup 102 and xint 5 give 100 + 2 × 5 / 10 = 101.
        double yint = ylow + (yup - ylow) * (xint - xlow) / (xup - xlow);
        return (yint);
    }

    /**
     * Create a time/date array for the given OChannel.
     * @param curChan the current channel
     * @return double[] a time array for the channel
     */
    protected double[] createTimeArray(OChannel curChan) {
        double sampleInterval;
        // The channel needs at least one sample, since slot 0 is written unconditionally with the
        // absolute start time in milliseconds.
        double[] timeArray = new double[curChan.getSampleCount()];
        timeArray[0] = curChan.getFirstSampleTime().getTimeInMillis();

        if (curChan.hasSingleLoggerInterval()) {
            // The logging interval is in seconds; for example, 30 s produces times of start, start
            // + 30000, start + 60000 ms and so on.
            sampleInterval = curChan.getLoggingInterval() * 1000.0;
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Interval in createTimeArray: " + sampleInterval);
            getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Sample count: " + curChan.getSampleCount());

            for (int i = 1; i < timeArray.length; i++) {
                timeArray[i] = (timeArray[i - 1] + sampleInterval);
            }
        } else {
            double[] intervals = curChan.getTimeArray();
            for (int i = 1; i < timeArray.length; i++) {
                // For irregular channels, getTimeArray holds offsets from the first sample, which
                // are added to the absolute start; its slot 0 is not read.
                timeArray[i] = timeArray[0] + intervals[i];
            }
        }
        return (timeArray);
    }

    public String[] getChannelDependencies() {
        throw new UnsupportedOperationException("Method getChannelDependencies() not yet implemented.");
    }

    public ODialog showDisplay(AppleseedFrame baseFrame, OPlotDialog plotDialog, String selectedChannels) {
        DepthConversionDialog olDialog;
        // Each call builds a new dialog bound to this processor, with the long description; the
        // selectedChannels argument is not used.
        olDialog = new DepthConversionDialog(baseFrame, m_strLongDesc, true, this);

        olDialog.setVisible(true);
        return olDialog;
    }

    /**
     * Called from process() when the temperature channel is disabled; it also raises
     * m_bStaticTempNeeded, so process() expands the value into a full series.
     */
    public void setStaticTemp(double loggerTemp) {
        this.m_dStaticTemp = loggerTemp;
        m_bStaticTempNeeded = true;
    }
    
    /**
     * Returns the same key used for bundle lookups and the help topic.
     */
    public String getUpdateQueryName(){
        return QUERY_NAME;
    }
}
