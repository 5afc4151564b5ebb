// Stand-in for the host platform: entity and form metadata, read from metadata/<id>.json on the class path.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class Metadata {
    private static final Map<String, Metadata> CACHE = new ConcurrentHashMap<>();

    public final String id;
    /** "entity", or the kind of form: "report", "bill", "list", "dialog". */
    public final String type;
    /** Field name to type: long, int, string, decimal, date, boolean, combo, basedata:&lt;entity&gt;, flex. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Entry name to its fields, as {@link #fields}. */
    public final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    public final List<String> plugins = new ArrayList<>();
    /** A list: the entity it lists, its common filter columns, its grid columns. */
    public final String entity;
    public final List<String> filters = new ArrayList<>();
    public final List<String> columns = new ArrayList<>();
    /** A report's query plug-in, and the fields of its rows with their types. */
    public final String queryPlugin;
    public final Map<String, String> rowFields = new LinkedHashMap<>();
    /** The rows an entry page holds. */
    public final int entryPageSize;
    /** Field key to its caption. */
    public final Map<String, String> captions = new LinkedHashMap<>();
    /** Control key to its type, for controls a field does not tell: ProgressBar, Button. */
    public final Map<String, String> controls = new LinkedHashMap<>();
    /** Operation key to the class of its plug-in, for the operations OperationServiceHelper runs. */
    public final Map<String, String> opPlugins = new LinkedHashMap<>();
    /** Toolbar key to the keys of its items. */
    public final Map<String, List<String>> toolbars = new LinkedHashMap<>();
    /** Toolbar item or button key to the form operation it runs. */
    public final Map<String, String> operations = new LinkedHashMap<>();

    private Metadata(String id, JSONObject json) {
        this.id = id;
        this.type = json.getString("type");
        JSONObject fieldJson = json.getJSONObject("fields");
        if (fieldJson != null) {
            fieldJson.forEach((name, fieldType) -> fields.put(name, (String) fieldType));
        }
        JSONObject entryJson = json.getJSONObject("entries");
        if (entryJson != null) {
            entryJson.forEach((name, entryFields) -> {
                Map<String, String> types = new LinkedHashMap<>();
                ((JSONObject) entryFields).forEach((field, fieldType) -> types.put(field, (String) fieldType));
                entries.put(name, types);
            });
        }
        this.entity = json.getString("entity");
        this.queryPlugin = json.getString("queryplugin");
        this.entryPageSize = json.getIntValue("pagesize") == 0 ? 100 : json.getIntValue("pagesize");
        if (json.getJSONObject("rowfields") != null) {
            json.getJSONObject("rowfields").forEach((name, type) -> rowFields.put(name, (String) type));
        }
        for (String list : new String[] {"plugins", "filters", "columns"}) {
            if (json.getJSONArray(list) != null) {
                (list.equals("plugins") ? plugins : list.equals("filters") ? filters : columns)
                        .addAll(json.getJSONArray(list).toJavaList(String.class));
            }
        }
        if (json.getJSONObject("captions") != null) {
            json.getJSONObject("captions").forEach((key, caption) -> captions.put(key, (String) caption));
        }
        if (json.getJSONObject("controls") != null) {
            json.getJSONObject("controls").forEach((key, type) -> controls.put(key, (String) type));
        }
        if (json.getJSONObject("toolbars") != null) {
            json.getJSONObject("toolbars").forEach((key, items) -> toolbars.put(key, ((JSONArray) items).toJavaList(String.class)));
        }
        if (json.getJSONObject("opplugins") != null) {
            json.getJSONObject("opplugins").forEach((key, type) -> opPlugins.put(key, (String) type));
        }
        if (json.getJSONObject("operations") != null) {
            json.getJSONObject("operations").forEach((key, op) -> operations.put(key, (String) op));
        }
    }

    /** Whether the form or entity has metadata here. */
    public static boolean exists(String id) {
        return Metadata.class.getClassLoader().getResource("metadata/" + id + ".json") != null;
    }

    public static Metadata of(String id) {
        return CACHE.computeIfAbsent(id, Metadata::read);
    }

    /** The entity that a basedata or multi-basedata field refers to, or null for a plain field. */
    public String refEntity(String field) {
        String fieldType = fields.get(field);
        return fieldType != null && fieldType.contains("basedata:") ? fieldType.substring(fieldType.indexOf(':') + 1) : null;
    }

    /** Every entity's id, from the files in the metadata folder. */
    static List<String> entities() {
        URL folder = Metadata.class.getClassLoader().getResource("metadata");
        try (Stream<Path> files = Files.list(Path.of(folder.toURI()))) {
            return files.map(file -> file.getFileName().toString().replace(".json", ""))
                    .filter(id -> "entity".equals(of(id).type)).sorted().toList();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Metadata read(String id) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for " + id);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Metadata(id, JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
