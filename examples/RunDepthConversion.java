// Does the host program's part: opens the datafile named by the argument, loads the barometric
// compensation processor, runs it and prints the data set it leaves.
import Appleseed.AppleseedFrame;
import Appleseed.OPlotDialog;
import Graphing.ULGHelp;
import OLServices.OChannel;
import OLServices.OIO;
import OLServices.ODataSet;
import Processors.OProcessorDepthConversion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RunDepthConversion
{
    public static void main(String[] args) {
        AppleseedFrame frame = new AppleseedFrame();
        frame.setOLogger(new OIO(frame.getOnsetSystem()).read(new File(args[0]), frame.getUnitsPreference()));
        ODataSet dataSet = frame.getOLogger().getDataSet();
        // Counted before process() runs, so every channel at this index or later is one the
        // processor added; those channels get their samples listed below, and the ones that were
        // already there get only their summary line.
        int channelsBefore = dataSet.getChannels().size();

        // initObject is called before process(), with the frame the processor was built with.
        OProcessorDepthConversion processor = new OProcessorDepthConversion(frame);
        processor.initObject(frame, true);
        // The plot dialog wraps this same data set, so channels the processor adds show up in
        // dataSet and are counted from channelsBefore on.
        boolean added = processor.process(new OPlotDialog(dataSet), args[0]);
        // The processor may leave a progress dialog open on the frame; it is disposed here before
        // the results are printed.
        if (frame.m_ProgressDialog != null) {
            frame.m_ProgressDialog.dispose();
        }

        System.out.println("process() returned " + added);
        ArrayList channels = dataSet.getChannels();
        for (int c = 0; c < channels.size(); c++) {
            OChannel channel = (OChannel) channels.get(c);
            SimpleDateFormat format = frame.getDateFormat(2);
            // The format shows times in the zone of the channel's first sample.
            format.setTimeZone(channel.getFirstSampleTime().getTimeZone());
            System.out.println("Channel " + (c + 1) + ": " + channel.getLongDescription() + " (" + channel.getCurrentUnit()
                    + "), " + channel.getSampleCount() + " samples from "
                    + ULGHelp.formatSpecial(format, channel.getFirstSampleTime().getTime())
                    + (channel.hasSingleLoggerInterval() ? ", every " + channel.getLoggingInterval() + " s" : ", multiple intervals"));
            if (c < channelsBefore) {
                continue;
            }
            for (int i = 0; i < channel.getSampleCount(); i++) {
                // A clone is needed because AddMillisecondsToCalendar changes the calendar it is
                // given; without it, each sample would move the channel's first sample time.
                Calendar time = (Calendar) channel.getFirstSampleTime().clone();
                // With one interval, the offset is 1000 × interval × i ms, so a 60 s interval at i
                // = 3 gives 180000 ms; otherwise each sample's offset comes from the time array.
                ULGHelp.AddMillisecondsToCalendar(time, channel.hasSingleLoggerInterval()
                        ? 1000.0 * channel.getLoggingInterval() * i : channel.getTimeArray()[i]);
                System.out.printf("  %s  %.4f%n", ULGHelp.formatSpecial(format, time.getTime()), channel.getSensorDataValue(i));
            }
            System.out.printf("  min %.4f, max %.4f, average %.4f, standard deviation %.4f%n", channel.getChannelMin(),
                    channel.getChannelMax(), channel.getAverage(), channel.getStdDev());
            for (String line : channel.getCustomInfo()) {
                System.out.println("  " + line);
            }
        }
        if (added == false) {
            System.out.println("Nothing was added.");
        }
        frame.dispose();
    }
}
