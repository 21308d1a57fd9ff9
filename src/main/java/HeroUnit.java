import java.io.DataInputStream;
import java.io.IOException;

/**
 * What a party member and an enemy share: the head of a template record, base and derived stats,
 * the battle state, and the sprite (ui) that shows the unit on the battle screen.
 */
public abstract class HeroUnit {
    public String charName;
    /** The class: the row of GameContext.skillTable. */
    public short classIndex;
    public short rank;
    /** The rank of the template. */
    public short lastRank;
    public int rankExp;
    public short baseHp;
    public short baseAttack;
    public short baseDefense;
    public short baseSpeed;
    public short baseHit;
    public short baseDodge;
    public short baseCrit;
    public short baseMagic;
    public short baseInitiative;
    public short luck;
    public int maxHp;
    public int attack;
    public int defense;
    public int speed;
    public int hit;
    public int dodge;
    public int crit;
    public int magic;
    public short initiative;
    public short resistance;
    public int currentHp;
    public int mana;
    public int lastAction;
    public boolean alive = true;
    public int blockTurns;
    public short[] learnedSkills;
    public String message;
    /** Home position on the battle screen. */
    public int posX;
    public int posY;
    public final UiRenderer ui = new UiRenderer(this);

    public HeroUnit() {
    }

    public HeroUnit(final HeroUnit unit) {
        this.charName = unit.charName;
        this.classIndex = unit.classIndex;
        this.rank = unit.rank;
        this.lastRank = unit.lastRank;
        this.rankExp = unit.rankExp;
        this.baseHp = unit.baseHp;
        this.baseAttack = unit.baseAttack;
        this.baseDefense = unit.baseDefense;
        this.baseSpeed = unit.baseSpeed;
        this.baseHit = unit.baseHit;
        this.baseDodge = unit.baseDodge;
        this.baseCrit = unit.baseCrit;
        this.baseMagic = unit.baseMagic;
        this.baseInitiative = unit.baseInitiative;
        this.luck = unit.luck;
        this.learnedSkills = TextRenderer.copyShorts(unit.learnedSkills);
    }

    /**
     * The head of a template record: name, class, rank, base stats and the learned skills.
     */
    public void readFrom(final DataInputStream dataInputStream) {
        try {
            this.charName = dataInputStream.readUTF();
            this.classIndex = dataInputStream.readShort();
            this.rank = this.lastRank = dataInputStream.readShort();
            this.baseHp = dataInputStream.readShort();
            this.baseSpeed = dataInputStream.readShort();
            this.baseHit = dataInputStream.readShort();
            this.baseDodge = dataInputStream.readShort();
            this.baseCrit = dataInputStream.readShort();
            this.baseMagic = dataInputStream.readShort();
            this.baseInitiative = dataInputStream.readShort();
            this.luck = dataInputStream.readShort();
            this.learnedSkills = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.learnedSkills.length; ++i) {
                this.learnedSkills[i] = dataInputStream.readShort();
            }
        }
        catch (IOException ex) {}
    }

    public void recalculateStats() {
        this.maxHp = this.baseHp;
        this.attack = this.baseAttack;
        this.defense = this.baseDefense;
        this.speed = this.baseSpeed;
        this.hit = this.baseHit;
        this.dodge = this.baseDodge;
        this.crit = this.baseCrit;
        this.magic = this.baseMagic;
        this.initiative = this.baseInitiative;
        this.resistance = 0;
    }

    public void refreshState() {
        this.recalculateStats();
        if (this.currentHp > this.maxHp) {
            this.currentHp = this.maxHp;
        }
    }

    public void resetTurn() {
        this.blockTurns = 0;
    }

    /**
     * At battle start the stats are fresh and mana is full.
     */
    public void resetForBattle() {
        this.refreshState();
        this.resetTurn();
        this.mana = this.magic;
    }

    public void addWaitTurns(final int n) {
        this.blockTurns += n;
    }

    /**
     * Mode 2 is a skill, refused while mana is below its cost. Other modes are left to subclasses.
     */
    public boolean canUse(final int mode, final Item item) {
        if (mode == 2 && this.mana < item.cost) {
            this.message = "\u6cd5\u529b\u4e0d\u8db3";
            return false;
        }
        return true;
    }

    /**
     * Uses one of the goods from the inventory: it restores hpBonus HP and, when usableWhenDead,
     * also revives.
     */
    public void useItem(final Inventory inventory, final Item item) {
        if (item.usableWhenDead) {
            this.alive = true;
        }
        this.currentHp += item.hpBonus;
        this.message = item.name + ": \u751f\u547d+" + item.hpBonus;
        inventory.removeItem(item.id, 1);
    }

    public abstract void takeTurn(final Battle battle, final Battle current, final HeroUnit target);

    public abstract int pickAutoAction(final boolean auto);

    public abstract void dispatchAction(final int action);

    public abstract Item chooseSkill(final boolean auto);

    public abstract Item chooseItem(final Battle battle, final boolean auto);
}
