/*
 * Ids are joined with dots, so a node made from parent "1.2" and branch "840" gets "1.2.840".
 * resolve registers this node in a static map the first time its id is seen, and otherwise returns
 * the node registered earlier. Callers therefore keep the returned node rather than the one they
 * built. Equality and hash go by id alone.
 */
package app.tree;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A node of a dotted identifier tree ("1.2.840"): built from its full id, or from its parent and
 * one more branch. resolve() gives the one shared node of that id.
 */
public final class TreeNode {
    private static final ConcurrentHashMap<String, TreeNode> NODES = new ConcurrentHashMap<>();

    public final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public TreeNode(TreeNode parent, String branch) {
        this.id = parent.id + "." + branch;
    }

    public TreeNode resolve() {
        TreeNode old = NODES.putIfAbsent(id, this);
        return old != null ? old : this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreeNode && ((TreeNode) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
