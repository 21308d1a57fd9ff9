/*
 * Drives battles through the running game by key presses and also calls battle and monster methods
 * directly, checking rank gains and the rank cap, drops, recovery after a defeat, hit and miss
 * damage, and monster skill choice. Each test starts a fresh game through Game.start and takes the
 * two party members from GameContext.party, and the @After step clears the battle's units so none
 * outlast a test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    private Character lin;
    private Character su;

    @Before
    public void start() {
        Game.start();
        this.lin = GameContext.party[0];
        this.su = GameContext.party[1];
    }

    @After
    public void end() {
        // Clears the units left by a test that called battle.start directly, so they do not carry
        // into the next test.
        GameContext.battle.units = null;
    }

    /**
     * Raising the base stats and then calling refreshState recomputes the derived ones; currentHp
     * is set only afterwards so it fills the new, larger maxHp.
     */
    private static void strengthen(final Character c) {
        c.baseAttack = 5000;
        c.baseHit = 1000;
        c.baseHp = 30000;
        c.refreshState();
        c.currentHp = c.maxHp;
    }

    @Test
    public void aBattlePlayedByKeysIsWonLevelsUpAndStopsAtTheTrialCap() {
        // Keeps only the first monster template, so the foe in these battles is known.
        GameContext.monsters = new Monster[] { GameContext.monsters[0] };
        strengthen(this.lin);
        strengthen(this.su);
        // Experience one short of the sum of the first two table entries, so the battle's reward
        // carries lin past both, from rank 1 to the asserted rank 3.
        this.lin.rankExp = GameContext.rankTable[1] + GameContext.rankTable[2] - 1;
        // su sits at the cap one point short of the next entry, so the reward would level it if
        // the cap did not hold.
        this.su.rank = (short)GameContext.rankCap;
        this.su.rankExp = GameContext.rankTable[GameContext.rankCap] - 1;
        // FIRE from the main menu starts the battle, state 1, and fireUntilMenu presses on until
        // state is 0 again.
        Game.press(Game.FIRE);
        assertEquals(1, TextRenderer.state);
        Game.fireUntilMenu();
        assertEquals(0, TextRenderer.state);
        assertEquals("two levels", 3, this.lin.rank);
        assertTrue("the skill of rank 2", TextRenderer.contains((short)1, this.lin.learnedSkills));
        assertEquals(GameContext.rankCap, this.su.rank);
        assertFalse(GameContext.freeMode);
        assertTrue("the drops reach the bag", GameContext.battle.count(6) >= 1 && GameContext.battle.count(0) >= 4);
    }

    @Test
    public void aLostBattleRevivesTheParty() {
        // With 1 HP and no hit chance the party cannot win, so the battle is lost.
        for (int i = 0; i < 2; ++i) {
            final Character c = GameContext.party[i];
            c.baseHp = 1;
            c.baseHit = 0;
            c.refreshState();
        }
        Game.press(Game.FIRE);
        Game.fireUntilMenu();
        assertEquals(0, TextRenderer.state);
        assertTrue(this.lin.alive && this.su.alive);
        // Both are revived at full HP, which here is 1 because baseHp is 1.
        assertEquals(this.lin.maxHp, this.lin.currentHp);
        assertEquals(1, this.lin.currentHp);
    }

    @Test
    public void performAttackHitsMissesKillsAndFindsATarget() {
        final Battle battle = GameContext.battle;
        battle.start();
        final Monster monster = (Monster)battle.units.lastElement();
        battle.skill = ItemTable.lookup(2, 0);
        // Hit 1000 and crit 0 make the blow land without a critical, so the damage is exactly
        // attack minus defense.
        this.lin.hit = 1000;
        this.lin.crit = 0;
        monster.currentHp = 1000;
        battle.performAttack(this.lin, monster);
        assertEquals(1000 - (this.lin.attack - monster.defense), monster.currentHp);

        // Hit 0 makes the attack miss, so HP stays where the first blow left it.
        this.lin.hit = 0;
        battle.performAttack(this.lin, monster);
        assertEquals("a miss", 1000 - (this.lin.attack - monster.defense), monster.currentHp);

        this.lin.hit = 1000;
        // A 1 HP target dies and its HP ends at exactly 0, not below.
        monster.currentHp = 1;
        battle.performAttack(this.lin, monster);
        assertFalse(monster.alive);
        assertEquals(0, monster.currentHp);

        final Monster wolf = new Monster(GameContext.monsters[0]);
        wolf.resetForBattle();
        wolf.hit = 1000;
        wolf.crit = 0;
        battle.skill = ItemTable.lookup(2, 9);
        final int hp = this.lin.currentHp + this.su.currentHp;
        // A null target makes the monster pick a party member itself, so only the sum of both
        // members' HP can be checked.
        battle.performAttack(wolf, null);
        assertTrue("a party member is struck", this.lin.currentHp + this.su.currentHp < hp);
        assertEquals(wolf.defense - 20, wolf.mana);
    }

    @Test
    public void monstersChooseSkillsByChanceAndManaAndOnlyTheLivingAct() {
        final Monster wolf = new Monster(GameContext.monsters[0]);
        wolf.resetForBattle();
        // With a certain skill chance the result depends on the flag alone: 0 when false, 2 when
        // true, and the chosen skill is 9.
        wolf.skillChances = new short[] { 100 };
        assertEquals(0, wolf.pickAutoAction(false));
        assertEquals(2, wolf.pickAutoAction(true));
        assertEquals(9, wolf.chooseSkill(true).id);
        // Clearing the chosen skill and draining mana leaves the skill unaffordable, so the plain
        // action 0 comes back.
        wolf.chosenSkillId = 0;
        wolf.mana = 0;
        assertEquals("short of mana", 0, wolf.pickAutoAction(true));
        assertEquals(0, wolf.chooseSkill(true).id);
        wolf.mana = 100;
        // A wait turn blocks the skill even with mana restored.
        wolf.addWaitTurns(1);
        assertEquals("waiting", 0, wolf.pickAutoAction(true));
        wolf.skillChances = new short[] { 0 };
        wolf.resetTurn();
        assertEquals(0, wolf.pickAutoAction(true));

        // With HP 0 takeTurn must do nothing, and blockTurns staying 0 shows the turn was skipped.
        wolf.currentHp = 0;
        wolf.takeTurn(GameContext.battle, GameContext.battle, this.lin);
        assertEquals("a dead monster does not act", 0, wolf.blockTurns);
    }
}
