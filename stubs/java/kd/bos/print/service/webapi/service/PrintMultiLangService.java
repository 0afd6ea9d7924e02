// Stand-in for the Kingdee Cosmic platform: print templates per biz app with their words per language.
package kd.bos.print.service.webapi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.print.service.webapi.PrintMultiLangData;
import kd.bos.print.service.webapi.PrintMultiLangParam;
import kd.bos.print.service.webapi.PrintTplInfo;
import kd.bos.print.service.webapi.PrintTplMultiLang;

/**
 * Keeps templates and their words in static in-memory maps that only seed fills, not in the
 * platform's database. Every instance therefore shares the same data, and the data lasts only as
 * long as the process. applyMultiLangData changes only these maps, so nothing it stores is
 * persisted.
 */
public class PrintMultiLangService {

    private static class Template {
        String id;
        String number;
        String name;
        String formId;
        // lang -> (key -> text)
        final Map<String, Map<String, String>> words = new LinkedHashMap<>();
    }

    private static final Object LOCK = new Object();
    // bizAppId -> template ids, in seed order
    private static final Map<String, Set<String>> APP_TEMPLATES = new LinkedHashMap<>();
    private static final Map<String, Template> TEMPLATES = new LinkedHashMap<>();

    /**
     * Reads seed "printTemplates": {"<bizAppId>": [{"id", "number", "name", "formId"?,
     * "words": {"<lang>": {"<key>": "<text>"}}}]}.
     */
    public static void seed(JSONObject seed) {
        JSONObject apps = seed == null ? null : seed.getJSONObject("printTemplates");
        if (apps == null) {
            return;
        }
        synchronized (LOCK) {
            for (String appId : apps.keySet()) {
                JSONArray tpls = apps.getJSONArray(appId);
                Set<String> ids = APP_TEMPLATES.get(appId);
                if (ids == null) {
                    ids = new LinkedHashSet<>();
                    APP_TEMPLATES.put(appId, ids);
                }
                for (int i = 0; tpls != null && i < tpls.size(); i++) {
                    JSONObject json = tpls.getJSONObject(i);
                    Template tpl = new Template();
                    tpl.id = json.getString("id");
                    tpl.number = json.getString("number");
                    tpl.name = json.getString("name");
                    tpl.formId = json.getString("formId");
                    JSONObject words = json.getJSONObject("words");
                    if (words != null) {
                        for (String lang : words.keySet()) {
                            putWords(tpl, lang, words.getJSONObject(lang));
                        }
                    }
                    TEMPLATES.put(tpl.id, tpl);
                    ids.add(tpl.id);
                }
            }
        }
    }

    /** The templates of an app, grouped by their form (the app id when a template names none). */
    public Map<String, List<PrintTplInfo>> queryTplIds(String bizAppId) {
        Map<String, List<PrintTplInfo>> result = new LinkedHashMap<>();
        synchronized (LOCK) {
            Set<String> ids = APP_TEMPLATES.get(bizAppId);
            if (ids == null) {
                return result;
            }
            for (String id : ids) {
                Template tpl = TEMPLATES.get(id);
                String key = tpl.formId == null ? bizAppId : tpl.formId;
                List<PrintTplInfo> list = result.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(key, list);
                }
                list.add(new PrintTplInfo(tpl.id, tpl.number, tpl.name));
            }
        }
        return result;
    }

    /** Per asked template, the JSON of its words in each asked language ("{}" when it has none). */
    public PrintMultiLangData loadMultiLangData(PrintMultiLangParam param) {
        PrintMultiLangData data = new PrintMultiLangData();
        synchronized (LOCK) {
            for (String id : split(param.getTplIds())) {
                Template tpl = TEMPLATES.get(id);
                if (tpl == null) {
                    continue;
                }
                PrintTplMultiLang tplLang = new PrintTplMultiLang();
                tplLang.setTplId(tpl.id);
                for (String lang : langsOf(tpl, param)) {
                    Map<String, String> words = tpl.words.get(lang);
                    tplLang.getLocaleInfos().put(lang, JSON.toJSONString(words == null ? new LinkedHashMap<String, String>() : words));
                }
                data.getTplLangs().add(tplLang);
            }
        }
        return data;
    }

    /** Stores the given words into the templates; a later load sees them. */
    public void applyMultiLangData(PrintMultiLangData data) {
        if (data == null || data.getTplLangs() == null) {
            return;
        }
        synchronized (LOCK) {
            for (PrintTplMultiLang tplLang : data.getTplLangs()) {
                Template tpl = TEMPLATES.get(tplLang.getTplId());
                if (tpl == null) {
                    throw new IllegalArgumentException("print template not found: " + tplLang.getTplId());
                }
                if (tplLang.getLocaleInfos() == null) {
                    continue;
                }
                for (Map.Entry<String, String> entry : tplLang.getLocaleInfos().entrySet()) {
                    putWords(tpl, entry.getKey(), JSON.parseObject(entry.getValue()));
                }
            }
        }
    }

    /**
     * A file per asked template: "<number>.json" holding {"<lang>": {"<key>": "<text>"}} for the asked
     * languages in which it has words; its content is null when it has none.
     */
    public List<PrintDeployFile> getMultiLangFile(PrintMultiLangParam param) {
        List<PrintDeployFile> files = new ArrayList<>();
        synchronized (LOCK) {
            for (String id : split(param.getTplIds())) {
                Template tpl = TEMPLATES.get(id);
                if (tpl == null) {
                    continue;
                }
                JSONObject content = new JSONObject(true);
                for (String lang : langsOf(tpl, param)) {
                    Map<String, String> words = tpl.words.get(lang);
                    if (words != null && !words.isEmpty()) {
                        content.put(lang, new LinkedHashMap<>(words));
                    }
                }
                String fileName = (tpl.number == null ? tpl.id : tpl.number) + ".json";
                files.add(new PrintDeployFile(fileName, content.isEmpty() ? null : content.toJSONString()));
            }
        }
        return files;
    }

    private static void putWords(Template tpl, String lang, JSONObject words) {
        if (words == null) {
            return;
        }
        Map<String, String> held = tpl.words.get(lang);
        if (held == null) {
            held = new LinkedHashMap<>();
            tpl.words.put(lang, held);
        }
        for (Map.Entry<String, Object> entry : words.entrySet()) {
            held.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
    }

    private static Set<String> langsOf(Template tpl, PrintMultiLangParam param) {
        Set<String> langs = split(param.getLangs());
        if (param.isAllLang() || langs.isEmpty()) {
            return new LinkedHashSet<>(tpl.words.keySet());
        }
        return langs;
    }

    private static Set<String> split(String text) {
        Set<String> parts = new LinkedHashSet<>();
        if (text == null) {
            return parts;
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }
}
