import java.io.DataInputStream;
import java.io.IOException;

/**
 * One goods or skill record of an ItemTable. hpBonus adds to maxHp (a potion heals that much),
 * attackBonus to attack. A new Item is all zeros, which stands for an empty equipment slot.
 */
public class Item {
    public int id;
    public String name;
    public int kind;
    public int slotIndex;
    public int classIndex;
    public int element;
    public int minRank;
    public int requiredRank;
    public int prerequisiteSkill;
    public short skillId;
    public int cost;
    public int attackScale;
    public int hpBonus;
    public int defenseBonus;
    public int defenseScale;
    public int attackBonus;
    public int speedBonus;
    public int critBonus;
    public int hitBonus;
    public int dodgeBonus;
    public int magicBonus;
    public int resistanceBonus;
    public int resistanceBonusExtra;
    public int flags;
    public boolean usableWhenDead;

    /**
     * Reads one record; the field order is fixed by the data. Equipment (kinds 4..9) sits in slot
     * kind - 4.
     */
    public void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.id = dataInputStream.readShort();
        this.name = dataInputStream.readUTF();
        this.kind = dataInputStream.readShort();
        this.slotIndex = this.kind - 4;
        this.classIndex = dataInputStream.readShort();
        this.element = dataInputStream.readShort();
        this.minRank = dataInputStream.readShort();
        this.requiredRank = dataInputStream.readShort();
        this.prerequisiteSkill = dataInputStream.readShort();
        this.skillId = dataInputStream.readShort();
        this.cost = dataInputStream.readShort();
        this.attackScale = dataInputStream.readShort();
        this.hpBonus = dataInputStream.readShort();
        this.defenseBonus = dataInputStream.readShort();
        this.defenseScale = dataInputStream.readShort();
        this.attackBonus = dataInputStream.readShort();
        this.speedBonus = dataInputStream.readShort();
        this.critBonus = dataInputStream.readShort();
        this.hitBonus = dataInputStream.readShort();
        this.dodgeBonus = dataInputStream.readShort();
        this.magicBonus = dataInputStream.readShort();
        this.resistanceBonus = dataInputStream.readShort();
        this.resistanceBonusExtra = dataInputStream.readShort();
        this.flags = dataInputStream.readInt();
        this.usableWhenDead = dataInputStream.readBoolean();
    }
}
