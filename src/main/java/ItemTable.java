/*
 * Loads the goods and skill records when the class is first used; table index 1 is null, so
 * callers pass 0 for goods and 2 for skills. Each file is a short count followed by that many Item
 * records. lookup searches a table for an id and returns null when the id is absent. lookupList
 * passes each id through lookup.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The goods (table 0) and skill (table 2) records, read once from the JAR.
 */
public class ItemTable {
    public static final Item[][] tables = { read("/goods.dat"), null, read("/skills.dat") };

    private static Item[] read(final String name) {
        final DataInputStream dataInputStream = GameContext.open(name);
        try {
            final Item[] items = new Item[dataInputStream.readShort()];
            for (int i = 0; i < items.length; ++i) {
                items[i] = new Item();
                items[i].readFrom(dataInputStream);
            }
            return items;
        }
        catch (IOException ex) {
            // A read failure becomes an exception named after the file, so the class fails to load
            // rather than keep a partial table.
            throw new RuntimeException(name);
        }
    }

    public static Item lookup(final int table, final int id) {
        final Item[] items = tables[table];
        for (int i = 0; i < items.length; ++i) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * The items of the ids that are not negative whose flags share a bit with mask.
     */
    public static Item[] lookupList(final int table, final short[] ids, final int mask) {
        final Vector vector = new Vector();
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] > -1) {
                final Item lookup = lookup(table, ids[i]);
                if ((lookup.flags & mask) != 0) {
                    vector.addElement(lookup);
                }
            }
        }
        final Item[] array = new Item[vector.size()];
        vector.copyInto(array);
        return array;
    }
}
