// Stand-in for the host program (a data-logger desktop program): its table of interface messages.
package Appleseed;

import java.util.Map;

public class UIMessageLibrary
{
    private static final Map<Integer, String> MESSAGES = Map.of(828, "Help");

    public static String getMessage(int id) {
        return MESSAGES.get(id);
    }
}
