import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * An instance is a unit's sprite on the battle screen; the static methods are the popups, menus and
 * screens. The art is missing: a unit is a box in a colour per action, with its name and HP.
 */
public class UiRenderer {
    /** Frames that an action plays before it counts as ended. */
    private static final int LENGTH = 6;
    /** Up and down in lists: the arrows or 2/8, and the touch zones of 7/9. */
    public static final int UP = 1 | 32;
    public static final int DOWN = 16 | 8;
    private static final int[] COLOURS = { 0x60c060, 0xe0c040, 0x6080ff, 0x909090, 0xff9040, 0xc0c060, 0x505050, 0x909090, 0xff3030, 0xffffff, 0xffffff };
    private static final String[] STAT_NAMES = { "\u901f\u5ea6", "\u653b\u51fb", "\u66b4\u51fb", "\u5e78\u8fd0", "\u751f\u547d", "\u9632\u5fa1", "\u8eab\u6cd5", "\u95ea\u907f", "\u547d\u4e2d", "\u7ecf\u9a8c" };
    private static final String[] COMMANDS = { "\u653b\u51fb", "\u7269\u54c1", "\u6280\u80fd", "\u81ea\u52a8" };
    private static final String[] LIST_TITLES = { "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd" };
    private static final String[] SLOTS = { "\u6b66\u5668", "\u8863\u670d", "\u5934\u76d4", "\u978b\u5b50", "\u6212\u6307", "\u62a4\u7b26" };
    private static final int[] EQUIPMENT_KINDS = { 4, 5, 6, 7, 8, 9 };
    private final HeroUnit unit;
    private int action;
    private int start;
    private boolean loop;
    private boolean flash;
    /** The sprite's current x. */
    public int currentX;
    /** The sprite's current y. */
    public int currentY;

    public UiRenderer(final HeroUnit unit) {
        this.unit = unit;
    }

