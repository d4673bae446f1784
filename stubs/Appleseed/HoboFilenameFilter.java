// Stand-in for the host program (a data-logger desktop program): the file chooser's filter for datafiles.
package Appleseed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class HoboFilenameFilter extends FileFilter
{
    @Override
    public boolean accept(File file) {
        String ext = getExtension(file.getName());
        return file.isDirectory() || ext.equals("hobo") || ext.equals("dtf") || ext.equals("txt");
    }

    @Override
    public String getDescription() {
        return "Datafiles (*.hobo, *.dtf, *.txt)";
    }

    /** The lower-case text after the last dot, "" when there is none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
