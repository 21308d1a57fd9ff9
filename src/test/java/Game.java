import org.microemu.app.Headless;

/**
 * Starts the game in the emulator, headless and in this JVM, and plays it by keys and touches.
 */
class Game {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game unless it runs, then begins a new game; the game thread is in the main menu. */
    static void start() {
        if (GameMIDlet.instance == null || !GameMIDlet.instance.running) {
            Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
            sleep(500);
        }
        GameContext.newGame();
    }

    static void sleep(final int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static void press(final int keyCode) {
        BufferedCanvas.instance.keyPressed(keyCode);
        sleep(120);
        BufferedCanvas.instance.keyReleased(keyCode);
        sleep(250);
    }

    static void touch(final int x, final int y) {
        BufferedCanvas.instance.pointerPressed(x, y);
        sleep(120);
        BufferedCanvas.instance.pointerReleased(x, y);
        sleep(250);
    }

    /** Fire until the screen started from the main menu has ended. */
    static void fireUntilMenu() {
        for (int i = 0; i < 300 && TextRenderer.state != 0; ++i) {
            press(FIRE);
        }
    }
}
