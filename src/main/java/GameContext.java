import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The state every part shares: the bag and fight, the rank and skill tables, the party, the monster
 * templates, and a new game, save and load.
 */
public class GameContext {
    public static Battle battle;
    /** The screen buffer that every screen draws into. */
    public static Graphics graphics;
    /** Rank r needs rankTable[r] points to reach rank r + 1; the last index is the top rank. */
    public static final int[] rankTable = { 0, 40, 70, 110, 160, 220, 290, 370, 460, 560, 0 };
    /** The trial's level cap. */
    public static int rankCap = 5;
    /** Only a paid answer from billing turns it on. */
    public static boolean freeMode = false;
    /** skillTable[classIndex][rank]: the skill learned on reaching that rank, -1 none. */
    public static final short[][] skillTable = {
        { -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1 },
        { -1, -1, 2, -1, -1, -1, -1, -1, -1, -1, -1 } };
    /** The equipment ids of the five tier sets. */
    public static final short[][] tierSets = { { 20, 21, 22, 23 }, { 30, 31, 32 }, {}, {}, {} };
    private static final short[] START_GOODS = { 0, 0, 0, 1, 2, 3, 8, 10, 11, 12, 13, 20, 21 };
    public static Character[] party;
    public static Monster[] monsters;

    public static DataInputStream open(final String name) {
        return new DataInputStream(GameContext.class.getResourceAsStream(name));
    }

    /**
     * The party from the templates, enabled and at full HP, the monster templates and a few goods.
     */
    public static void newGame() {
        battle = new Battle();
        for (int i = 0; i < START_GOODS.length; ++i) {
            battle.addItem(START_GOODS[i], 1);
        }
        loadParty(null);
        final DataInputStream dataInputStream = open("/monsters.dat");
        try {
            monsters = new Monster[dataInputStream.readShort()];
            for (int i = 0; i < monsters.length; ++i) {
                monsters[i] = new Monster();
                monsters[i].readFrom(dataInputStream);
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Each character from its template, then from the save when there is one.
     */
    private static void loadParty(final DataInputStream save) {
        final DataInputStream dataInputStream = open("/chars.dat");
        try {
            party = new Character[dataInputStream.readShort()];
            for (int i = 0; i < party.length; ++i) {
                final Character c = party[i] = new Character();
                c.readFrom(dataInputStream);
                if (save != null) {
                    c.readFull(save);
                } else {
                    c.enabled = true;
                    c.refreshState();
                    c.currentHp = c.maxHp;
                }
            }
        }
        catch (IOException ex) {}
    }

    /**
     * One record: each character's writeTo, then the bag as a count and (id, count) pairs.
     */
    public static boolean save() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(bytes);
            for (int i = 0; i < party.length; ++i) {
                party[i].writeTo(dataOutputStream);
            }
            dataOutputStream.writeShort(battle.counts.size());
            for (final Enumeration e = battle.counts.keys(); e.hasMoreElements();) {
                final int id = ((Integer)e.nextElement()).intValue();
                dataOutputStream.writeShort(id);
                dataOutputStream.writeShort(battle.count(id));
            }
            final byte[] data = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * false when there is no save.
     */
    public static boolean load() {
        try {
            final RecordStore store = RecordStore.openRecordStore("save", false);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            loadParty(dataInputStream);
            battle = new Battle();
            for (int n = dataInputStream.readShort(); n > 0; --n) {
                battle.addItem(dataInputStream.readShort(), dataInputStream.readShort());
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