    /**
     * Plays action at (x, y). A non-looping action ends after a few frames and falls back to idle.
     */
    public void performAction(final int action, final boolean flash, final boolean b2, final boolean loop, final boolean b4, final int x, final int y) {
        this.action = action;
        this.flash = flash;
        this.loop = loop;
        this.start = BufferedCanvas.frameCounter;
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * Runs frames until the action has played (and a key is pressed, when key). A key pressed
     * meanwhile ends the fight's auto mode.
     */
    public void waitForConfirm(final boolean key) {
        while (BufferedCanvas.frameCounter - this.start < LENGTH || key && !BufferedCanvas.anyKeyPressed()) {
            GameContext.battle.draw(GameContext.graphics);
            TextRenderer.step();
            if (BufferedCanvas.anyKeyPressed()) {
                GameContext.battle.auto = false;
            }
        }
    }

    public void draw(final Graphics g) {
        final int age = BufferedCanvas.frameCounter - this.start;
        if (age >= LENGTH && !this.loop) {
            this.action = 0;
            this.loop = true;
            this.flash = false;
        }
        if (!this.unit.alive && this.action == 0 || this.flash && (age & 1) != 0) {
            return;
        }
        g.setColor(COLOURS[this.action]);
        g.fillRect(this.currentX, this.currentY, 80, 40);
        g.setColor(0);
        BufferedCanvas.instance.drawAlignedText(g, this.unit.charName, this.currentX + 3, this.currentY + 2, 0);
        BufferedCanvas.instance.drawAlignedText(g, "HP" + this.unit.currentHp, this.currentX + 3, this.currentY + 22, 0);
        if (this.action == 3 || this.action == 4 || this.action == 7 || this.action == 8) {
            g.setColor(0xffffff);
            BufferedCanvas.instance.drawAlignedText(g, this.unit.message, this.currentX + 76, this.currentY + 22, Graphics.RIGHT);
        }
    }

    private static void panel(final Graphics g, final int y, final int height, final String title) {
        g.setColor(0x101830);
        g.fillRect(4, y, 232, height);
        g.setColor(0xc0c0ff);
        g.drawRect(4, y, 232, height);
        g.setColor(0xffffff);
        BufferedCanvas.instance.drawAlignedText(g, title, 120, y + 2, Graphics.HCENTER);
    }

    /**
     * Ends a waiting popup's frame; true when the player closes it.
     */
    private static boolean closed(final Graphics g) {
        g.setColor(0xffffff);
        BufferedCanvas.instance.drawAlignedText(g, "\u786e\u5b9a", 8, 300, 0);
        BufferedCanvas.instance.drawAlignedText(g, "\u8fd4\u56de", 232, 300, Graphics.RIGHT);
        TextRenderer.step();
        return BufferedCanvas.isConfirmPressed() || BufferedCanvas.isRightSoftPressed();
    }

    /**
     * text holds lines split at '|'; up and down scroll them. With wait it stays until a key closes
     * it.
     */
    public static void showScrollableList(final Graphics g, final String title, final String text, final boolean wait) {
        final Vector lines = new Vector();
        for (int from = 0, to; from < text.length(); from = to + 1) {
            to = text.indexOf('|', from);
            if (to < 0) {
                to = text.length();
            }
            lines.addElement(text.substring(from, to));
        }
        final int lh = BufferedCanvas.lineHeight;
        int first = 0;
        do {
            GameContext.battle.draw(g);
            panel(g, 20, 296, title);
            BufferedCanvas.pushClip(g, 8, 24 + lh, 224, 270 - 2 * lh);
            for (int i = first; i < lines.size(); ++i) {
                g.setColor(0xffffff);
                BufferedCanvas.instance.drawAlignedText(g, (String)lines.elementAt(i), 12, 24 + (i - first + 1) * lh, 0);
            }
            BufferedCanvas.popClip(g);
            if (BufferedCanvas.isKeyRepeating(UP) && first > 0) {
                --first;
            } else if (BufferedCanvas.isKeyRepeating(DOWN) && first < lines.size() - 1) {
                ++first;
            }
        } while (!closed(g) && wait);
    }

    public static void waitFrames(final int n) {
        for (int i = 0; i < n; ++i) {
            TextRenderer.step();
        }
    }

    /**
     * The ten entries of getStatVector, labelled in that order; signed shows a + on gains. Without
     * wait it is drawn once over the current frame.
     */
    public static void drawUnitStats(final Graphics g, final int[] values, final boolean signed, final int classIndex, final boolean b, final boolean wait, final Character character) {
        final int lh = BufferedCanvas.lineHeight;
        do {
            if (wait) {
                GameContext.battle.draw(g);
            }
            panel(g, 4, 11 * lh + 6, character.charName);
            for (int i = 0; i < values.length; ++i) {
                g.setColor(0xffffff);
                BufferedCanvas.instance.drawAlignedText(g, STAT_NAMES[i], 12, 6 + (i + 1) * lh, 0);
                BufferedCanvas.instance.drawAlignedText(g, (signed && values[i] > 0 ? "+" : "") + values[i], 228, 6 + (i + 1) * lh, Graphics.RIGHT);
            }
        } while (wait && !closed(g));
    }

    /**
     * A list at the foot of the screen; the index chosen, or -1 when the right soft key backs out.
     * With preview, the highlighted one's diffStatVector against c's gear is shown above it.
     */
    public static int selectIndex(final String title, final String[] names, final Item[] preview, final Character c) {
        final Graphics g = GameContext.graphics;
        final int lh = BufferedCanvas.lineHeight;
        final int y = 316 - 8 * lh;
        int index = 0;
        for (;;) {
            GameContext.battle.draw(g);
            if (preview != null && preview.length > 0) {
                drawUnitStats(g, c.diffStatVector(preview[index]), true, c.classIndex, false, false, c);
            }
            panel(g, y, 8 * lh, title);
            final int first = Math.max(0, index - 5);
            BufferedCanvas.pushClip(g, 8, y + lh, 224, 6 * lh);
            for (int i = first; i < names.length; ++i) {
                g.setColor(i == index ? 0xffff00 : 0xffffff);
                BufferedCanvas.instance.drawAlignedText(g, (i == index ? "> " : "  ") + names[i], 12, y + 2 + (i - first + 1) * lh, 0);
            }
            BufferedCanvas.popClip(g);
            if (closed(g)) {
                return BufferedCanvas.isRightSoftPressed() ? -1 : (names.length > 0 ? index : -1);
            }
            if (names.length > 0 && BufferedCanvas.isKeyPressed(UP)) {
                index = (index + names.length - 1) % names.length;
            } else if (names.length > 0 && BufferedCanvas.isKeyPressed(DOWN)) {
                index = (index + 1) % names.length;
            }
        }
    }

    /**
     * The battle commands: 0 attack, 1 item, 2 skill, 3 auto.
     */
    public static int runUnitMenu(final Character c) {
        int action;
        while ((action = selectIndex(c.charName, COMMANDS, null, null)) < 0) {}
        return action;
    }

    /**
     * Mode 0 equipment (previewed against c's gear), 1 goods (with the count held), 2 skills (with
     * their mana cost). null when backed out.
     */
    public static Item selectMenuItem(final Item[] items, final Character c, final int mode) {
        final String[] names = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            names[i] = items[i].name + (mode == 1 ? " x" + GameContext.battle.count(items[i].id) : (mode == 2 ? " \u6cd5\u529b" + items[i].cost : ""));
        }
        final int index = selectIndex(LIST_TITLES[mode], names, mode == 0 ? items : null, c);
        return index < 0 ? null : items[index];
    }

