package Processors;

import Appleseed.AppleseedFrame;
import Appleseed.OPlotDialog;
import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OIO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Plays the host and the user around process(): reads datafiles with OIO, then, on a helper
 * thread, finds the shown modal dialog and its message boxes and sets and clicks their controls
 * on the event thread.
 */
class DialogDriver
{
    interface UserSteps
    {
        void run(DepthConversionDialog dialog) throws Exception;
    }

    final AppleseedFrame frame = new AppleseedFrame();
    private volatile Throwable failure;

    /** Writes a datafile into dir and returns it. */
    static File write(Path dir, String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** Writes the datafile and opens it as the frame's logger, as the host does. */
    ODataSet open(Path dir, String name, String text) throws Exception {
        frame.setOLogger(new OIO(frame.getOnsetSystem()).read(write(dir, name, text), false));
        return frame.getOLogger().getDataSet();
    }

    /** Runs process() on the opened data set while steps play the user. */
    boolean process(OProcessorDepthConversion processor, UserSteps steps) throws Throwable {
        processor.initObject(frame, true);
        Thread user = new Thread(() -> {
            try {
                steps.run(waitFor(DepthConversionDialog.class, null));
            } catch (Throwable t) {
                failure = t;
                SwingUtilities.invokeLater(() -> {
                    for (Window window : Window.getWindows()) {
                        window.dispose();
                    }
                });
            }
        });
        user.start();
        boolean added = processor.process(new OPlotDialog(frame.getOLogger().getDataSet()), "test");
        user.join(10000);
        if (frame.m_ProgressDialog != null) {
            frame.m_ProgressDialog.dispose();
        }
        if (failure != null) {
            throw failure;
        }
        return added;
    }

    /** The channel that process() added last. */
    OChannel added() {
        ArrayList channels = frame.getOLogger().getDataSet().getChannels();
        return (OChannel) channels.get(channels.size() - 1);
    }

    /** Sets a control of the dialog: a button to selected or not (by clicking it), a text, or a combo index. */
    static void set(DepthConversionDialog dialog, String name, Object value) throws Exception {
        Object control = control(dialog, name);
        SwingUtilities.invokeAndWait(() -> {
            if (control instanceof AbstractButton button && button.isSelected() != (Boolean) value) {
                button.doClick();
            } else if (control instanceof JTextComponent text) {
                text.setText((String) value);
            } else if (control instanceof JComboBox combo) {
                combo.setSelectedIndex((Integer) value);
            }
        });
    }

    /** Clicks a button of the dialog without waiting, since it may open modal message boxes. */
    static void press(DepthConversionDialog dialog, String name) throws Exception {
        AbstractButton button = control(dialog, name);
        SwingUtilities.invokeLater(button::doClick);
    }

    @SuppressWarnings("unchecked")
    static <T> T control(DepthConversionDialog dialog, String name) throws Exception {
        Field field = DepthConversionDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(dialog);
    }

    /** Waits for a message box with a button so named, clicks it, and returns the message. */
    static String answer(String buttonText) throws Exception {
        JDialog box = waitFor(JDialog.class, buttonText);
        JOptionPane pane = find(box, JOptionPane.class, null);
        AbstractButton button = find(box, AbstractButton.class, buttonText);
        SwingUtilities.invokeLater(button::doClick);
        for (int i = 0; i < 200 && box.isShowing(); i++) {
            Thread.sleep(50);
        }
        return String.valueOf(pane.getMessage());
    }

    /** A shown window of the type; with a button text, one holding a message box with that button. */
    private static <T extends Window> T waitFor(Class<T> type, String buttonText) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && (buttonText == null
                        || find(window, JOptionPane.class, null) != null && find(window, AbstractButton.class, buttonText) != null)) {
                    Thread.sleep(200);
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + (buttonText == null ? "" : " with " + buttonText) + " showed");
    }

    private static <T> T find(Component component, Class<T> type, String text) {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
