// Stand-in for the host program (a data-logger desktop program): its time helpers.
package Graphing;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ULGHelp
{
    /** The time in the format, with ".SSS" after it when it has milliseconds. */
    public static String formatSpecial(SimpleDateFormat format, Date time) {
        long millis = Math.floorMod(time.getTime(), 1000L);
        return format.format(time) + (millis == 0 ? "" : String.format(".%03d", millis));
    }

    /** Reads a text written by formatSpecial back to its instant; null when it is not a time. */
    public static Date parseSpecial(SimpleDateFormat format, String text) {
        ParsePosition position = new ParsePosition(0);
        Date time = format.parse(text, position);
        String rest = text.substring(position.getIndex());
        if (time == null || !rest.matches("(\\.\\d{1,3})?")) {
            return null;
        }
        long millis = rest.isEmpty() ? 0 : Math.round(Double.parseDouble("0" + rest) * 1000.0);
        return new Date(time.getTime() + millis);
    }

    public static void AddMillisecondsToCalendar(Calendar calendar, double millis) {
        calendar.setTimeInMillis(calendar.getTimeInMillis() + Math.round(millis));
    }
}
