/*
 * Models a unit whose stats build up in layers: template data, growth per rank, flat bonuses,
 * equipment, kind-2 learned skills and equipment set bonuses. readFrom loads the template and
 * empties the six equipment slots, while writeTo and readFull save and restore the changing state
 * in one shared field order. gainExperience climbs the thresholds in GameContext.rankTable,
 * applying growth and teaching the table skill for each new rank. equipSlot and unequipSlot move
 * pieces between the slots and the bag in GameContext.battle, recount set matches, refresh and
 * return before/after stat deltas. canUse decides whether equipment or an item may be used and
 * leaves the reason for a refusal in message.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Character extends HeroUnit {
    /**
     * Saved in writeTo and restored in readFull; no other method shown here reads it.
     */
    boolean enabled;
    public short level;
    /**
     * Read in readFrom and matched against item.element in canUse mode 0.
     */
    private short element;
    /**
     * Per-rank increments loaded in readFrom and added to the base stats by applyGrowth and
     * applyGrowthTimes.
     */
    private short hpGrowth;
    private short atkGrowth;
    private short defGrowth;
    private short spdGrowth;
    private short hitGrowth;
    private short dodgeGrowth;
    private short critGrowth;
    private short magicGrowth;
    public final int tier;
    public short bonusMaxHp;
    public short bonusDefense;
    public short bonusMagic;
    public short bonusAttack;
    public short bonusSpeed;
    public short bonusCrit;
    public short bonusHit;
    public short bonusDodge;
    public int actionCount;
    /**
     * Item ids from ItemTable kind 0, one per slot, with -1 for an empty slot.
     */
    public short[] equipmentSlots;
    public short learnedCount;
    /**
     * Separate from rankExp: it drives experienceBonus and fills the last entry of getStatVector.
     */
    public int experience;
    public int experienceBonus;
    /**
     * Flags per equipment slot, set by countTierMatches when that slot holds a piece of set 0; the
     * other four arrays do the same for sets 1 to 4.
     */
    public boolean[] tier0Matched;
    public byte tier0Count;
    public boolean[] tier1Matched;
    public byte tier1Count;
    public boolean[] tier2Matched;
    public byte tier2Count;
    public boolean[] tier3Matched;
    public byte tier3Count;
    public boolean[] tier4Matched;
    public byte tier4Count;

    /**
     * equipmentSlots is not created here, so readFrom or readFull must run before any method that
     * walks the slots.
     */
    public Character() {
        this.tier = 1;
        this.bonusMaxHp = 0;
        this.bonusDefense = 0;
        this.bonusMagic = 0;
        this.bonusAttack = 0;
        this.bonusSpeed = 0;
        this.bonusCrit = 0;
        this.bonusHit = 0;
        this.bonusDodge = 0;
        this.actionCount = 0;
        this.learnedCount = 0;
        this.tier0Matched = new boolean[6];
        this.tier1Matched = new boolean[6];
        this.tier2Matched = new boolean[6];
        this.tier3Matched = new boolean[6];
        this.tier4Matched = new boolean[6];
    }

    public void takeTurn(final Battle battle, final Battle current, final HeroUnit target) {
        // Returns while any hit points remain; only a unit at zero or below reaches action 6, the
        // same action dispatchAction forces for dead units.
        if (super.currentHp > 0) return;
        this.dispatchAction(6);
    }

    public void gainExperience(final int n) {
        // 设置经验(升级)
        if (!this.alive || this.rank >= GameContext.rankTable.length - 1) return;
        this.rankExp += n;
        final StringBuffer sb = new StringBuffer();
        // Snapshot taken before any rank is gained so the popup can show how much each stat rose.
        final int[] vector = this.getStatVector();
        int oldRank = this.rank;
        while (this.rankExp >= GameContext.rankTable[this.rank]) {
            // At or past rankCap outside free mode, feature 4 is switched on and the loop stops,
            // leaving the surplus experience stored in rankExp.
            if (this.rank >= GameContext.rankCap & !GameContext.freeMode) {
                UiRenderer.enableFeature(GameContext.graphics, 4);
                if (this.rank < GameContext.rankCap) {
                    continue;
                }
                break;
            } else {
                /* 经验升级计算 */
                this.rankExp -= GameContext.rankTable[this.rank++];
                // Reaching the last index pins rankExp to the final table entry and skips growth
                // and the skill for that step.
                if (this.rank >= GameContext.rankTable.length - 1) {
                    this.rankExp = GameContext.rankTable[GameContext.rankTable.length - 1];
                    break;
                }
                // Growth comes first, then refreshState and resetTurn, so the new base stats are
                // in place before the rank's skill is learned.
                this.applyGrowth();
                this.refreshState();
                this.resetTurn();
                // Indexed by classIndex, then the new rank; -1 means no skill at that rank. Messages
                // are joined with '|' for the popup.
                final short skill = GameContext.skillTable[this.classIndex][this.rank];
                if (skill != -1) {
                    this.learnSkill(skill);
                    sb.append(this.message);
                    sb.append('|');
                }
            }
        }
        // The popup and the stat diff appear only when at least one rank was gained; otherwise the
        // method just waits a frame.
        if (this.rank > oldRank) {
            UiRenderer.showScrollableList(GameContext.graphics, this.charName + "\u5347\u7ea7\u4e86", oldRank + "\u7ea7->" + this.rank + "\u7ea7|" + sb.toString(), true);
            UiRenderer.waitFrames(1);
            // After minus before, entry by entry of getStatVector.
            final int[] vector2 = this.getStatVector();
            for (int i = 0; i < vector2.length; ++i) {
                vector2[i] -= vector[i];
            }
            UiRenderer.drawUnitStats(GameContext.graphics, vector2, true, this.classIndex, true, true, this);
        }
        UiRenderer.waitFrames(1);
    }

    public void applyGrowth() {
        // Hit points also get TextRenderer.randomInt(-1, 1) on top of hpGrowth; the other stats
        // rise by exactly their growth.
        this.baseHp += this.hpGrowth + TextRenderer.randomInt(-1, 1);
        this.baseAttack += this.atkGrowth;
        this.baseDefense += this.defGrowth;
        this.baseSpeed += this.spdGrowth;
        this.baseHit += this.hitGrowth;
        this.baseDodge += this.dodgeGrowth;
        this.baseCrit += this.critGrowth;
        this.baseMagic += this.magicGrowth;
    }

    /**
     * Applies n ranks at once without the hit point jitter; readFull calls it with the rank gap,
     * and a negative n lowers the stats.
     */
    public void applyGrowthTimes(final int n) {
        this.baseHp += n * this.hpGrowth;
        this.baseAttack += n * this.atkGrowth;
        this.baseDefense += n * this.defGrowth;
        this.baseSpeed += n * this.spdGrowth;
        this.baseHit += n * this.hitGrowth;
        this.baseDodge += n * this.dodgeGrowth;
        this.baseCrit += n * this.critGrowth;
        this.baseMagic += n * this.magicGrowth;
    }

    private void addItemStats(final Item item) {
        // Scales are integer percents of a base stat: attackScale 10 with baseHp 500 adds 50 to
        // maxHp on top of hpBonus; defenseScale works the same way on baseAttack.
        this.maxHp += item.hpBonus + item.attackScale * super.baseHp / 100;
        this.defense += item.defenseBonus + item.defenseScale * super.baseAttack / 100;
        this.magic += item.magicBonus;
        this.attack += item.attackBonus;
        this.speed += item.speedBonus;
        this.crit += item.critBonus;
        this.hit += item.hitBonus;
        this.dodge += item.dodgeBonus;
        // Both resistance bonuses are added and the sum is narrowed back to short.
        this.resistance = (short)(this.resistance + item.resistanceBonus + item.resistanceBonusExtra);
    }

    /**
     * Order: base stats from super, flat bonuses, equipped items, kind-2 learned skills, tier set
     * bonuses, then experienceBonus. Tier bonuses read the stored tier counts, which equipSlot,
     * unequipSlot and readFull refresh.
     */
    public void recalculateStats() {
        super.recalculateStats();
        this.maxHp += this.bonusMaxHp;
        this.defense += this.bonusDefense;
        this.magic += this.bonusMagic;
        this.attack += this.bonusAttack;
        this.speed += this.bonusSpeed;
        this.crit += this.bonusCrit;
        this.hit += this.bonusHit;
        this.dodge += this.bonusDodge;
        // Adds a tenth of luck times rank, truncated: luck 5 at rank 12 adds 6 to baseInitiative.
        this.initiative = (short)(this.baseInitiative + this.luck * this.rank / 10);
        for (int i = 0; i < this.equipmentSlots.length; ++i) {
            // Empty slots hold -1 and are skipped.
            if (this.equipmentSlots[i] > -1) {
                this.addItemStats(ItemTable.lookup(0, this.equipmentSlots[i]));
            }
        }
        for (int j = 0; j < this.learnedSkills.length; ++j) {
            if (this.learnedSkills[j] > -1) {
                final Item lookup = ItemTable.lookup(2, this.learnedSkills[j]);
                // Only kind-2 skills add stats. canUse counts this same kind toward its limit
                // of four.
                if (lookup.kind == 2) {
                    this.addItemStats(lookup);
                }
            }
        }
        // Set bonuses use the stored counts as they are; nothing here recounts them from the
        // slots.
        this.applyTierBonuses();
        this.updateExperienceBonus();
    }

    private int updateExperienceBonus() {
        // With item 70 in any slot, each full 50 experience gives 40: experience 130 gives 2 x 40
        // = 80. Otherwise the bonus is set back to 0.
        if (this.hasItem70Equipped() == 1) {
            this.experienceBonus = 40 * (this.experience / 50);
        } else {
            this.experienceBonus = 0;
        }
        return this.experienceBonus;
    }

    private void applyTierBonuses() {
        this.applyTier0Bonus();
        this.applyTier1Bonus();
        this.applyTier2Bonus();
        this.applyTier3Bonus();
        this.applyTier4Bonus();
    }

    private void applyTier4Bonus() {
        // Only a count of exactly 2 pays; any other count gives nothing from this set.
        if (this.tier4Count == 2) {
            this.defense += 400;
        }
    }

    private void applyTier3Bonus() {
        // Count 3 replaces the count-2 bonus; counts other than 2 and 3 add nothing.
        if (this.tier3Count == 2) {
            this.maxHp += 800;
        } else if (this.tier3Count == 3) {
            this.maxHp += 1200;
            this.crit += 60;
        }
    }

    /**
     * Each level replaces the lower ones rather than stacking. A count of 4 gives 400 attack,
     * not 200+300+400.
     */
    private void applyTier2Bonus() {
        if (this.tier2Count == 2) {
            this.attack += 200;
            this.speed += 200;
        } else if (this.tier2Count == 3) {
            this.attack += 300;
            this.speed += 300;
            this.maxHp += 600;
        } else if (this.tier2Count == 4) {
            this.attack += 400;
            this.speed += 400;
            this.maxHp += 800;
            this.hit += 400;
            this.dodge += 400;
            this.defense += 400;
        } else if (this.tier2Count == 5) {
            this.attack += 1250;
            this.speed += 1250;
            this.maxHp += 1500;
            this.hit += 1000;
            this.dodge += 1000;
            this.defense += 750;
            this.crit += 50;
            this.resistance += 5;
        }
    }

    private void applyTier1Bonus() {
        // Same replace-not-stack rule as the other sets, for counts 2 and 3 only.
        if (this.tier1Count == 2) {
            this.attack += 600;
            this.speed += 600;
        } else if (this.tier1Count == 3) {
            this.attack += 900;
            this.speed += 900;
            this.dodge += 900;
        }
    }

    private void applyTier0Bonus() {
        // Counts 2 to 4 pay, each replacing the level below; a count above 4 adds nothing.
        if (this.tier0Count == 2) {
            this.attack += 200;
            this.speed += 200;
        } else if (this.tier0Count == 3) {
            this.attack += 300;
            this.speed += 300;
            this.maxHp += 300;
        } else if (this.tier0Count == 4) {
            this.attack += 400;
            this.speed += 400;
            this.maxHp += 400;
            this.hit += 400;
            this.dodge += 400;
        }
    }

    public void resetTurn() {
        super.resetTurn();
        // actionCount is cleared along with the base class turn state.
        this.actionCount = 0;
    }

    public void readFrom(final DataInputStream dataInputStream) {
        super.readFrom(dataInputStream);
        try {
            // Template fields that follow the base class record: attack, defense, element, level,
            // then eight growth values in the order attack, defense, speed, hit, dodge, crit,
            // magic, hp.
            super.baseAttack = dataInputStream.readShort();
            this.baseDefense = dataInputStream.readShort();
            // The value is narrowed to a byte before widening, so 200 is stored as -56.
            this.element = (short)(byte)dataInputStream.readShort();
            this.level = dataInputStream.readShort();
            this.atkGrowth = dataInputStream.readShort();
            this.defGrowth = dataInputStream.readShort();
            this.spdGrowth = dataInputStream.readShort();
            this.hitGrowth = dataInputStream.readShort();
            this.dodgeGrowth = dataInputStream.readShort();
            this.critGrowth = dataInputStream.readShort();
            this.magicGrowth = dataInputStream.readShort();
            this.hpGrowth = dataInputStream.readShort();
            // A count-prefixed list of shorts that is read only to move past it.
            int n = dataInputStream.readShort();
            while (n-- > 0) {
                dataInputStream.readShort();
            }
            // Six slots, all empty; readFull may later replace the array with the saved length.
            this.equipmentSlots = new short[6];
            for (short n2 = 0; n2 < this.equipmentSlots.length; ++n2) {
                this.equipmentSlots[n2] = -1;
            }
            // Another count-prefixed list and then a UTF string are skipped the same way.
            int n4 = dataInputStream.readShort();
            while (n4-- > 0) {
                dataInputStream.readShort();
            }
            dataInputStream.readUTF();
        }
        catch (IOException ex) {}
    }

    public void writeTo(final DataOutputStream dataOutputStream) {
        try {
            // Save record that readFull reads back in exactly this order, so both methods must
            // change together. Each array is prefixed by a one-byte length.
            dataOutputStream.writeByte(this.equipmentSlots.length);
            for (int i = 0; i < this.equipmentSlots.length; ++i) {
                dataOutputStream.writeShort(this.equipmentSlots[i]);
            }
            dataOutputStream.writeByte(this.learnedSkills.length);
            for (int j = 0; j < this.learnedSkills.length; ++j) {
                dataOutputStream.writeShort(this.learnedSkills[j]);
            }
            // Rank is written as one byte and rankExp as an int.
            dataOutputStream.writeByte(this.rank);
            dataOutputStream.writeInt(this.rankExp);
            dataOutputStream.writeShort(this.bonusAttack);
            dataOutputStream.writeShort(this.bonusSpeed);
            dataOutputStream.writeShort(this.bonusCrit);
            dataOutputStream.writeShort(this.bonusDodge);
            dataOutputStream.writeShort(this.bonusHit);
            dataOutputStream.writeShort(this.bonusMaxHp);
            dataOutputStream.writeShort(this.bonusDefense);
            dataOutputStream.writeShort(this.bonusMagic);
            // baseHp is saved directly because applyGrowthTimes in readFull cannot reproduce the
            // random part that applyGrowth adds.
            dataOutputStream.writeShort(super.baseHp);
            dataOutputStream.writeByte(this.tier0Count);
            dataOutputStream.writeByte(this.tier1Count);
            dataOutputStream.writeByte(this.tier2Count);
            dataOutputStream.writeByte(this.tier3Count);
            dataOutputStream.writeByte(this.tier4Count);
            dataOutputStream.writeInt(this.experience);
            // Current hit points, mana and lastAction come last, matching where readFull reads
            // them after rebuilding derived stats.
            dataOutputStream.writeShort(super.currentHp);
            dataOutputStream.writeShort(super.mana);
            dataOutputStream.writeShort(this.lastAction);
            dataOutputStream.writeBoolean(this.enabled);
        }
        catch (IOException ex) {}
    }

    public void readFull(final DataInputStream dataInputStream) {
        try {
            // Array lengths come from the record, so the slot count follows the save rather than
            // the six set by readFrom.
            this.equipmentSlots = new short[dataInputStream.readByte()];
            for (int i = 0; i < this.equipmentSlots.length; ++i) {
                this.equipmentSlots[i] = dataInputStream.readShort();
            }
            this.learnedSkills = new short[dataInputStream.readByte()];
            for (int j = 0; j < this.learnedSkills.length; ++j) {
                this.learnedSkills[j] = dataInputStream.readShort();
            }
            this.rank = dataInputStream.readByte();
            // Re-applies growth for the ranks between lastRank and the saved rank: lastRank 1 and
            // rank 5 give four ranks. The baseHp read below overwrites the hit point part of this
            // growth.
            this.applyGrowthTimes(this.rank - this.lastRank);
            this.rankExp = dataInputStream.readInt();
            this.bonusAttack = dataInputStream.readShort();
            this.bonusSpeed = dataInputStream.readShort();
            this.bonusCrit = dataInputStream.readShort();
            this.bonusDodge = dataInputStream.readShort();
            this.bonusHit = dataInputStream.readShort();
            this.bonusMaxHp = dataInputStream.readShort();
            this.bonusDefense = dataInputStream.readShort();
            this.bonusMagic = dataInputStream.readShort();
            super.baseHp = dataInputStream.readShort();
            // Set counts are taken from the record as saved, not recounted from the slots, and the
            // matched flags are not restored.
            this.tier0Count = dataInputStream.readByte();
            this.tier1Count = dataInputStream.readByte();
            this.tier2Count = dataInputStream.readByte();
            this.tier3Count = dataInputStream.readByte();
            this.tier4Count = dataInputStream.readByte();
            this.experience = dataInputStream.readInt();
            // Derived stats are rebuilt before current hit points, mana and lastAction are read,
            // so the saved values are what stays in those fields.
            this.refreshState();
            this.resetTurn();
            super.currentHp = dataInputStream.readShort();
            super.mana = dataInputStream.readShort();
            this.lastAction = dataInputStream.readShort();
            // A saved hit point value of 0 marks the character dead; a nonzero value leaves alive
            // as it was.
            if (super.currentHp == 0) {
                this.alive = false;
            }
            this.enabled = dataInputStream.readBoolean();
        }
        catch (IOException ex) {}
    }

    public int pickAutoAction(final boolean auto) {
        // Auto mode always picks action 0; otherwise the unit menu decides.
        if (auto) return 0;
        return UiRenderer.runUnitMenu(this);
    }

    public void dispatchAction(int action) {
        // A dead character always performs action 6, whatever was asked.
        if (!this.alive) action = 6;
        switch (action) {
            case 0: {
                this.ui.performAction(action, false, false, true, false, this.posX, this.posY);
                // After the action, a character below a third of maxHp also runs action 5: with
                // maxHp 900 that happens at 299 hit points or fewer.
                if (super.currentHp < this.maxHp / 3) {
                    this.ui.performAction(5, false, false, true, false, this.posX, this.posY);
                    break;
                }
                break;
            }
            case 9:
            case 10: {
                // Apart from action 0, actions target the ui cursor position rather than the
                // character's own position.
                this.ui.performAction(action, false, false, true, false, this.ui.currentX, this.ui.currentY);
                break;
            }
            default: {
                this.ui.performAction(action, false, false, true, false, this.ui.currentX, this.ui.currentY);
                break;
            }
        }
    }

    public void learnSkill(final int n) {
        final Item lookup = ItemTable.lookup(2, n);
        // Three outcomes: a known skill only sets a message, a skill whose prerequisite is known
        // replaces that skill in the same slot, and anything else is appended.
        if (TextRenderer.contains((short)n, this.learnedSkills)) {
            this.message = "\u5df2\u7ecf\u9886\u609f" + lookup.name;
            return;
        }
        for (int i = 0; i < this.learnedSkills.length; ++i) {
            // Upgrade in place: knowing [4, 7] and learning 9, whose prerequisite is 7, gives [4,
            // 9]. Entries of -1 never match.
            if (this.learnedSkills[i] > -1 && this.learnedSkills[i] == lookup.prerequisiteSkill) {
                this.message = String.valueOf(lookup.name) + "\u7b49\u7ea7\u63d0\u5347";
                this.learnedSkills[i] = (short)n;
                return;
            }
        }
        this.message = "\u4e60\u5f97" + lookup.name;
        // Grows the array by one, keeping the old order and putting the new skill last.
        final short[] learnedSkills = new short[this.learnedSkills.length + 1];
        TextRenderer.copyRange(this.learnedSkills, 0, learnedSkills, 0, this.learnedSkills.length);
        learnedSkills[this.learnedSkills.length] = (short)n;
        this.learnedSkills = learnedSkills;
    }

    public Item chooseSkill(final boolean auto) {
        final Item[] lookupList = ItemTable.lookupList(2, this.learnedSkills, 12582912);
        // Auto mode always returns skill 0 of kind 2, not one from the filtered list.
        if (auto) return ItemTable.lookup(2, 0);
        return UiRenderer.selectMenuItem(lookupList, this, 2);
    }

    public Item[] getSkillsMatching(final int[] array) {
        final Vector vector = new Vector();
        for (int i = 0; i < this.learnedSkills.length; ++i) {
            if (this.learnedSkills[i] > -1) {
                final Item lookup = ItemTable.lookup(2, this.learnedSkills[i]);
                // Keeps learned skills whose kind appears in array, in learned order; no match
                // gives an empty array.
                if (TextRenderer.indexOf(lookup.kind, array) >= 0) {
                    vector.addElement(lookup);
                }
            }
        }
        final Item[] array2 = new Item[vector.size()];
        for (int j = 0; j < array2.length; ++j) {
            array2[j] = (Item)vector.elementAt(j);
        }
        return array2;
    }

    public Item chooseItem(final Battle battle, final boolean auto) {
        // Reads from GameContext.battle, not the battle argument, and keeps items of kinds 0, 2
        // and 3.
        final Item[] items = GameContext.battle.findItems(new int[] { 0, 2, 3 }, true);
        // Auto mode picks one at random; with no items, even auto mode falls through to the menu.
        if (auto && items.length > 0) return items[TextRenderer.randomInt(0, items.length - 1)];
        return UiRenderer.selectMenuItem(items, this, 1);
    }

    public void useItem(final Inventory inventory, final Item item) {
        // Kind 1 items teach skillId through learnSkill instead of going to the base class; stats
        // are refreshed either way.
        if (item.kind != 1) {
            super.useItem(inventory, item);
        } else {
            this.learnSkill(item.skillId);
        }
        this.refreshState();
    }

    public int[] getStatVector() {
        // Fixed ten-entry layout: callers subtract two vectors entry by entry, so positions must
        // stay the same between calls.
        return new int[] { this.speed, this.attack, this.crit, -this.luck * this.crit, this.maxHp, super.defense, this.speed, this.dodge / 100, this.hit, this.experience };
    }

    public Item getEquipment(final int slot) {
        // slot must be a valid slot index; an empty slot returns null.
        if (this.equipmentSlots[slot] == -1) return null;
        return ItemTable.lookup(0, this.equipmentSlots[slot]);
    }

    public int[] diffStatVector(final Item item) {
        // The current vector only supplies the array; all ten entries are replaced with
        // new-minus-worn bonuses.
        final int[] statVector = this.getStatVector();
        Item equipment = this.getEquipment(item.slotIndex);
        // An empty slot is compared against a freshly constructed Item.
        if (equipment == null) {
            equipment = new Item();
        }
        statVector[0] = item.attackBonus - equipment.attackBonus;
        statVector[1] = item.speedBonus - equipment.speedBonus;
        statVector[2] = item.hpBonus - equipment.hpBonus;
        statVector[3] = item.defenseBonus - equipment.defenseBonus;
        statVector[4] = item.critBonus - equipment.critBonus;
        statVector[5] = item.dodgeBonus - equipment.dodgeBonus;
        statVector[6] = item.hitBonus - equipment.hitBonus;
        statVector[7] = item.dodgeBonus - equipment.dodgeBonus;
        statVector[8] = item.hitBonus - equipment.hitBonus;
        statVector[9] = item.hitBonus - equipment.hitBonus;
        return statVector;
    }

    public Item[] findEquipmentFor(final Item item, final int kind) {
        // Bag items of the given kind, minus any with the same id as item, kept only when
        // canUse(0) accepts them; a null item excludes nothing. Each refusal also overwrites
        // message.
        final Item[] items = GameContext.battle.listItems(new int[] { kind });
        final Vector vector = new Vector();
        for (int i = 0; i < items.length; ++i) {
            if ((item == null || item.id != items[i].id) && this.canUse(0, items[i])) {
                vector.addElement(items[i]);
            }
        }
        final Item[] array = new Item[vector.size()];
        for (int j = 0; j < array.length; ++j) {
            array[j] = (Item)vector.elementAt(j);
        }
        return array;
    }

    /**
     * Puts the piece back in the bag and returns the after-minus-before stat deltas.
     */
    public int[] unequipSlot(final int slot) {
        final int[] stats = this.getStatVector();
        // The piece returns to the bag before the slot is emptied.
        GameContext.battle.addItem(this.equipmentSlots[slot], 1);
        this.equipmentSlots[slot] = -1;
        // Counts are rebuilt before refreshState so the set bonuses follow the new slots.
        this.clearTierCounts();
        this.countTierMatches();
        this.refreshState();
        final int[] statVector = this.getStatVector();
        for (int i = 0; i < stats.length; ++i) {
            statVector[i] -= stats[i];
        }
        return statVector;
    }

    /**
     * Takes the item out of the bag and puts the old piece back. Returns stat deltas, or null when
     * canUse(0, item) refuses. A null item empties the slot.
     */
    public int[] equipSlot(final int slot, final Item item) {
        // Snapshot is taken first; the early null return leaves slots, bag and stats untouched.
        final int[] stats = this.getStatVector();
        if (item != null && !this.canUse(0, item)) {
            return null;
        }
        final short previous = this.equipmentSlots[slot];
        // The worn piece goes back to the bag before the new one is taken out, so swapping for a
        // piece with the same id leaves the bag count unchanged.
        if (previous > -1) {
            GameContext.battle.addItem(previous, 1);
        }
        if (item == null) {
            this.equipmentSlots[slot] = -1;
        } else {
            this.equipmentSlots[slot] = (short)item.id;
            GameContext.battle.removeItem(item.id, 1);
        }
        this.clearTierCounts();
        this.countTierMatches();
        this.hasItem70Equipped();
        this.refreshState();
        final int[] statVector = this.getStatVector();
        for (int i = 0; i < stats.length; ++i) {
            statVector[i] -= stats[i];
        }
        return statVector;
    }

    /* 重置tier计数 */
    private void clearTierCounts() {
        // Clears all five counts and the matched flags for slots 0 to 5.
        this.tier4Count = this.tier3Count = this.tier2Count = this.tier1Count = this.tier0Count = 0;
        for (short n = 0; n < 6; ++n) {
            this.tier0Matched[n] = false;
            this.tier1Matched[n] = false;
            this.tier2Matched[n] = false;
            this.tier3Matched[n] = false;
            this.tier4Matched[n] = false;
        }
    }

    /* 是否装备了编号70的装备 */
    private int hasItem70Equipped() {
        // Returns 1 when any slot holds id 70, 0 otherwise.
        for (int i = 0; i < this.equipmentSlots.length; ++i) {
            if (this.equipmentSlots[i] == 70) {
                return 1;
            }
        }
        return 0;
    }

    /* 装备命中tier套装次数 */
    private void countTierMatches() {
        // Each slot is checked against every entry of every row in GameContext.tierSets, but only
        // rows 0 to 4 are counted, and a slot matching two entries of one row adds 2. Two slots
        // holding pieces of set 2 give tier2Count 2.
        for (int i = 0; i < this.equipmentSlots.length; ++i) {
            for (int j = 0; j < GameContext.tierSets.length; ++j) {
                for (int k = 0; k < GameContext.tierSets[j].length; ++k) {
                    if (j == 0) {
                        if (this.equipmentSlots[i] == GameContext.tierSets[j][k]) {
                            ++this.tier0Count;
                            this.tier0Matched[i] = true;
                        }
                    } else if (j == 1) {
                        if (this.equipmentSlots[i] == GameContext.tierSets[j][k]) {
                            ++this.tier1Count;
                            this.tier1Matched[i] = true;
                        }
                    } else if (j == 2) {
                        if (this.equipmentSlots[i] == GameContext.tierSets[j][k]) {
                            ++this.tier2Count;
                            this.tier2Matched[i] = true;
                        }
                    } else if (j == 3) {
                        if (this.equipmentSlots[i] == GameContext.tierSets[j][k]) {
                            ++this.tier3Count;
                            this.tier3Matched[i] = true;
                        }
                    } else if (j == 4 && this.equipmentSlots[i] == GameContext.tierSets[j][k]) {
                        ++this.tier4Count;
                        this.tier4Matched[i] = true;
                    }
                }
            }
        }
    }

    public boolean canUse(final int mode, final Item item) {
        // Base class checks come first; each refusal below leaves its reason in message, and the
        // first failing check decides which one.
        if (!super.canUse(mode, item)) return false;
        if (mode == 0) {
            // An item of class 4 fits any class; one of element 2 fits any element.
            if (item.classIndex != 4 && item.classIndex != this.classIndex) {
                this.message = "\u4e0d\u80fd\u4f7f\u7528";
                return false;
            }
            if (item.element != 2 && this.element != item.element) {
                this.message = "\u4e0d\u80fd\u4f7f\u7528";
                return false;
            }
        } else if (mode == 1) {
            // A kind 1 item teaches skillId, so that skill is looked up in kind 2 and checked
            // before use.
            if (item.kind == 1) {
                final Item lookup = ItemTable.lookup(2, item.skillId);
                // Recounted on every call from learnedSkills rather than kept from earlier calls.
                this.learnedCount = 0;
                for (int i = 0; i < this.learnedSkills.length; ++i) {
                    if (this.learnedSkills[i] > -1 && ItemTable.lookup(2, this.learnedSkills[i]).kind == 2) {
                        ++this.learnedCount;
                    }
                }
                if (this.learnedCount >= 4) {
                    this.message = "\u79d8\u7c4d\u53ea\u80fd\u5b66\u4e604\u4e2a";
                    return false;
                }
                // The taught skill's requiredRank is checked here, and the item's own minRank
                // again at the end.
                if (lookup.requiredRank > this.rank) {
                    this.message = "\u4f7f\u7528\u7ea7\u522b\u4e0d\u591f";
                    return false;
                }
                if (TextRenderer.contains(item.skillId, this.learnedSkills)) {
                    this.message = "\u5df2\u9886\u609f\u6b64\u6280\u80fd";
                    return false;
                }
                // A prerequisite of 0 or below means none is needed.
                if (lookup.prerequisiteSkill > 0 && !TextRenderer.contains((short)lookup.prerequisiteSkill, this.learnedSkills)) {
                    this.message = "\u8bf7\u5b66\u4e60\u4e0a\u7ea7\u6280\u80fd";
                    return false;
                }
            } else if (item.kind == 3) {
                this.message = "\u4efb\u52a1\u9053\u5177\u4e0d\u53ef\u4f7f\u7528";
                return false;
            }
        }
        // Applies to every mode: a dead character can only use items marked usableWhenDead.
        if (!this.alive && !item.usableWhenDead) {
            this.message = "\u89d2\u8272\u5df2\u7ecf\u6b7b\u4ea1";
            return false;
        }
        if (this.rank < item.minRank) {
            this.message = "\u4f7f\u7528\u7ea7\u522b\u4e0d\u591f";
            return false;
        }
        return true;
    }
}
