// Stand-in replacement of the CRM server for development and tests: the HTTP front (paths, token check, answers).
package crmstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static crmstub.CrmStore.COMPANY;
import static crmstub.CrmStore.CONTACT;
import static crmstub.CrmStore.OPPORTUNITY;
import static crmstub.CrmStore.obj;
import static crmstub.CrmStore.valueIgnoringCase;

/**
 * Serves {@code /prophet/MobileAPI/mobile/api/<Controller>/<Action>} on 127.0.0.1. Every answer is
 * HTTP 200 with {code, message, data}; all but Login/Auth and System/ForgotPassword need the
 * header "token" holding a token issued by Login/Auth. Uploaded avatars are served without a token.
 */
public class CrmServer {
    /**
     * Action paths start here, and the rest of the path ("Controller/Action") picks the case in
     * route.
     */
    static final String API = "/prophet/MobileAPI/mobile/api/";
    /**
     * The first segment after this prefix is the user id, and anything after it is ignored.
     */
    static final String AVATARS = "/prophet/MobileAPI/avatars/";

    private final HttpServer http;
    private final CrmStore store;

    /**
     * Instances come only from start, which also binds and starts the HttpServer.
     */
    private CrmServer(HttpServer http, CrmStore store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) seeded from stubs/server/seed.json under the working directory. */
    public static CrmServer start(int port) throws IOException {
        // The seed path is relative, so the server must be started from the project root.
        CrmStore store = CrmStore.load(Paths.get("stubs/server/seed.json"));
        // It binds to loopback only, and a backlog of 0 lets the system pick the queue length.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CrmServer server = new CrmServer(http, store);
        // A single context for "/" sends every path through handle, including avatar and unknown
        // paths.
        http.createContext("/", server::handle);
        // No executor is set, so HttpServer's default runs the handlers on the thread that start()
        // creates.
        http.start();
        return server;
    }

    public int getPort() {
        // With port 0, this reads back the port the system chose.
        return http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        http.stop(0);
    }

