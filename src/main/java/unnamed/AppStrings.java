/*
 * Fixed text constants: a title, a version subtitle and a developer credit.
 */
package unnamed;

public class AppStrings {
    public static final String aboutTitle = "Mine Track";
    public static final String aboutSubtitle = "Version 1.0";
    public static final String developerName = "The Mine Track team";
}
