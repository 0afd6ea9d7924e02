// Stand-in for the Kingdee Cosmic platform: the in-process cache of prompt translations and accounts' default languages.
package kd.bos.dataentity.resource.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class PromptWordCacheNew {

    private static final Map<String, Map<String, String>> PROJECT_WORDS = new ConcurrentHashMap<>();

    private static final Map<String, String> ACCOUNT_DEFAULT_LANG = new ConcurrentHashMap<>();

    public void put(String projectKey, String key, String text) {
        PROJECT_WORDS.computeIfAbsent(projectKey, p -> new ConcurrentHashMap<>()).put(key, text);
    }

    public String get(String projectKey, String key) {
        Map<String, String> words = PROJECT_WORDS.get(projectKey);
        return words == null ? null : words.get(key);
    }

    public boolean removeAll() {
        PROJECT_WORDS.clear();
        return true;
    }

    public void removeProjectKey(Collection<String> projectNumbers) {
        for (String project : projectNumbers) {
            PROJECT_WORDS.remove(project);
        }
    }

    public static void removeAccountDefaultLang() {
        ACCOUNT_DEFAULT_LANG.remove(accountId());
    }

    private static String accountId() {
        RequestContext ctx = RequestContext.get();
        return ctx == null || ctx.getAccountId() == null ? "" : ctx.getAccountId();
    }
}