    /** Port: the first argument, else 8089. */
    public static void main(String[] args) throws IOException {
        // A non-numeric argument throws NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        CrmServer server = start(port);
        System.out.println("CRM stand-in server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        // The whole body is buffered first because the multipart upload is searched as bytes.
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        // Avatars are served before the token check and with a real 404, unlike the API, which
        // always answers 200.
        if (path.startsWith(AVATARS)) {
            JSONObject user;
            synchronized (store) {
                // For example, "/prophet/MobileAPI/avatars/42/me.jpg" looks up user "42".
                user = store.user(path.substring(AVATARS.length()).split("/")[0]);
            }
            byte[] image = user == null ? null : (byte[]) user.get("avatarBytes");
            if (image == null) {
                send(ex, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, user.getString("avatarType"), image);
            }
            return;
        }
        JSONObject reply;
        try {
            // Routing holds the store's lock, so store reads and writes from different exchanges
            // never interleave.
            synchronized (store) {
                reply = route(ex, path, body);
            }
        } catch (CrmStore.Refusal e) {
            // A Refusal keeps its own code and data, so a client sees, for example, code 401
            // inside an HTTP 200 answer.
            reply = envelope(e.code, e.getMessage(), e.data);
        } catch (RuntimeException e) {
            // Any other runtime failure becomes code 500 with the exception text. An IOException
            // from route is not caught here and leaves handle.
            reply = envelope(500, "Server error: " + e, null);
        }
        // A record that stands twice in one answer is written out twice: the app parses "data" on its own, where a
        // fastjson "$ref" would not resolve.
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject envelope(int code, String message, Object data) {
        // Null data becomes "", so "data" is always present in the envelope.
        return obj("code", code, "message", message, "data", data == null ? "" : data);
    }

    private static JSONObject ok(Object data) {
        return envelope(200, "OK", data);
    }

    private JSONObject route(HttpExchange ex, String path, byte[] body) throws IOException {
        // Paths outside the API prefix are refused with 404 in the envelope, not with an HTTP 404.
        if (!path.startsWith(API)) {
            throw new CrmStore.Refusal(404, "Unknown address " + path);
        }
        // For example, ".../api/Home/GetHomeData" gives "Home/GetHomeData", and a path with an
        // extra segment matches no case.
        String action = path.substring(API.length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        // A multipart body is not read as text; upload parses its raw bytes instead.
        String text = multipart ? "" : new String(body, StandardCharsets.UTF_8).trim();
        // Login and password reset read a form-encoded body and run before the token check, so
        // they work signed out; a missing field arrives as "".
        if (action.equals("Login/Auth")) {
            Map<String, String> fields = form(text);
            return ok(store.login(arg(fields, "email"), arg(fields, "password")));
        }
        if (action.equals("System/ForgotPassword")) {
            return envelope(200, store.forgot(arg(form(text), "email")), "");
        }
        // A missing or unknown token gives no user, which the next check turns into a 401 refusal.
        String uid = store.userOf(ex.getRequestHeaders().getFirst("token"));
        if (uid == null) {
            throw new CrmStore.Refusal(401, "Please sign in again.");
        }
        // Only a body starting with "{" is parsed. Otherwise the object is empty, so fastjson's
        // getIntValue and getDoubleValue return 0 for every field.
        JSONObject in = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
        String contactId = arg(query, "mvarContactID");
        String companyId = arg(query, "mvarCompanyID");
        // The key is matched exactly as spelled here.
        String opportunityId = arg(query, "OpportunitityId");
        switch (action) {
            case "System/GetStates":
                return ok(store.states());
            case "Search/GetViewSetting":
                return ok(store.viewSettings());
            case "Users/GetInfo":
                return ok(store.userInfo(uid));
            case "Users/SetProfileAsync2":
                // The avatar URL from upload is URL-encoded again before it goes into resultId.
                return ok(obj("resultId", URLEncoder.encode(upload(ex, body, uid), "UTF-8")));
            case "Users/RemoveProfile":
                store.removeAvatar(uid);
                return ok("");
            case "Home/GetHomeData":
                return ok(store.home(in));
            case "Home/GetNearbyData":
                // A body without coordinates searches around 0, 0.
                return ok(obj("nearby", store.nearby(in.getDoubleValue("latitude"), in.getDoubleValue("longitude"))));
            case "Contacts/GetContactsHomeData":
                return list(CONTACT, query);
            case "Companies/GetCompaniesHomeData":
                return list(COMPANY, query);
            case "Opportunities/GetOpportunitiesHomeData":
                return list(OPPORTUNITY, query);
            case "Contacts/GetContactsDetailByContactID":
                return ok(store.detail(CONTACT, contactId));
            case "Companies/GetCompaniesDetailByCompanyID":
                return ok(store.detail(COMPANY, companyId));
            case "Opportunities/OpportunitiesDetail":
                return ok(store.detail(OPPORTUNITY, opportunityId));
            case "Contacts/SaveContacts":
                return envelope(200, "Saved.", store.save(CONTACT, in));
            case "Companies/SaveCompanies":
                return envelope(200, "Saved.", store.save(COMPANY, in));
            case "Opportunities/SaveOpportunities":
                return envelope(200, "Saved.", store.save(OPPORTUNITY, in));
            case "Contacts/ContactNotes":
                return ok(store.notes(CONTACT, contactId));
            case "Companies/CompanyNotes":
                return ok(store.notes(COMPANY, companyId));
            case "Opportunities/OpportunitieNotes":
                return ok(store.notes(OPPORTUNITY, opportunityId));
            case "Contacts/AddNotes":
                return note(CONTACT, valueIgnoringCase(in, "contactId"), in, valueIgnoringCase(in, "type"), uid);
            case "Companies/AddNotes":
                return note(COMPANY, valueIgnoringCase(in, "companyId"), in, valueIgnoringCase(in, "type"), uid);
            case "Opportunities/AddNotes":
                return note(OPPORTUNITY, valueIgnoringCase(in, "opportunitityId"), in, valueIgnoringCase(in, "type"), uid);
            case "Notes/AddNote":
                // includeType indexes this array: 1 gives COMPANY, 2 OPPORTUNITY and 3 CONTACT.
                // Index 0 is never used.
                String[] kinds = {null, COMPANY, OPPORTUNITY, CONTACT};
                int kind = in.getIntValue("includeType");
                // A missing includeType reads as 0 and is refused with 400.
                if (kind < 1 || kind > 3) {
                    throw new CrmStore.Refusal(400, "Unknown record type " + kind + ".");
                }
                // Notes added through this action are always stored with kind "Call".
                return note(kinds[kind], valueIgnoringCase(in, "includeId"), in, "Call", uid);
            case "Contacts/SaveTeams":
                // getJSONArray gives null when "lists" is absent, and that null is passed on to
                // the store.
                store.replaceTeam(CONTACT, valueIgnoringCase(in, "mvarIncludeID"), in.getJSONArray("lists"));
                return envelope(200, "Team saved.", "");
            case "Companies/AddCompaniesTeam":
                store.replaceTeam(COMPANY, valueIgnoringCase(in, "mvarIncludeID"), in.getJSONArray("lists"));
                return envelope(200, "Team saved.", "");
            case "Opportunities/AddOpportunitiesTeam":
                store.replaceTeam(OPPORTUNITY, valueIgnoringCase(in, "mvarIncludeID"), in.getJSONArray("lists"));
                return envelope(200, "Team saved.", "");
            case "Companies/AddCompaniesContact":
                store.replaceContacts(COMPANY, valueIgnoringCase(in, "mvarIncludeID"), in.getJSONArray("lists"));
                return envelope(200, "Contacts saved.", "");
            case "Opportunities/AddOpportunitiesContacts":
                store.replaceContacts(OPPORTUNITY, valueIgnoringCase(in, "mvarIncludeID"), in.getJSONArray("lists"));
                return envelope(200, "Contacts saved.", "");
            case "Companies/CompaniesDetail":
                return ok(store.companyDetail(companyId));
            case "Contacts/ContactsDetail":
                return ok(store.contactSheet(contactId));
            case "Contacts/GetOpportunities":
                return ok(store.opportunities(CONTACT, contactId));
            case "Companies/GetOpportunities":
                return ok(store.opportunities(COMPANY, companyId));
            case "Companies/GetContacts":
                return ok(store.contacts(COMPANY, companyId));
            case "Opportunities/GetContacts":
                return ok(store.contacts(OPPORTUNITY, opportunityId));
            case "Companies/GetTeams":
                return ok(store.teams(COMPANY, companyId));
            case "Opportunities/GetTeams":
                return ok(store.teams(OPPORTUNITY, opportunityId));
            case "Search/ResearchAll":
                // Missing index and size both read as 0.
                return ok(store.searchAll(valueIgnoringCase(in, "key"), in.getIntValue("index"), in.getIntValue("size")));
            case "Search/SearchContacts":
                return ok(store.search(CONTACT, valueIgnoringCase(in, "key"), in.getIntValue("index"), in.getIntValue("size")));
            case "Search/SearchCompanies":
                return ok(store.search(COMPANY, valueIgnoringCase(in, "key"), in.getIntValue("index"), in.getIntValue("size")));
            case "Search/SearchOpportunities":
                return ok(store.search(OPPORTUNITY, valueIgnoringCase(in, "key"), in.getIntValue("index"), in.getIntValue("size")));
            case "Search/SearchTeam":
                return ok(store.searchTeam(valueIgnoringCase(in, "key")));
            default:
                // An action under the API prefix that matches no case is refused like an unknown
                // path.
                throw new CrmStore.Refusal(404, "Unknown address " + path);
        }
    }

    private JSONObject list(String type, Map<String, String> query) {
        // pageIndex falls back to 1 and pageSize to 0 when absent or not a number; for example,
        // pageIndex=abc gives 1.
        return ok(store.list(type, arg(query, "settingID"), number(arg(query, "pageIndex"), 1), number(arg(query, "pageSize"), 0)));
    }

    private JSONObject note(String type, String id, JSONObject in, String kind, String uid) {
        // The note text and time come from the JSON body, and the author is the signed-in user.
        store.addNote(type, id, valueIgnoringCase(in, "notes"), kind, valueIgnoringCase(in, "datetime"), uid);
        return envelope(200, "Note added.", "");
    }

    /** Keeps the multipart part named "file" as the user's avatar; answers its URL. */
    private String upload(HttpExchange ex, byte[] body, String uid) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The boundary may be quoted. For example, "multipart/form-data; boundary=XyZ" gives the
        // delimiter "--XyZ".
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        // ISO-8859-1 maps each char to one byte, so the delimiter can be matched against raw
        // binary bytes.
        byte[] delimiter = boundary.find() ? ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1) : null;
        int at = delimiter == null ? -1 : indexOf(body, delimiter, 0);
        while (at >= 0) {
            // This skips the delimiter and the CRLF after it, to reach the part's headers.
            int head = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            // The content runs from after the blank line (headEnd + 4) to the CRLF before the next
            // delimiter (next - 2).
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            // A part without headers or without a following delimiter ends the search, which then
            // ends in the 400 refusal.
            if (next < 0) {
                break;
            }
            String headers = new String(body, head, headEnd - head, StandardCharsets.ISO_8859_1);
            // The character before "name" must be ';' or whitespace, so filename="file" alone does
            // not match, because "e" precedes "name" there.
            if (Pattern.compile("[;\\s]name=\"file\"").matcher(headers).find()) {
                // The part's Content-Type is matched case-insensitively at a line start, and
                // image/jpeg is used when there is none.
                Matcher partType = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                String host = ex.getRequestHeaders().getFirst("Host");
                return store.setAvatar(uid, partType.find() ? partType.group(1) : "image/jpeg",
                        Arrays.copyOfRange(body, headEnd + 4, next - 2),
                        "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + AVATARS);
            }
            // Moves on to the next part, whose delimiter closed this one.
            at = next;
        }
        throw new CrmStore.Refusal(400, "No image was sent.");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // A plain byte-by-byte scan that returns the first match at or after from, or -1. A
        // negative from counts as 0.
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        // A null or empty string gives an empty map. Pairs without '=' or with an empty key are
        // dropped, and a repeated key keeps its last value; for example, "a=1&b&=2&a=3" gives
        // {a=3}.
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String arg(Map<String, String> m, String key) {
        // A missing key reads as "", which callers pass on or turn into a fallback.
        return m.getOrDefault(key, "");
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end; 0 cannot occur with a non-empty buffer, so > 0 ends the loop
        // there.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 makes HttpExchange use chunked encoding, which an empty body then ends.
        ex.sendResponseHeaders(status, data.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
