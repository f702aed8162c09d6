/*
 * Holds app-wide values: a permission request code, folder name, frequency bounds and screen-size
 * fields starting at zero.
 */
package objects;

public class Constants {

    public static final int APP_PERMISSION_REQUEST = 1234;

    public static String tunerFolder = "432Tuner/";

    public static int minFrequency = 72;
    public static int maxFrequency = 4186;

    public static int sizeUsed = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

}