    /**
     * Asks the billing service for a paid feature. Unpaid, the player is told and nothing changes.
     */
    public static void enableFeature(final Graphics g, final int feature) {
        if (Billing.purchase(feature)) {
            GameContext.freeMode = true;
            return;
        }
        showScrollableList(g, "\u8bd5\u73a9\u7248", "\u672a\u8d2d\u4e70\u5b8c\u6574\u7248|\u7b49\u7ea7\u4e0a\u9650" + GameContext.rankCap + "\u7ea7", true);
    }

    private static Character chooseCharacter() {
        final String[] names = new String[GameContext.party.length];
        for (int i = 0; i < names.length; ++i) {
            final Character c = GameContext.party[i];
            names[i] = c.charName + " " + c.rank + "\u7ea7 HP" + c.currentHp + "/" + c.maxHp;
        }
        final int index = selectIndex("\u89d2\u8272", names, null, null);
        return index < 0 ? null : GameContext.party[index];
    }

    /**
     * Character, slot, then change (a piece held that fits) or take off; shows the stat deltas, or
     * the refusal.
     */
    public static void equipmentScreen() {
        for (Character c; (c = chooseCharacter()) != null;) {
            final String[] names = new String[SLOTS.length];
            for (int slot; ; ) {
                for (int i = 0; i < names.length; ++i) {
                    final Item item = c.getEquipment(i);
                    names[i] = SLOTS[i] + ": " + (item == null ? "-" : item.name);
                }
                if ((slot = selectIndex(c.charName, names, null, null)) < 0) {
                    break;
                }
                final Item current = c.getEquipment(slot);
                final int choice = selectIndex(SLOTS[slot], current == null ? new String[] { "\u66f4\u6362" } : new String[] { "\u66f4\u6362", "\u5378\u4e0b" }, null, null);
                int[] deltas;
                if (choice == 0) {
                    final Item item = selectMenuItem(c.findEquipmentFor(current, 4 + slot), c, 0);
                    if (item == null) {
                        continue;
                    }
                    deltas = c.equipSlot(slot, item);
                } else if (choice == 1) {
                    deltas = c.unequipSlot(slot);
                } else {
                    continue;
                }
                if (deltas == null) {
                    showScrollableList(GameContext.graphics, c.charName, c.message, true);
                } else {
                    drawUnitStats(GameContext.graphics, deltas, true, c.classIndex, false, true, c);
                }
            }
        }
    }

    /**
     * Goods, then the character who uses them; shows the result or the refusal.
     */
    public static void itemsScreen() {
        for (Item item; (item = selectMenuItem(GameContext.battle.findItems(EQUIPMENT_KINDS, false), null, 1)) != null;) {
            final Character c = chooseCharacter();
            if (c == null) {
                continue;
            }
            useItem(c, item);
        }
    }

    /**
     * c uses one of the goods from the bag, or is refused; either way the message is shown. true
     * when it was used.
     */
    public static boolean useItem(final Character c, final Item item) {
        final boolean used = c.canUse(1, item);
        if (used) {
            c.useItem(GameContext.battle, item);
        }
        showScrollableList(GameContext.graphics, c.charName, c.message, true);
        return used;
    }

    public static void skillsScreen() {
        for (Character c; (c = chooseCharacter()) != null;) {
            final Item[] skills = c.getSkillsMatching(new int[] { 0, 1, 2 });
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < skills.length; ++i) {
                sb.append(skills[i].name).append(skills[i].kind == 2 ? " (\u88ab\u52a8)" : " \u6cd5\u529b" + skills[i].cost).append('|');
            }
            showScrollableList(GameContext.graphics, c.charName, sb.toString(), true);
        }
    }
}
