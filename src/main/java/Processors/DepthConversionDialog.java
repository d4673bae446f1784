/*
 * Collects the settings for turning pressure readings into depth or water level: a fluid density
 * choice, an optional reference water level taken at a chosen sample time, and barometric
 * compensation from either a datafile or a constant pressure. initControls builds the panels and
 * fills the reference time list from the current data set's pressure channels. It ends with
 * applyPrefs, which restores last-used values from Preferences and then sets enabled states
 * through handleBaroStates and setDensityControlsState. When the create button is pressed,
 * onOkClicked copies the controls into the public m_ fields and, for the datafile option,
 * validates the file through checkBaroFile; it then saves the settings with storePrefs and closes
 * the dialog. The caller reads m_bOKClicked and the getters, and the fields keep their defaults
 * until onOkClicked has run.
 */
package Processors;

import Appleseed.AnimatedSheetDialog;
import Appleseed.AppleseedFrame;
import Appleseed.DocumentSizeFilter;
import Appleseed.HoboFilenameFilter;
import Appleseed.OProcessor;
import Appleseed.OSwingUtilities;
import Appleseed.PreferencesDialog;
import Appleseed.UIMessageLibrary;

import Graphing.ULGHelp;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OIO;
import OLServices.OLogger;
import OLServices.OLogger.OLoggerParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

/**
 * Lets the user set the parameters for the convert readings to depth procedure.
 * @see OProcessorDepthConversion
 */
public class DepthConversionDialog extends AnimatedSheetDialog implements PropertyChangeListener
{

    /**
     * Every caption, label, tooltip and message in the dialog is looked up in this bundle by key,
     * and ResourceBundle.getString throws MissingResourceException for a key it lacks, so a
     * missing key fails while the class or dialog is being built.
     */
    protected static ResourceBundle processorsBundle = ResourceBundle.getBundle( "Processors/Processors" );

    /**
     * Owning frame; it supplies the data set, the date format, the units preference, the
     * Preferences node, the logging system and the slot that receives the progress dialog.
     */
    private Appleseed.AppleseedFrame frame;

    /**
     * Data set of the frame's logger, taken in the constructor before initControls runs; its
     * channels decide the temperature option's caption and fill the reference time list.
     */
    private ODataSet dataSet;

    /**
     * Shared by the density, reference depth and constant pressure fields and by every parse in
     * onOkClicked and storePrefs; it writes three decimals with grouping, so 1000 appears as
     * "1,000.000", and parse reads that text back to 1000.
     */
    private java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat( "##,##0.000" );

    /**
     * Help button images, used only on a Mac, where the button shows icons instead of text; they
     * are loaded from images/ next to this class when the class is first initialized.
     */
    public static javax.swing.ImageIcon HELP_PNG =
            new javax.swing.ImageIcon( Toolkit.getDefaultToolkit().getImage(
            DepthConversionDialog.class
            .getResource( "images/help.png" ) ) );

    public static javax.swing.ImageIcon HELP_HOVER_PNG =
            new javax.swing.ImageIcon( Toolkit.getDefaultToolkit().getImage(
            DepthConversionDialog.class
            .getResource( "images/help-hover.png" ) ) );

    public static javax.swing.ImageIcon HELP_PRESSED_PNG =
            new javax.swing.ImageIcon( Toolkit.getDefaultToolkit().getImage(
            DepthConversionDialog.class
            .getResource( "images/help-pressed.png" ) ) );

    /**
     * The five density radio buttons share one ButtonGroup built in initControls; in applyPrefs,
     * storePrefs and onOkClicked their order maps to density indexes 0 to 4: fresh, salt,
     * brackish, manual, temperature.
     */
    private JRadioButton freshWaterButton = new JRadioButton();

    private JRadioButton saltWaterButton = new JRadioButton();

    private JRadioButton brackishWaterButton = new JRadioButton();

    private JRadioButton manualDensityButton = new JRadioButton();

    private JRadioButton tempDensityButton = new JRadioButton();

    /**
     * Enabled only while manualDensityButton is selected, as set by setDensityControlsState.
     */
    private JFormattedTextField manualDensityField = new JFormattedTextField( decimalFormat );

    /**
     * Item 0 is the US unit string and item 1 the SI one; in this combo, in refDepthUnits and in
     * staticBaroUnits a selected index of 0 is stored and reported as US units.
     */
    private JComboBox manualDensityUnits = new JComboBox();

    private JButton chooseBaroButton = new JButton();

    /**
     * Holds the path of the barometric datafile; its text is saved to preferences and passed to
     * checkBaroFile when the datafile option is chosen.
     */
    private JTextField baroFileField = new JTextField();

    private JLabel refDepthLabel = new JLabel();

    private JFormattedTextField refDepthField = new JFormattedTextField( decimalFormat );

    private JComboBox refDepthUnits = new JComboBox();

    private JLabel refTimeLabel = new JLabel();

    /**
     * Gets one entry per sample of each gauge pressure channel, in the order initControls reads
     * them; checkBaroFile treats the first and last entries as the bounds of the pressure record.
     */
    private JComboBox refTimeCombo = new JComboBox();

    private JButton createSeriesButton = new JButton( processorsBundle.getString( "create.new.series" ) );

    private JButton cancelButton = new JButton( processorsBundle.getString( "cancel" ) );

    private JButton helpButton = new JButton( processorsBundle.getString( "help" ) );

    /**
     * Selecting it enables the reference depth and time inputs, takes the barometric toggles out
     * of their group, disables the constant pressure inputs and switches the default series name.
     */
    private JCheckBox useRefDepthCheck = new JCheckBox( processorsBundle.getString ( "use.a.reference.water.level" ) );

    private JToggleButton useBaroFileToggle =
            new JToggleButton( processorsBundle.getString( "use.barometric.datafile" ) );

    private JToggleButton useStaticBaroToggle =
            new JToggleButton( processorsBundle.getString( "use.constant.barometric.pressure" ) );

    /**
     * Keeps the two barometric toggles mutually exclusive; handleBaroStates removes both while a
     * reference water level is in use and adds them back when it is not.
     */
    private javax.swing.ButtonGroup baroButtonGroup = new javax.swing.ButtonGroup();

    private JFormattedTextField staticBaroField = new JFormattedTextField( decimalFormat );

    private JComboBox staticBaroUnits = new JComboBox();

    private JTextField channelNameField = new JTextField();

    private JLabel channelNameLabel = new JLabel();

    private JLabel refWaterNoteLabel = new JLabel();

    /**
     * Five rows by default, reduced in initControls on small screens; its document gets a
     * DocumentSizeFilter of 256.
     */
    private JTextArea userNotesArea = new JTextArea( 5, 30 );

    private JScrollPane notesScroll = new JScrollPane( userNotesArea );

    private JPanel densityPanel = new JPanel();

    private JPanel baroPanel = new JPanel();

    private JPanel refDepthPanel = new JPanel();

    private JPanel baroFilePanel = new JPanel();

    private JPanel staticBaroPanel = new JPanel();

    private JPanel densityOptionsPanel = new JPanel();

    private JPanel tempDensityPanel = new JPanel();

    private JPanel buttonPanel = new JPanel();

    private FlowLayout densityFlowLayout = new FlowLayout();

    private GridLayout densityGridLayout = new GridLayout();

    private GridLayout placeholderGridLayout = new GridLayout();

    /**
     * This single GridBagLayout instance is set on refDepthPanel, baroFilePanel and
     * staticBaroPanel.
     */
    private GridBagLayout gridBagLayout = new GridBagLayout();

    private FlowLayout buttonFlowLayout = new FlowLayout( FlowLayout.RIGHT, 2, 0 );

    /**
     * Set true only at the end of an onOkClicked run whose checks pass; the cancel handler sets it
     * false before closing.
     */
    public boolean m_bOKClicked = false;

    /**
     * Mirrors useRefDepthCheck as of the last onOkClicked; checkBaroFile reads it to decide
     * whether the reference time must fall inside the barometric data.
     */
    public boolean m_bUseRefWaterLevel = false;

    /**
     * After onOkClicked at most one of this flag and m_bUseStaticBaro is true; both are false when
     * neither toggle is selected.
     */
    public boolean m_bUseBaroFile = false;

    public boolean m_bUseStaticBaro = false;

    /**
     * Constant pressure parsed from staticBaroField, in the units given by m_bStaticBaroUSUnits;
     * written only when the constant option is chosen.
     */
    public double m_dStaticBaro = 0.0;

    public boolean m_bStaticBaroUSUnits = true;

    /** Baro channel filename */
    public String m_strBaroFile = null;

    /** Reference water level depth */
    public double m_dRefDepth = 0.0;

    /** Units for reference water level */
    public boolean m_bRefDepthUSUnits = true;

    /**
     * 0 fresh, 1 salt, 2 brackish, 3 manual, 4 from temperature; it stays -1 until onOkClicked
     * runs.
     */
    public int m_iDensityIndex = -1;

    /**
     * Written only when the manual option (index 3) is chosen; a parse failure is logged and
     * leaves the earlier value, -1.0 at first.
     */
    public double m_dDensity = -1.0;

    /**
     * Set only for the manual density, from manualDensityUnits index 0.
     */
    public boolean m_bDensityUSUnits = true;

    /**
     * Filled in onOkClicked by parsing the selected reference time entry in timeZone;
     * checkBaroFile compares it with the start and end of the barometric data.
     */
    public Calendar m_calRefTime = Calendar.getInstance();

