/*
 * Node of the word-type tree. Its id, parent ID and type code are fixed at construction, while its
 * children grow through addChild.
 */
package kd.bos.inte.service.tc.frm.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 词条类型树的节点
 */
public class WordTreeNode {

    private final long id;

    private final long parentId;

    /**
     * 词条类型编码
     */
    private final String data;

    private final List<WordTreeNode> children = new ArrayList<>();

    public WordTreeNode(long id, long parentId, String data) {
        this.id = id;
        this.parentId = parentId;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getData() {
        return data;
    }

    public List<WordTreeNode> getChildren() {
        return children;
    }

    /**
     * Appends without checking the child's parentId or looking for duplicates, so the caller must
     * match parent and child IDs itself.
     */
    public void addChild(WordTreeNode child) {
        children.add(child);
    }
}
