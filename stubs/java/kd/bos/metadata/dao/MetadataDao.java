// Stand-in for the Kingdee Cosmic platform: registry of form, print, entity and app design metadata, filled from the seed.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    private static final Map<MetaCategory, Map<String, Stored>> METAS = new EnumMap<>(MetaCategory.class);
    private static final Map<String, String> APPS = new LinkedHashMap<>();

    static {
        ParserConfig.getGlobalInstance().addAccept("kd.bos.metadata.");
        for (MetaCategory category : MetaCategory.values()) {
            METAS.put(category, new LinkedHashMap<String, Stored>());
        }
    }

    /** One stored metadata: its JSON (read afresh on every readMeta) and what the lookups need. */
    private static class Stored {
        private final String json;
        private final String key;
        private final String bizappId;

        Stored(String json, AbstractMetadata meta) {
            this.json = json;
            this.key = meta.getKey();
            this.bizappId = meta.getBizappId();
        }
    }

    /**
     * Seed hook: "metadata" is an array of metadata objects, each with "@type" naming its kd.bos.metadata class
     * (an EntityMetadata goes to category Entity, others to Form); "apps" an array of AppMetadata objects.
     * The seed must have been parsed with Feature.DisableSpecialKeyDetect, so that "@type" stays a plain key.
     */
    public static synchronized void seed(JSONObject seed) {
        JSONArray metadata = seed.getJSONArray("metadata");
        if (metadata != null) {
            for (int i = 0; i < metadata.size(); i++) {
                String json = JSON.toJSONString(typeFirst(metadata.get(i)));
                AbstractMetadata meta = parse(json);
                MetaCategory category = meta instanceof EntityMetadata ? MetaCategory.Entity : MetaCategory.Form;
                METAS.get(category).put(meta.getId(), new Stored(json, meta));
            }
        }
        JSONArray apps = seed.getJSONArray("apps");
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                JSONObject app = apps.getJSONObject(i);
                APPS.put(app.getString("id"), app.toJSONString());
            }
        }
    }

    public static synchronized String getIdByNumber(String number, MetaCategory cat) {
        for (Map.Entry<String, Stored> entry : METAS.get(cat).entrySet()) {
            if (entry.getValue().key != null && entry.getValue().key.equals(number)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The number of the entity bound to the form of this id (same id); null when there is none. */
    public static synchronized String getEntityNumberById(String id) {
        Stored stored = id == null ? null : METAS.get(MetaCategory.Entity).get(id);
        return stored == null ? null : stored.key;
    }

    /** A fresh copy of the metadata, or null when there is none of this id and category. */
    public static synchronized AbstractMetadata readMeta(String id, MetaCategory cat) {
        Stored stored = id == null ? null : METAS.get(cat).get(id);
        return stored == null ? null : parse(stored.json);
    }

    /** Stand-in plumbing: a fresh copy of an app's metadata, or null for an unknown app. */
    public static synchronized AppMetadata readAppMeta(String appId) {
        String json = appId == null ? null : APPS.get(appId);
        return json == null ? null : JSON.parseObject(json, AppMetadata.class);
    }

    /** Stand-in plumbing: the ids of an app's metadata of one category. */
    public static synchronized List<String> getIdsByApp(String appId, MetaCategory cat) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Stored> entry : METAS.get(cat).entrySet()) {
            if (appId != null && appId.equals(entry.getValue().bizappId)) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /** A copy whose objects name their "@type" first, as fastjson needs to build the right class. */
    private static Object typeFirst(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            JSONObject ordered = new JSONObject(true);
            if (map.containsKey(JSON.DEFAULT_TYPE_KEY)) {
                ordered.put(JSON.DEFAULT_TYPE_KEY, map.get(JSON.DEFAULT_TYPE_KEY));
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                ordered.put(String.valueOf(entry.getKey()), typeFirst(entry.getValue()));
            }
            return ordered;
        }
        if (value instanceof List) {
            JSONArray list = new JSONArray();
            for (Object element : (List<?>) value) {
                list.add(typeFirst(element));
            }
            return list;
        }
        return value;
    }

    private static AbstractMetadata parse(String json) {
        return JSON.parseObject(json, AbstractMetadata.class);
    }
}
