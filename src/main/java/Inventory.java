import java.util.Hashtable;
import java.util.Vector;

/**
 * The bag of goods: how many of each goods id are held.
 */
public class Inventory {
    public final Hashtable counts = new Hashtable();

    public int count(final int id) {
        final Integer n = (Integer)this.counts.get(new Integer(id));
        return n == null ? 0 : n.intValue();
    }

    public void addItem(final int id, final int n) {
        final int left = this.count(id) + n;
        if (left > 0) {
            this.counts.put(new Integer(id), new Integer(left));
        } else {
            this.counts.remove(new Integer(id));
        }
    }

    public void removeItem(final int id, final int n) {
        this.addItem(id, -n);
    }

    public Item[] listItems(final int[] kinds) {
        return this.findItems(kinds, true);
    }

    /**
     * Goods held, in table order: with keep, those whose kind is in kinds; otherwise all others.
     */
    public Item[] findItems(final int[] kinds, final boolean keep) {
        final Item[] goods = ItemTable.tables[0];
        final Vector vector = new Vector();
        for (int i = 0; i < goods.length; ++i) {
            if (this.count(goods[i].id) > 0 && TextRenderer.indexOf(goods[i].kind, kinds) >= 0 == keep) {
                vector.addElement(goods[i]);
            }
        }
        final Item[] array = new Item[vector.size()];
        vector.copyInto(array);
        return array;
    }
}
