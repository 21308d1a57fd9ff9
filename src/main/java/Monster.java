/*
 * Builds an enemy unit from stream data, using fixed attack and defense formulas and
 * count-prefixed skill, drop and chance lists. resetForBattle sets its battle-start values from
 * its own stats. pickAutoAction rolls against skillChances, stores the winning skill and returns
 * action 2. dispatchAction turns action codes into ui calls, and chooseSkill then hands back the
 * stored skill.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy unit. Its stats and skill lists come from readFrom, and pickAutoAction stores its
 * chosen skill in chosenSkillId.
 */
public class Monster extends HeroUnit {
    public short chosenSkillId;
    public int baseScore;
    public short baseValue;
    public short[] attackSkills;
    public short[] defenseSkills;
    public short[] passiveSkills;
    public short[] dropIds;
    /**
     * Thresholds by index, compared in pickAutoAction with the skill at the same index of
     * learnedSkills.
     */
    public short[] skillChances;

    public Monster() {
        chosenSkillId = 0;
    }

    /**
     * baseValue is not copied and starts at 0, as does chosenSkillId.
     */
    public Monster(final Monster monster) {
        super(monster);
        this.baseScore = monster.baseScore;
        this.attackSkills = TextRenderer.copyShorts(monster.attackSkills);
        this.passiveSkills = TextRenderer.copyShorts(monster.passiveSkills);
        this.defenseSkills = TextRenderer.copyShorts(monster.defenseSkills);
        this.dropIds = TextRenderer.copyShorts(monster.dropIds);
        this.skillChances = TextRenderer.copyShorts(monster.skillChances);
    }

    /**
     * A living monster acts: it waits for its sprite, waits one turn, and attacks only when current
     * is GameContext.battle. A target that is not a Character is passed on as null.
     */
    public void takeTurn(final Battle battle, final Battle current, final HeroUnit target) {
        if (super.currentHp <= 0) return;
        this.ui.waitForConfirm(false);
        this.addWaitTurns(1);
        if (current != GameContext.battle) return;
        if (target instanceof Character) {
            GameContext.battle.performAttack(this, target);
        } else {
            GameContext.battle.performAttack(this, null);
        }
    }

    public void readFrom(final DataInputStream dataInputStream) {
        super.readFrom(dataInputStream);
        // Flag 0x40 multiplies baseHit and baseSpeed by ten, so 35 becomes 350; the same flag
        // makes pickAutoAction skip its roll.
        if ((Effects.flags & 0x40) != 0x0) {
            this.baseHit *= 10;
            this.baseSpeed *= 10;
        }
        // Attack comes from rank alone, 20 per rank on top of 140, so rank 3 gives 200; defense is
        // always 100 whatever the stream held.
        this.baseAttack = (short)(this.rank * 20 + 140);
        this.baseDefense = 100;
        try {
            this.baseScore = dataInputStream.readShort();
            this.baseValue = dataInputStream.readShort();
            // Each list is a short count then that many shorts, in the order attack, passive,
            // defense, drops, chances.
            this.attackSkills = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.attackSkills.length; ++i) {
                this.attackSkills[i] = dataInputStream.readShort();
            }
            this.passiveSkills = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.passiveSkills.length; ++i) {
                this.passiveSkills[i] = dataInputStream.readShort();
            }
            this.defenseSkills = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.defenseSkills.length; ++i) {
                this.defenseSkills[i] = dataInputStream.readShort();
            }
            this.dropIds = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.dropIds.length; ++i) {
                this.dropIds[i] = dataInputStream.readShort();
            }
            this.skillChances = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.skillChances.length; ++i) {
                this.skillChances[i] = dataInputStream.readShort();
            }
            // Three trailing shorts are read only to move past them.
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
        }
        catch (IOException ex) {}
    }

    public void resetForBattle() {
        super.resetForBattle();
        // Battle start restores full hit points, and the mana and lastAction fields take the
        // defense and magic values.
        super.currentHp = this.maxHp;
        super.mana = this.defense;
        super.lastAction = this.magic;
    }

    /**
     * Each skillChances[i] is compared with roll(99) and picks learnedSkills[i], so learnedSkills
     * must be at least as long as skillChances. The 0x40 flag skips the roll.
     */
    public int pickAutoAction(final boolean auto) {
        // Manual mode returns action 0 at once.
        if (!auto) return 0;
        if (this.skillChances.length <= 0) return 0;
        for (int i = 0; i < this.skillChances.length; ++i) {
            // While blockTurns is positive the monster returns 0 before any roll.
            if (this.blockTurns > 0) return 0;
            // The first index whose roll passes and whose skill canUse(2) accepts wins: with
            // skillChances[0] 30, a roll below 30 picks learnedSkills[0]; otherwise index 1 is
            // tried.
            if (TextRenderer.roll(99) < this.skillChances[i] || (Effects.flags & 0x40) != 0x0) {
                if (this.canUse(2, ItemTable.lookup(2, this.learnedSkills[i]))) {
                    this.chosenSkillId = this.learnedSkills[i];
                    // Action 2 is the skill case in dispatchAction.
                    return 2;
                }
            }
        }
        return 0;
    }

    public void dispatchAction(final int action) {
        // Codes are remapped: 4 and 8 run action 0 at the cursor with the second flag set, 5
        // re-dispatches as 0, 7 runs 3, and 9 and 10 run 9.
        switch (action) {
            case 0: {
                this.ui.performAction(action, false, false, true, false, this.posX, this.posY);
                break;
            }
            case 2: {
                this.ui.performAction(action, true, false, false, false, this.posX, this.posY);
                break;
            }
            case 4:
            case 8: {
                this.ui.performAction(0, true, false, false, false, this.ui.currentX, this.ui.currentY);
                break;
            }
            case 5: {
                this.dispatchAction(0);
                break;
            }
            case 7: {
                this.ui.performAction(3, false, false, true, false, this.posX, this.posY);
                break;
            }
            case 9:
            case 10: {
                this.ui.performAction(9, false, false, false, false, this.ui.currentX, this.ui.currentY);
                break;
            }
            default: {
                this.ui.performAction(action, false, false, false, false, this.ui.currentX, this.ui.currentY);
                break;
            }
        }
    }

    public Item chooseSkill(final boolean auto) {
        // Ignores auto and returns whatever chosenSkillId holds, which is skill 0 until
        // pickAutoAction stores another.
        return ItemTable.lookup(2, this.chosenSkillId);
    }

    public Item chooseItem(final Battle battle, final boolean auto) {
        // Monsters never choose an item.
        return null;
    }
}
