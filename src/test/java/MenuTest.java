/*
 * Plays the main menu through the emulator's canvas, by key codes and by touches on screen zones,
 * checking TextRenderer.state after each step, with 0 as the main menu. While the exit prompt
 * holds the game thread still, it calls BufferedCanvas's key-state methods directly, covering the
 * map from key code to bit, pressed versus held across frames, and key repeat. It ends with the
 * prompt's dismiss and quit keys.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void start() {
        Game.start();
    }

    @Test
    public void theMenuIsUpAndKeysAndTouchesMoveAndChooseInIt() {
        assertEquals(0, TextRenderer.state);
        // DOWN then FIRE opens the second entry, state 2, and RIGHT_SOFT backs out to 0.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("down then fire opens the equipment", 2, TextRenderer.state);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, TextRenderer.state);
        // Touches act as keys by screen zone: (220, 10) moves down, so two of them reach the third
        // entry, and (10, 300) acts as the left soft key.
        Game.touch(220, 10);
        Game.touch(220, 10);
        Game.touch(10, 300);
        assertEquals("the 9 zone moves down twice, the left soft zone chooses", 3, TextRenderer.state);
        // (230, 300) acts as the right soft key and closes the screen.
        Game.touch(230, 300);
        assertEquals(0, TextRenderer.state);
    }

    @Test
    public void equipmentAndItemsWorkFromTheMenuByKeys() {
        final Character lin = GameContext.party[0];
        Game.press(Game.DOWN);
        // Five FIREs take the menu through character, weapon slot and change to the first piece,
        // which is equipped from the bag.
        for (int i = 0; i < 5; ++i) {
            Game.press(Game.FIRE);
        }
        assertEquals("menu, character, weapon, change, the first piece", 10, lin.equipmentSlots[0]);
        assertEquals(0, GameContext.battle.count(10));
        // One FIRE and two RIGHT_SOFTs close the remaining screens back to the main menu.
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, TextRenderer.state);

        lin.currentHp = 100;
        // Two DOWNs reach the items entry; three FIREs choose it, the potion and lin, healing 100
        // to 250.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("menu, potion, character", 250, lin.currentHp);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, TextRenderer.state);
    }

    @Test
    public void keyCodesMapToBitsAndTheKeyStateFollowsFrames() {
        Game.press(Game.RIGHT_SOFT);
        assertTrue(BufferedCanvas.exitPrompt);
        // The game thread only repaints while the prompt is up, so the frames here are the test's.
        final int[][] codes = { { -1, 1 }, { 50, 1 }, { -2, 16 }, { 56, 16 }, { -3, 64 }, { 52, 64 }, { -4, 4 }, { 54, 4 },
            { -5, 256 }, { 53, 256 }, { 35, 512 }, { 42, 2048 }, { 48, 1024 }, { 49, 128 }, { 51, 2 }, { 55, 32 }, { 57, 8 }, { 99, 0 } };
        // Each code is tested on a cleared state so the bits are that key's alone; digit codes
        // share bits with directions, for example 50 and UP both set 1, and the unmapped 99 sets
        // none.
        for (int i = 0; i < codes.length; ++i) {
            BufferedCanvas.clearKeyState();
            BufferedCanvas.instance.keyPressed(codes[i][0]);
            assertEquals("key code " + codes[i][0], codes[i][1], BufferedCanvas.keyState);
        }
        BufferedCanvas.clearKeyState();
        BufferedCanvas.instance.keyPressed(-1);
        // A key pressed before a frame reads as pressed in that frame; after endFrame it is only
        // down, and releasing it clears down.
        BufferedCanvas.beginFrame();
        assertTrue(BufferedCanvas.isKeyPressed(1));
        BufferedCanvas.endFrame();
        BufferedCanvas.beginFrame();
        assertFalse("held is not pressed again", BufferedCanvas.isKeyPressed(1));
        assertTrue(BufferedCanvas.isKeyDown(1));
        BufferedCanvas.instance.keyReleased(-1);
        assertFalse(BufferedCanvas.isKeyDown(1));

        // A press and release that both come before a frame still count as one press.
        BufferedCanvas.instance.keyPressed(-2);
        BufferedCanvas.instance.keyReleased(-2);
        BufferedCanvas.beginFrame();
        assertTrue("released in the same frame still counts once", BufferedCanvas.isKeyPressed(16));
        BufferedCanvas.endFrame();
        BufferedCanvas.beginFrame();
        assertFalse(BufferedCanvas.isKeyDown(16));

        BufferedCanvas.clearKeyState();
        BufferedCanvas.instance.keyPressed(-1);
        // Repeat fires on the first poll, stays quiet for the next ten, then fires on each of the
        // two polls after that.
        assertTrue(BufferedCanvas.isKeyRepeating(1));
        for (int i = 0; i < 10; ++i) {
            assertFalse("the repeat waits first", BufferedCanvas.isKeyRepeating(1));
        }
        assertTrue(BufferedCanvas.isKeyRepeating(1));
        assertTrue(BufferedCanvas.isKeyRepeating(1));

        // LEFT_SOFT dismisses the prompt, and the menu then answers keys as before.
        Game.press(Game.LEFT_SOFT);
        assertFalse(BufferedCanvas.exitPrompt);
        assertEquals(0, TextRenderer.state);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("the game goes on after the prompt", 2, TextRenderer.state);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void theExitPromptQuits() {
        // RIGHT_SOFT opens the prompt, and a second RIGHT_SOFT quits and stops the MIDlet.
        Game.press(Game.RIGHT_SOFT);
        assertTrue(BufferedCanvas.exitPrompt);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(BufferedCanvas.exitPrompt);
        assertFalse(GameMIDlet.instance.running);
    }
}
