/*
 * Checks character rules directly on the party of a fresh game: loaded template values and growth,
 * equipping and unequipping with tier-0 set bonuses, canUse refusals and the messages they leave,
 * learning skills, using items, and saving and loading. GameContext.battle serves as the bag, so
 * item counts read from it show pieces moving between bag and slots. Items come from table 0
 * through goods, and a skill from table 2.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CharacterTest {
    private Character lin;
    private Character su;
    private Inventory bag;

    @Before
    public void start() {
        Game.start();
        this.lin = GameContext.party[0];
        this.su = GameContext.party[1];
        // The battle object is the Inventory the game uses as its bag.
        this.bag = GameContext.battle;
    }

    /**
     * Looks up an item in table 0, which holds the equipment, potions and books used below.
     */
    private static Item goods(final int id) {
        return ItemTable.lookup(0, id);
    }

    @Test
    public void aNewGameLoadsTheTemplatesInTheirFieldOrder() {
        // The expected values come from the first template, so matching them shows its fields were
        // read in their declared order.
        assertEquals("\u6797\u98ce", this.lin.charName);
        assertEquals(1, this.su.classIndex);
        assertEquals(1, this.lin.rank);
        assertEquals(500, this.lin.maxHp);
        assertEquals(500, this.lin.currentHp);
        assertEquals(200, this.lin.attack);
        assertEquals(140, this.lin.defense);
        assertEquals(12, this.lin.initiative);
        assertArrayEquals(new short[] { 0 }, this.lin.learnedSkills);
        final short attack = this.lin.baseAttack;
        final short defense = this.lin.baseDefense;
        final short hp = this.lin.baseHp;
        // One growth step: attack +12, defense +6, and HP about +40, allowing one point of
        // rounding.
        this.lin.applyGrowth();
        assertEquals(attack + 12, this.lin.baseAttack);
        assertEquals("defGrowth is the sixth short", defense + 6, this.lin.baseDefense);
        assertTrue(Math.abs(this.lin.baseHp - hp - 40) <= 1);

        final Monster golem = GameContext.monsters[2];
        assertEquals(3, golem.rank);
        assertEquals(200, golem.baseAttack);
        assertEquals(45, golem.baseScore);
        assertArrayEquals(new short[] { 1, 30, 31, 32, 70, 5 }, golem.dropIds);
        assertArrayEquals(new short[] { 35 }, golem.skillChances);
        // A new game starts with three of item 0 in the bag.
        assertEquals(3, this.bag.count(0));
    }

    @Test
    public void equippingMovesPiecesBetweenBagAndSlotsAndSetsGiveBonuses() {
        // equipSlot returns the stat deltas, or null on refusal, and takes the piece out of the
        // bag.
        assertNotNull(this.lin.equipSlot(0, goods(20)));
        assertEquals(0, this.bag.count(20));
        assertEquals(230, this.lin.attack);
        // Worked: attack was 230, base 200 plus 30 from piece 20; adding piece 21 makes two tier-0
        // pieces and attack jumps by the 200 that deltas[1] reports, while deltas[5] carries piece
        // 21's 20.
        final int[] deltas = this.lin.equipSlot(1, goods(21));
        assertEquals("two pieces of tier 0", 2, this.lin.tier0Count);
        assertEquals(200, deltas[1]);
        assertEquals(20, deltas[5]);
        assertEquals(430, this.lin.attack);

        this.lin.learnSkill(3);
        // refreshState folds the kind-2 skill's stats in, taking maxHp from 500 to 550.
        this.lin.refreshState();
        assertEquals("a kind-2 skill adds its stats", 550, this.lin.maxHp);

        // Equipping over a filled slot returns the old piece to the bag; with piece 10 in place of
        // 20 the pair is broken and attack falls to 220.
        assertNotNull(this.lin.equipSlot(0, goods(10)));
        assertEquals("the old piece goes back", 1, this.bag.count(20));
        assertEquals(0, this.bag.count(10));
        assertEquals(220, this.lin.attack);

        // Unequipping returns negated deltas and marks the slot -1.
        final int[] off = this.lin.unequipSlot(1);
        assertEquals(1, this.bag.count(21));
        assertEquals(-1, this.lin.equipmentSlots[1]);
        assertEquals(-20, off[5]);
        // With slot 1 empty, equipping and removing piece 20 must leave the tier-0 count at 0 and
        // attack at the base 200.
        this.lin.equipSlot(0, goods(20));
        this.lin.unequipSlot(0);
        assertEquals("the set bonus ends with the set", 0, this.lin.tier0Count);
        assertEquals(200, this.lin.attack);
    }

    @Test
    public void canUseRefusesWithAMessage() {
        // su's class cannot equip piece 10, and the refusal leaves its message on the character.
        assertNull("wrong class", this.su.equipSlot(0, goods(10)));
        assertEquals("\u4e0d\u80fd\u4f7f\u7528", this.su.message);
        assertNull("wrong element", this.su.equipSlot(4, goods(13)));
        // A refused piece stays in the bag.
        assertEquals(1, this.bag.count(13));
        assertTrue(this.lin.canUse(0, goods(13)));
        // Piece 32 needs rank 3: refused at 2, allowed at 3; rank goes back to 1 for the item
        // checks below.
        this.lin.rank = 2;
        assertFalse("level", this.lin.canUse(0, goods(32)));
        this.lin.rank = 3;
        assertTrue(this.lin.canUse(0, goods(32)));
        this.lin.rank = 1;

        assertFalse("quest item", this.lin.canUse(1, goods(8)));
        // Item 4 is refused before its prerequisite is known, and after skill 3 is learned it is
        // allowed, so skill 3 is that prerequisite.
        assertFalse("missing prerequisite", this.lin.canUse(1, goods(4)));
        assertEquals("\u8bf7\u5b66\u4e60\u4e0a\u7ea7\u6280\u80fd", this.lin.message);
        assertFalse("required rank", this.lin.canUse(1, goods(5)));
        this.lin.learnSkill(3);
        // Skill 3 is now known, so the item teaching it again is refused.
        assertFalse("known skill", this.lin.canUse(1, goods(2)));
        assertTrue(this.lin.canUse(1, goods(4)));
        // Four skills beyond the starting skill 0 fill the limit, so even item 4 is refused.
        this.lin.learnedSkills = new short[] { 0, 3, 4, 7, 8 };
        assertFalse("four manuals", this.lin.canUse(1, goods(4)));
        assertEquals("\u79d8\u7c4d\u53ea\u80fd\u5b66\u4e604\u4e2a", this.lin.message);

        // A dead character cannot take item 0 but can take item 1, the revive shown in the potion
        // test.
        this.lin.alive = false;
        assertFalse("dead", this.lin.canUse(1, goods(0)));
        assertTrue(this.lin.canUse(1, goods(1)));
        // With 10 mana su cannot pay for skill 2.
        this.su.mana = 10;
        assertFalse("mana", this.su.canUse(2, ItemTable.lookup(2, 2)));
    }

    @Test
    public void learnSkillAddsReplacesItsPrerequisiteOrOnlyTells() {
        // The first learn appends; a repeat leaves the array as it is and only sets the message;
        // skill 5 takes the place of its prerequisite 3 instead of growing the array.
        this.lin.learnSkill(3);
        assertArrayEquals(new short[] { 0, 3 }, this.lin.learnedSkills);
        this.lin.learnSkill(3);
        assertArrayEquals(new short[] { 0, 3 }, this.lin.learnedSkills);
        assertEquals("\u5df2\u7ecf\u9886\u609f\u94c1\u58c1", this.lin.message);
        this.lin.learnSkill(5);
        assertArrayEquals("in place of its prerequisite", new short[] { 0, 5 }, this.lin.learnedSkills);
    }

    @Test
    public void potionsHealAndReviveAndBooksTeach() {
        // Item 0 heals 150, so 100 becomes 250 and one of the three is used; from 400 the heal
        // stops at maxHp 500.
        this.lin.currentHp = 100;
        this.lin.useItem(this.bag, goods(0));
        assertEquals(250, this.lin.currentHp);
        assertEquals(2, this.bag.count(0));
        this.lin.currentHp = 400;
        this.lin.useItem(this.bag, goods(0));
        assertEquals("no more than maxHp", 500, this.lin.currentHp);

        // Item 1 revives a dead member at 100 HP; the bag held just one.
        this.su.alive = false;
        this.su.currentHp = 0;
        this.su.useItem(this.bag, goods(1));
        assertTrue(this.su.alive);
        assertEquals(100, this.su.currentHp);
        assertEquals(0, this.bag.count(1));

        // Item 3 teaches skill 4, and its stats show at once as dodge 25.
        this.su.useItem(this.bag, goods(3));
        assertTrue(TextRenderer.contains((short)4, this.su.learnedSkills));
        assertEquals(25, this.su.dodge);
    }

    @Test
    public void aSaveLoadsBackAndLoadWithoutASaveSaysSo() {
        // The fresh game has no save yet, so load reports false.
        assertFalse(GameContext.load());
        this.lin.rank = 3;
        // Builds a state to round-trip: rank, two growth steps, both tier-0 pieces, a learned
        // skill, partial HP and a dead member.
        this.lin.applyGrowthTimes(2);
        this.lin.equipSlot(0, goods(20));
        this.lin.equipSlot(1, goods(21));
        this.lin.learnSkill(3);
        this.lin.refreshState();
        this.lin.currentHp = 123;
        this.su.currentHp = 0;
        this.su.alive = false;
        // The stat vector is taken before saving so it can be compared whole after loading.
        final int[] stats = this.lin.getStatVector();
        assertTrue(GameContext.save());

        // newGame starts over, so the values checked next have to come from the save.
        GameContext.newGame();
        assertTrue(GameContext.load());
        final Character lin = GameContext.party[0];
        assertEquals(3, lin.rank);
        assertArrayEquals(stats, lin.getStatVector());
        assertEquals(20, lin.equipmentSlots[0]);
        assertArrayEquals(new short[] { 0, 3 }, lin.learnedSkills);
        assertEquals(123, lin.currentHp);
        assertFalse(GameContext.party[1].alive);
        // The bag is saved too: the equipped piece 20 is not in it and the potions still number
        // three.
        assertEquals(0, GameContext.battle.count(20));
        assertEquals(3, GameContext.battle.count(0));
    }
}
