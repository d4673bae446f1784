// Stand-in for the host program (a data-logger desktop program): its dialog type.
package Appleseed;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ODialog extends JDialog
{
    public ODialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /** Releases the dialog once its owner has read it. */
    public void finalizeMe() {
        dispose();
    }
}
