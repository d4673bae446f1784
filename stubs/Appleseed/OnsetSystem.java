// Stand-in for the host program (a data-logger desktop program): its logging object.
package Appleseed;

public class OnsetSystem
{
    public void writeLoggingMessage(String message) {
        System.err.println(message);
    }
}
