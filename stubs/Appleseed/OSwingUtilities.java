// Stand-in for the host program (a data-logger desktop program): its Swing helpers.
package Appleseed;

import java.awt.Color;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class OSwingUtilities
{
    public static void centerWindow(Window window) {
        window.setLocationRelativeTo(null);
    }

    public static void printStackTrace(Exception e, OnsetSystem system) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        system.writeLoggingMessage(trace.toString());
    }

    public static TitledBorder createTitledBorder(String title, Color colour, int fontSize) {
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(colour), title);
        border.setTitleFont(new JLabel().getFont().deriveFont((float) fontSize));
        return border;
    }

    /** A shown dialog with the message; the host disposes it when the work is done. */
    public static JDialog showGenericProgressDialog(AppleseedFrame frame, boolean modal, String title, String message) {
        JDialog dialog = new JDialog(frame, title, modal);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        dialog.add(label);
        dialog.pack();
        centerWindow(dialog);
        dialog.setVisible(true);
        return dialog;
    }

    /** {min, max, average, sample standard deviation} */
    public static double[] getStatistics(double[] data) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY, sum = 0.0;
        for (double value : data) {
            min = Math.min(min, value);
            max = Math.max(max, value);
            sum += value;
        }
        double average = sum / data.length, squares = 0.0;
        for (double value : data) {
            squares += (value - average) * (value - average);
        }
        double stdDev = data.length > 1 ? Math.sqrt(squares / (data.length - 1)) : 0.0;
        return new double[] {min, max, average, stdDev};
    }
}
