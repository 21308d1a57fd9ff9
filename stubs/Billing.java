/**
 * Stand-in for the phone's billing service (paid features such as lifting the trial's level cap),
 * which is not rebuilt here: every purchase is refused.
 */
public class Billing {
    public static boolean purchase(final int feature) {
        return false;
    }
}
