// Stand-in backend for the app's servers (vcare, promotion, phr, lesson, fs, ims): the in-memory
// state it keeps, loaded from seed.json at start. Records are JSON objects named as the app's beans.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class State {
    public final List<JsonObject> consultants = new ArrayList<>();
    public final List<JsonObject> customers = new ArrayList<>();
    /** orderstate: 0 in the grab pool, 1 assigned, 2 in service, 3 finished, 4 cancelled; package orders carry "jobs". */
    public final List<JsonObject> orders = new ArrayList<>();
    /** conversations: type 0 customer messages, 1 online consult. */
    public final List<JsonObject> themes = new ArrayList<>();
    /** messages of the conversations: who 1 customer, 2 consultant; detailtype 0 text, 1 picture, 2 audio, 6 record. */
    public final List<JsonObject> details = new ArrayList<>();
    public final List<JsonObject> alerts = new ArrayList<>();
    public final List<JsonObject> archives = new ArrayList<>();
    /** measurement groups of archive records (archiveid). */
    public final List<JsonObject> signgroups = new ArrayList<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> papers = new ArrayList<>();
    public final List<JsonObject> salaries = new ArrayList<>();
    public final List<JsonObject> classrooms = new ArrayList<>();
    public final List<JsonObject> groupmsgs = new ArrayList<>();
    public final List<JsonObject> plans = new ArrayList<>();
    public final List<JsonObject> reviews = new ArrayList<>();
    public final List<JsonObject> servicecats = new ArrayList<>();
    public final List<JsonObject> services = new ArrayList<>();
    public final List<JsonObject> charges = new ArrayList<>();
    /** report tasks (done 1 once the report is added) and the reports added. */
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> addedreports = new ArrayList<>();
    public final List<JsonObject> versions = new ArrayList<>();
    /** sign code -> [name, unit]; group code -> name; page path -> {title, body}. */
    public JsonObject signs = new JsonObject(), signtypes = new JsonObject(), pages = new JsonObject();
    /** verification codes: "reg:" / "chk:" + login name -> [code, issued ms]. */
    public final Map<String, String[]> codes = new HashMap<>();
    public final Map<String, String> lastCodes = new HashMap<>();
    /** names of the files served under /files/. */
    public final List<String> files = new ArrayList<>();
    public int nextId = 10000;

    void load(JsonObject seed) {
        Object[][] tables = {{"consultants", consultants}, {"customers", customers}, {"orders", orders},
                {"themes", themes}, {"details", details}, {"alerts", alerts}, {"archives", archives},
                {"signgroups", signgroups}, {"categories", categories}, {"papers", papers}, {"salaries", salaries},
                {"classrooms", classrooms}, {"groupmsgs", groupmsgs}, {"plans", plans}, {"reviews", reviews},
                {"servicecats", servicecats}, {"services", services}, {"charges", charges}, {"reports", reports},
                {"versions", versions}};
        for (Object[] t : tables) {
            JsonArray a = seed.has((String) t[0]) ? seed.getAsJsonArray((String) t[0]) : new JsonArray();
            @SuppressWarnings("unchecked")
            List<JsonObject> list = (List<JsonObject>) t[1];
            for (JsonElement e : a) {
                list.add(e.getAsJsonObject());
            }
        }
        if (seed.has("signs")) signs = seed.getAsJsonObject("signs");
        if (seed.has("signtypes")) signtypes = seed.getAsJsonObject("signtypes");
        if (seed.has("pages")) pages = seed.getAsJsonObject("pages");
    }

    public JsonObject consultant(int id) {
        return find(consultants, "id", id);
    }

    public JsonObject consultantByLogin(String loginname) {
        for (JsonObject c : consultants) {
            if (c.get("loginname").getAsString().equals(loginname)) return c;
        }
        return null;
    }

    public JsonObject customer(int id) {
        return find(customers, "id", id);
    }

    public JsonObject order(String ordernum) {
        for (JsonObject o : orders) {
            if (o.get("ordernum").getAsString().equals(ordernum)) return o;
        }
        return null;
    }

    static JsonObject find(List<JsonObject> list, String key, int value) {
        for (JsonObject o : list) {
            if (o.has(key) && o.get(key).getAsInt() == value) return o;
        }
        return null;
    }
}
