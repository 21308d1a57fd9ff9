import java.util.Random;

/**
 * The screen state that the game thread runs, the frame step that every screen loop shares, and
 * small array and random helpers.
 */
public class TextRenderer {
    public static int state = 0;
    public static int savedState = 0;
    private static final Random random = new Random();

    public static void setState(final int s, final boolean clearKeys) {
        state = s;
        if (clearKeys) {
            BufferedCanvas.clearKeyState();
        }
    }

    /**
     * Shows the frame drawn into the buffer and starts the next one; while the exit prompt is up it
     * only repaints.
     */
    public static void step() {
        BufferedCanvas.instance.flushRepaint();
        BufferedCanvas.endFrame();
        do {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException ex) {}
            if (BufferedCanvas.exitPrompt) {
                BufferedCanvas.instance.flushRepaint();
            }
        } while (BufferedCanvas.exitPrompt);
        ++BufferedCanvas.frameCounter;
        BufferedCanvas.beginFrame();
    }

    public static short[] copyShorts(final short[] array) {
        if (array == null) {
            return null;
        }
        final short[] copy = new short[array.length];
        copyRange(array, 0, copy, 0, array.length);
        return copy;
    }

    public static void copyRange(final short[] src, final int srcPos, final short[] dst, final int dstPos, final int n) {
        System.arraycopy(src, srcPos, dst, dstPos, n);
    }

    /**
     * 0..n, both ends included.
     */
    public static int roll(final int n) {
        return random.nextInt(n + 1);
    }

    public static int randomInt(final int lo, final int hi) {
        return lo + roll(hi - lo);
    }

    public static boolean contains(final short value, final short[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static int indexOf(final int value, final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
