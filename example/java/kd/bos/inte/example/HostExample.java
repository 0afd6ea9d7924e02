/*
 * Drives platform services from JSON files. main loads a seed into the request context, the
 * basedata database and the service helpers, then prints one JSON line per entry of a calls array.
 * call resolves each entry by reflection, unzip rewrites {"$gzip": ...} markers and convert turns
 * every argument into its declared parameter type. The static block registers global fastjson
 * handlers, so DynamicObject results print through DynamicObjectJson and ILocaleString values
 * parse from objects. Seeding must finish before the first call, and run waits for ThreadPools to
 * go idle and clears ThreadLocals after every call, whether it succeeded or threw.
 */
package kd.bos.inte.example;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.DynamicObjectJson;
import kd.bos.orm.query.QFilter;
import kd.bos.print.service.webapi.service.PrintMultiLangService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ThreadLocals;

/**
 * The host's part: boots the platform stand-in, loads a seed, runs calls and prints one JSON line per call.
 * Run as {@code HostExample <seed.json> <calls.json>}.
 */
public class HostExample {

    static {
        // a DynamicObject prints as its properties
        SerializeConfig.getGlobalInstance().put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) ->
                serializer.write(DynamicObjectJson.toJson((DynamicObject) object)));
        // a multi-language text arrives as {lang: text}
        ParserConfig.getGlobalInstance().putDeserializer(ILocaleString.class, new ObjectDeserializer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                LocaleString text = new LocaleString();
                parser.parseObject().forEach((lang, value) -> text.put(lang, String.valueOf(value)));
                return (T) text;
            }

            @Override
            public int getFastMatchToken() {
                // Tells the parser that this value is expected to open with a left brace.
                return JSONToken.LBRACE;
            }
        });
    }

    /**
     * Takes the seed path and then the calls path. Each calls element is cast to JSONObject
     * outside run, so a non-object element ends the loop with a ClassCastException. System.exit
     * stops the process even while pool threads are still alive.
     */
    public static void main(String[] args) throws Exception {
        seedFile(args[0]);
        for (Object call : JSON.parseArray(read(args[1]))) {
            System.out.println(run((JSONObject) call));
        }
        System.exit(0);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** Loads a seed file ("@type" stays a plain key: the metadata registry reads it). */
    public static void seedFile(String file) throws Exception {
        seed(JSON.parseObject(read(file), Feature.DisableSpecialKeyDetect));
    }

    /** Loads a seed: request context, SQL statements, entity types and objects, parameters, metadata, print templates. */
    public static void seed(JSONObject seed) {
        // Without a "context" key the current RequestContext is left as it is; with one, each
        // missing key sets its property to null.
        JSONObject context = seed.getJSONObject("context");
        if (context != null) {
            RequestContext rc = RequestContext.getOrCreate();
            rc.setAccountId(context.getString("accountId"));
            rc.setUserId(context.getString("userId"));
            rc.setClient(context.getString("client"));
        }
        JSONArray sql = seed.getJSONArray("sql");
        if (sql != null) {
            for (Object statement : sql) {
                // Statements run in array order on the basedata route with no parameters. A
                // failing statement throws out of seed, so the later statements and the helper
                // seeding are skipped.
                DB.execute(DBRoute.basedata, statement.toString(), null);
            }
        }
        BusinessDataServiceHelper.seed(seed);
        SystemParamServiceHelper.seed(seed);
        MetadataDao.seed(seed);
        PrintMultiLangService.seed(seed);
    }

    /** Runs one call and answers its JSON line: the result, or the exception's class and message. */
    public static String run(JSONObject call) {
        try {
            // DisableCircularReferenceDetect writes an object reached twice out in full each time,
            // rather than as a $ref marker.
            return JSON.toJSONString(call(call), SerializerFeature.DisableCircularReferenceDetect);
        } catch (Throwable e) {
            // Method.invoke wraps whatever the target throws in InvocationTargetException.
            // Unwrapping one level reports the method's own exception, while lookup and conversion
            // errors are reported as they are.
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            JSONObject error = new JSONObject();
            error.put("exception", cause.getClass().getName());
            error.put("message", cause.getMessage());
            // fastjson skips null map values by default, so an exception without a message prints
            // only its "exception" key.
            return error.toJSONString();
        } finally {
            // Runs after the answer string is built, so the result is fully serialized before the
            // wait and the clearing of thread-local state.
            ThreadPools.awaitIdle();
            ThreadLocals.clearAll();
        }
    }

    /** Calls {@code class.method(args)}: a static method as is, else on a new instance (an interface through ServiceFactory). */
    public static Object call(JSONObject call) throws Exception {
        Class<?> type = Class.forName(call.getString("class"));
        JSONArray args = call.getJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args");
        Method method = null;
        // The first public method with the given name and arity is taken unconditionally, and a
        // later one replaces it only if accepts approves the arguments. Example: for unitConvert
        // with args ["12.5", {...}, {...}] the text is accepted only by the String overload,
        // whereas a parsed number 12.5 is accepted only by the BigDecimal overload, whichever
        // comes first in getMethods.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(call.getString("method")) && m.getParameterCount() == args.size()
                    && (method == null || accepts(m, args))) {
                method = m;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(call.getString("class") + "." + call.getString("method") + "/" + args.size());
        }
        Object[] values = new Object[args.size()];
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < values.length; i++) {
            // unzip runs first, so a marker reaches convert already compressed. The raw class
            // picks the conversion branch, and the generic type drives the conversion of elements.
            values[i] = convert(unzip(args.get(i)), method.getParameterTypes()[i], types[i]);
        }
        Object target = null;
        if (!Modifier.isStatic(method.getModifiers())) {
            // A static method gets a null target. An interface is resolved through ServiceFactory,
            // and any other class needs a public no-argument constructor.
            target = type.isInterface() ? ServiceFactory.getService(type) : type.newInstance();
        }
        return method.invoke(target, values);
    }

    /** Whether each argument fits its parameter: a list an array or collection, an object a bean or map, a scalar its type. */
    private static boolean accepts(Method method, JSONArray args) {
        // A null argument fits any parameter, and a primitive parameter fits any value, leaving
        // the conversion to convert. A Map fits every parameter except String, so a JSON object
        // counts as a bean. Example: a number passed for a String parameter fails.
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            Class<?> raw = method.getParameterTypes()[i];
            boolean fits = value == null || raw.isPrimitive() || raw.isInstance(value)
                    || value instanceof List && (raw.isArray() || Collection.class.isAssignableFrom(raw))
                    || value instanceof Map && raw != String.class;
            if (!fits) {
                return false;
            }
        }
        return true;
    }

    /**
     * Branch order matters. A RequestContext parameter ignores the JSON value and gets the current
     * context. A DynamicObject given as a map is loaded by its "id" and "entity" keys, so a
     * missing "entity" throws NullPointerException.
     */
    private static Object convert(Object value, Class<?> raw, Type type) {
        if (raw == RequestContext.class) {
            return RequestContext.get();
        }
        if (raw == DynamicObject.class && value instanceof Map) {
            Map<?, ?> ref = (Map<?, ?>) value;
            return BusinessDataServiceHelper.loadSingle(ref.get("id"), ref.get("entity").toString());
        }
        // Only a parameterized Map is rebuilt entry by entry, keeping order. For Map<Long,
        // DynamicObject>, {"1": {"id": 7, "entity": "x"}} becomes key 1L mapped to the loaded
        // object.
        if (Map.class.isAssignableFrom(raw) && value instanceof Map && type instanceof ParameterizedType) {
            Type[] kv = ((ParameterizedType) type).getActualTypeArguments();
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(convert(e.getKey(), rawType(kv[0]), kv[0]), convert(e.getValue(), rawType(kv[1]), kv[1]));
            }
            return map;
        }
        if (raw == Object.class) {
            return plain(value);
        }
        // Each filter is a list [field, operator, value]. The first two become text and the value
        // passes as parsed, so ["number", "=", "CN"] becomes new QFilter("number", "=", "CN").
        if (raw == QFilter[].class && value instanceof List) {
            List<QFilter> filters = new ArrayList<>();
            for (Object filter : (List<?>) value) {
                List<?> parts = (List<?>) filter;
                filters.add(new QFilter(parts.get(0).toString(), parts.get(1).toString(), parts.get(2)));
            }
            return filters.toArray(new QFilter[0]);
        }
        // Beans, scalars and unparameterized maps go through TypeUtils.cast with the full generic
        // type and the global parser config.
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Wildcards and type variables fall back to Object.class, which sends their values through
        // plain.
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    /** A JSON value as the platform's JSON reader gives it: plain maps and lists, numbers as parsed. */
    private static Object plain(Object value) {
        // Map keys become text, and nested maps and lists are copied recursively, so the callee
        // receives LinkedHashMap and ArrayList instances instead of the parsed JSON containers.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }

    /** Replaces each {"$gzip": value} by GzipUtils.compress of the value (a text as it is, else its JSON), as the platform's clients send it. */
    private static Object unzip(Object value) throws Exception {
        // Works in place: object entries are overwritten and an array is cleared and refilled, so
        // the caller's tree changes and the same instance comes back. The one exception is a
        // marker, whose compressed value is returned instead.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Only an object whose single key is "$gzip" is a marker. Example: {"$gzip": {"a": 1}}
            // compresses the text {"a":1}, while {"$gzip": "abc"} compresses abc as it is.
            if (object.size() == 1 && object.containsKey("$gzip")) {
                Object plain = object.get("$gzip");
                return GzipUtils.compress(plain instanceof String ? (String) plain : JSON.toJSONString(plain), "UTF-8");
            }
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                entry.setValue(unzip(entry.getValue()));
            }
        } else if (value instanceof JSONArray) {
            List<Object> items = new ArrayList<>();
            for (Object item : (JSONArray) value) {
                items.add(unzip(item));
            }
            ((JSONArray) value).clear();
            ((JSONArray) value).addAll(items);
        }
        return value;
    }
}
