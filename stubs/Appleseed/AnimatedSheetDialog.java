// Stand-in for the host program (a data-logger desktop program): its modal dialog with message sheets.
package Appleseed;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class AnimatedSheetDialog extends ODialog
{
    /** true while a sheet shows; the dialog's handlers ignore clicks then. */
    public boolean blocked = false;

    public AnimatedSheetDialog(AppleseedFrame owner, String title) {
        super(owner, title, true);
        getContentPane().setLayout(new GridBagLayout());
    }

    /** Shows the message and waits for OK, then tells the listener, if any. */
    public void showOKSheet(String message, ActionListener onOK) {
        blocked = true;
        try {
            JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } finally {
            blocked = false;
        }
        if (onOK != null) {
            onOK.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
        }
    }
}
