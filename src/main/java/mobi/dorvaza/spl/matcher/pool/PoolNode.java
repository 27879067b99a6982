/*
 * Mutable record kept in NodePool slots: kind, label and value, plus its own slot index and its
 * parent's slot index, where -1 means none.
 */
package mobi.dorvaza.spl.matcher.pool;

public class PoolNode {
    public int kind = -1;
    public String label;
    public Object value;

    public int slot = -1;
    public int parent = -1;

    public void set(int kind, String label, Object value, int slot, int parent) {
        this.kind = kind;
        this.label = label;
        this.value = value;
        this.slot = slot;
        this.parent = parent;
    }
}
