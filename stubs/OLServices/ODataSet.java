// Stand-in for the host program (a data-logger desktop program): the channels of one datafile.
package OLServices;

import java.util.ArrayList;
import java.util.Calendar;

public class ODataSet
{
    private final ArrayList m_Channels = new ArrayList();
    private final Calendar m_LastLaunchTime;

    public ODataSet(Calendar lastLaunchTime) {
        m_LastLaunchTime = lastLaunchTime;
    }

    public ArrayList getChannels() {
        return m_Channels;
    }

    /** Adds the channel and returns the new channel count. */
    public int addChannelObject(OChannel channel) {
        m_Channels.add(channel);
        return m_Channels.size();
    }

    public Calendar getLastLaunchTime() {
        return m_LastLaunchTime;
    }
}