    /** Index of the drop down that selected the reference time from the
        valid range of pressure sample times */
    public int m_iRefTimeIndex = 0;

    /**
     * Assigned by checkBaroFile only after the file has passed every check and every prompt.
     */
    public OChannel m_ochanBaroChan = null;

    /**
     * Chosen by the user in checkBaroFile when the barometric data covers only part of the
     * pressure record; onOkClicked sets it false for the constant pressure option.
     */
    public boolean m_bOverlapOnly = true;

    /** Selected name for the new channel */
    public String m_strChannelName = null;

    /** Flag that's set if the user wants to select a new time */
    public boolean m_bSelectNewTime = false;

    /** Text that goes in the Details window on the procedure */
    public String m_strUserNotes = null;

    /**
     * The frame's format; initControls moves its time zone to that of the pressure channel, and
     * the same instance writes the reference time entries and parses them back, so both sides must
     * stay in step.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Starts as the default zone and becomes the zone of the last pressure channel read in
     * initControls; checkBaroFile and onOkClicked put their calendars into this zone.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    /** Density of fresh water */
    public static final double RHO_FRESH = 1000.0;

    /** Density of salt water */
    public static final double RHO_SALT = 1025.0;

    /** Density of brackish water */
    public static final double RHO_BRACKISH = 1010.0;

    /**
     * Density unit captions; they are also the items of manualDensityUnits, US first.
     */
    public static final String RHO_STR_US = DepthConversionDialog.processorsBundle.getString( "lb.ft" );

    public static final String RHO_STR_SI = DepthConversionDialog.processorsBundle.getString( "kg.m" );

    /**
     * Processor that opened the dialog; this class uses it only to open the help page.
     */
    public OProcessorDepthConversion m_DepthProc;

    /**
     * Padding in pixels around the main content sections; insetGap is the smaller spacing between
     * neighbouring sections.
     */
    private int insetLeft = 14;

    private int insetRight = 14;

    private int insetTop = 14;

    private int insetBottom = 14;

    private int insetGap = 3;

    /** Builds the dialog for the given frame and depth conversion processor. */
    public DepthConversionDialog( AppleseedFrame parentFrame, String title, boolean bNotUserPrompted,
            OProcessorDepthConversion procDepth )
    {
        super( parentFrame, title );
        setTitle( title );
        frame = parentFrame;
        // Read before initControls because building the controls walks this data set's channels.
        dataSet = parentFrame.getOLogger().getDataSet();
        // The same format instance later parses the reference time entries back, so it must not be
        // replaced after initControls has filled the list.
        dateFormat = parentFrame.getDateFormat( 2 );
        m_DepthProc = procDepth;

        // An exception from building, packing or centering is passed to printStackTrace and
        // swallowed, so the constructor still returns, possibly with an incomplete layout.
        try {
            initControls();
            this.pack();
            OSwingUtilities.centerWindow( this );
        }
        catch ( Exception e ) {
            OSwingUtilities.printStackTrace( e, parentFrame.getOnsetSystem() );
        }
    }

    /**
     * Builds the dialog in a fixed order: style and size the controls, fill the unit combos, set
     * density captions in the preferred units, fill the reference time list, lay out the
     * sub-panels and content pane, and attach listeners. applyPrefs must come last, because
     * handleBaroStates enables or disables whatever the barometric panels already contain.
     */
    private void initControls() throws Exception
    {
        // True means the US unit system; it picks the default combo items and the units shown in
        // the density captions.
        boolean bUnits = frame.getUnitsPreference();

        java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // On a Mac whose screen is under 800 pixels high the notes area gets one row; otherwise a
        // screen under 900 pixels wide gives three rows, and any other screen keeps five.
        if ( (dim.height < 800) && frame.m_bOnMac ) {
            userNotesArea.setRows( 1 );
        }
        else if ( dim.width < 900 ) {
            userNotesArea.setRows( 3 );
        }

        // Five single-column rows: fresh, salt and brackish buttons, the manual row and the
        // temperature row, added in that order further down.
        densityGridLayout.setColumns( 1 );
        densityGridLayout.setHgap( 0 );
        densityGridLayout.setRows( 5 );
        placeholderGridLayout.setColumns( 1 );
        placeholderGridLayout.setHgap( 0 );
        placeholderGridLayout.setRows( 3 );
        densityOptionsPanel.setLayout( densityFlowLayout );
        densityOptionsPanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );
        densityOptionsPanel.setAlignmentX( 0.0F );
        tempDensityPanel.setLayout( new BoxLayout( tempDensityPanel, BoxLayout.X_AXIS ) );

        buttonPanel.setLayout( buttonFlowLayout );

