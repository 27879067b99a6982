/*
 * Hands out PoolNode objects from growable parallel arrays, each node pointing to its parent by
 * slot index so chains can share prefixes. createNode takes the slot stored at freeList[size] and
 * counts one reference on the parent. release counts down, and at zero returns the slot and
 * releases the parent in turn. A slot is freed only when its count reaches exactly zero, so each
 * release must match an earlier retain or child creation.
 */
package mobi.dorvaza.spl.matcher.pool;

import java.util.ArrayList;
import java.util.Arrays;

// reference-counted pool of reusable nodes; freed slots go back to the free list
public final class NodePool {
    /**
     * Each slot's object is created once and overwritten by set on reuse, so a reference kept
     * after release can show another node's data.
     */
    private PoolNode[] nodes;
    /**
     * Positions from size upward hold the indices of free slots.
     */
    private int[] freeList;
    /**
     * References per slot: one per live child plus one per retain.
     */
    private int[] refCounts;
    private int size;

    public NodePool() {
        nodes = new PoolNode[300];
        freeList = new int[300];
        refCounts = new int[300];

        initRange(0, 300);
        size = 0;
    }

    private void initRange(int from, int till) {
        for (int i = from; i < till; ++i) {
            nodes[i] = new PoolNode();
            freeList[i] = i;
            refCounts[i] = 0;
        }
    }

    public PoolNode createNode(PoolNode parent, int kind, String label, Object value) {
        int parentIndex = parent == null ? -1 : parent.slot;

        if (parentIndex != -1) refCounts[parentIndex] += 1;

        // All slots are in use, so the arrays must grow before a slot is taken.
        if (size == freeList.length) grow();

        int index = freeList[size++];

        nodes[index].set(kind, label, value, index, parentIndex);

        return nodes[index];
    }

    /**
     * Same as createNode; the kind is the word position.
     */
    public PoolNode append(PoolNode parent, int kind, String label, Object value) {
        return createNode(parent, kind, label, value);
    }

    private void grow() {
        int oldLength = nodes.length;
        // Example: 300 slots grow to 451, then to 677.
        int newLength = oldLength * 3 / 2 + 1;
        nodes = Arrays.copyOf(nodes, newLength);
        freeList = Arrays.copyOf(freeList, newLength);
        refCounts = Arrays.copyOf(refCounts, newLength);

        // grow runs only when every slot is used, so the new freeList positions list exactly the
        // new slots.
        initRange(oldLength, newLength);
    }

    public PoolNode parentOf(PoolNode node) {
        return node.parent == -1 ? null : nodes[node.parent];
    }

    /**
     * Collects the node at index and its ancestors, nearest first, up to a root; index -1 gives an
     * empty list.
     */
    public ArrayList<PoolNode> stackAt(int index) {
        ArrayList<PoolNode> chain = new ArrayList<>();
        while (index != -1) {
            chain.add(nodes[index]);
            index = nodes[index].parent;
        }
        return chain;
    }

    public void retain(int index) {
        refCounts[index] += 1;
    }

    /**
     * Example: root R with child C retained once; release(C) frees C, then R's count drops from 1
     * to 0 and R is freed too.
     */
    public void release(int index) {
        if (index == -1) return;

        refCounts[index] -= 1;
        if (refCounts[index] == 0) {
            int parent = nodes[index].parent;
            freeList[--size] = index;
            release(parent);
        }
    }
}
