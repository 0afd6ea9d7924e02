/*
 * Picks and instantiates the processor for a resource scope. Executors call searchProcessor, which
 * loads the enabled processor configurations for the scope's match time and resource type, scores
 * each one against the request with computeMatchDegree, and builds the class of the highest scorer
 * by reflection. A configuration scores only if every dimension matches: the domain, module and
 * resource lists, a word type that is equal or related in the word tree, and an equal word data
 * type. Any miss gives zero and drops that configuration, and failures are logged and yield null.
 */
package kd.bos.inte.service.tc.frm.execute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.service.tc.frm.common.utils.ProcessorCompute;
import kd.bos.inte.service.tc.frm.common.utils.TCConst;
import kd.bos.inte.service.tc.frm.common.utils.TCFrameUtils;
import kd.bos.inte.service.tc.frm.common.utils.WordTreeNode;
import kd.bos.inte.service.tc.frm.dto.ResourceScope;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractTCFrameExecute<T> {
    private static final Log LOGGER = LogFactory.getLog(AbstractTCFrameExecute.class);
    /**
     * Loads from cache only enabled configurations whose matchtime equals the scope's match time
     * as text and whose resourcetype equals the upper-cased file type, so a request for 'xml'
     * matches a stored 'XML'; the values of the cache map become the returned array.
     */
    protected DynamicObject[] queryResourceInfo(ResourceScope resourceScope) {
        QFilter MatchQFilter = new QFilter("matchtime", "=", resourceScope.getMatchTime().toString());
        QFilter filterResource = new QFilter("resourcetype", "=", resourceScope.getResourceFileType().toUpperCase(Locale.ROOT));
        QFilter[] qFilters = {new QFilter("enable", "=", "1"), MatchQFilter,filterResource};

        Map<Object,DynamicObject> processors = BusinessDataServiceHelper.loadFromCache(TCConst.INTE_PROCESS_CONFIG,
                "number,name,domain,module,resource,wordtype,datatype,processor", qFilters);
        return processors.values().toArray(new DynamicObject[processors.size()]);
    }
    protected Object searchProcessor(ResourceScope resourceScope){
        DynamicObject[] processorConfig = queryResourceInfo(resourceScope);
        // With no candidate configurations the caller gets null, the same result as finding no
        // match.
        if(processorConfig.length == 0){
            return null;
        }
        List<ProcessorCompute> processorList = new ArrayList<>(16);
        for(DynamicObject obj:processorConfig){
            ResourceScope handleScope = new ResourceScope();
            handleScope.setDomainIdentifier(obj.getString("domain"));
            handleScope.setModuleIdentifier(obj.getString("module"));
            handleScope.setResourceIdentifier(obj.getString("resource"));
            // Word type and data type are reference fields, so their number is read from the
            // referenced object; the processor class name likewise comes from the processor
            // reference's own processor field.
            handleScope.setWordType(obj.getDynamicObject("wordtype").getString("number"));
            handleScope.setWordDataType(obj.getDynamicObject("datatype").getString("number"));
            int degree = computeMatchDegree(handleScope,resourceScope);
            // Zero means some dimension failed, so this configuration is not a candidate.
            if(degree != 0){
                ProcessorCompute matchClass = new ProcessorCompute();
                matchClass.setMatchDegree(degree);
                matchClass.setProcessClass(obj.getDynamicObject("processor").getString("processor"));
                processorList.add(matchClass);
            }
        }
        // The highest degree wins; on a tie Stream.max keeps the first candidate in the cache
        // map's iteration order.
        Optional<ProcessorCompute> maxObject = processorList.stream().max(Comparator.comparingInt(ProcessorCompute::getMatchDegree));
        if(maxObject.isPresent()){
            String className = maxObject.get().getProcessClass();
            Object obj = instanceProcessor(className);
            if(obj == null){
                LOGGER.error("instacneProcessor failed");
                return  null;
            }
            return  obj;
        }else {
            LOGGER.error("the corresponding processor has not been found");
            return  null;
        }

    }

    /**
     * Adds a weight from TCFrameUtils.queryResourceScopeInfo for each dimension that matches
     * explicitly. A value of all skips the check and adds nothing, so a configuration that names
     * the exact domain outscores a wildcard one. Configured values are comma lists, compared
     * ignoring case and without trimming: 'fi,hr' matches a request for 'Hr', but 'fi, hr' yields
     * ' HR' and does not.
     */
    private static int computeMatchDegree(ResourceScope handleScope,ResourceScope requestScope){
        // 匹配的程度
        int matchDegree = 0;
        Map<String,Integer> resMap = TCFrameUtils.queryResourceScopeInfo();
        //domain
        if(!handleScope.getDomainIdentifier().equalsIgnoreCase("all")){
            String[] domains = handleScope.getDomainIdentifier().split(",");
            Set<String> sets = Arrays.stream(domains).map(String::toUpperCase).collect(Collectors.toSet());
            if(sets.contains(requestScope.getDomainIdentifier().toUpperCase(Locale.ROOT))){
                matchDegree += resMap.get("domainIdentifier");
            }else{
                return  0;
            }
        }
        // module
        if(!handleScope.getModuleIdentifier().equalsIgnoreCase("all")){
            String[] modules = handleScope.getModuleIdentifier().split(",");
            Set<String> sets = Arrays.stream(modules).map(String::toUpperCase).collect(Collectors.toSet());
            if(sets.contains(requestScope.getModuleIdentifier().toUpperCase(Locale.ROOT))){
                matchDegree += resMap.get("moduleIdentifier");
            }else{
                return  0;
            }
        }
        // resource
        if(!handleScope.getResourceIdentifier().equalsIgnoreCase("all")){
            String[] resources = handleScope.getResourceIdentifier().split(",");
            Set<String> sets = Arrays.stream(resources).map(String::toUpperCase).collect(Collectors.toSet());
            if(sets.contains(requestScope.getResourceIdentifier().toUpperCase(Locale.ROOT))){
                matchDegree += resMap.get("resourceIdentifier");
            }else{
                return  0;
            }
        }
        // wordType 此处单独提出来，主要这个判断的逻辑相较于其他三个不太一致，
        WordTreeNode root = TCFrameUtils.queryWordInfo();
        WordTreeNode handleNode = TCFrameUtils.findNodeByNumber(root,handleScope.getWordType());
        WordTreeNode requestNode = TCFrameUtils.findNodeByNumber(root, requestScope.getWordType());
        // The same node adds the weight directly. Otherwise both nodes must exist and be related
        // in the tree, and a missing node on either side returns zero.
        if(handleNode == null || requestNode == null || (handleNode != requestNode)){
            // 节点不相同时，只有存在父子关系才算匹配
            if(!hasParentChildRelation(handleNode,requestNode)){
                return 0;
            }else{
                matchDegree += resMap.get("wordType");
            }
        }else{
            matchDegree += resMap.get("wordType");
        }
        // wordDataType
        if(handleScope.getWordDataType().equalsIgnoreCase(requestScope.getWordDataType())){
            matchDegree += resMap.get("wordDataType");
            return matchDegree;
        }else{
            return  0;
        }

    }
    /**
     * The class needs an accessible no-argument constructor; any failure, such as an unknown class
     * name, is logged and turned into null.
     */
    protected Object instanceProcessor(String className){
        try{
            Class<?> clazz = Class.forName(className);

            Object instance = clazz.getDeclaredConstructor().newInstance();
            return  instance;
        }catch (Exception e){
            LOGGER.error("instanceProcessor error",e);
            return null;
        }

    }

    /**
     * True when node2 lies anywhere below node1, or when node1 or a node below it is a direct
     * child of node2; false if either node is null. Children are compared by identity, so both
     * nodes must come from the same tree instance.
     */
    public static boolean hasParentChildRelation(WordTreeNode node1, WordTreeNode node2) {

        if (node1 == null || node2 == null) {
            return false;
        }
        // 检查节点 1 是否是节点 2 的直接父节点
        if (isParent(node1, node2)) {
            return true;
        }

        // 递归检查节点 1 的子节点
        for (WordTreeNode child : node1.getChildren()) {
            if(hasParentChildRelation(child,node2)){
                return true;
            }
        }

        if (isChild(node1, node2)) {
            return true;
        }
        return false;

    }

    private static boolean isParent(WordTreeNode node1, WordTreeNode node2) {
        for (WordTreeNode child : node1.getChildren()) {
            if (child == node2) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when node1 is a direct child of node2, checked with contains on node2's children list.
     */
    private static boolean isChild(WordTreeNode node1, WordTreeNode node2) {
        return node2.getChildren().contains(node1);
    }

}
