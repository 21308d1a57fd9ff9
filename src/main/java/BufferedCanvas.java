/*
 * Game drawing goes into a fixed 240x320 off-screen image, which paint copies to the display,
 * either shifted sideways for a shake effect or replaced by an exit prompt. Key and pointer events
 * become bit masks held in shared static fields. beginFrame works out which keys are newly pressed
 * since the last frame, and endFrame applies releases that came before any frame saw the key. Game
 * code should query isKeyDown, isKeyPressed and isKeyRepeating between those two calls. Taps in
 * fixed screen zones are fed through keyPressed and keyReleased as if they were keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedCanvas extends Canvas {
    public static BufferedCanvas instance;
    public static int frameCounter = 0;
    public static int screenHeight = 0;
    public static int lineHeight;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Image buffer;
    private Graphics bufferGraphics;
    public static int shakeTimer = 0;
    public static int shakeOffset = 0;
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    public static boolean exitPrompt = false;
    private static int tickCount = 0;
    public static int keyState = 0;
    private static int pressedKeys = 0;
    private static int prevKeyState = 0;
    private static int releasedKeys = 0;
    final int zoneWidth;
    final int zoneHeight;
    public static int repeatCounter = 0;
    /**
     * These three arrays are indexed by bitIndex of a key bit, with 14 slots for the 14 single
     * bits mapKeyCode can return.
     */
    public static int[] lastPressTimes = new int[14];
    public static boolean[] pressFlags = new boolean[14];
    public static int[] pressIntervals = new int[14];
    public static boolean recordPresses = false;
    public static final int wideCharWidth = smallFont.charWidth('\u54c8');

    public BufferedCanvas() {
        zoneWidth = 30;
        zoneHeight = 30;
        setFullScreenMode(true);
        screenHeight = 320;
        lineHeight = smallFont.getHeight() + 2;
        // The buffer size matches the hard-coded 240x320 coordinates used in paint and in the
        // pointer zones.
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(smallFont);
        instance = this;
    }

    public Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    public void paint(Graphics g) {
        if (exitPrompt) {
            g.setFont(smallFont);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u8fd4\u56de\u6e38\u620f?", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8fd4\u56de\u6e38\u620f", 0, 294, 0);
            g.drawString("\u9000\u51fa\u6e38\u620f", 240, 294, Graphics.TOP | Graphics.RIGHT);
            return;
        }
        // Each paint while shaking uses up one tick and alternates the offset by parity. For
        // example, a timer of 4 draws at -3 (timer now 3), then at +3 (timer now 2).
        if (shakeTimer > 0) {
            shakeTimer--;
            shakeOffset = (shakeTimer & 1) == 0 ? 3 : -3;
            g.drawImage(buffer, shakeOffset, 0, 0);
            return;
        }
        g.drawImage(buffer, 0, 0, 0);
    }

    /**
     * Only one level of clip is saved, so a nested pushClip overwrites the clip stored by the
     * outer call.
     */
    public static void pushClip(Graphics g, int x, int y, int width, int height) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.clipRect(x, y, width, height);
    }

    public static void popClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public void flushRepaint() {
        repaint();
        serviceRepaints();
    }

    // Rectangles are given as left, top, right, bottom edges.
    public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping. For example,
        // right1=10 with left2=10 returns true.
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }

    /**
     * a sets the value 2 and b sets the value 1, so a=true with b=false gives 2.
     */
    public static int boolsToBits(boolean a, boolean b) {
        if (a) {
            if (b) {
                return 3;
            }
            return 2;
        }
        if (b) {
            return 1;
        }
        return 0;
    }

    /**
     * Width and height are trimmed so the region stays inside the image's right and bottom edges.
     * For example, an image 100 wide with x=80 and width=40 draws 20 columns. The drawing always
     * goes to the off-screen buffer.
     */
    public void drawClippedRegion(Image img, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        if (x + width > img.getWidth()) {
            width = img.getWidth() - x;
        }
        if (y + height > img.getHeight()) {
            height = img.getHeight() - y;
        }
        bufferGraphics.drawRegion(img, x, y, width, height, transform, destX, destY, anchor);
    }

    protected void hideNotify() {
    }

    protected void showNotify() {
        repaint();
    }

    public static void clearKeyState() {
        tickCount = 0;
        keyState = 0;
        pressedKeys = 0;
        prevKeyState = 0;
        releasedKeys = 0;
        repeatCounter = 0;
    }

    public static void beginFrame() {
        updateFrame();
    }

    public static void endFrame() {
        applyReleases();
    }

    /**
     * Newly pressed keys are the bits set now but not at the previous frame. For example, prev=1
     * and now=5 gives pressed=4.
     */
    private static void updateFrame() {
        pressedKeys = ~prevKeyState & keyState;
        prevKeyState = keyState;
        tickCount++;
    }

    /**
     * Releases are held back until here, so a key pressed and released between two frames still
     * reads as down for one frame.
     */
    private static void applyReleases() {
        keyState &= ~releasedKeys;
        releasedKeys = 0;
    }

    protected void keyPressed(int keyCode) {
        int k = mapKeyCode(keyCode);
        keyState |= k;
        if (exitPrompt) {
            // While the prompt is shown, the 8192 key quits the application. The 4096 key closes
            // the prompt and restores TextRenderer.savedState. No other key is passed on.
            if (k == 8192) {
                exitPrompt = false;
                GameMIDlet.instance.destroyApp(true);
            } else if (k == 4096) {
                exitPrompt = false;
                TextRenderer.setState(TextRenderer.savedState, true);
            }
            return;
        }
        // Only the four direction bits are recorded. The interval is the ticks since the last
        // recorded press of the same key, measured from tickCount minus 5. For example, last=10
        // and tickCount=30 gives an interval of 15 and stores 25.
        if (recordPresses && (k == 64 || k == 1 || k == 16 || k == 4)) {
            int bitIdx = bitIndex(k);
            pressIntervals[bitIdx] = tickCount - 5 - lastPressTimes[bitIdx];
            lastPressTimes[bitIdx] = tickCount - 5;
            pressFlags[bitIdx] = true;
        }
    }

    protected void keyReleased(int keyCode) {
        int k = mapKeyCode(keyCode);
        // If a frame has already seen the key, it is cleared at once and the repeat count resets.
        // Otherwise the release waits in releasedKeys until endFrame.
        if ((prevKeyState & k) != 0) {
            keyState &= ~k;
            repeatCounter = 0;
        } else {
            releasedKeys |= k;
        }
    }

    protected void pointerPressed(int x, int y) {
        // The top strip (y<30) maps x 106–134 to key 0, x<30 to key 7 and x>210 to key 9. Below
        // y=230, the left half sends code 6 (4096) and the right half sends code 7 (8192). Taps at
        // exactly x=120 hit neither bottom zone.
        if (x - 105 > 0 && x - 105 < zoneWidth && y < zoneHeight) {
            keyPressed(KEY_NUM0);
        }
        if (x < 120 && y > 230) {
            keyPressed(6);
        }
        if (x > 120 && y > 230) {
            keyPressed(7);
        }
        if (x < zoneWidth && y < zoneHeight) {
            keyPressed(KEY_NUM7);
        }
        if (x > 210 && y < zoneHeight) {
            keyPressed(KEY_NUM9);
        }
    }

    protected void pointerReleased(int x, int y) {
        // All key state is wiped first, so prevKeyState is 0 and each release below only adds to
        // releasedKeys.
        clearKeyState();
        if (x - 105 > 0 && x - 105 < zoneWidth && y < zoneHeight) {
            keyReleased(KEY_NUM0);
        }
        if (x < 120 && y > 230) {
            keyReleased(6);
        }
        if (x > 120 && y > 230) {
            keyReleased(7);
        }
        if (x < zoneWidth && y < zoneHeight) {
            keyReleased(KEY_NUM7);
        }
        if (x > 210 && y < zoneHeight) {
            keyReleased(KEY_NUM9);
        }
    }

    public static boolean isKeyDown(int bits) {
        return (keyState & bits) != 0;
    }

    public static boolean isKeyPressed(int bits) {
        return (pressedKeys & bits) != 0;
    }

    /**
     * While held, the first call returns true. The next ten calls return false as the counter
     * climbs to 11. After that, every call returns whether the keys are held. The counter is
     * shared by all masks and only resets on a real release or clearKeyState. Once it is above
     * zero, it keeps counting even when the key is not held.
     */
    public static boolean isKeyRepeating(int bits) {
        if (repeatCounter == 0) {
            if ((keyState & bits) != 0) {
                repeatCounter++;
                return true;
            }
        } else {
            if (repeatCounter > 10) {
                return (keyState & bits) != 0;
            }
            repeatCounter++;
        }
        return false;
    }

    /**
     * Returns the index of the highest set bit, so 64 gives 6. Both 0 and 1 give 0.
     */
    public static int bitIndex(int mask) {
        int idx = 0;
        while (mask >> 1 != 0) {
            mask >>= 1;
            idx++;
        }
        return idx;
    }

    public static boolean anyKeyPressed() {
        // 16383 is 2^14−1 and covers every bit mapKeyCode can return.
        return isKeyPressed(16383);
    }

    // Maps device key codes (negated soft/direction codes and digits) to game key bits.
    private static int mapKeyCode(int keyCode) {
        // Soft and direction keys arrive as negative codes. Negating them lets them share cases
        // with the small positive codes.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 1:
            case KEY_NUM2:
                return 1;
            case 2:
            case KEY_NUM8:
                return 16;
            case 3:
            case KEY_NUM4:
                return 64;
            case 4:
            case KEY_NUM6:
                return 4;
            case 5:
            case KEY_NUM5:
                return 256;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case KEY_POUND:
                return 512;
            case KEY_STAR:
                return 2048;
            case KEY_NUM0:
                return 1024;
            case KEY_NUM1:
                return 128;
            case KEY_NUM3:
                return 2;
            case KEY_NUM7:
                return 32;
            case KEY_NUM9:
                return 8;
            default:
                return 0;
        }
    }

    public static boolean isRightSoftPressed() {
        return isKeyPressed(8192);
    }

    public static boolean isConfirmPressed() {
        // Confirm means either the 256 key or the 4096 key.
        return isKeyPressed(256 | 4096);
    }

    public static boolean isLeftSoftPressed() {
        return isKeyPressed(4096);
    }

    public void drawAlignedText(Graphics g, String text, int x, int y, int align) {
        if (text == null || text.length() <= 0) {
            return;
        }
        int drawX = x;
        if ((align & Graphics.RIGHT) != 0) {
            drawX -= g.getFont().stringWidth(text);
        } else if ((align & Graphics.HCENTER) != 0) {
            drawX -= g.getFont().stringWidth(text) >> 1;
        }
        int drawY = y;
        // Vertical alignment assumes a fixed 20-pixel text height (VCENTER subtracts 10), not the
        // font's real height.
        if ((align & Graphics.BOTTOM) != 0) {
            drawY -= 20;
        } else if ((align & Graphics.VCENTER) != 0) {
            drawY -= 10;
        }
        // If the text contains the marker character, the colour becomes red before drawing and
        // stays set on g afterwards. Otherwise the current colour is used.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u3010') {
                g.setColor(255, 0, 0);
                break;
            }
        }
        g.drawString(text, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }
}
