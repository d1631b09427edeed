// Stand-in replacement of the CRM server for development and tests: the in-memory data and the work of each endpoint.
package crmstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Records are flat JSON objects keyed by field id, plus "id", "company" (linked company id),
 * "contacts" (an opportunity's contact ids), "teams" (user ids), "notes" and "updated". A company's
 * contacts are the contacts whose "company" is that company. Not thread-safe: callers lock it.
 */
class CrmStore {
    static final String CONTACT = "contact";
    static final String COMPANY = "company";
    static final String OPPORTUNITY = "opportunity";
    private static final double NEARBY_KM = 50;
    private static final int RECENT = 5;
    /** Record type and the key of its records in the seed (and in home's recent section). */
    private static final String[][] TABLES = {{CONTACT, "contacts"}, {COMPANY, "companies"}, {OPPORTUNITY, "opportunities"}};

    /** A failure answered with this code and message (and data, for code 504). */
    static class Refusal extends RuntimeException {
        final int code;
        final Object data;

        Refusal(int code, String message) {
            this(code, message, null);
        }

        Refusal(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> records = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int seq = 1000;

    private CrmStore(JSONObject seed) {
        this.seed = seed;
        for (Object u : seed.getJSONArray("users")) {
            users.put(((JSONObject) u).getString("id"), (JSONObject) u);
        }
        for (String[] t : TABLES) {
            Map<String, JSONObject> table = new LinkedHashMap<>();
            for (Object r : seed.getJSONArray(t[1])) {
                table.put(((JSONObject) r).getString("id"), (JSONObject) r);
            }
            records.put(t[0], table);
        }
    }

    static CrmStore load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        return new CrmStore(JSON.parseObject(text, Feature.OrderedField));
    }

    // ---- small helpers

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    /** The value of key matched ignoring case, as the app's keys vary (ContactId, teamUserID). */
    static String valueIgnoringCase(JSONObject o, String key) {
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null) {
                return e.getValue().toString();
            }
        }
        return "";
    }

    private static String join(String sep, String... parts) {
        return Arrays.stream(parts).filter(p -> !p.isEmpty()).collect(Collectors.joining(sep));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<String> ids(JSONObject r, String key) {
        JSONArray a = r.getJSONArray(key);
        return a == null ? new ArrayList<String>() : a.toJavaList(String.class);
    }

    private Map<String, JSONObject> table(String type) {
        return records.get(type);
    }

    private JSONObject record(String type, String id) {
        JSONObject r = table(type).get(id);
        if (r == null) {
            throw new Refusal(404, "This " + type + " does not exist.");
        }
        return r;
    }

    private String name(String type, JSONObject r) {
        if (CONTACT.equals(type)) {
            return join(" ", s(r, "firstName"), s(r, "middleName"), s(r, "lastName"));
        }
        return s(r, COMPANY.equals(type) ? "companyName" : "opportunityName");
    }

    private List<JSONObject> sorted(String type) {
        List<JSONObject> all = new ArrayList<>(table(type).values());
        all.sort(Comparator.comparing(r -> name(type, r).toLowerCase()));
        return all;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        if (size <= 0) {
            return all;
        }
        int from = Math.min((Math.max(index, 1) - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    // ---- links

    private JSONObject companyOf(JSONObject r) {
        return table(COMPANY).get(s(r, "company"));
    }

    private List<JSONObject> contactsOf(String type, JSONObject r) {
        if (COMPANY.equals(type)) {
            return table(CONTACT).values().stream().filter(c -> s(r, "id").equals(s(c, "company")))
                    .collect(Collectors.toList());
        }
        return ids(r, "contacts").stream().map(table(CONTACT)::get).filter(c -> c != null).collect(Collectors.toList());
    }

    private List<JSONObject> teamOf(JSONObject r) {
        return ids(r, "teams").stream().map(users::get).filter(u -> u != null).collect(Collectors.toList());
    }

    private List<JSONObject> opportunitiesOf(String type, JSONObject r) {
        String id = s(r, "id");
        return sorted(OPPORTUNITY).stream().filter(o -> CONTACT.equals(type) ? ids(o, "contacts").contains(id)
                : id.equals(s(o, "company"))).collect(Collectors.toList());
    }

    /** Makes exactly the given contacts the contacts of the company. */
    private void link(String companyId, List<String> contactIds) {
        for (JSONObject c : table(CONTACT).values()) {
            if (contactIds.contains(s(c, "id"))) {
                c.put("company", companyId);
            } else if (companyId.equals(s(c, "company"))) {
                c.put("company", "");
            }
        }
    }

    private JSONObject companyNamed(String name) {
        return firstWith(table(COMPANY).values(), "companyName", name);
    }

    /** The first row whose field equals value, case and outer spaces aside. */
    private static JSONObject firstWith(Collection<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) {
            if (s(r, key).equalsIgnoreCase(value.trim())) {
                return r;
            }
        }
        return null;
    }

    // ---- list rows

    private static String location(JSONObject co) {
        return join(", ", s(co, "address"), s(co, "city"), s(co, "state"), s(co, "zipCode"), s(co, "country"));
    }

    private static JSONObject located(JSONObject row, String location, JSONObject place) {
        row.put("hasLocation", !location.isEmpty());
        row.put("loction", location);
        row.put("latitude", place == null ? 0 : place.getDoubleValue("lat"));
        row.put("longitude", place == null ? 0 : place.getDoubleValue("lng"));
        return row;
    }

    private static String phone(JSONObject c) {
        for (String k : new String[]{"mobilePhone", "businessPhone", "homePhone"}) {
            if (!s(c, k).isEmpty()) {
                return s(c, k);
            }
        }
        return "";
    }

    private static String money(String amount) {
        try {
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    private JSONObject contactRow(JSONObject c) {
        JSONObject co = companyOf(c);
        String phone = phone(c);
        String location = join(", ", s(c, "businessAddress"), s(c, "businessCity"), s(c, "businessState"),
                s(c, "businessZipCode"), s(c, "businessCountry"));
        return located(obj("contactId", s(c, "id"), "contactName", name(CONTACT, c), "jobTitle", s(c, "jobTitle"),
                "email", s(c, "email"), "phone", phone, "matchPhone", phone.replaceAll("\\D", ""),
                "mainCompany", s(co, "companyName"), "mainCompanyId", s(co, "id"), "updatedDate", s(c, "updated")),
                location.isEmpty() ? location(co) : location, co);
    }

    private JSONObject companyRow(JSONObject co) {
        List<JSONObject> people = contactsOf(COMPANY, co);
        List<JSONObject> open = opportunitiesOf(COMPANY, co).stream()
                .filter(o -> s(o, "status").equals(seed.getString("openStatus"))).collect(Collectors.toList());
        double deals = 0;
        for (JSONObject o : open) {
            try {
                deals += Double.parseDouble(s(o, "totalRevenue"));
            } catch (NumberFormatException e) {
                // not an amount: left out of the sum
            }
        }
        return located(obj("companyId", s(co, "id"), "companyName", s(co, "companyName"),
                "primaryContact", people.isEmpty() ? "" : name(CONTACT, people.get(0)),
                "acvitieOpportunities", String.valueOf(open.size()), "activeDealSize", money(String.valueOf(deals)),
                "updateDate", s(co, "updated"), "email", s(co, "email"), "phone", s(co, "phone")), location(co), co);
    }

    private JSONObject opportunityRow(JSONObject o) {
        JSONObject co = companyOf(o);
        List<JSONObject> people = contactsOf(OPPORTUNITY, o);
        JSONObject first = people.isEmpty() ? null : people.get(0);
        JSONArray notes = o.getJSONArray("notes");
        String note = notes == null || notes.isEmpty() ? "" : s(notes.getJSONObject(notes.size() - 1), "text");
        return located(obj("opportunityId", s(o, "id"), "opportunityName", name(OPPORTUNITY, o),
                "companyName", s(co, "companyName"), "note", note, "dealSize", money(s(o, "totalRevenue")),
                "updatedDate", s(o, "updated"), "email", s(first, "email"), "phone", phone(first)), location(co), co);
    }

    private static JSONObject teamRow(JSONObject u) {
        return obj("teamUserId", s(u, "id"), "teamUserName", s(u, "name"), "teamUserAvatar", s(u, "avatarUrl"),
                "email", s(u, "email"), "phone", s(u, "phone"));
    }

    private JSONArray rows(String type, List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject r : list) {
            out.add(CONTACT.equals(type) ? contactRow(r) : COMPANY.equals(type) ? companyRow(r) : opportunityRow(r));
        }
        return out;
    }

    private static JSONArray teamRows(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject u : list) {
            out.add(teamRow(u));
        }
        return out;
    }

    // ---- field pages

    private List<JSONObject> defs(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (Object p : seed.getJSONObject("fields").getJSONArray(type)) {
            out.addAll(((JSONObject) p).getJSONArray("page").toJavaList(JSONObject.class));
        }
        return out;
    }

    private JSONObject def(String type, String id) {
        for (JSONObject d : defs(type)) {
            if (d.getString("id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** A link field: company (2), contacts (3) or team (4). */
    private static boolean isLink(JSONObject def) {
        int actiontype = def.getIntValue("actiontype");
        return def.getIntValue("elementtype") == 2 && actiontype >= 2 && actiontype <= 4;
    }

    /** The option texts of comma-separated option ids; an unknown id is kept as it is. */
    private static String optionText(JSONObject def, String ids) {
        JSONArray options = def == null ? null : def.getJSONArray("lists");
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            String text = id;
            for (int i = 0; options != null && i < options.size(); i++) {
                if (id.equals(options.getJSONObject(i).getString("id"))) {
                    text = options.getJSONObject(i).getString("value");
                }
            }
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        return String.join(",", out);
    }

    /** The records a link field of r points at: its company (2), contacts (3) or team (4). */
    private List<JSONObject> linked(String type, JSONObject r, int actiontype) {
        if (r == null) {
            return Collections.emptyList();
        }
        if (actiontype == 3) {
            return contactsOf(type, r);
        }
        if (actiontype == 4) {
            return teamOf(r);
        }
        JSONObject co = companyOf(r);
        return co == null ? Collections.<JSONObject>emptyList() : Collections.singletonList(co);
    }

    private JSONObject field(String type, JSONObject def, JSONObject r) {
        String id = def.getString("id");
        int actiontype = def.getIntValue("actiontype");
        String value = s(r, id);
        String valueid = "";
        JSONArray lists = new JSONArray();
        if (isLink(def)) {
            List<String> names = new ArrayList<>();
            for (JSONObject x : linked(type, r, actiontype)) {
                String n = actiontype == 2 ? name(COMPANY, x) : actiontype == 3 ? name(CONTACT, x) : s(x, "name");
                lists.add(obj("id", s(x, "id"), "value", n));
                names.add(n);
            }
            value = String.join(",", names);
        } else if (def.getIntValue("elementtype") == 2) {
            if (def.getJSONArray("lists") != null) {
                lists.addAll(def.getJSONArray("lists"));
            }
            valueid = value;
            value = optionText(def, value);
        }
        return obj("id", id, "lable", def.getString("lable"), "value", value, "valueid", valueid,
                "elementtype", def.getIntValue("elementtype"), "actiontype", actiontype, "lists", lists);
    }

    /** The record as field pages (OpportunityDetailFieldsBean); the blank template when id is empty. */
    JSONObject detail(String type, String id) {
        JSONObject r = id.isEmpty() ? null : record(type, id);
        JSONObject d = obj(type + "Id", id);
        JSONArray contacts = new JSONArray();
        JSONArray companies = new JSONArray();
        if (r != null) {
            for (JSONObject c : contactsOf(type, r)) {
                contacts.add(contactRow(c).fluentPut("mark", true));
            }
            JSONObject co = COMPANY.equals(type) ? r : companyOf(r);
            if (co != null) {
                companies.add(companyRow(co));
            }
        }
        d.put("contacts", contacts);
        d.put("companies", companies);
        d.put("teams", teamRows(r == null ? Collections.<JSONObject>emptyList() : teamOf(r)));
        d.put("trackingTypes", seed.getJSONArray("noteTypes"));
        JSONArray pages = new JSONArray();
        for (Object p : seed.getJSONObject("fields").getJSONArray(type)) {
            JSONArray fields = new JSONArray();
            for (Object f : ((JSONObject) p).getJSONArray("page")) {
                fields.add(field(type, (JSONObject) f, r));
            }
            pages.add(obj("title", ((JSONObject) p).getString("title"), "page", fields));
        }
        d.put("fields", pages);
        return d;
    }

    // ---- saves

    /** Stores one field value sent by an edit screen. */
    private void apply(JSONObject r, JSONObject def, Object v) {
        int actiontype = def.getIntValue("actiontype");
        if (def.getIntValue("elementtype") != 2 || !(v instanceof JSONArray) || actiontype < 2 || actiontype > 5) {
            r.put(def.getString("id"), v == null ? "" : v.toString());
            return;
        }
        String key = actiontype == 2 ? "companyId" : actiontype == 3 ? "contactId" : actiontype == 4 ? "teamUserId" : "id";
        Map<String, ?> known = actiontype == 2 ? table(COMPANY) : actiontype == 3 ? table(CONTACT) : actiontype == 4 ? users : null;
        List<String> ids = knownIds((JSONArray) v, key, known);
        if (actiontype == 2) {
            r.put("company", ids.isEmpty() ? "" : ids.get(0));
        } else if (actiontype == 5) {
            r.put(def.getString("id"), String.join(",", ids));
        } else {
            r.put(actiontype == 3 ? "contacts" : "teams", new JSONArray(new ArrayList<Object>(ids)));
        }
    }

    /** Creates (no id) or updates a record from the flat field-id keys and fieldChanges; answers its id. */
    String save(String type, JSONObject in) {
        String id = valueIgnoringCase(in, type + "Id");
        JSONObject old = id.isEmpty() ? null : record(type, id);
        JSONObject r = old == null ? new JSONObject(true) : old.clone();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            JSONObject def = def(type, e.getKey());
            if (def != null) {
                apply(r, def, e.getValue());
            } else if (CONTACT.equals(type) && "companyName".equals(e.getKey())) {
                // the older contact form names the company instead of sending its id
                r.put("company", s(companyNamed(String.valueOf(e.getValue())), "id"));
            }
        }
        JSONArray changes = in.getJSONArray("fieldChanges");
        for (int i = 0; changes != null && i < changes.size(); i++) {
            JSONObject fc = changes.getJSONObject(i);
            String key = join("", valueIgnoringCase(fc, "utilityID"), valueIgnoringCase(fc, "fieldID"));
            JSONObject def = def(type, key);
            if (def != null && !isLink(def)) {
                boolean pick = def.getIntValue("elementtype") == 2 && fc.containsKey("dropDownID");
                r.put(key, valueIgnoringCase(fc, pick ? "dropDownID" : "value"));
            } else if (def == null && !key.isEmpty()) {
                // the company form sends a picked option's id in place of the field id
                for (JSONObject d : defs(type)) {
                    if (d.getIntValue("elementtype") == 2 && !isLink(d) && !optionText(d, key).equals(key)) {
                        r.put(d.getString("id"), key);
                    }
                }
            }
        }
        if (name(type, r).isEmpty() || CONTACT.equals(type) && s(r, "firstName").isEmpty()) {
            throw new Refusal(400, (CONTACT.equals(type) ? "First Name" : COMPANY.equals(type) ? "Company Name"
                    : "Opportunity Name") + " is required.");
        }
        if (OPPORTUNITY.equals(type) && ids(r, "contacts").isEmpty() && companyOf(r) == null) {
            throw new Refusal(400, "Please select a company name or contact name(s).");
        }
        JSONObject same = COMPANY.equals(type) ? companyNamed(s(r, "companyName")) : null;
        if (same != null && same != old) {
            throw new Refusal(504, "A company named \"" + s(same, "companyName")
                    + "\" already exists. Do you want to open it?", s(same, "id"));
        }
        if (old == null) {
            id = (CONTACT.equals(type) ? "ct" : type.substring(0, 2)) + "-" + (++seq);
            r.put("id", id);
        }
        r.put("updated", now());
        if (COMPANY.equals(type) && r.containsKey("contacts")) {
            link(id, ids(r, "contacts"));
            r.remove("contacts");
        }
        table(type).put(id, r);
        return id;
    }

    /** The ids under key in list, each once, in order; with known, only the ones it holds. */
    private static List<String> knownIds(JSONArray list, String key, Map<String, ?> known) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            String id = valueIgnoringCase(list.getJSONObject(i), key);
            if (!id.isEmpty() && (known == null || known.containsKey(id))) {
                ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    /** Replaces the team of a record; lists = [{teamUserID, userName}]. */
    void replaceTeam(String type, String id, JSONArray lists) {
        JSONObject r = record(type, id);
        r.put("teams", new JSONArray(new ArrayList<Object>(knownIds(lists, "teamUserID", users))));
        r.put("updated", now());
    }

    /** Replaces the contacts of a company or opportunity; lists = [{teamUserID: contactId, userName}]. */
    void replaceContacts(String type, String id, JSONArray lists) {
        JSONObject r = record(type, id);
        List<String> ids = knownIds(lists, "teamUserID", table(CONTACT));
        if (COMPANY.equals(type)) {
            link(id, ids);
        } else {
            r.put("contacts", new JSONArray(new ArrayList<Object>(ids)));
        }
        r.put("updated", now());
    }

    // ---- notes

    /** All notes of a record as one text, newest first. */
    String notes(String type, String id) {
        JSONArray list = record(type, id).getJSONArray("notes");
        List<String> out = new ArrayList<>();
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            JSONObject n = list.getJSONObject(i);
            out.add(join("  ", s(n, "datetime"), join(" · ", s(n, "type"), s(n, "author"))) + "\n" + s(n, "text"));
        }
        return String.join("\n\n", out);
    }

    void addNote(String type, String id, String text, String kind, String datetime, String uid) {
        if (text.trim().isEmpty()) {
            throw new Refusal(400, "Please enter a note.");
        }
        JSONObject r = record(type, id);
        JSONArray list = r.getJSONArray("notes");
        if (list == null) {
            list = new JSONArray();
            r.put("notes", list);
        }
        list.add(obj("datetime", datetime.isEmpty() ? now() : datetime, "type", kind.isEmpty() ? "Activity" : kind,
                "author", s(users.get(uid), "name"), "text", text));
        r.put("updated", now());
    }

    // ---- lists, home, search

    /** One page of a list tab, filtered by the saved view settingID (its field must hold its value). */
    JSONArray list(String type, String settingID, int index, int size) {
        JSONObject view = null;
        if (!settingID.isEmpty()) {
            String kind = CONTACT.equals(type) ? "Contacts" : COMPANY.equals(type) ? "Companies" : "Opportunities";
            for (Object v : seed.getJSONObject("views").getJSONArray(kind)) {
                if (settingID.equals(((JSONObject) v).getString("viewSettingID"))) {
                    view = (JSONObject) v;
                }
            }
            if (view == null) {
                throw new Refusal(404, "This view does not exist.");
            }
        }
        String field = s(view, "field");
        String value = s(view, "value");
        List<JSONObject> all = sorted(type).stream()
                .filter(r -> field.isEmpty() || Arrays.asList(s(r, field).split(",")).contains(value))
                .collect(Collectors.toList());
        return rows(type, page(all, index, size));
    }

    JSONObject viewSettings() {
        JSONObject out = new JSONObject(true);
        for (Map.Entry<String, Object> e : seed.getJSONObject("views").entrySet()) {
            JSONArray views = new JSONArray();
            for (Object v : (JSONArray) e.getValue()) {
                views.add(obj("viewSettingID", ((JSONObject) v).getString("viewSettingID"),
                        "viewName", ((JSONObject) v).getString("viewName")));
            }
            out.put(e.getKey(), views);
        }
        return out;
    }

    JSONArray states() {
        return seed.getJSONArray("states");
    }

    private static String dateKey(String mmddyyyy) {
        return mmddyyyy.matches("\\d{2}/\\d{2}/\\d{4}")
                ? mmddyyyy.substring(6) + mmddyyyy.substring(0, 2) + mmddyyyy.substring(3, 5) : "";
    }

    JSONObject home(JSONObject in) {
        JSONObject d = new JSONObject(true);
        if (in.getBooleanValue("showRecent")) {
            JSONObject recent = new JSONObject(true);
            for (String[] t : TABLES) {
                List<JSONObject> all = new ArrayList<>(table(t[0]).values());
                all.sort(Comparator.comparing((JSONObject r) -> s(r, "updated")).reversed());
                recent.put(t[1], rows(t[0], page(all, 1, RECENT)));
            }
            d.put("recent", recent);
        }
        if (in.getBooleanValue("showUpcoming")) {
            // open opportunities that close today or later, soonest first
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            List<JSONObject> open = table(OPPORTUNITY).values().stream()
                    .filter(o -> s(o, "status").equals(seed.getString("openStatus"))
                            && dateKey(s(o, "closeDate")).compareTo(today) >= 0)
                    .sorted(Comparator.comparing(o -> dateKey(s(o, "closeDate")))).collect(Collectors.toList());
            JSONArray next = new JSONArray();
            for (JSONObject o : open) {
                next.add(opportunityRow(o).fluentPut("title", name(OPPORTUNITY, o)).fluentPut("date", s(o, "closeDate")));
            }
            d.put("next", next);
        }
        if (in.getBooleanValue("showNearby")) {
            d.put("nearby", nearby(in.getDoubleValue("latitude"), in.getDoubleValue("longitude")));
        }
        return d;
    }

    /** Companies with coordinates within NEARBY_KM of the point, nearest first. */
    JSONArray nearby(double lat, double lng) {
        JSONArray out = new JSONArray();
        table(COMPANY).values().stream().filter(co -> co.containsKey("lat") && km(co, lat, lng) <= NEARBY_KM)
                .sorted(Comparator.comparingDouble(co -> km(co, lat, lng)))
                .forEach(co -> out.add(companyRow(co).fluentPut("address", s(co, "address"))));
        return out;
    }

    /** Great-circle distance from the company to the point. */
    private static double km(JSONObject co, double lat, double lng) {
        double dLat = Math.toRadians(co.getDoubleValue("lat") - lat);
        double dLng = Math.toRadians(co.getDoubleValue("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(co.getDoubleValue("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private List<JSONObject> matches(String type, String key) {
        String k = key.trim().toLowerCase();
        return sorted(type).stream().filter(r -> k.isEmpty() || name(type, r).toLowerCase().contains(k)
                || !COMPANY.equals(type) && s(companyOf(r), "companyName").toLowerCase().contains(k))
                .collect(Collectors.toList());
    }

    /** Records whose name, or whose company's name, contains key. */
    JSONArray search(String type, String key, int index, int size) {
        return rows(type, page(matches(type, key), index, size));
    }

    JSONObject searchAll(String key, int index, int size) {
        return obj("contacts", search(CONTACT, key, index, size), "companis", search(COMPANY, key, index, size),
                "opportunities", search(OPPORTUNITY, key, index, size));
    }

    JSONArray searchTeam(String key) {
        String k = key.trim().toLowerCase();
        return teamRows(users.values().stream().filter(u -> s(u, "name").toLowerCase().contains(k)
                || s(u, "email").toLowerCase().contains(k)).collect(Collectors.toList()));
    }

    // ---- record lookups of the older screens

    JSONArray contacts(String type, String id) {
        return rows(CONTACT, contactsOf(type, record(type, id)));
    }

    JSONArray teams(String type, String id) {
        return teamRows(teamOf(record(type, id)));
    }

    JSONArray opportunities(String type, String id) {
        return rows(OPPORTUNITY, opportunitiesOf(type, record(type, id)));
    }

    /** A company with its contacts (CompanyDetailBean). */
    JSONObject companyDetail(String id) {
        JSONObject co = record(COMPANY, id);
        JSONArray contacts = contacts(COMPANY, id);
        JSONObject d = companyRow(co);
        for (String k : new String[]{"address", "city", "state", "country", "zipCode", "fax", "website", "description"}) {
            d.put(k, s(co, k));
        }
        d.put("subCategory", optionText(def(COMPANY, "subCategory"), s(co, "subCategory")));
        d.put("prioriry", optionText(def(COMPANY, "priority"), s(co, "priority")));
        d.put("contacts", contacts);
        d.put("primaryContacts", contacts.isEmpty() ? new JSONArray() : new JSONArray(contacts.subList(0, 1)));
        d.put("contactsSB", contacts.stream().map(c -> ((JSONObject) c).getString("contactName"))
                .collect(Collectors.joining(",")));
        d.put("primaryContactsSB", d.getString("primaryContact"));
        d.put("teams", teams(COMPANY, id));
        d.put("trackingTypes", seed.getJSONArray("noteTypes"));
        return d;
    }

    /** A contact as flat fields (ContactsDetailBean of the older contact screens). */
    JSONObject contactSheet(String id) {
        JSONObject c = record(CONTACT, id);
        JSONObject co = companyOf(c);
        JSONObject d = obj("contactId", id, "contactName", name(CONTACT, c), "companyName", s(co, "companyName"));
        for (JSONObject def : defs(CONTACT)) {
            if (!isLink(def)) {
                d.put(def.getString("id"), field(CONTACT, def, c).getString("value"));
            }
        }
        d.put("teams", teams(CONTACT, id));
        d.put("trackingTypes", seed.getJSONArray("noteTypes"));
        JSONArray notes = new JSONArray();
        JSONArray list = c.getJSONArray("notes");
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            JSONObject n = list.getJSONObject(i);
            notes.add(obj("noteid", id + "-" + i, "username", s(n, "author"), "notes", s(n, "datetime") + "\n" + s(n, "text")));
        }
        d.put("notes", notes);
        d.put("companysummary", co == null ? null : companyRow(co));
        return d;
    }

    // ---- users

    private JSONObject userByEmail(String email) {
        return firstWith(users.values(), "email", email);
    }

    JSONObject login(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            throw new Refusal(400, "Please enter your e-mail and password.");
        }
        JSONObject u = userByEmail(email);
        if (u == null || !password.equals(s(u, "password"))) {
            throw new Refusal(403, "The e-mail or password is incorrect.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        return obj("token", token, "uid", s(u, "id"));
    }

    String forgot(String email) {
        if (userByEmail(email) == null) {
            throw new Refusal(404, "No account uses the e-mail address " + email + ".");
        }
        return "A password reset e-mail has been sent to " + email + ".";
    }

    /** The user id a token was issued to, or null. */
    String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    JSONObject user(String uid) {
        return users.get(uid);
    }

    JSONObject userInfo(String uid) throws IOException {
        JSONObject u = users.get(uid);
        return obj("puid", uid, "name", s(u, "name"), "email", s(u, "email"), "phone", s(u, "phone"),
                "userAvatar", URLEncoder.encode(s(u, "avatarUrl"), "UTF-8"));
    }

    /** Keeps the image and answers the URL it is served at: urlPrefix + uid + "/" + a new number. */
    String setAvatar(String uid, String contentType, byte[] data, String urlPrefix) {
        JSONObject u = users.get(uid);
        u.put("avatarType", contentType);
        u.put("avatarBytes", data);
        u.put("avatarUrl", urlPrefix + uid + "/" + (++seq));
        return u.getString("avatarUrl");
    }

    void removeAvatar(String uid) {
        JSONObject u = users.get(uid);
        u.remove("avatarBytes");
        u.remove("avatarUrl");
    }
}
