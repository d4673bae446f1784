package Processors;

import OLServices.OMeasurement;

import java.util.ResourceBundle;

/**
 * The measurement of the channel that OProcessorDepthConversion creates: water depth or level,
 * held in meters (pressureToDepth returns meters), with the unit options meters and feet.
 */
public class OMDepth_Otter extends OMeasurement
{
    protected static ResourceBundle processorsBundle =
            ResourceBundle.getBundle("Processors/Processors");

    /** 1 meter in meters, 1 foot in meters. */
    private static final double[] METERS_PER_UNIT = {1.0, 0.3048};

    public OMDepth_Otter() {
        super(processorsBundle.getString("sensor.depth"),
                new String[] {processorsBundle.getString("meters1"), processorsBundle.getString("feet1")},
                METERS_PER_UNIT, new double[] {0.0, 0.0}, 0, 1);
    }
}
