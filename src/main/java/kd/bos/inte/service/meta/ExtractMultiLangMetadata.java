/*
 * Serves a web API call that returns the multilingual text entries of a form's metadata in one of
 * two shapes. The flat shape is a list grouped by item type. The detailed shape, returned when
 * loadDetails is set, is a per-property report showing which metadata in the inheritance chain
 * last changed each language value. The flat path reads the form or print metadata, binds entity
 * metadata when one exists, and serializes the locale items as JSON. The detailed path hands the
 * form number to LangItemsBuilder, which loads the form and entity inheritance chains in order,
 * walks each metadata object property by property through the binder and compares every adjacent
 * parent/child pair. Its currentNum and baseNum fields carry the keys of the pair under comparison
 * down the recursion, so they must be set before each walk.
 */
package kd.bos.inte.service.meta;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.service.metadata.util.MultilingualTranslationUtil;

/**
 * Implements the bill web API plugin; doCustomService drives both output modes and every other
 * method here is reached from it.
 */
public class ExtractMultiLangMetadata implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(ExtractMultiLangMetadata.class);
    /**
     * Request parameter names; LOAD_DETAILS is also written into both response shapes so a caller
     * can tell which one it got.
     */
    public final static String NUMBER = "number";
    public final static String LOAD_DETAILS = "loadDetails";

    /**
     * Passed to every metadata read; it is reset from the request at the start of each
     * doCustomService call and stays true when the parameter is absent.
     */
    private boolean ignoreDirtyLocale = true;

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            // A missing number parameter fails on toString here, and the catch below turns that
            // into an error result.
            String id = MetadataDao.getIdByNumber(params.get(NUMBER).toString(), MetaCategory.Form);
            // getOrDefault only applies when the key is absent; an explicit null value becomes the
            // text "null" and parses as false.
            ignoreDirtyLocale = Boolean.parseBoolean(String.valueOf(params.getOrDefault("ignoreDirtyLocale", "true")));
            // An absent or non-"true" value gives false; the detailed result is returned as a map
            // rather than through the JSON serialization used at the end.
            if (Boolean.parseBoolean(String.valueOf(params.get(LOAD_DETAILS)))) {
                return ApiResult.success(getDetailData(params.get(NUMBER).toString()));
            }
            Map<String, Object> localeItems = readMeta(id);

            result.put("id", params.get(NUMBER).toString());
            // The current time in milliseconds, so ver differs on every call.
            result.put("ver", String.valueOf(System.currentTimeMillis()));
            result.put(LOAD_DETAILS, Boolean.FALSE);
            List<Object> list = new ArrayList<>(10);
            result.put("localeList", list);
            for (Map.Entry<String, Object> entry : localeItems.entrySet()) {
                Map<String, Object> map = new HashMap<>(16);
                list.add(map);
                map.put("type", entry.getKey());

                // Each value must be a list of key-to-locale-value maps whose values are
                // LocaleString instances; any other kind fails at the cast below and ends in the
                // error result.
                List<Map<String, ILocaleValue<?>>> localeItemsList = (List<Map<String, ILocaleValue<?>>>) entry.getValue();
                Map<String, LocaleString> data = new HashMap<>(16);
                map.put("data", data);
                // All maps in the list are flattened into one data map per type; a key seen again
                // overwrites the earlier value.
                for(Map<String, ILocaleValue<?>> localeItemsMap : localeItemsList) {
                    for (Map.Entry<String, ILocaleValue<?>> stringILocaleValueEntry : localeItemsMap.entrySet()) {
                        ILocaleValue<?> localeitem = stringILocaleValueEntry.getValue();
                        data.put(stringILocaleValueEntry.getKey(), (LocaleString)localeitem);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including a missing form number, a bad cast or a builder exception, is
            // logged and returned as an exception result instead of being thrown.
            log.error("获取多语言词条失败: ", e);
            return ApiResult.ex(e);
        }
        return ApiResult.success(SerializationUtils.toJsonString(result));
    }

    /**
     * Single read point, so every load in one call uses the same ignoreDirtyLocale.
     */
    private AbstractMetadata readMeta(String id, MetaCategory category) {
        return MultilingualTranslationUtil.readMeta(id, category, ignoreDirtyLocale);
    }

    /**
     * Looks the id up again from the number and takes the domain model type from the form's model
     * type to build the binder. build must run before getAllRes, which only reads what build
     * filled in.
     */
    private Map<String, Object> getDetailData(String num) {
        String id = MetadataDao.getIdByNumber(num, MetaCategory.Form);
        AbstractMetadata formMeta = readMeta(id, MetaCategory.Form);
        DomainModelType domainModel = DomainModelType.getDomainModelType(formMeta.getModelType(), false);
        LangItemsBuilder builder = new LangItemsBuilder(new DomainModelBinder(domainModel), false);
        builder.build(num);
        return builder.getAllRes();
    }



    /**
     * Print metadata returns its own locale items. Form metadata first gets the entity metadata
     * with the same id bound, when an entity number exists for that id and the read returns
     * non-null. Any other metadata type gives an empty map, so localeList comes back empty.
     */
    private Map<String, Object> readMeta(String id) {
        AbstractMetadata metadata = readMeta(id, MetaCategory.Form);
        if (metadata instanceof PrintMetadata) {
            return (Map) ((PrintMetadata)metadata).getLocaleItems();
        } else if (metadata instanceof FormMetadata) {
            FormMetadata formMetadata = (FormMetadata)metadata;
            if (StringUtils.isNotBlank(MetadataDao.getEntityNumberById(id))) {
                EntityMetadata entityMetaData = (EntityMetadata)readMeta(id, MetaCategory.Entity);
                if (entityMetaData != null) {
                    formMetadata.bindEntityMetadata(entityMetaData);
                }
            }
            return (Map) formMetadata.getLocaleItems();
        }
        return new HashMap<>();
    }

    /**
     * Collects, for one form, every locale-valued property in its form and entity metadata chains
     * and the metadata number credited with each language. Its maps only grow, so one instance
     * serves one build.
     */
    class LangItemsBuilder {
        /**
         * Supplies the data entity type of any object, which gives the properties to walk and the
         * primary key used to match collection entries.
         */
        private DcBinder binder;

        /**
         * Result entries keyed by dotted property path or collection entry id, one map for the
         * form chain and one for the entity chain; every value stored is a MetaLocaleItemDetail,
         * which markSrcNum relies on when it casts.
         */
        private Map<String, MetaLocaleItem> formLocaleItemMap;
        private Map<String, MetaLocaleItem> entityLocaleItemMap;

        /**
         * Insertion order is the inheritance order: ancestors from the inherit path first, the
         * requested metadata last; the builders compare neighbours in this order.
         */
        private Map<String, AbstractMetadata> formMetas;
        private Map<String, EntityMetadata> entityMetas;

        public LangItemsBuilder(DcBinder binder, boolean buildDetail) {
            this.binder = binder;
            formLocaleItemMap = new HashMap<>();
            entityLocaleItemMap = new HashMap<>();
            formMetas = new LinkedHashMap<>();
            entityMetas = new LinkedHashMap<>();

        }

        /**
         * Loads both chains, then builds form items before entity items; the two passes share
         * currentNum and baseNum.
         */
        public void build(String formNum) {
            String id = MetadataDao.getIdByNumber(formNum, MetaCategory.Form);

            //构建基于基础表单
            AbstractMetadata formMeta = readMeta(id, MetaCategory.Form);
            // The inherit path is a comma-separated list of ancestor ids; blank parts, such as
            // those from "a,,b" or a trailing comma, are skipped.
            String inheritPath = formMeta.getInheritPath();
            String[] parentIds = null;
            if (StringUtils.isNotBlank(inheritPath)) {
                parentIds = inheritPath.split(",");
                // An id repeated in the path keeps its first position in the LinkedHashMap but
                // holds the last value read.
                for (String oid : parentIds) {
                    if (!StringUtils.isBlank(oid)) {
                        formMetas.put(oid, (FormMetadata) readMeta(oid, MetaCategory.Form));
                    }

                }
            }
            // Put after the ancestors so it comes last; if its own id already appeared in the
            // inherit path, it stays at that earlier position.
            formMetas.put(id, formMeta);

            //构建基于基础实体
            if (StringUtils.isNotBlank(MetadataDao.getEntityNumberById(id))) {
                EntityMetadata entityMeta = (EntityMetadata) readMeta(id, MetaCategory.Entity);
                if (StringUtils.isNotBlank(entityMeta.getInheritPath())) {
                    parentIds = entityMeta.getInheritPath().split(",");
                    for (String oid : parentIds) {
                        if (!StringUtils.isBlank(oid)) {
                            entityMetas.put(oid, (EntityMetadata) readMeta(oid, MetaCategory.Entity));
                        }
                    }
                }
                entityMetas.put(id, entityMeta);

            }
            buildFormItems();
            buildEntityItems();
        }

        /**
         * The response has three parts. extInfo.formNameMapping maps each form-chain key to its
         * name, and loadDetails is true. The form and entity lists hold getData of each item, and
         * either list key is left out when its map is empty.
         */
        public Map getAllRes() {

            Map map = new HashMap<>(4);

            Map extInfo = new HashMap<>(10);
            Map formNameMapping = new HashMap<>(10);

            for (Map.Entry<String, AbstractMetadata> row : formMetas.entrySet()) {
                // Metadata of any other type gets no name entry.
                if (row.getValue() instanceof FormMetadata) {
                    formNameMapping.put(((FormMetadata) row.getValue()).getKey(), ((FormMetadata)row.getValue()).getName());
                } else if (row.getValue() instanceof PrintMetadata) {
                    formNameMapping.put(((PrintMetadata) row.getValue()).getKey(), ((PrintMetadata)row.getValue()).getName());
                }
            }
            extInfo.put("formNameMapping", formNameMapping);
            map.put("extInfo", extInfo);

            map.put(LOAD_DETAILS, Boolean.TRUE);
            if (formLocaleItemMap != null && !formLocaleItemMap.isEmpty()) {
                List form = new ArrayList<>(10);
                map.put("form", form);
                // Items come out in HashMap order, not in inheritance or property order.
                for (Map.Entry<String, MetaLocaleItem> row : formLocaleItemMap.entrySet()) {
                    form.add(row.getValue().getData());
                }
            }
            if (entityLocaleItemMap != null && !entityLocaleItemMap.isEmpty()) {
                List entity = new ArrayList<>(10);
                map.put("entity", entity);
                for (Map.Entry<String, MetaLocaleItem> row : entityLocaleItemMap.entrySet()) {
                    entity.add(row.getValue().getData());
                }
            }
            return map;
        }

        /**
         * 构建多语言资源
         * 按继承链依次比较相邻两个节点，例如A、B、C三个节点，构建的数据为A->B;B->C;
         */
        private void buildFormItems() {
            if (formMetas == null || formMetas.isEmpty()) return;
            // With maxTimes 0 there is no pair to compare, so the lone meta is walked with no
            // base.
            int maxTimes = formMetas.size() - 1;

            List<AbstractMetadata> formList = new ArrayList<>(formMetas.values());
            // The first meta's type decides the cast for all of them, so the chain is expected to
            // be all form or all print metadata.
            boolean isFormMeta = formList.get(0) instanceof FormMetadata;
            if (maxTimes == 0) {
                currentNum = isFormMeta ?
                        ((FormMetadata)formList.get(0)).getKey() :
                        ((PrintMetadata)formList.get(0)).getKey();
                buildResources(formList.get(0), null, formLocaleItemMap);
            } else {
                for (int i = 1; i <= maxTimes; i++) {
                    baseNum = isFormMeta ?
                            ((FormMetadata)formList.get(i - 1)).getKey() :
                            ((PrintMetadata)formList.get(i - 1)).getKey();
                    currentNum = isFormMeta ?
                            ((FormMetadata)formList.get(i)).getKey() :
                            ((PrintMetadata)formList.get(i)).getKey();
                    // The first pair creates entries and later pairs merge into them through
                    // markSrcNum. For A, B, C where only C changes a caption, pass A→B stores
                    // srcnum A and pass B→C sees the change and rewrites it to C.
                    buildResources(formList.get(i), formList.get(i - 1), formLocaleItemMap);
                }
            }
            // Cleared so later use of the builder starts without stale keys; buildEntityItems sets
            // its own before each walk.
            baseNum = "";
            currentNum = "";
        }


        /**
         * Same pairwise walk as buildFormItems over the entity chain, writing into
         * entityLocaleItemMap; with only the form's own entity, everything is recorded as new
         * under that entity's key.
         */
        private void buildEntityItems() {
            if (entityMetas == null || entityMetas.isEmpty()) return;
            int maxTimes = entityMetas.size() - 1;
            List<EntityMetadata> entityList = new ArrayList<>(entityMetas.values());

            if (maxTimes == 0) {
                currentNum = entityList.get(0).getKey();
                buildResources(entityList.get(0), null, entityLocaleItemMap);
            } else {
                for (int i = 1; i <= maxTimes; i++) {
                    baseNum =  entityList.get(i - 1).getKey();
                    currentNum =  entityList.get(i).getKey();
                    buildResources(entityList.get(i), entityList.get(i - 1), entityLocaleItemMap);
                }
            }
        }

        /**
         * Passes each meta as both current and base and sets only baseNum. The item-level check
         * then finds no change and credits baseNum, while buildSrcItemValue sees the same object
         * on both sides and credits each language to currentNum, which this method does not set.
         */
        private void buildFormItemsEx() {
            if (formMetas == null || formMetas.isEmpty()) return;
            int maxTimes = formMetas.size();
            List<AbstractMetadata> formList = new ArrayList<>(formMetas.values());
            boolean isFormMeta = formList.get(0) instanceof FormMetadata;
            for (int i = 0; i < maxTimes; i++) {
                baseNum = isFormMeta ?
                        ((FormMetadata) formList.get(i)).getKey() :
                        ((PrintMetadata) formList.get(i)).getKey();
                buildResources(formList.get(i), formList.get(i), formLocaleItemMap);
            }
            baseNum = "";
            currentNum = "";
        }

        /**
         * Same self-comparison as buildFormItemsEx over the entity chain, writing into
         * entityLocaleItemMap.
         */
        private void buildEntityItemsEx() {
            if (entityMetas == null || entityMetas.isEmpty()) return;
            int maxTimes =  entityMetas.size();
            List<EntityMetadata> entityList = new ArrayList<>(entityMetas.values());

            for (int i = 0; i < maxTimes; i++) {
                baseNum =  entityList.get(i).getKey();
                buildResources(entityList.get(i), entityList.get(i), entityLocaleItemMap);
            }
        }


        /**
         * Root of a walk: the path prefix is the metadata class's simple name, so a property
         * caption on form metadata gets the id FormMetadata.caption, and no enclosing element is
         * known yet.
         */
        private void buildResources(AbstractMetadata currentEntity, AbstractMetadata baseEntity,
                                    Map<String, MetaLocaleItem> map) {
            buildResources(currentEntity, currentEntity.getClass().getSimpleName(), baseEntity, null, map);
        }

        /**
         * An unset complex property arrives here as null and yields nothing; otherwise the
         * binder's type drives buildRes.
         */
        private void buildResources(Object currentEntity, String parentId, Object baseEntity, AbstractElement element,
                                    Map<String, MetaLocaleItem> map) {
            if (currentEntity == null) return;
            IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
            buildRes(currentEntity, parentId, baseEntity, currentEntityType, element, map);
        }

        /**
         * A property counts as localized when its declared type implements ILocaleValue; a
         * property with no type counts as not localized.
         */
        private boolean isLocaleProp(IDataEntityProperty prop) {
            if (prop == null) return false;
            return prop.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(prop.getPropertyType());
        }

        /**
         * The check is symmetric, so argument order does not matter. It returns true when exactly
         * one side is null, when the language key sets differ, or when any language's
         * String.valueOf text differs. {en:"Name"} against {en:"Name", fr:"Nom"} returns true by
         * size, and two null texts both read "null" and count as equal.
         */
        private boolean isLocaleValueChanged(ILocaleValue<?> current, ILocaleValue<?> base) {

            if (current == null && base == null) return false;

            if (current == null || base == null) return true;

            Set<String> cureentKeys = current.keySet();
            Set<String> baseKeys = base.keySet();
            if (!cureentKeys.containsAll(baseKeys) || (cureentKeys.size() != baseKeys.size())) {
                return true;
            }
            for (String key : cureentKeys) {
                if (!String.valueOf(current.get(key)).equals(String.valueOf(base.get(key)))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Keys of the metadata being walked and of its parent in the current pair; buildRes and
         * buildSrcItemValue read them deep in the recursion.
         */
        private String currentNum = "";
        private String baseNum = "";

        /**
         * Merges a new item into the map under its id; a new id is stored as is. An existing entry
         * takes the newer element, data entity and property, so getData reads the latest meta's
         * value, and its srcNum moves only when the new item changed.
         */
        private void markSrcNum(MetaLocaleItemDetail current, Map<String, MetaLocaleItem> map) {
            MetaLocaleItemDetail target = (MetaLocaleItemDetail) map.get(current.getId());
            MetaLocaleSrcItem targetSrcItem = null;

            if (target == null) {
                map.put(current.getId(), current);
            } else {
                target.setElement(current.getElement());
                target.setDataEntity(current.getDataEntity());
                target.setProperty(current.getProperty());

                if (current.isValueChange()) {
                    target.setSrcNum(current.getSrcNum());
                    target.setValueChange(true);
                }

                // Per language, new keys are added; a key whose stored text is null or differs
                // takes the new text and the item's srcNum. Stored {en:"Order", A} meeting
                // {en:"Sales order"} from item srcNum C becomes {en:"Sales order", C}.
                for (Map.Entry<String, MetaLocaleSrcItem> entity : current.getPropertyDetail().entrySet()) {
                    targetSrcItem = target.getPropertyDetail().get(entity.getKey());
                    if (targetSrcItem == null) {
                        target.getPropertyDetail().put(entity.getKey(), entity.getValue());
                    } else {
                        if (targetSrcItem.getLocaleValue() == null ||
                                !targetSrcItem.getLocaleValue().equals(entity.getValue().getLocaleValue())) {
                            targetSrcItem.setLocaleValue(entity.getValue() == null ? "" : entity.getValue().getLocaleValue());
                            targetSrcItem.setSrcNum(current.getSrcNum());
                        }
                    }
                }
            }
        }

        /**
         * Walks every property of currentEntity. Localized simple properties become items, complex
         * properties recurse, collections recurse per entry, and other simple properties are
         * ignored. element is the nearest enclosing ControlAp or EntityItem, passed down for
         * srcitemkey and itemtype.
         */
        public void buildRes(Object currentEntity, String parentId, Object baseEntity,
                             IDataEntityType currentEntityType, AbstractElement element,
                             Map<String, MetaLocaleItem> map) {
            Object currentElement = element;
            for (IDataEntityProperty prop : currentEntityType.getProperties()) {
                // Ids grow by property name: parent FormMetadata.items plus caption gives
                // FormMetadata.items.caption.
                String Id = parentId == null ? prop.getName() : parentId + "." + prop.getName();
                Object val = prop.getValue(currentEntity);
                // A control or entity item replaces the inherited element for all its own
                // properties and children.
                if (ControlAp.class.isAssignableFrom(currentEntity.getClass())) {
                    currentElement = (ControlAp)currentEntity;
                }
                if (EntityItem.class.isAssignableFrom(currentEntity.getClass())) {
                    currentElement = (EntityItem)currentEntity;
                }
                if (prop instanceof ISimpleProperty) {

                    // With no base, from a lone meta or an entry missing in the parent, the item
                    // overwrites any entry with that id. It is marked changed and every language
                    // is credited to currentNum, because buildSrcItemValue gets the same object
                    // twice.
                    if (baseEntity == null) {
                        if (isLocaleProp(prop)) {
                            ILocaleValue<?> currentLValue = (ILocaleValue<?>) val;
                            MetaLocaleItemDetail item = new MetaLocaleItemDetail();
                            item.setId(Id);
                            item.setElement((AbstractElement) currentElement);
                            item.setValueChange(true);
                            item.setDataEntity(currentEntity);
                            item.setProperty((ISimpleProperty) prop);
                            item.setPropertyDetail(buildSrcItemValue(currentLValue, currentLValue));
                            item.setSrcNum(currentNum);
                            map.put(Id, item);
                        }
                        continue;
                    }

                    if (isLocaleProp(prop)) {
                        ILocaleValue<?> baseLValue = (ILocaleValue<?>)prop.getValue(baseEntity);
                        ILocaleValue<?> currentLValue = (ILocaleValue<?>)val;
                        MetaLocaleItemDetail item = new MetaLocaleItemDetail();
                        item.setId(Id);
                        item.setElement((AbstractElement) currentElement);
                        item.setDataEntity(currentEntity);
                        item.setProperty((ISimpleProperty)prop);

                        // Arguments go base-first, which the symmetric check allows.
                        if (isLocaleValueChanged(baseLValue, currentLValue)) {
                            item.setSrcNum(currentNum);
                            item.setValueChange(true);
                        } else {
                            item.setSrcNum(baseNum);
                            item.setValueChange(false);
                        }

                        // Per-language credit is finer than the item flag: when one language
                        // changed, languages matching the parent ignoring case still get baseNum.
                        item.setPropertyDetail(buildSrcItemValue(currentLValue, baseLValue));
                        markSrcNum(item, map);
                    }

                } else if (prop instanceof IComplexProperty) {
                    if (baseEntity == null) {
                        buildResources(val, Id, null, (AbstractElement) currentElement, map);
                        continue;
                    }
                    // Recurses with the parent's matching sub-value as base, keeping the same path
                    // prefix.
                    Object baseVal = prop.getValue(baseEntity);
                    buildResources(val, Id, baseVal, (AbstractElement) currentElement, map);

                } else if (prop instanceof ICollectionProperty) {
                    // Gets parentId rather than Id, so entry ids come from generateId, not from
                    // this property's name.
                    buildCollectionRes((ICollectionProperty) prop, currentEntityType, currentEntity, baseEntity, parentId, (AbstractElement) currentElement, map);
                }
            }
        }

        /**
         * Each key of currentObj gets its text and a source number: baseNum only when base is a
         * different object holding the key with the same text ignoring case, otherwise currentNum.
         * Current {en:"Name", fr:"Nom"} against base {en:"NAME"} gives en→baseNum and
         * fr→currentNum; a null currentObj gives an empty map.
         */
        private Map<String, MetaLocaleSrcItem> buildSrcItemValue(ILocaleValue<?> currentObj, ILocaleValue<?> baseObj) {
            Map<String, MetaLocaleSrcItem> result = new HashMap<>();
            MetaLocaleSrcItem srcItem = null;
            if (currentObj != null) {
                Set<String> baseKeys = new LocaleString().keySet();
                if (baseObj != null) {
                    baseKeys = baseObj.keySet();
                }
                Set<String> cureentKeys = currentObj.keySet();
                for (String key : cureentKeys) {
                    srcItem = new MetaLocaleSrcItem();
                    srcItem.setLocaleValue(currentObj.get(key).toString());

                    if (baseObj == null) {
                        srcItem.setSrcNum(currentNum);
                    } else if (baseKeys.contains(key)
                            && currentObj.get(key).toString().equalsIgnoreCase(baseObj.get(key).toString())
                            && (currentObj != baseObj)) {
                        srcItem.setSrcNum(baseNum);
                    } else  {
                        srcItem.setSrcNum(currentNum);
                    }
                    result.put(key, srcItem);
                }
            }
            return result;
        }

        /**
         * Reads prop's localized value from currentEntity and credits every language to baseNum; a
         * null value gives an empty map.
         */
        private Map<String, MetaLocaleSrcItem> buildSrcItem(ISimpleProperty prop, Object currentEntity) {
            Map<String, MetaLocaleSrcItem> result = new HashMap<>();
            MetaLocaleSrcItem srcItem = null;
            ILocaleValue<?> obj = (ILocaleValue<?>) prop.getValue(currentEntity);
            if (obj != null) {
                Set<String> cureentKeys = obj.keySet();
                for (String key : cureentKeys) {
                    srcItem = new MetaLocaleSrcItem();
                    srcItem.setLocaleValue(obj.get(key).toString());
                    srcItem.setSrcNum(baseNum);
                    result.put(key, srcItem);
                }
            }
            return result;
        }

        /**
         * Current entries are matched to parent entries by primary key; parent entries with no
         * current match are never visited, so they produce no item. With no parent list every
         * entry is treated as new.
         */
        private void buildCollectionRes(ICollectionProperty property, IDataEntityType currentEntityType, Object currentEntity,
                                        Object baseEntity, String parentId, AbstractElement element,
                                        Map<String, MetaLocaleItem> map) {

            Object currentValue = property.getValue(currentEntity);

            Object baseValue = null;
            if (baseEntity != null) {
                baseValue = property.getValue(baseEntity);
            }
            // Checked after reading the base, so an unset current collection yields nothing
            // whatever the parent holds.
            if (currentValue == null) {
                return;
            }

            if (baseEntity == null || baseValue == null) {
                List<?> listValue = (List<?>) currentValue;
                for (Object objVal : listValue) {
                    String entryId = generateId(objVal, parentId);
                    buildResources(objVal, entryId, null,element, map);
                }
            } else {
                List<?> currentList = (List<?>) currentValue;
                List<?> baseList = (List<?>) baseValue;
                for (Object objVal : currentList) {
                    // An entry with no pk match gets a null base and is recorded as new under
                    // currentNum.
                    Object baseVal = getBaseObject(baseList, objVal);
                    String entryId = generateId(objVal, parentId);
                    buildResources(objVal, entryId, baseVal, element, map);
                }
            }
        }

        /**
         * Linear search comparing primary keys with equals, so each current entry scans the whole
         * base list and the first match wins; getPk throws for a base entry without a key.
         */
        public Object getBaseObject(List<?> baseList, Object curentObject) {
            if (baseList == null) return null;
            Object sPk = getPk(curentObject);
            for (Object baseObject : baseList) {
                Object tPk = getPk(baseObject);
                if (tPk.equals(sPk)) {
                    return baseObject;
                }
            }
            return null;
        }

        /**
         * These four types get parentId prefixed: a combo item with pk 2 under an entry whose id
         * is f1 gets f1.2. Any other type is keyed by its pk alone, so entries sharing a pk
         * anywhere in one walk share one map entry.
         */
        private String generateId(Object obj, String parentId) {
            String pk  = getPk(obj).toString();
            if (obj instanceof ComboItem) {
                pk = parentId + "." + pk;
            } else if (obj instanceof StatusItem) {
                pk = parentId + "." + pk;
            } else if (obj instanceof NetCtrlOperation) {
                pk = parentId + "." + pk;
            } else if (obj instanceof DropdownItem) {
                pk = parentId + "." + pk;
            }
            return pk;
        }

        /**
         * Looks up the key through the entry's binder type. A type with no key, or an entry whose
         * key value is null, throws a RuntimeException with a localized message, which aborts the
         * build and ends in the error result.
         */
        private Object getPk(Object obj) {
            ISimpleProperty pkProp = binder.getDataEntityType(obj).getPrimaryKey();
            if (pkProp == null) {
                throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型%s没有定义主键。", "LangItemBuilder_0", SubSystemType.BOS), binder.getDataEntityType(obj).getName()));
            }
            // 使用主键值作为属性标识
            Object pk = pkProp.getValue(obj);
            if (pk == null) {
                throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型主键为空。", "LangItemBuilder_1", SubSystemType.BOS)));
            }
            return pk;
        }

        /**
         * One localized property occurrence: its id path, data entity, property and enclosing
         * element, plus the metadata number credited with its value.
         */
        class MetaLocaleItem {
            private String id;
            private boolean inherited;
            private Object dataEntity;
            private ISimpleProperty property;
            private AbstractElement element;

            private String srcNum;
            private int metaType;

            public MetaLocaleItem() {
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isInherited() {
                return inherited;
            }

            public void setInherited(boolean value) {
                this.inherited = value;
            }

            public Object getDataEntity() {
                return dataEntity;
            }

            public void setDataEntity(Object currentEntity) {
                this.dataEntity = currentEntity;
            }

            public ISimpleProperty getProperty() {
                return property;
            }

            public void setProperty(ISimpleProperty prop) {
                this.property = prop;
            }

            public AbstractElement getElement() {
                return element;
            }

            public void setElement(AbstractElement element) {
                this.element = element;
            }

            public String getSrcNum() {
                return srcNum;
            }

            public void setSrcNum(String srcNum) {
                this.srcNum = srcNum;
            }

            public int getMetaType() {
                return metaType;
            }

            public void setMetaType(int metaType) {
                this.metaType = metaType;
            }

            /**
             * The value is read from dataEntity through property when getData is called;
             * srcitemkey and itemtype are empty strings when there is no enclosing control or
             * entity item.
             */
            public Map getData() {
                Map map = new HashMap<>(5);
                map.put("id", this.id);
                map.put("propname", this.property.getName());
                map.put("value", this.property.getValue(this.dataEntity));
                map.put("srcnum", this.srcNum);
                if (this.element == null) {
                    map.put("srcitemkey", "");
                    map.put("itemtype", "");
                } else {
                    map.put("srcitemkey", this.element.getKey());
                    map.put("itemtype", this.element.getClass().getSimpleName());
                }
                return map;
            }
        }

        /**
         * Text and source number for one language; both start as empty strings.
         */
        class MetaLocaleSrcItem {
            private String localeValue = "";
            private String srcNum = "";

            public String getLocaleValue() {
                return localeValue;
            }

            public void setLocaleValue(String localeValue) {
                this.localeValue = localeValue;
            }

            public String getSrcNum() {
                return srcNum;
            }

            public void setSrcNum(String srcNum) {
                this.srcNum = srcNum;
            }
        }

        /**
         * The item type the builder stores. It adds per-language details keyed by language and the
         * valueChange flag markSrcNum uses to decide whether the item-level srcNum moves.
         */
        class MetaLocaleItemDetail extends MetaLocaleItem {
            private Map<String, MetaLocaleSrcItem> propertyDetail;
            private String name;
            private boolean valueChange;

            MetaLocaleItemDetail() {
                super();
                propertyDetail = new HashMap<>(10);
            }

            public boolean isValueChange() {
                return valueChange;
            }

            public void setValueChange(boolean valueChange) {
                this.valueChange = valueChange;
            }

            public Map<String, MetaLocaleSrcItem> getPropertyDetail() {
                return propertyDetail;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPropertyDetail(Map<String, MetaLocaleSrcItem> propertyDetail) {
                this.propertyDetail = propertyDetail;
            }

            /**
             * Splits the details into two maps with the same keys, texts at index 0 and source
             * numbers at index 1; getData depends on that order.
             */
            private List<Map<String, String>> genResults() {
                List<Map<String, String>> result = new ArrayList<>();
                Map<String, String> srcumMap = new HashMap<>(10);
                Map<String, String> valueMap = new HashMap<>(10);
                for (Map.Entry<String, MetaLocaleSrcItem> entity : getPropertyDetail().entrySet()) {
                    valueMap.put(entity.getKey(), entity.getValue().localeValue);
                    srcumMap.put(entity.getKey(), entity.getValue().srcNum);
                }
                result.add(valueMap);
                result.add(srcumMap);
                return result;
            }

            /**
             * Unlike the base version, value is the per-language text map, or null when there are
             * no languages, and langsrcnum carries per-language source numbers. maxlength,
             * precision and scale are added only when an element is known.
             */
            @Override
            public Map getData() {
                Map map = new HashMap<>(5);
                map.put("id", this.getId());
                map.put("propname", this.getProperty().getName());
                List<Map<String, String>> result = genResults();
                map.put("value", result.get(0).isEmpty() ? null : result.get(0));
                map.put("srcnum", this.getSrcNum());
                if (this.getElement() == null) {
                    map.put("srcitemkey", "");
                    map.put("itemtype", "");
                } else {
                    map.put("srcitemkey", this.getElement().getKey());
                    map.put("itemtype", this.getElement().getClass().getSimpleName());
                    map.put("maxlength", getValue(this.getElement(), "getMaxLength"));
                    map.put("precision", getValue(this.getElement(), "getPrecision"));
                    map.put("scale", getValue(this.getElement(), "getScale"));
                }
                map.put("langsrcnum", result.get(1));
                return map;
            }

            /**
             * Calls a public no-argument method by name through reflection; when the class lacks
             * it or the call fails, it logs and returns null, so the key is still put with a null
             * value.
             */
            private Object getValue(Object element, String methodName) {
                Object result = null;
                try {
                    Method method = element.getClass().getMethod(methodName);
                    result = method.invoke(element);
                } catch (Exception e) {
                    log.error("getValue error");
                }
                return result;
            }
        }
    }
}
