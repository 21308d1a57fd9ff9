import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The fight, and the bag it shares with the menus (GameContext.battle). units holds the fighters
 * while a fight runs and is null otherwise.
 */
public class Battle extends Inventory {
    public Vector units;
    /** The skill of the strike that performAttack resolves. */
    public Item skill;
    /** Auto mode plays the party's turns until a key is pressed. */
    public boolean auto;

    /**
     * The party's enabled living members against one to three copies of monster templates.
     */
    public void start() {
        this.units = new Vector();
        for (int i = 0; i < GameContext.party.length; ++i) {
            if (GameContext.party[i].enabled && GameContext.party[i].alive) {
                this.join(GameContext.party[i], 20, 40 + this.units.size() * 80);
            }
        }
        final int n = this.units.size();
        for (int i = TextRenderer.randomInt(1, 3); i > 0; --i) {
            this.join(new Monster(GameContext.monsters[TextRenderer.roll(GameContext.monsters.length - 1)]), 140, 20 + (this.units.size() - n) * 60);
        }
        this.auto = false;
    }

    private void join(final HeroUnit unit, final int x, final int y) {
        unit.resetForBattle();
        unit.posX = x;
        unit.posY = y;
        unit.dispatchAction(0);
        this.units.addElement(unit);
    }

    /**
     * Runs a fight from start to end: rounds by initiative until one side has fallen, then the
     * victory (experience and drops) or the defeat (the party revived).
     */
    public void fight() {
        this.start();
        while (this.outcome() == 0) {
            final HeroUnit[] order = new HeroUnit[this.units.size()];
            this.units.copyInto(order);
            for (int i = 0; i < order.length; ++i) {
                for (int j = i + 1; j < order.length; ++j) {
                    if (order[j].initiative > order[i].initiative) {
                        final HeroUnit unit = order[i];
                        order[i] = order[j];
                        order[j] = unit;
                    }
                }
                order[i].resetTurn();
            }
            for (int i = 0; i < order.length && this.outcome() == 0; ++i) {
                this.turn(order[i]);
            }
        }
        final Graphics g = GameContext.graphics;
        if (this.outcome() == 1) {
            int exp = 0;
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.units.size(); ++i) {
                final HeroUnit unit = (HeroUnit)this.units.elementAt(i);
                if (unit instanceof Monster) {
                    final Monster monster = (Monster)unit;
                    exp += monster.baseScore;
                    for (int j = 0; j < monster.dropIds.length; ++j) {
                        this.addItem(monster.dropIds[j], 1);
                        sb.append('|').append(ItemTable.lookup(0, monster.dropIds[j]).name);
                    }
                } else {
                    unit.dispatchAction(9);
                }
            }
            UiRenderer.showScrollableList(g, "\u80dc\u5229", "\u7ecf\u9a8c+" + exp + sb.toString(), true);
            for (int i = 0; i < this.units.size(); ++i) {
                if (this.units.elementAt(i) instanceof Character) {
                    ((Character)this.units.elementAt(i)).gainExperience(exp);
                }
            }
        } else {
            UiRenderer.showScrollableList(g, "\u6218\u8d25", "\u5168\u5458\u590d\u6d3b", true);
            for (int i = 0; i < GameContext.party.length; ++i) {
                final Character c = GameContext.party[i];
                c.alive = true;
                c.refreshState();
                c.currentHp = c.maxHp;
            }
        }
        this.units = null;
    }

    /**
     * 0 while both sides stand, 1 when every monster has fallen, 2 when the party has.
     */
    private int outcome() {
        boolean party = false;
        boolean monsters = false;
        for (int i = 0; i < this.units.size(); ++i) {
            final HeroUnit unit = (HeroUnit)this.units.elementAt(i);
            if (unit.alive) {
                if (unit instanceof Monster) {
                    monsters = true;
                } else {
                    party = true;
                }
            }
        }
        return !monsters ? 1 : (party ? 0 : 2);
    }

    private void turn(final HeroUnit unit) {
        if (unit instanceof Monster) {
            final Monster monster = (Monster)unit;
            monster.chosenSkillId = 0;
            monster.pickAutoAction(true);
            this.skill = monster.chooseSkill(true);
            monster.takeTurn(this, this, null);
            return;
        }
        final Character c = (Character)unit;
        c.takeTurn(this, this, null);
        while (c.alive) {
            int action = c.pickAutoAction(this.auto);
            if (action == 3) {
                this.auto = true;
                action = 0;
            }
            Item skill = ItemTable.lookup(2, 0);
            if (action == 1) {
                final Item item = c.chooseItem(this, this.auto);
                if (item == null) {
                    continue;
                }
                if (UiRenderer.useItem(c, item)) {
                    return;
                }
                continue;
            }
            if (action == 2) {
                skill = c.chooseSkill(this.auto);
                if (skill == null) {
                    continue;
                }
                if (!c.canUse(2, skill)) {
                    UiRenderer.showScrollableList(GameContext.graphics, c.charName, c.message, true);
                    continue;
                }
            }
            this.skill = skill;
            for (int i = 0; i < this.units.size(); ++i) {
                final HeroUnit target = (HeroUnit)this.units.elementAt(i);
                if (target instanceof Monster && target.alive) {
                    this.performAttack(c, target);
                    return;
                }
            }
        }
    }

    /**
     * One strike of attacker with this.skill: it costs the skill's mana, hits by hit against the
     * target's dodge, deals attack scaled by the skill less defense, and a critical hit doubles it
     * and shakes the screen. A null target is a random living party member.
     */
    public void performAttack(final HeroUnit attacker, HeroUnit target) {
        if (target == null) {
            final Vector living = new Vector();
            for (int i = 0; i < this.units.size(); ++i) {
                final HeroUnit unit = (HeroUnit)this.units.elementAt(i);
                if (unit instanceof Character && unit.alive) {
                    living.addElement(unit);
                }
            }
            target = (HeroUnit)living.elementAt(TextRenderer.roll(living.size() - 1));
        }
        attacker.mana -= this.skill.cost;
        attacker.dispatchAction(this.skill.id == 0 ? 1 : 2);
        attacker.ui.waitForConfirm(false);
        if (TextRenderer.roll(attacker.hit + target.dodge) < attacker.hit) {
            int damage = Math.max(1, attacker.attack * this.skill.attackScale / 100 - target.defense);
            final boolean critical = TextRenderer.roll(99) < attacker.crit;
            if (critical) {
                damage *= 2;
                BufferedCanvas.shakeTimer = 10;
            }
            target.currentHp = Math.max(0, target.currentHp - damage);
            target.alive = target.currentHp > 0;
            target.message = "-" + damage;
            target.dispatchAction(!target.alive ? 6 : (critical ? 8 : 4));
        } else {
            target.message = "Miss";
            target.dispatchAction(7);
        }
        target.ui.waitForConfirm(false);
        attacker.dispatchAction(0);
        target.dispatchAction(0);
    }

    /**
     * The background of every screen: the fighters while a fight runs, otherwise a plain colour.
     */
    public void draw(final Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, 240, 320);
        if (this.units == null) {
            return;
        }
        for (int i = 0; i < this.units.size(); ++i) {
            ((HeroUnit)this.units.elementAt(i)).ui.draw(g);
        }
    }
}
