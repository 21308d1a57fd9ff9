/*
 * Starts the game and runs its screens on one game thread. startApp creates the canvas, points
 * GameContext.graphics at its buffer, starts a new game, shows the canvas and starts the thread.
 * run then loops while running is set, picking a screen from TextRenderer.state: the main menu is
 * state 0, and choosing entry i sets state i + 1. Each other state runs its screen until that
 * screen returns, then goes back to state 0. destroyApp clears running, so the loop stops after
 * its current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the screen and a new game, and runs the game thread, which shows the screen
 * of TextRenderer.state; 0 is the main menu.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    private static final String[] MENU = { "\u6218\u6597", "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd", "\u5b58\u6863", "\u8bfb\u6863" };
    public volatile boolean running = false;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can be called again after a pause; the flag stops a second canvas, new game and
        // thread from being made.
        if (this.running) {
            return;
        }
        this.running = true;
        final BufferedCanvas canvas = new BufferedCanvas();
        // This must be set before the thread starts, because every screen draws into this buffer.
        GameContext.graphics = canvas.getBufferGraphics();
        GameContext.newGame();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(final boolean unconditional) {
        this.running = false;
        this.notifyDestroyed();
    }

    public void run() {
        while (this.running) {
            switch (TextRenderer.state) {
                case 0: {
                    final int choice = UiRenderer.selectIndex("\u4e3b\u83dc\u5355", MENU, null, null);
                    // selectIndex gives -1 when the right soft key backs out. Otherwise entry i
                    // becomes state i + 1; for example, entry 4 (save) becomes state 5.
                    if (choice >= 0) {
                        TextRenderer.setState(choice + 1, false);
                    } else {
                        // The right soft key: the exit prompt is up until a soft key closes it.
                        TextRenderer.savedState = TextRenderer.state;
                        BufferedCanvas.exitPrompt = true;
                        TextRenderer.step();
                    }
                    continue;
                }
                case 1: {
                    GameContext.battle.fight();
                    break;
                }
                case 2: {
                    UiRenderer.equipmentScreen();
                    break;
                }
                case 3: {
                    UiRenderer.itemsScreen();
                    break;
                }
                case 4: {
                    UiRenderer.skillsScreen();
                    break;
                }
                case 5: {
                    UiRenderer.showScrollableList(GameContext.graphics, MENU[4], GameContext.save() ? "\u5b58\u6863\u5b8c\u6210" : "\u5b58\u6863\u5931\u8d25", true);
                    break;
                }
                // State 6, the load entry, ends up here, as does any other value above 5.
                default: {
                    UiRenderer.showScrollableList(GameContext.graphics, MENU[5], GameContext.load() ? "\u8bfb\u6863\u5b8c\u6210" : "\u6ca1\u6709\u5b58\u6863", true);
                    break;
                }
            }
            // Whatever a screen left in TextRenderer.state, control returns to the main menu, with
            // the key state cleared.
            TextRenderer.setState(0, true);
        }
    }
}
