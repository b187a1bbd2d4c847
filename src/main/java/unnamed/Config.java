/*
 * Game constants: a help text and two web addresses. When the text is drawn through MenuPanel,
 * each newline ends a line and the rest wraps at spaces. MenuTest expects privacyPolicyUrl to go
 * to the device when the selected policy entry is fired, and url when the policy image is tapped.
 */
package unnamed;

public class Config {
    public static final String helpText =
            "Drive your train up the mine track to the station, through five stages.\n"
            + "Trains and obstacles come down the track. Switch lanes at a crossing to get out of "
            + "their way: press Left or 4, or tap the left arrow, for a crossing on the left, and "
            + "Right or 6, or tap the right arrow, for one on the right. The switch works while "
            + "your train is on the lower half of the crossing.\n"
            + "Left soft key or the bottom-left corner pauses and resumes. Right soft key or the "
            + "bottom-right corner goes back to the menu; choose continue to play the stage again.";
    public static final String privacyPolicyUrl = "http://example.com/privacy";
    public static final String url = "http://example.com/";
}
