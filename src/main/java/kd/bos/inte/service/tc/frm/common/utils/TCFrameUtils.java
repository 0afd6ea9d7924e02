/*
 * Reads cached platform records through BusinessDataServiceHelper.loadFromCache and turns them
 * into lookups: resource-scope number to match degree, data-type number to primary key,
 * business-app number to id, and a parent-linked tree of word types. queryWordInfo feeds every
 * word type plus a virtual root into buildTree, and findNodeByNumber then searches that tree
 * depth-first. Nothing is kept between calls, so each method reloads from the cache every time it
 * runs.
 */
package kd.bos.inte.service.tc.frm.common.utils;

import static kd.bos.inte.service.tc.frm.common.utils.TCConst.BOS_DEVP_BIZAPPLIST;
import static kd.bos.inte.service.tc.frm.common.utils.TCConst.DEFAULT_CAPACITY;
import static kd.bos.inte.service.tc.frm.common.utils.TCConst.INTE_DATAETYPE;
import static kd.bos.inte.service.tc.frm.common.utils.TCConst.INTE_RESOURCESCOPE;
import static kd.bos.inte.service.tc.frm.common.utils.TCConst.INTE_WORDTYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TCFrameUtils {

    /**
     * 获取资源范围匹配度信息
     *
     * @return matchDegreeMap
     */
    public static Map<String, Integer> queryResourceScopeInfo() {
        Map<Object, DynamicObject> resources = BusinessDataServiceHelper.loadFromCache(INTE_RESOURCESCOPE, "number,name,matchdegree", null);
        Map<String, Integer> matchDegreeMap = new HashMap<>(DEFAULT_CAPACITY);
        for (DynamicObject res : resources.values()) {
            // If two records share a number, the later one in iteration order overwrites the
            // earlier entry.
            matchDegreeMap.put(res.getString("number"), res.getInt("matchdegree"));
        }
        return matchDegreeMap;
    }


    /**
     * 返回词条数据类型编码与其主键的对应关系
     *
     * @return dataTypeMap
     */
    public static Map<String, String> queryWordDataInfo() {
        Map<Object, DynamicObject> resources = BusinessDataServiceHelper.loadFromCache(INTE_DATAETYPE, "number,name,processor", null);
        Map<String, String> dataTypeMap = new HashMap<>(DEFAULT_CAPACITY);
        for (DynamicObject res : resources.values()) {
            // The value is the primary key turned into text, so a key of 42 is stored as "42".
            dataTypeMap.put(res.getString("number"), res.getPkValue().toString());
        }
        return dataTypeMap;
    }


    /**
     * 构建词条类型树，无上级的节点挂在虚拟根节点下
     *
     * @return root of the tree
     */
    public static WordTreeNode queryWordInfo() {
        Map<Object, DynamicObject> resources = BusinessDataServiceHelper.loadFromCache(INTE_WORDTYPE, "number,parent", null);
        List<WordTreeNode> treeNodes = new ArrayList<>(DEFAULT_CAPACITY);
        for (DynamicObject res : resources.values()) {
            WordTreeNode info = new WordTreeNode(Long.parseLong(res.getPkValue().toString()),
                    res.get("parent") == null ? 1L : Long.parseLong(res.getDynamicObject("parent").getPkValue().toString()),
                    res.getString("number"));
            treeNodes.add(info);
        }
        // The virtual root's parent id is 0, which matches no node's id, so buildTree chooses it
        // as the root.
        WordTreeNode virtualRoot = new WordTreeNode(1L, 0L, "root");
        treeNodes.add(virtualRoot);
        WordTreeNode root = buildTree(treeNodes);
        return root;
    }

    private static WordTreeNode buildTree(List<WordTreeNode> nodes) {
        // The first pass indexes every node by id, so the second pass can attach each node to its
        // parent whatever the list order.
        Map<Long, WordTreeNode> idNodeMap = new HashMap<>(DEFAULT_CAPACITY);
        for (WordTreeNode node : nodes) {
            idNodeMap.put(node.getId(), node);
        }

        WordTreeNode root = null;
        for (WordTreeNode node : nodes) {
            WordTreeNode parent = idNodeMap.get(node.getParentId());
            if (parent == null) {
                // Any node whose parent id is not in the index is taken as root, and if several
                // qualify, the last one visited wins.
                root = node;
            } else {
                parent.addChild(node);
            }
        }
        return root;
    }


    /**
     * 根据number查找数据类型节点
     */
    public static WordTreeNode findNodeByNumber(WordTreeNode root, String number) {
        if (root == null) {
            return null;
        }
        // The node is checked before its children and the match ignores case, so the first match
        // in pre-order wins; asking for "ROOT" returns the virtual root.
        if (root.getData().equalsIgnoreCase(number)) {
            return root;
        }
        for (WordTreeNode child : root.getChildren()) {
            WordTreeNode foundNode = findNodeByNumber(child, number);
            if (foundNode != null) {
                return foundNode;
            }
        }
        return null;
    }


    /**
     * 根据appNumber查询appId
     */
    public static String queryBizAppInfo(String appNumber) {
        Map<String, String> bizappMap = new HashMap<>(DEFAULT_CAPACITY);
        Map<Object, DynamicObject> bizApps = BusinessDataServiceHelper.loadFromCache(BOS_DEVP_BIZAPPLIST, "number", null);
        for (DynamicObject bizApp : bizApps.values()) {
            bizappMap.put(bizApp.getString("number").toLowerCase(Locale.ROOT), bizApp.getPkValue().toString());
        }
        // Stored numbers and the lookup key are both lowercased with Locale.ROOT, so matching
        // ignores case, and an unknown number returns null.
        String appId = bizappMap.get(appNumber.toLowerCase(Locale.ROOT));
        return appId;
    }
}