        refDepthPanel.setAlignmentX( 0.0F );
        refDepthPanel.setAlignmentY( 0.5F );
        refDepthPanel.setOpaque( true );
        refDepthPanel.setLayout( gridBagLayout );
        refDepthPanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );

        baroFilePanel.setAlignmentX( 0.0F );
        baroFilePanel.setAlignmentY( 0.5F );
        baroFilePanel.setOpaque( true );
        baroFilePanel.setLayout( gridBagLayout );
        baroFilePanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );

        staticBaroPanel.setAlignmentX( 0.0F );
        staticBaroPanel.setAlignmentY( 0.5F );
        staticBaroPanel.setOpaque( true );
        staticBaroPanel.setLayout( gridBagLayout );
        staticBaroPanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );

        baroFileField.setOpaque( true );
        baroFileField.setRequestFocusEnabled( true );
        // Shrinks the path field's font by one point from its default.
        baroFileField.setFont( baroFileField.getFont().deriveFont( baroFileField.getFont().getSize() - 1.0f ) );
        baroFileField.setSelectionStart( 52 );
        baroFileField.setText( "" );
        baroFileField.setToolTipText( processorsBundle.getString( "compensation.file.tt" ) );
        channelNameLabel.setText( processorsBundle.getString( "resultant.series.name.label" ) );
        channelNameField.setOpaque( true );
        channelNameField.setText( "" );
        ( (AbstractDocument) channelNameField.getDocument() ).setDocumentFilter( new DocumentSizeFilter( 40 ) );

        freshWaterButton.setAlignmentX( 0.0F );
        freshWaterButton.setAlignmentY( 0.5F );
        freshWaterButton.setSelectedIcon( null );
        freshWaterButton.setBackground( javax.swing.UIManager.getColor( "RadioButton.background" ) );
        freshWaterButton.setRolloverEnabled( true );
        densityFlowLayout.setAlignment( FlowLayout.LEFT );
        densityFlowLayout.setHgap( 0 );
        densityFlowLayout.setVgap( 0 );
        densityPanel.setAlignmentX( 0.0F );
        densityPanel.setAlignmentY( 0.5F );
        densityPanel.setOpaque( true );
        densityPanel.setRequestFocusEnabled( true );
        densityPanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );
        // The border title's size follows the radio button font so the titles match the captions.
        densityPanel.setBorder( OSwingUtilities.createTitledBorder( processorsBundle.getString( "fluid.density" ),
                Color.gray, freshWaterButton.getFont().getSize() ) );
        densityPanel.setLayout( densityGridLayout );

        baroPanel.setAlignmentX( 0.0F );
        baroPanel.setAlignmentY( 0.5F );
        baroPanel.setOpaque( true );
        baroPanel.setRequestFocusEnabled( true );
        baroPanel.setBackground( javax.swing.UIManager.getColor( "Panel.background" ) );
        baroPanel.setBorder( OSwingUtilities.createTitledBorder( processorsBundle.getString( "bca.parameters" ),
                Color.gray, freshWaterButton.getFont().getSize() ) );
        baroPanel.setLayout( new GridBagLayout() );

        tempDensityPanel.setAlignmentX( 0.0F );
        tempDensityPanel.setAlignmentY( 0.5F );

        // On a Mac the help button becomes a borderless icon button with hover and pressed images;
        // elsewhere its text comes from UIMessageLibrary.
        if ( AppleseedFrame.isOnMac() ) {
            helpButton.setText( "" );
            helpButton.setIcon( HELP_PNG );
            helpButton.setRolloverIcon( HELP_HOVER_PNG );
            helpButton.setPressedIcon( HELP_PRESSED_PNG );
            helpButton.setBorderPainted( false );
        }
        else {
            helpButton.setText( UIMessageLibrary.getMessage( 828 ) );
        }

        useBaroFileToggle.setSelected( false );
        useStaticBaroToggle.setSelected( false );
        refWaterNoteLabel.setHorizontalAlignment( SwingConstants.CENTER );
        refWaterNoteLabel.setHorizontalTextPosition( SwingConstants.CENTER );
        refWaterNoteLabel.setVerticalAlignment( SwingConstants.CENTER );
        refWaterNoteLabel.setFont( refWaterNoteLabel.getFont().deriveFont( refWaterNoteLabel.getFont().getSize() - 1.0f ) );
        refWaterNoteLabel.setText( processorsBundle.getString( "using.reference.water.level.tt" ) );

        tempDensityPanel.add( tempDensityButton, null );
        // US item first, SI second; the preference picks the first selection, which applyPrefs
        // then replaces with the stored choice.
        manualDensityUnits.addItem( RHO_STR_US );
        manualDensityUnits.addItem( RHO_STR_SI );

        if ( frame.getUnitsPreference() ) {
            manualDensityUnits.setSelectedIndex( 0 );
        }
        else {
            manualDensityUnits.setSelectedIndex( 1 );
        }
        refDepthUnits.addItem( processorsBundle.getString( "feet1" ) );
        refDepthUnits.addItem( processorsBundle.getString( "meters1" ) );

        if ( bUnits ) {
            refDepthUnits.setSelectedIndex( 0 );
        }
        else {
            refDepthUnits.setSelectedIndex( 1 );
        }
        // The toggles start grouped; handleBaroStates may take them out again.
        baroButtonGroup.add( useBaroFileToggle );
        baroButtonGroup.add( useStaticBaroToggle );
        ButtonGroup densityButtonGroup = new ButtonGroup();
        densityButtonGroup.add( freshWaterButton );
        densityButtonGroup.add( saltWaterButton );
        densityButtonGroup.add( brackishWaterButton );
        densityButtonGroup.add( manualDensityButton );
        densityButtonGroup.add( tempDensityButton );
        saltWaterButton.setBackground( javax.swing.UIManager.getColor( "RadioButton.background" ) );
        brackishWaterButton.setBackground( javax.swing.UIManager.getColor( "RadioButton.background" ) );
        brackishWaterButton.setToolTipText( null );
        brackishWaterButton.setSelected( false );
        manualDensityButton.setBackground( javax.swing.UIManager.getColor( "RadioButton.background" ) );
        manualDensityButton.setText( processorsBundle.getString( "manual.input" ) );
        tempDensityButton.setBackground( javax.swing.UIManager.getColor( "RadioButton.background" ) );
        tempDensityButton.setSelected( false );
        // The temperature option is only a starting choice; applyPrefs selects the stored density
        // index instead.
        tempDensityButton.setSelected( true );
        // Sets the temperature option's caption from channels whose short description contains
        // TEMP: an enabled channel gives the temperature channel caption and a disabled one the
        // constant temperature caption. With several matches the last one decides, and with none
        // the button keeps no text.
        ArrayList arrChans = dataSet.getChannels();
        for ( int chan_index = 0; chan_index < arrChans.size(); chan_index++ ) {
            OChannel ochanTemp = (OChannel) arrChans.get( chan_index );
            if ( ochanTemp.getShortDescription().indexOf( OProcessorDepthConversion.TEMP ) != -1 ) {
                if ( !ochanTemp.isEnabled() ) {
                    tempDensityButton.setText( processorsBundle.getString( "derived.from.constant.temp" ) );
                }
                else {
                    tempDensityButton.setText( processorsBundle.getString( "derived.from.temp.channel" ) );
                }
            }
        }
        // Captions show densities in the preferred unit system; for SI the fresh water caption
        // fills the bundle pattern with "1,000.000" and RHO_STR_SI.
        double dFreshWaterDensity = getDensityFresh( bUnits );
        double dSaltWaterDensity = getDensitySalt( bUnits );
        double dBrackishWaterDensity = getDensityBrackish( bUnits );
        String strUnits = null;
        if ( bUnits ) {
            strUnits = RHO_STR_US;
        }
        else {
            strUnits = RHO_STR_SI;
        }
        freshWaterButton.setText( MessageFormat.format( processorsBundle.getString( "fresh.water.0.1" ),
                decimalFormat.format( dFreshWaterDensity ),
                strUnits ) );
        saltWaterButton.setText( MessageFormat.format( processorsBundle.getString( "salt.water.0.1" ),
                decimalFormat.format( dSaltWaterDensity ),
                strUnits ) );
        brackishWaterButton.setText( MessageFormat.format( processorsBundle.getString( "brackish.water.0.1" ),
                decimalFormat.format( dBrackishWaterDensity ),
                strUnits ) );
        // Formatting then parsing rounds the starting value to three decimals, so the SI fresh
        // value becomes 1000.0; applyPrefs later overwrites this text with the stored manual
        // density.
        manualDensityField.setValue( new Float( decimalFormat.parse( decimalFormat.format( dFreshWaterDensity ) )
                .floatValue() ) );
        manualDensityField.setSelectionStart( 5 );
        manualDensityField.setColumns( 5 );
        // Text that does not parse reverts to the last valid value when focus leaves.
        manualDensityField.setFocusLostBehavior( JFormattedTextField.COMMIT_OR_REVERT );
        manualDensityField.addPropertyChangeListener( this );
        chooseBaroButton.setBackground( javax.swing.UIManager.getColor( "Button.background" ) );
        chooseBaroButton.setSelected( false );
        chooseBaroButton.setText( processorsBundle.getString( "choose" ) );
        // Zero only until applyPrefs restores the stored constant pressure.
        staticBaroField.setValue( new Float( 0.0 ) );
        staticBaroField.setColumns( 6 );
        staticBaroField.setFocusLostBehavior( JFormattedTextField.COMMIT_OR_REVERT );
        // psi then kPa; with the US preference index 0 stays selected.
        staticBaroUnits.addItem( processorsBundle.getString( "psi" ) );
        staticBaroUnits.addItem( processorsBundle.getString( "kpa" ) );
        if ( !bUnits ) {
            staticBaroUnits.setSelectedIndex( 1 );
        }
        refDepthLabel.setText( processorsBundle.getString( "reference.water.level" ) );
        refTimeLabel.setText( processorsBundle.getString( "reference.time" ) );
        // Builds the reference time list from channels whose short description contains PRESSURE
        // but not BAROM; each of their samples becomes one entry filled from the "0.pres.1.2"
        // pattern with its time, its value and its unit.
        arrChans = dataSet.getChannels();
        // Placeholder, replaced only for multi-interval channels, which index it by sample number.
        double[] dataTimeArray = { 0.0 };
        for ( int chan_index = 0; chan_index < arrChans.size(); chan_index++ ) {
            OChannel ochanTemp = (OChannel) arrChans.get( chan_index );
            if ( ( ochanTemp.getShortDescription().indexOf( OProcessorDepthConversion.PRESSURE ) != -1 ) &&
                ( ochanTemp.getShortDescription().indexOf( OProcessorDepthConversion.BAROM ) == -1 ) )
            {
                // The running calendar starts at the first sample, and the channel's zone is also
                // given to dateFormat so the entries show times in that zone.
                Calendar calChanStartDate = ochanTemp.getFirstSampleTime();
                Calendar calLogTime = (Calendar) calChanStartDate.clone();
                timeZone = calChanStartDate.getTimeZone();
                dateFormat.setTimeZone( timeZone );
                boolean bMultiBurstChannel = !ochanTemp.hasSingleLoggerInterval();
                if ( bMultiBurstChannel ) {
                    dataTimeArray = ochanTemp.getTimeArray();
                }
                DecimalFormat pressureFormat = new DecimalFormat( ochanTemp.getValuePattern() );
                for ( int i = 0; i < ochanTemp.getSampleCount(); i++ ) {
                    double dPressureValue;
                    String chanUnit;
                    // With the US preference each value is converted to the channel's preferred US
                    // unit and labelled with that unit's name; otherwise the stored value and the
                    // channel's current unit are used.
                    if ( frame.getUnitsPreference() ) {
                        dPressureValue = ochanTemp.getObjMeasurement().convertTo( ochanTemp.getSensorDataValue( i ),
                                ochanTemp.getPrefUSUnitIndex() );
                        chanUnit = ochanTemp.getObjMeasurement().getUnitOptions()[ochanTemp.getPrefUSUnitIndex()];
                    }
                    else {
                        dPressureValue = ochanTemp.getSensorDataValue( i );
                        chanUnit = ochanTemp.getCurrentUnit();
                    }
                    String strPressureValue = pressureFormat.format( dPressureValue );
                    if ( bMultiBurstChannel ) { // Calculate sample times for each sample.
                        // Each time is the start plus that sample's offset in milliseconds, so an
                        // offset of 90000 gives a time 1.5 minutes after the start and irregular
                        // bursts are placed exactly.
                        calLogTime = (Calendar) calChanStartDate.clone();
                        ULGHelp.AddMillisecondsToCalendar( calLogTime, dataTimeArray[i] );
                        String strTime = ULGHelp.formatSpecial( dateFormat, calLogTime.getTime() );
                        refTimeCombo.addItem( MessageFormat.format( processorsBundle.getString( "0.pres.1.2" ),
                                strTime, strPressureValue, chanUnit ) );
                    }
                    else { // Single logging rate channel.
                        // The entry shows the running time and the calendar then moves on one
                        // interval: with a 60 s interval and three samples from 12:00:00 the
                        // entries read 12:00:00, 12:01:00 and 12:02:00.
                        String strTime = ULGHelp.formatSpecial( dateFormat, calLogTime.getTime() );
                        refTimeCombo.addItem( MessageFormat.format( processorsBundle.getString( "0.pres.1.2" ),
                                strTime, strPressureValue, chanUnit ) );
                        ULGHelp.AddMillisecondsToCalendar( calLogTime, 1000.0 * ochanTemp.getLoggingInterval() );
                    }
                }
            }
        }
        refTimeCombo.setToolTipText( processorsBundle.getString( "sample.times.for.data.compensation .tt" ) );

        refDepthField.setEnabled( true );
        refDepthField.setValue( new Float( 0.0 ) );
        refDepthField.setColumns( 6 );
        refDepthField.setFocusLostBehavior( JFormattedTextField.COMMIT_OR_REVERT );
        // Both number fields report their property changes to propertyChange.
        refDepthField.addPropertyChangeListener( this );
        refDepthField.setToolTipText ( processorsBundle.getString( "positive.val.indicate.water.height.tt" ) );
        // Fixes the path field at the pixel width of forty '0' characters; equal preferred,
        // minimum and maximum sizes keep GridBagLayout from stretching or squeezing it.
        FontMetrics fm = baroFileField.getFontMetrics( baroFileField.getFont() );
        java.awt.Dimension dimBaroField = new java.awt.Dimension( fm.stringWidth( "0000000000000000000000000000000000000000" ),
                baroFileField.getPreferredSize().height );
        baroFileField.setPreferredSize( dimBaroField );
        baroFileField.setMinimumSize( dimBaroField );
        baroFileField.setMaximumSize( dimBaroField );
        // The notes always show a vertical scrollbar and wrap long lines.
        notesScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        userNotesArea.setLineWrap( true );
        userNotesArea.setFont( userNotesArea.getFont().deriveFont( userNotesArea.getFont().getSize() - 1.0f ) );
        userNotesArea.setToolTipText( processorsBundle.getString( "text.entered.here.displays.in.details" ) );
        ( (AbstractDocument) userNotesArea.getDocument() ).setDocumentFilter( new DocumentSizeFilter( 256 ) );

        // Sets the manual density inputs' enabled state for the current selection, which is the
        // temperature option at this point.
        setDensityControlsState();
        // Pressing Enter in the dialog triggers the create button and so onOkClicked.
        getRootPane().setDefaultButton( createSeriesButton );

        // Manual row: the radio button, then a left-flowing panel holding the value field and its
        // units.
        densityOptionsPanel.add( manualDensityButton );
        JPanel rightDensityPanel = new JPanel();
        FlowLayout fl = new FlowLayout( FlowLayout.LEFT );
        fl.setHgap( 3 );
        fl.setVgap( 0 );
        rightDensityPanel.setLayout( fl );
        rightDensityPanel.add( manualDensityField );
        rightDensityPanel.add( manualDensityUnits );
        densityOptionsPanel.add( rightDensityPanel );
        // The order of these adds fills the five-row grid from top to bottom.
        densityPanel.add( freshWaterButton, null );

        densityPanel.add( saltWaterButton, null );
        densityPanel.add( brackishWaterButton, null );
        densityPanel.add( densityOptionsPanel, null );
        densityPanel.add( tempDensityPanel, null );

        java.awt.Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        int iTopInset = insetTop;
        int iBaroInset = 5; // Also some parameters to help establish height of top dialog controls.
        int iBaroFixedTopInset = 8;
        int iStaticBottomInset = 10;
        // On screens under 900 pixels wide the barometric insets shrink and the top inset drops
        // from 14 to 7.
        if ( dimScreen.width < 900 ) {
            iBaroInset = 2;
            iBaroFixedTopInset = 4;
            iStaticBottomInset = 6;
            iTopInset = iTopInset - 7; // Total top inset = 7.
        }
 // These add statements put controls in the refDepthPanel.
        refDepthPanel.add( useRefDepthCheck,
                new GridBagConstraints( 0, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                iBaroInset, 5, iBaroInset, 5 ), 0, 0 ) );
        // Reference row: label, number field and units; the next row puts the time label in column
        // 0 and the combo across three columns.
        refDepthPanel.add( refDepthLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets( iBaroInset, 5, iBaroInset, 5 ), 0, 0 ) );
        refDepthPanel.add( refDepthField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( iBaroInset, 5, iBaroInset, 5 ), 0, 0 ) );
        refDepthPanel.add( refDepthUnits, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( iBaroInset, 5, 0, 5 ), 0, 0 ) );
        refDepthPanel.add( refTimeCombo, new GridBagConstraints( 1, 2, 3, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                iBaroFixedTopInset, 5, iBaroInset, 5 ), 0, 0 ) );
        refDepthPanel.add( refTimeLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
                iBaroFixedTopInset, 5, iBaroInset, 5 ), 0, 0 ) );

        // File section: the toggle on top, then the label, the fixed-width path field and the
        // chooser button.
        baroFilePanel.add( useBaroFileToggle, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, iBaroInset, 5 ), 0, 0 ) );
        baroFilePanel.add( new JLabel( processorsBundle.getString ( "barometric.datafile" ) ), new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                iBaroInset, 5, 5, 5 ), 0, 0 ) );
        baroFilePanel.add( baroFileField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( iBaroInset, 5, 5, 5 ), 0, 0 ) );
        baroFilePanel.add( chooseBaroButton, new GridBagConstraints( 2, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( iBaroInset, 5, 5, 5 ), 0, 0 ) );

        // Constant section: the toggle next to the reference note label, then the label, a value
        // field over three columns and the units.
        staticBaroPanel.add( useStaticBaroToggle, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 12, 5 ), 0, 0 ) );
        staticBaroPanel.add( refWaterNoteLabel, new GridBagConstraints( 1, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        staticBaroPanel.add( new JLabel( processorsBundle.getString( "constant.barometric.pressure" ) ),
                new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( iBaroInset, 5, iStaticBottomInset, 5 ), 0, 0 ) );
        staticBaroPanel.add( staticBaroField, new GridBagConstraints( 1, 1, 3, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( iBaroInset, 5, iStaticBottomInset, 5 ), 0, 0 ) );
        staticBaroPanel.add( staticBaroUnits, new GridBagConstraints( 4, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( iBaroInset, 5, iStaticBottomInset, 2 ), 0, 0 ) );

        // Cancel is added before Create in the right-aligned button row.
        buttonPanel.add( cancelButton, null );
        buttonPanel.add( createSeriesButton, null );

        // Each sub-panel and separator fills its own row.
        baroPanel.add( refDepthPanel, new GridBagConstraints( 0, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, insetLeft, insetGap, insetRight ), 0, 0 ) );
        // Separators stretch horizontally between the reference, file and constant sections.
        baroPanel.add( new JSeparator(), new GridBagConstraints( 0, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( insetGap, insetLeft, 0, insetRight ), 0, 0 ) );
        baroPanel.add( baroFilePanel, new GridBagConstraints( 0, 2, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( insetGap, insetLeft, 0, insetRight ), 0, 0 ) );
        baroPanel.add( new JSeparator(), new GridBagConstraints( 0, 3, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( insetGap, insetLeft, 0, insetRight ), 0, 0 ) );
        baroPanel.add( staticBaroPanel, new GridBagConstraints( 0, 4, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( insetGap, insetLeft, 0, insetRight ), 0, 0 ) );

        // Icon loaded through the system class loader and placed to the right of the density
        // panel.
        ImageIcon icoBaroCompAssist = new ImageIcon( this.getToolkit().getImage(
                ClassLoader.getSystemResource( "Appleseed/Images/Logger_Icons/BaroCompAssist48.png" ) ) );
        javax.swing.JLabel lblBaroCompAssist = new javax.swing.JLabel( icoBaroCompAssist );

        // Content grid: row 0 holds density and the icon, row 1 the barometric panel, row 2 the
        // series name, row 3 the notes, row 4 help and the buttons; the name and notes fields keep
        // 75 extra pixels of right padding.
        this.getContentPane().add( densityPanel, new GridBagConstraints( 0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                iTopInset, insetLeft, insetGap, insetGap ), 0, 0 ) );
        this.getContentPane().add( lblBaroCompAssist, new GridBagConstraints( 2, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                iTopInset, insetGap, insetGap, insetRight ), 0, 0 ) );
        this.getContentPane().add( baroPanel, new GridBagConstraints( 0, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                insetGap, insetLeft, insetGap, insetRight ), 0, 0 ) );
        this.getContentPane().add( channelNameLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                insetGap, insetLeft, insetGap, insetGap ), 0, 0 ) );
        this.getContentPane().add( channelNameField, new GridBagConstraints( 1, 2, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                insetGap, insetGap, insetGap, insetRight + 75 ), 0, 0 ) );
        this.getContentPane().add( new JLabel( processorsBundle.getString ( "user.notes1" ) ),
                new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
                insetGap, insetLeft, insetGap, insetGap ), 0, 0 ) );
        this.getContentPane().add( notesScroll, new GridBagConstraints( 1, 3, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                insetGap, insetGap, insetGap, insetRight + 75 ), 0, 0 ) );

        this.getContentPane().add( helpButton, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                insetGap, insetLeft, insetBottom, insetRight ), 0, 0 ) );
        this.getContentPane().add( buttonPanel, new GridBagConstraints( 1, 4, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                insetGap, insetLeft, insetBottom, insetRight ), 0, 0 ) );

        // Every density radio button ends in setDensityControlsState through its handler, and both
        // barometric toggles share handleBaroStates.
        manualDensityButton.addActionListener( event -> onManualDensityToggled() );
        helpButton.addActionListener( event -> onHelpClicked() );
        tempDensityButton.addActionListener( event -> onTempDensityToggled() );
        chooseBaroButton.addActionListener( event -> onChooseBaroFileClicked() );
        saltWaterButton.addActionListener( event -> onSaltWaterToggled() );
        useBaroFileToggle.addActionListener( event -> handleBaroStates() );
        useStaticBaroToggle.addActionListener( event -> handleBaroStates() );
        freshWaterButton.addActionListener( event -> onFreshWaterToggled() );
        brackishWaterButton.addActionListener( event -> onBrackishWaterToggled() );
        cancelButton.addActionListener( event -> onCancelClicked() );
        createSeriesButton.addActionListener( event -> onOkClicked() );
        // The checkbox needs both updates: the enabled states, and the default series name, which
        // differs with and without a reference level.
        useRefDepthCheck.addActionListener( event -> {
            handleBaroStates();
            setChannelName();
        } );
        // Runs after every component has been added and every listener attached, because it
        // selects buttons in code and then calls handleBaroStates and setDensityControlsState to
        // match.
        applyPrefs();
    }

    /**
     * Should we be applying compensation from a barometric datafile.
     * @return boolean
     */
    public boolean getUseBaroFile()
    {
        return m_bUseBaroFile;
    }

    /**
     * Should we be applying compensation from a user-specified static barometric
     * pressure.
     * @return boolean
     */
    public boolean getUseStaticBaro()
    {
        return m_bUseStaticBaro;
    }

    /**
     * Should we be applying compensation to a user defined reference water level.
     * @return boolean
     */
    public boolean getUseRefDepth()
    {
        return m_bUseRefWaterLevel;
    }

    /**
     * Name of the barometric compensation file.
     * @return String
     */
    public String getBaroFileName()
    {
        return m_strBaroFile;
    }

    /**
     * Value of static barometric pressure for compensation.
     * @return double
     */
    public double getStaticBaro()
    {
        return m_dStaticBaro;
    }

    /**
     * Units for static barometric pressure.
     * @return boolean
     */
    public boolean getStaticBaroUSUnits()
    {
        return m_bStaticBaroUSUnits;
    }

    /**
     * Value of user-specified fluid density.
     * @return double
     */
    public double getDensity()
    {
        return m_dDensity;
    }

    /**
     * Should we use US or SI units for fluid density?
     * @return boolean
     */
    public boolean getDensityUnits()
    {
        return m_bDensityUSUnits;
    }

    /**
     * Which fluid density option has the user selected?
     * @return int
     */
    public int getDensityIndex()
    {
        return m_iDensityIndex;
    }

    /**
     * Returns the fixed US-unit value when usUnits is true, otherwise RHO_FRESH (1000); the salt
     * and brackish methods below follow the same pattern, and inside this class these values only
     * fill the radio button captions while onOkClicked passes on just the index.
     */
    public double getDensityFresh( boolean usUnits )
    {
        if ( usUnits ) {
            return 62.4279606;
        }
        else {
            return RHO_FRESH;
        }
    }

    /**
     * Salt water density: the fixed US-unit value or RHO_SALT (1025).
     */
    public double getDensitySalt( boolean usUnits )
    {
        if ( usUnits ) {
            return 63.988659614999996;
        }
        else {
            return RHO_SALT;
        }
    }

    /**
     * Brackish water density: the fixed US-unit value or RHO_BRACKISH (1010).
     */
    public double getDensityBrackish( boolean usUnits )
    {
        if ( usUnits ) {
            return 63.052240206;
        }
        else {
            return RHO_BRACKISH;
        }
    }

    /**
     * Value of the depth at which the specified reference water level was measured.
     * @return double
     */
    public double getRefDepth()
    {
        return m_dRefDepth;
    }

    /**
     * Units for the reference depth.
     * @return boolean
     */
    public boolean getRefDepthUSUnits()
    {
        return m_bRefDepthUSUnits;
    }

    /**
     * Index of the reference time in the drop-down list of sample times.
     * @return int
     */
    public int getRefTimeIndex()
    {
        return m_iRefTimeIndex;
    }

    /**
     * Reference time in Calendar form.
     * @return Calendar
     */
    public Calendar getRefTimeCal()
    {
        return m_calRefTime;
    }

    /**
     * Channel that contains data on barometric pressure.
     * @return OChannel
     */
    public OChannel getBaroChan()
    {
        return m_ochanBaroChan;
    }

    /**
     * Should compensation be limited to areas where data overlap.
     * @return boolean
     */
    public boolean getOverlapOnly()
    {
        return m_bOverlapOnly;
    }

    /**
     * Name that will be used for the new converted to depth channel.
     * @return String
     */
    public String getChannelName()
    {
        return m_strChannelName;
    }

    /**
     * Get optional text that's been typed in by the user in the "User Notes"
     * text field and that'll be used in the details for the new channel.
     * @return String
     */
    public String getUserNotes()
    {
        // Turns m_strUserNotes, which onOkClicked fills, into HTML: each newline becomes <br>, a
        // whitespace character met once the line holds 40 or more characters gets a break after
        // it, and any line that reaches 60 characters is cut with <br>. Empty notes give null.
        String strUserNotes = null;
        if ( !m_strUserNotes.equals( "" ) ) {
            strUserNotes = "<HTML>";

            // Counts characters since the last break.
            int iLineLength = 0;
            // "ab\ncd" gives "<HTML>ab<br>cd</HTML>"; 45 letters, a space and more letters break
            // right after the space; 70 letters with no space break after the 60th.
            for ( int i = 0; i < m_strUserNotes.length(); i++ ) {
                if ( m_strUserNotes.charAt( i ) == '\n' ) {
                    strUserNotes = strUserNotes + "<br>";
                    iLineLength = 0;
                }
                else {
                    strUserNotes = strUserNotes + m_strUserNotes.charAt( i );
                    iLineLength++;
                }
                // The i < length - 1 test stops a trailing whitespace character from adding a
                // final <br>.
                if ( iLineLength >= 40 && i < m_strUserNotes.length() - 1 ) {
                    if ( Character.isWhitespace( m_strUserNotes.charAt( i ) ) ) {
                        strUserNotes = strUserNotes + "<br>";
                        iLineLength = 0;
                    }
                }
                // Hard limit for runs with no whitespace; the counter restarts at zero after each
                // break.
                if ( iLineLength >= 60 ) {
                    strUserNotes = strUserNotes + "<br>";
                    iLineLength = 0;
                }
            }
            strUserNotes = strUserNotes + "</HTML>";
        }
        return strUserNotes;
    }

    /**
     * Listener for manualDensityField and refDepthField, registered in initControls; the event
     * source tells which field changed.
     */
    public void propertyChange( PropertyChangeEvent e )
    {
        Object source = e.getSource();

        if ( source == manualDensityField ) {
            float rngAnswer = ( (Number) manualDensityField.getValue() ).floatValue();
        }
        else if ( source == refDepthField ) {
            float rngAnswer = ( (Number) refDepthField.getValue() ).floatValue();
        }
    }

    /**
     * Sets the default series name to the water level caption when a reference level is used and
     * to the sensor depth caption otherwise; it replaces whatever the user typed, and runs when
     * the checkbox changes and from applyPrefs.
     */
    protected void setChannelName()
    {
        if ( useRefDepthCheck.isSelected() ) {
            channelNameField.setText( processorsBundle.getString( "water.level" ) );
        }
        else {
            channelNameField.setText( processorsBundle.getString( "sensor.depth" ) );
        }
    }

    /**
     * The manual value and its unit combo are enabled exactly when the manual option is selected;
     * each density radio handler calls this after the group has moved the selection.
     */
    public void setDensityControlsState()
    {
        manualDensityField.setEnabled( manualDensityButton.isSelected() );
        manualDensityUnits.setEnabled( manualDensityButton.isSelected() );
    }

    /**
     * Returns the text before the first '[' less the one character just before it, so "T [x]"
     * gives "T"; text without '[' comes back unchanged. The result is parsed with dateFormat, so
     * it must match what formatSpecial wrote for the entry's time.
     */
    protected String extractDate( String Text )
    {
        // Find the '[' character in the string
        int intBracket = Text.indexOf( "[" );
        String strTime = Text;
        if ( intBracket != -1 ) {
            strTime = Text.substring( 0, intBracket - 1 );
        }
        return strTime;
    }

    /**
     * Two modes. Without a reference level: reference inputs disabled, toggles grouped again, each
     * barometric panel enabled to match its toggle, and the constant option forced on when neither
     * toggle is selected. With a reference level: reference inputs enabled, toggles taken out of
     * the group, constant inputs disabled, file inputs following their toggle, and the note label
     * shown.
     */
    protected void handleBaroStates()
    {
        if ( !useRefDepthCheck.isSelected() ) {
            refDepthField.setEnabled( false );
            refDepthUnits.setEnabled( false );
            refTimeCombo.setEnabled( false );
            // The count check keeps the toggles from being added to the group twice.
            if ( baroButtonGroup.getButtonCount() == 0 ) {
                baroButtonGroup.add( useBaroFileToggle );
                baroButtonGroup.add( useStaticBaroToggle );
            }
            boolean bStaticBaroState = useStaticBaroToggle.isSelected();
            Component[] staticComps = staticBaroPanel.getComponents();
            for ( int i = 0; i < staticComps.length; i++ ) {
                staticComps[i].setEnabled( bStaticBaroState );
            }

            boolean bDatafileBaroState = useBaroFileToggle.isSelected();
            Component[] baroFileComps = baroFilePanel.getComponents();
            for ( int i = 0; i < baroFileComps.length; i++ ) {
                baroFileComps[i].setEnabled( bDatafileBaroState );
            }
            // The loops above also reached the toggles, which sit inside their own panels, so both
            // are enabled again here.
            useBaroFileToggle.setEnabled( true );
            useStaticBaroToggle.setEnabled( true );
            // Ensures one barometric option is chosen when no reference level is used; stored
            // preferences with both options off end here with the constant option selected and its
            // inputs enabled.
            if ( !useBaroFileToggle.isSelected() && !useStaticBaroToggle.isSelected() ) {
                useStaticBaroToggle.setSelected( true );
                for ( int i = 0; i < staticComps.length; i++ ) {
                    staticComps[i].setEnabled( true );
                }
            }
            refWaterNoteLabel.setVisible( false );
        }
        else {
            refDepthField.setEnabled( true );
            refDepthUnits.setEnabled( true );
            refTimeCombo.setEnabled( true );
            // Ungrouped, the file toggle can be turned off, so the reference level can be used
            // with no barometric file.
            if ( baroButtonGroup.getButtonCount() > 0 ) {
                baroButtonGroup.remove( useBaroFileToggle );
                baroButtonGroup.remove( useStaticBaroToggle );
            }
            Component[] staticComps = staticBaroPanel.getComponents();
            for ( int i = 0; i < staticComps.length; i++ ) {
                staticComps[i].setEnabled( false );
            }
            boolean bDatafileBaroState = useBaroFileToggle.isSelected();
            Component[] baroFileComps = baroFilePanel.getComponents();
            for ( int i = 0; i < baroFileComps.length; i++ ) {
                baroFileComps[i].setEnabled( bDatafileBaroState );
            }
            // Re-enables the file toggle after the loop; the constant toggle stays disabled along
            // with its panel.
            useBaroFileToggle.setEnabled( true );
            refWaterNoteLabel.setVisible( true );
        }
    }

    /**
     * Restores last-used settings from the frame's Preferences, falling back to PreferencesDialog
     * constants; an unknown density index selects fresh water. setSelected in code fires no
     * ActionEvent, so the handlers never run here and the method ends by recomputing enabled
     * states and the series name itself.
     */
    public void applyPrefs()
    {
        Preferences prefs = frame.getPreferences();
        int iDensityIndex = prefs.getInt( "density_index", PreferencesDialog.iDENSITY_INDEX );
        switch ( iDensityIndex ) {
        case 0:
            freshWaterButton.setSelected( true );
            break;
        case 1:
            saltWaterButton.setSelected( true );
            break;
        case 2:
            brackishWaterButton.setSelected( true );
            break;
        case 3:
            manualDensityButton.setSelected( true );
            break;
        case 4:
            tempDensityButton.setSelected( true );
            break;
        default:
            freshWaterButton.setSelected( true );
            break;
        }
        manualDensityField.setText( decimalFormat.format( prefs.getDouble( "density_manual",
                PreferencesDialog.dDENSITY_MANUAL ) ) );
        if ( prefs.getBoolean( "density_manual_units", PreferencesDialog.bDENSITY_MANUAL_UNITS ) ) {
            manualDensityUnits.setSelectedIndex( 0 );
        }
        else {
            manualDensityUnits.setSelectedIndex( 1 );
        }
        baroFileField.setText( prefs.get( "baro_filename", PreferencesDialog.strBARO_FILENAME ) );
        staticBaroField.setText( decimalFormat.format( prefs.getDouble( "baro_press_manual", PreferencesDialog.dBARO_PRESS_MANUAL ) ) );
        if ( prefs.getBoolean( "baro_press_manual_units", PreferencesDialog.bBARO_PRESS_MANUAL_UNITS ) ) {
            staticBaroUnits.setSelectedIndex( 0 );
        }
        else {
            staticBaroUnits.setSelectedIndex( 1 );
        }
        refDepthField.setText( decimalFormat.format( prefs.getDouble( "ref_depth", PreferencesDialog.dREF_DEPTH ) ) );
        if ( prefs.getBoolean( "ref_depth_units", PreferencesDialog.bREF_DEPTH_UNITS ) ) {
            refDepthUnits.setSelectedIndex( 0 );
        }
        else {
            refDepthUnits.setSelectedIndex( 1 );
        }
        useRefDepthCheck.setSelected( prefs.getBoolean( "use_ref_depth", PreferencesDialog.bUSE_REF_DEPTH ) );
        useBaroFileToggle.setSelected( prefs.getBoolean( "use_baro_file", PreferencesDialog.bUSE_BARO_FILE ) );
        useStaticBaroToggle.setSelected( prefs.getBoolean( "use_static_baro", PreferencesDialog.bUSE_STATIC_BARO ) );
        // Restore the user's last selected reference time.
        int iRefTimeIndex = prefs.getInt( "ref_time_index", PreferencesDialog.iREF_TIME_INDEX );
        // A stored index past the end of the list, such as 500 when the current file has 200
        // entries, selects the first entry instead.
        if ( iRefTimeIndex < refTimeCombo.getItemCount() ) {
            refTimeCombo.setSelectedIndex( iRefTimeIndex );
        }
        else {
            refTimeCombo.setSelectedIndex( 0 );
        }
        // Notes default to empty when none were stored.
        userNotesArea.setText( prefs.get( "baro_user_notes", "" ) );
        setDensityControlsState();
        handleBaroStates();
        setChannelName();
    }

    /**
     * Update the application-wide user preferences with the current dialog settings.
     */
    public void storePrefs()
    {
        // Writes each control's current value under the keys applyPrefs reads; onOkClicked calls
        // it and the cancel handler does not, so cancelling keeps the earlier settings.
        Preferences prefs = frame.getPreferences();
        // Fallback index 4 if no density button reports selected.
        int iDensityIndex = 4;
        if ( freshWaterButton.isSelected() ) {
            iDensityIndex = 0;
        }
        else if ( saltWaterButton.isSelected() ) {
            iDensityIndex = 1;
        }
        else if ( brackishWaterButton.isSelected() ) {
            iDensityIndex = 2;
        }
        else if ( manualDensityButton.isSelected() ) {
            iDensityIndex = 3;
        }
        else if ( tempDensityButton.isSelected() ) {
            iDensityIndex = 4;
        }

        prefs.putInt( "density_index", iDensityIndex );
        // The three parses share one try: if the manual density text does not parse, the constant
        // pressure and reference depth are not written this time either, and the failure is only
        // logged.
        try {
            prefs.putDouble( "density_manual", decimalFormat.parse( manualDensityField.getText() ).doubleValue() );
            prefs.putDouble( "baro_press_manual", decimalFormat.parse( staticBaroField.getText() ).doubleValue() );
            prefs.putDouble( "ref_depth", decimalFormat.parse( refDepthField.getText() ).doubleValue() );
        }
        catch ( java.text.ParseException parseException ) {
            frame.m_OSystem.writeLoggingMessage( "ParseException " + parseException.getMessage() + " in storePrefs" );
        }
        // Index 0 of each unit combo is stored as true, meaning US units.
        prefs.putBoolean( "density_manual_units", manualDensityUnits.getSelectedIndex() == 0 );
        prefs.put( "baro_filename", baroFileField.getText() );
        prefs.putBoolean( "baro_press_manual_units", staticBaroUnits.getSelectedIndex() == 0 );
        prefs.putBoolean( "ref_depth_units", refDepthUnits.getSelectedIndex() == 0 );
        prefs.putBoolean( "use_ref_depth", useRefDepthCheck.isSelected() );
        prefs.putBoolean( "use_baro_file", useBaroFileToggle.isSelected() );
        prefs.putBoolean( "use_static_baro", useStaticBaroToggle.isSelected() );
        prefs.putInt( "ref_time_index", refTimeCombo.getSelectedIndex() );
        prefs.put( "baro_user_notes", userNotesArea.getText() );
    }

    /**
     * Validate a barometric pressure datafile.
     * @param strFilename String
     * @return boolean
     */
    public boolean checkBaroFile( String strFilename )
    {
        // Checks the file and its time range against the pressure record, asking the user how to
        // handle partial overlap; true is returned only after m_ochanBaroChan is set. It reads
        // m_bUseRefWaterLevel and m_calRefTime, so onOkClicked sets those first; m_bSelectNewTime
        // is cleared here and set only when the user asks to choose another reference time.
        m_bSelectNewTime = false;

        // An empty path is rejected before any file access, with the error shown without a parent
        // window.
        if ( strFilename == null || strFilename.equals( "" ) ) {
            JOptionPane.showMessageDialog( null, processorsBundle.getString( "select.baro.datafile.first" ), processorsBundle.getString( "baro.datafile.error" ),
                    JOptionPane.ERROR_MESSAGE );
            return false;
        }

        File ulgFile = new File( strFilename );
        if ( !ulgFile.exists() ) {
            JOptionPane.showMessageDialog( frame, processorsBundle.getString( "selected.file.does.not.exist" ), processorsBundle.getString( "baro.datafile.error" ),
                    JOptionPane.ERROR_MESSAGE );
            return false;
        }
        // The extension picks the channel description to search for: "hobo" files look for
        // PRESSURE, "dtf" and "txt" files for HWS_PRESSURE; any other extension leaves the name
        // null.
        String strSuffix = HoboFilenameFilter.getExtension( ulgFile.getName() );

        String strPressureName;
        if ( strSuffix.equals( "hobo" ) ) {
            strPressureName = OProcessorDepthConversion.PRESSURE;
        }
        else if ( strSuffix.equals( "dtf" ) || strSuffix.equals( "txt" ) ) {
            strPressureName = OProcessorDepthConversion.HWS_PRESSURE;
        }
        else {
            strPressureName = null;
        }
        OChannel ochanBaroChan = null;
        OLogger olBaroLogger = null;
        OIO oio = new OIO( frame.getOnsetSystem() );
        ODataSet dataSet = null;
        try {
            // Text files are read straight into a data set; other files go through OIO.read, and a
            // null logger is reported and rejected.
            if ( strSuffix.equals( "txt" ) )
            {
                dataSet = oio.readTextFile( ulgFile, this );
            }
            else {
                olBaroLogger = oio.read( ulgFile, frame.getUnitsPreference() );
                if ( olBaroLogger == null ) {
                    String errorMessage = MessageFormat.format( processorsBundle.getString( "could.not.open.0.OLogger.is.null" ), strFilename );
                    JOptionPane.showMessageDialog( frame, errorMessage, processorsBundle.getString( "baro.datafile.error" ), JOptionPane.ERROR_MESSAGE );
                    return false;
                }
                dataSet = olBaroLogger.getDataSet();
            }
            ArrayList arrChans = dataSet.getChannels();
            // The first channel whose short description contains the chosen name becomes the
            // barometric channel; later matches are ignored.
            for ( int chan_index = 0; chan_index < arrChans.size(); chan_index++ ) {
                OChannel ochanTemp = (OChannel) arrChans.get( chan_index );
                if ( ochanTemp.getShortDescription().indexOf( strPressureName ) != -1 ) {
                    ochanBaroChan = ochanTemp;
                    break;
                }
            }
            if ( ochanBaroChan != null ) {
                // Copies the readings so the first and last values can be shown in the reference
                // time prompts below.
                double[] dBaroValues = new double[ochanBaroChan.getSampleCount()];
                double dValueArray[] = ochanBaroChan.getSensorData();
                System.arraycopy( dValueArray, 0, dBaroValues, 0, ochanBaroChan.getSampleCount() );
                Calendar calBaroDataStart = ochanBaroChan.getFirstSampleTime();
                // If the file's zone offset at its first sample differs from timeZone at that
                // instant, the start calendar and the logger's creation, calibration and last
                // launch calendars are all moved into timeZone, so every comparison and displayed
                // time below uses one zone.
                if ( calBaroDataStart.getTimeZone().getOffset( calBaroDataStart.getTimeInMillis() ) !=
                        timeZone.getOffset( calBaroDataStart.getTimeInMillis() ) ) {
                    calBaroDataStart.setTimeZone( timeZone );
                    OLoggerParameters logParams = ochanBaroChan.getLoggerParameters();
                    Calendar calLaunchTime = logParams.getCreationDate();
                    calLaunchTime.getTime(); // Generate the milliseconds value.
                    calLaunchTime.setTimeZone( timeZone );
                    Calendar calCalibrationTime = logParams.getCalibrationDate();
                    if ( calCalibrationTime != null ) {
                        calCalibrationTime.getTime(); // Generate the milliseconds value.
                        calCalibrationTime.setTimeZone( timeZone );
                    }
                    Calendar calDownloadTime = logParams.getDataSet().getLastLaunchTime();
                    calDownloadTime.setTimeZone( timeZone );
                }

                // End of the barometric data: for a single interval it is the start plus interval
                // times sample count, so 100 samples at 60 s give the start plus 6000000 ms;
                // otherwise the start plus the last entry of the time array.
                Calendar calBaroDataEnd = (Calendar) calBaroDataStart.clone();
                if ( ochanBaroChan.hasSingleLoggerInterval() ) {
                    ULGHelp.AddMillisecondsToCalendar( calBaroDataEnd, 1000.0 * ochanBaroChan.getLoggingInterval() * ochanBaroChan.getSampleCount() );
                }
                else {
                    ULGHelp.AddMillisecondsToCalendar( calBaroDataEnd, ochanBaroChan.getTimeArray()[ochanBaroChan.getSampleCount() - 1] );
                }
                // The pressure range is taken from the first and last reference time entries,
                // parsed back with dateFormat in timeZone.
                Calendar calPressureDateStart = Calendar.getInstance();
                Calendar calPressureDateEnd = Calendar.getInstance();
                calPressureDateStart.setTimeZone( timeZone );
                calPressureDateEnd.setTimeZone( timeZone );
                String strPressureTime1 = extractDate( (String) refTimeCombo.getItemAt( 0 ) );
                String strPressureTime2 = extractDate( (String) refTimeCombo.getItemAt( refTimeCombo.getItemCount() - 1 ) );
                calPressureDateStart.setTime( ULGHelp.parseSpecial( dateFormat, strPressureTime1 ) );
                calPressureDateEnd.setTime( ULGHelp.parseSpecial( dateFormat, strPressureTime2 ) );

                // Find out how much overlap there is... if any...
                long lBaroDataStart = calBaroDataStart.getTimeInMillis();
                // Milliseconds for the overlap tests below; each bound is also logged both raw and
                // formatted.
                long lBaroDataEnd = calBaroDataEnd.getTimeInMillis();
                long lPressureDateStart = calPressureDateStart.getTimeInMillis();
                long lPressureDateEnd = calPressureDateEnd.getTimeInMillis();
                frame.getOnsetSystem().writeLoggingMessage( "Baro Start: " + lBaroDataStart );
                frame.getOnsetSystem().writeLoggingMessage( "Baro End:   " + lBaroDataEnd );
                frame.getOnsetSystem().writeLoggingMessage( "Pres Start: " + lPressureDateStart );
                frame.getOnsetSystem().writeLoggingMessage( "Pres End:   " + lPressureDateEnd );

                frame.getOnsetSystem().writeLoggingMessage( "Baro Start: " + ULGHelp.formatSpecial( dateFormat, calBaroDataStart.getTime() ) );
                frame.getOnsetSystem().writeLoggingMessage( "Baro End:   " + ULGHelp.formatSpecial( dateFormat, calBaroDataEnd.getTime() ) );
                frame.getOnsetSystem().writeLoggingMessage( "Pres Start: " + ULGHelp.formatSpecial( dateFormat, calPressureDateStart.getTime() ) );
                frame.getOnsetSystem().writeLoggingMessage( "Pres End:   " + ULGHelp.formatSpecial( dateFormat, calPressureDateEnd.getTime() ) );
                // No overlap when the barometric data starts at or after the pressure end or ends
                // at or before the pressure start; barometric 10:00 to 11:00 against pressure
                // 11:00 to 12:00 is rejected because the ends touch.
                if ( ( lBaroDataStart >= lPressureDateEnd ) || ( lBaroDataEnd <= lPressureDateStart ) ) {
                    showOKSheet( processorsBundle.getString( "times.of.baro.data.do.not.overlap" ), null );
                    return false;
                }
                else {
                    boolean bCheckingOverlap = false;
                    String strPrompt = null;
                    // Partial overlap is checked in order: barometric data inside the pressure
                    // range on both ends, starting late only, or ending early only. Full coverage
                    // leaves strPrompt null, asks nothing and keeps m_bOverlapOnly as it was.
                    if ( ( lBaroDataStart > lPressureDateStart ) && ( lBaroDataEnd < lPressureDateEnd ) ) {
                        strPrompt = processorsBundle.getString( "baro.data.in.file.starts.before" );
                        bCheckingOverlap = true;
                    }
                    else if ( lBaroDataStart > lPressureDateStart ) {
                        strPrompt = processorsBundle.getString( "baro.data.in.file.starts.after" );
                        bCheckingOverlap = true;
                    }
                    else if ( lBaroDataEnd < lPressureDateEnd ) {
                        strPrompt = processorsBundle.getString( "baro.data.in.file.is.shorter" );
                        bCheckingOverlap = true;
                    }
                    if ( strPrompt != null ) {
                        Object[] options = { processorsBundle.getString( "option.1" ),
                                processorsBundle.getString( "option.2" ) };
                        // The first option sets overlap-only and the second clears it; closing the
                        // prompt returns false and the dialog stays open.
                        int iChoice = JOptionPane.showOptionDialog( frame, strPrompt,
                                processorsBundle.getString( "barometric.datafile.offset" ),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0] );
                        switch ( iChoice ) {
                        case JOptionPane.YES_OPTION:
                            m_bOverlapOnly = true;
                            break;
                        case JOptionPane.NO_OPTION:
                            m_bOverlapOnly = false;
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            return false;
                        default:
                            return false;
                        }
                    }
                    // With overlap-only and a reference level, the reference time must lie inside
                    // the barometric range; outside it the user sees the nearest barometric time
                    // and its reading, formatted with decimalFormat.
                    if ( m_bOverlapOnly && bCheckingOverlap ) {
                        if ( m_bUseRefWaterLevel ) {
                            String strTime = ULGHelp.formatSpecial( dateFormat, m_calRefTime.getTime() );
                            String chanUnit;
                            // The unit caption comes from the units preference, not from the
                            // barometric channel.
                            if ( frame.getUnitsPreference() ) {
                                chanUnit = processorsBundle.getString( "psi" );
                            }
                            else {
                                chanUnit = processorsBundle.getString( "kpa" );
                            }
                            Object[] options = { processorsBundle.getString( "ok" ),
                                    processorsBundle.getString( "select.new.time" ) };
                            // A reference time before the first barometric sample: the prompt
                            // shows that sample's time and dBaroValues[0].
                            if ( m_calRefTime.getTimeInMillis() < calBaroDataStart.getTimeInMillis() ) {
                                String strBaroTime = ULGHelp.formatSpecial( dateFormat, calBaroDataStart.getTime() );
                                int iChoice = JOptionPane.showOptionDialog( frame,
                                        MessageFormat.format( processorsBundle.getString( "selected.reference.time.falls.before.start" ), strTime,
                                        strBaroTime, decimalFormat.format( dBaroValues[0] ),
                                        chanUnit ),
                                        processorsBundle.getString( "barometric.datafile.offset" ),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0] );
                                // The first option continues; the second sets m_bSelectNewTime and
                                // returns false; closing the prompt returns false.
                                switch ( iChoice ) {
                                case JOptionPane.YES_OPTION:
                                    break;
                                case JOptionPane.NO_OPTION:
                                    m_bSelectNewTime = true;
                                    return false;
                                case JOptionPane.CANCEL_OPTION:
                                    return false;
                                default:
                                    return false;
                                }
                            }
                            else if ( m_calRefTime.getTimeInMillis() > calBaroDataEnd.getTimeInMillis() ) {
                                // A reference time after the barometric end: the prompt shows the
                                // end time and the last reading.
                                String strBaroTime = ULGHelp.formatSpecial( dateFormat, calBaroDataEnd.getTime() );
                                int iChoice = JOptionPane.showOptionDialog( frame,
                                        MessageFormat.format( processorsBundle.getString( "selected.reference.time.falls.after.start" ), strTime,
                                        strBaroTime, decimalFormat.format( dBaroValues[dBaroValues.length - 1] ),
                                        chanUnit ),
                                        processorsBundle.getString( "barometric.datafile.offset" ),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0] );
                                // Only the first option continues; every other outcome returns
                                // false.
                                switch ( iChoice ) {
                                case JOptionPane.YES_OPTION:
                                    break;
                                case JOptionPane.NO_OPTION:
                                    return false;
                                case JOptionPane.CANCEL_OPTION:
                                    return false;
                                default:
                                    return false;
                                }
                            }
                        }
                    }
                    // Reached only when the data overlap and every prompt was accepted; the
                    // channel is stored just now.
                    m_ochanBaroChan = ochanBaroChan;
                    frame.getOnsetSystem().writeLoggingMessage( "Set logger parameters on Baro Channel" );
                    return true;
                }
            }
            else {
                // The file opened but no channel matched the searched description.
                JOptionPane.showMessageDialog( null, processorsBundle.getString( "datafile.does.not.contain.valid.baro.channel" ),
                        processorsBundle.getString( "baro.datafile.error" ),
                        JOptionPane.ERROR_MESSAGE );
                // Brings the dialog forward again after a message shown without a parent.
                toFront();
                return false;
            }
        }
        catch ( Exception ex ) {
            // An exception while reading or checking the file is shown with the file name and its
            // message, and the check returns false.
            JOptionPane.showMessageDialog( null, MessageFormat.format( processorsBundle.getString( "could.not.open.0.n.1" ), strFilename, ex.getMessage() ),
                    processorsBundle.getString( "baro.datafile.error" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
    }

    // Event handlers; each one ignores events while the dialog is blocked.
    final void onBrackishWaterToggled()
    {
        if ( blocked ) {
            return;
        }
        setDensityControlsState();
    }

    final void onHelpClicked()
    {
        if ( blocked ) {
            return;
        }
        // Opens the help browser at the processor's helpPath.
        m_DepthProc.launchHelpBrowser( m_DepthProc.helpPath );
    }

    final void onManualDensityToggled()
    {
        if ( blocked ) {
            return;
        }
        setDensityControlsState();
    }

    final void onChooseBaroFileClicked()
    {
        if ( blocked ) {
            return;
        }
        // Hands the path field to OProcessor.selectHoboFile, together with the frame and this
        // dialog.
        OProcessor.selectHoboFile( frame, this, baroFileField );
    }

    final void onTempDensityToggled()
    {
        if ( blocked ) {
            return;
        }
        setDensityControlsState();
    }

    final void onSaltWaterToggled()
    {
        if ( blocked ) {
            return;
        }
        setDensityControlsState();
    }

    final void onFreshWaterToggled()
    {
        if ( blocked ) {
            return;
        }
        setDensityControlsState();
    }

    final void onCancelClicked()
    {
        if ( blocked ) {
            return;
        }
        // Closes without calling storePrefs, so the stored preferences and the public fields keep
        // their earlier values.
        m_bOKClicked = false;
        dispose();
    }

    /**
     * Copies the controls into the public fields in a fixed order: density, then reference level,
     * then the barometric choice, because checkBaroFile reads m_bUseRefWaterLevel and
     * m_calRefTime. A failed file check returns early, leaving the dialog open with m_bOKClicked
     * false; otherwise the settings are saved, m_bOKClicked is set, a progress dialog is opened on
     * the frame and the dialog closes.
     */
    final void onOkClicked()
    {
        if ( blocked ) {
            return;
        }
        // Set density choice info
        if ( freshWaterButton.isSelected() ) {
            m_iDensityIndex = 0;
        }
        else if ( saltWaterButton.isSelected() ) {
            m_iDensityIndex = 1;
        }
        else if ( brackishWaterButton.isSelected() ) {
            m_iDensityIndex = 2;
        }
        else if ( manualDensityButton.isSelected() ) {
            // Only the manual choice carries a value and a unit; a parse failure is logged and
            // keeps the earlier m_dDensity.
            m_iDensityIndex = 3;
            try {
                m_dDensity = decimalFormat.parse( manualDensityField.getText() ).doubleValue();
            }
            catch ( java.text.ParseException parseException ) {
                frame.m_OSystem.writeLoggingMessage( "ParseException " + parseException.getMessage() + " with user density" );
            }
            m_bDensityUSUnits = manualDensityUnits.getSelectedIndex() == 0;
        }
        else if ( tempDensityButton.isSelected() ) {
            m_iDensityIndex = 4;
        }
        // Set reference depth and reference time info.
        if ( useRefDepthCheck.isSelected() ) {
            m_bUseRefWaterLevel = true;
            try {
                m_dRefDepth = decimalFormat.parse( refDepthField.getText() ).doubleValue();
            }
            catch ( java.text.ParseException parseException ) {
                frame.m_OSystem.writeLoggingMessage( "ParseException " + parseException.getMessage() + " with ref depth" );
            }
            m_bRefDepthUSUnits = refDepthUnits.getSelectedIndex() == 0;
            // The index is kept for getRefTimeIndex and preferences; the time itself comes from
            // extractDate on the entry text, parsed with dateFormat into m_calRefTime set to
            // timeZone.
            m_iRefTimeIndex = refTimeCombo.getSelectedIndex();
            String strRefTime = extractDate( (String) refTimeCombo.getSelectedItem() );
            m_calRefTime.setTimeZone( timeZone );
            m_calRefTime.setTime( ULGHelp.parseSpecial( dateFormat, strRefTime ) );
        }
        else {
            m_bUseRefWaterLevel = false;
        }
        // Set barometric compensation info.
        if ( useBaroFileToggle.isSelected() ) // Compensate with a barometric datafile.
        {
            // The flags and path are set before the check, so after a failed check they still
            // describe the file option.
            m_bUseBaroFile = true;
            m_bUseStaticBaro = false;
            m_strBaroFile = baroFileField.getText();
            // Make sure there's a valid barometric pressure datafile...
            if ( !checkBaroFile( m_strBaroFile ) ) {
                // Returning here leaves the dialog open for the user to fix the file or the
                // reference time.
                return;
            }
        }
        else if ( useStaticBaroToggle.isSelected() ) {
            m_bUseBaroFile = false;
            m_bUseStaticBaro = true;
            try {
                m_dStaticBaro = decimalFormat.parse( staticBaroField.getText() ).doubleValue();
            }
            catch ( java.text.ParseException parseException ) {
                frame.m_OSystem.writeLoggingMessage( "ParseException " + parseException.getMessage() + " with static baro" );
            }
            m_bStaticBaroUSUnits = staticBaroUnits.getSelectedIndex() == 0;
            // Clear this possible error condition for this compensation option.
            m_bOverlapOnly = false;
        }
        else if ( !useBaroFileToggle.isSelected() && !useStaticBaroToggle.isSelected() ) {
            // Neither option selected, which handleBaroStates permits only while a reference level
            // is in use; neither flag is set.
            m_bUseBaroFile = false;
            m_bUseStaticBaro = false;
        }

        // The raw notes are kept here, and getUserNotes turns them into HTML when it is asked for
        // them.
        m_strChannelName = channelNameField.getText();
        m_strUserNotes = userNotesArea.getText();
        // Preferences are saved before m_bOKClicked is set, and the progress dialog is stored in
        // frame.m_ProgressDialog before this dialog is disposed.
        storePrefs();
        m_bOKClicked = true;
        frame.m_ProgressDialog = OSwingUtilities.showGenericProgressDialog( frame, false, processorsBundle.getString( "barometric.compensation" ),
                processorsBundle.getString( "performing.baro.compensation.please.wait" ) );
        dispose();
    }

    public String getHelpWebPage()
    {
        // Name of the help page for this dialog.
        return "baro_comp.htm";
    }
}
