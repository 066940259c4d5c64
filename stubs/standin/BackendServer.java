// Stand-in for the app's backends (FES login and API, partena-ws, agencies and mailboxes, document
// upload service), which can't be reached here. A small local HTTP server that answers from
// stubs/backend-data.json: it checks tokens, filters, pages, computes and records. Not the real
// services. The app reaches it through the system property partenamut.server = url().
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One request as the server received it; query and body decoded as text. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Recorded(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ZoneId ZONE = ZoneId.of("Europe/Brussels");
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final Pattern EMAIL = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern POSTCODE = Pattern.compile("\\b\\d{4}\\b");
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final ObjectNode data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    /** Issued token -> member refId, or "" for a client-app token. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    private BackendServer(ObjectNode data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on a free port with ./stubs/backend-data.json (relative to the working directory). */
    public static BackendServer start() {
        return start(Paths.get("stubs", "backend-data.json"));
    }

    public static BackendServer start(Path dataFile) {
        try {
            return new BackendServer((ObjectNode) JSON.readTree(dataFile.toFile()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every request received so far, oldest first. */
    public List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** The live data tree; what the server records lands under "received". */
    public ObjectNode data() {
        return data;
    }

    public static void main(String[] args) {
        BackendServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println(server.url());
    }

    // ---- HTTP plumbing ----

    private static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final byte[] body;

        Call(HttpExchange ex, String path, String rawQuery, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.query = parseForm(rawQuery);
            this.body = body;
        }

        String param(String key) {
            List<String> v = query.get(key);
            return v == null ? null : v.get(0);
        }

        String header(String key) {
            String v = ex.getRequestHeaders().getFirst(key);
            return v == null ? "" : v;
        }

        String lang() {
            return header("Accept-Language").toLowerCase(Locale.ROOT).startsWith("nl") ? "nl" : "fr";
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String path = decode(ex.getRequestURI().getRawPath(), false);
            requests.add(new Recorded(ex.getRequestMethod(), path, decode(rawQuery, true), new String(body, StandardCharsets.UTF_8)));
            Call call = new Call(ex, path, rawQuery, body);
            synchronized (data) {
                reply = route(call);
            }
        } catch (IllegalArgumentException | DateTimeException e) {
            reply = json(400, error("invalid_request", e.getMessage()));
        } catch (Exception e) {
            reply = json(500, error("server_error", String.valueOf(e)));
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(Call c) throws IOException {
        String p = c.path;
        if (p.startsWith("/login/oauth2/")) return login(c, p.substring(14));
        if (p.startsWith("/mca/api/")) return fes(c, p.substring(9).split("/"));
        if (p.startsWith("/partena-ws/rest/mobile/526/")) return ws(c, p.substring(28).split("/"));
        if (p.startsWith("/agenciesandmailboxes/")) return agencies(c, p.substring(22));
        if (p.startsWith("/docs-upload/rest/document/")) {
            String[] s = p.substring(27).split("/");
            if (s.length > 1 && s[1].equals("acClaim")) return documents(c, Arrays.copyOfRange(s, 2, s.length));
        }
        return notFound(p);
    }

    // ---- FES login ----

    private Reply login(Call c, String rest) throws IOException {
        if (rest.equals("access_token") && c.method.equals("POST")) {
            if (!c.header("Authorization").equals("Basic " + data.path("clientAppBasic").asText())) {
                return json(401, error("invalid_client", "Client authentication failed"));
            }
            if ("client_credentials".equals(c.param("grant_type"))) return json(200, token(""));
            Map<String, List<String>> form = parseForm(new String(c.body, StandardCharsets.ISO_8859_1));
            if (!"password".equals(first(form, "grant_type")) || !String.valueOf(first(form, "realm")).endsWith("526")) {
                return json(400, error("invalid_request", "grant_type=password and realm=526 expected"));
            }
            ObjectNode m = memberByUsername(first(form, "username"));
            if (m == null || !m.path("password").asText().equals(first(form, "password"))) {
                return json(400, error("invalid_grant", "Authentication failed"));
            }
            JsonNode cred = m.path("credential");
            if (cred.path("locked").asBoolean() || !cred.path("active").asBoolean()) {
                return json(400, error("invalid_grant", "Account locked or inactive"));
            }
            return json(200, token(m.path("refId").asText()));
        }
        if (rest.equals("tokeninfo") && c.method.equals("GET")) {
            ObjectNode m = member(tokens.get(bearer(c)));
            if (m == null) return json(401, error("invalid_token", "Unknown or expired token"));
            return json(200, JSON.createObjectNode().put("mtExID", m.path("exid").asText())
                    .put("mtRefID", m.path("refId").asText()).put("expires_in", 3599));
        }
        return notFound(c.path);
    }

    /**
     * Every token stays valid until the server stops. The reply gives expires_in 3599, which in
     * OAuth 2.0 is the token's lifetime in seconds, but nothing here ever removes an entry from
     * tokens, so calls made after that time are still accepted.
     */
    private ObjectNode token(String owner) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, owner);
        return JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3599);
    }

    // ---- FES API ----

    private Reply fes(Call c, String[] s) throws IOException {
        String owner = tokens.get(bearer(c));
        boolean credentials = is(s, "securitydata/credential/persons");
        if (owner == null || credentials != owner.isEmpty()) {
            return json(401, error("invalid_token", "A valid " + (credentials ? "client" : "user") + " token is required"));
        }
        if (credentials) {
            ObjectNode m = memberByUsername(c.param("username"));
            if (m == null) return new Reply(204, null, null);
            JsonNode cred = m.path("credential");
            return json(200, JSON.createObjectNode()
                    .put("pwdChangedTime", Instant.parse(cred.path("pwdChanged").asText()).toEpochMilli())
                    .put("active", cred.path("active").asBoolean()).put("locked", cred.path("locked").asBoolean())
                    .put("deactivationReason", cred.path("deactivationReason").asText()));
        }
        if (c.method.equals("POST") && is(s, "taskdata/tasks/*")) {
            if (member(s[2]) == null) return notFound(c.path);
            String id = "TSK-" + ids.incrementAndGet();
            ObjectNode task = JSON.createObjectNode().put("taskId", id).put("refId", s[2]);
            task.set("task", jsonBody(c));
            received("tasks").add(task);
            return json(201, JSON.createObjectNode().put("taskId", id));
        }
        if (!c.method.equals("GET")) return json(405, error("method_not_allowed", c.method));
        if (is(s, "catalog/referenceValues/*/referenceValueCodes")) return catalog(s[2]);
        if (is(s, "refundingsdata/refunds")) return refunds(c);
        if (is(s, "healthcaredata/careProviders/*")) {
            JsonNode name = data.path("careProviders").get(s[2]);
            if (name == null) return notFound(c.path);
            ObjectNode o = JSON.createObjectNode();
            o.putArray("careProviders").addObject().put("name", name.asText());
            return json(200, o);
        }
        if (is(s, "healthcaredata/nomenclature")) {
            JsonNode n = data.path("nomenclature").get(String.valueOf(c.param("codes")));
            if (n == null) return notFound(c.path);
            ObjectNode o = JSON.createObjectNode();
            ArrayNode extra = o.putArray("nonMandatoryInsuranceCodes");
            if (n.has("nonMandatory")) extra.addObject().put("code", c.param("codes")).put("description", text(n.get("nonMandatory"), c.lang()));
            o.putArray("mandatoryInsuranceCodes").addObject().put("code", c.param("codes")).put("description", text(n.get("mandatory"), c.lang()));
            return json(200, o);
        }
        if (is(s, "insurancedata/insuranceSummary/*")) return insuranceSummary(s[2]);
        ObjectNode m = s.length > 2 && s[1].equals("persons") ? member(s[2]) : null;
        if (m == null) return notFound(c.path);
        if (is(s, "persondata/persons/*")) {
            ObjectNode o = JSON.createObjectNode().put("referenceID", m.path("refId").asText())
                    .put("externalNumber", m.path("exid").asText());
            for (String k : new String[] {"firstName", "lastName", "nationalNumber", "gender", "nationality", "civilStatus"}) {
                o.put(k, m.path(k).asText());
            }
            return json(200, o.put("birthDate", m.path("birthDate").asText() + "T00:00:00.000"));
        }
        if (is(s, "persondata/persons/*/userPreferences")) {
            return json(200, JSON.createObjectNode().put("eInvoicing", m.path("preferences").path("eInvoicing").asBoolean())
                    .put("refundmail", m.path("preferences").path("refundmail").asBoolean()));
        }
        if (is(s, "persondata/persons/*/addresses")) {
            ObjectNode o = JSON.createObjectNode();
            o.putArray("contactInformationAddresses").addAll(array(m.path("addresses")));
            return json(200, o);
        }
        if (is(s, "persondata/persons/*/contactInformation")) {
            ObjectNode o = JSON.createObjectNode();
            o.putArray("phoneNumbers").addAll(array(m.path("phoneNumbers")));
            o.putArray("emailAddresses").addAll(array(m.path("emailAddresses")));
            return json(200, o);
        }
        if (is(s, "procurationsdata/persons/*/procurations")) {
            List<String> statuses = values(c, "procurationStatuses");
            ObjectNode o = JSON.createObjectNode();
            ArrayNode list = o.putArray("procurations");
            for (JsonNode p : data.path("procurations")) {
                if (!p.path("grantee").asText().equals(s[2])) continue;
                if (!statuses.isEmpty() && !statuses.contains(p.path("status").asText())) continue;
                ObjectNode out = list.addObject();
                out.set("grantee", personRef(s[2]));
                out.put("status", p.path("status").asText());
                ArrayNode subjects = out.putArray("subjects");
                for (JsonNode subject : p.path("subjects")) subjects.add(personRef(subject.asText()));
            }
            return json(200, o);
        }
        if (is(s, "insurancedata/persons/*/insurances")) {
            ObjectNode o = JSON.createObjectNode();
            ArrayNode list = o.putArray("insurances");
            for (JsonNode i : m.path("insurances")) {
                ObjectNode out = list.addObject().put("insuranceName", i.path("name").asText())
                        .put("insuranceRefId", i.path("refId").asText()).put("inOrder", i.path("inOrder").asBoolean());
                out.putObject("insuranceType").put("backendCode", i.path("type").asText());
                out.putObject("productCode").put("backendCode", i.path("product").asText());
                out.putObject("productType").put("backendCode", i.path("productType").asText());
                if (i.has("waitingEndDaysAgo")) out.set("nonMandatoryWaitingPeriod", waitingPeriod(i));
            }
            return json(200, o);
        }
        if (is(s, "insurancedata/persons/*/beneficiaryDetails/mandatoryFull")) {
            JsonNode a = m.get("mandatory");
            if (a == null) return notFound(c.path);
            return json(200, JSON.createObjectNode().put("inOrder", a.path("inOrder").asBoolean())
                    .put("insuranceRefId", a.path("refId").asText()).put("ct1ct2", a.path("ct1ct2").asText()));
        }
        if (is(s, "insurancedata/persons/*/beneficiaryDetails/nonMandatoryFull/*")) {
            for (JsonNode i : m.path("insurances")) {
                if (!sameCode(i.path("product").asText(), s[5])) continue;
                ObjectNode o = JSON.createObjectNode();
                if (i.has("waitingEndDaysAgo")) o.set("nonMandatoryWaitingPeriod", waitingPeriod(i));
                return json(200, o);
            }
            return notFound(c.path);
        }
        if (is(s, "indemnitydata/persons/*/indemnities")) {
            if (m.path("indemnities").size() == 0) return new Reply(204, null, null);
            List<String> codes = values(c, "accountingStatusCodes");
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode i : m.path("indemnities")) {
                if (!codes.isEmpty() && !codes.contains(i.path("status").asText())) continue;
                ObjectNode out = list.addObject().put("startDate", day(i.path("startDaysAgo"))).put("endDate", day(i.path("endDaysAgo")));
                out.putObject("accountingStatusCode").put("backendCode", i.path("status").asText());
            }
            return json(200, list);
        }
        return notFound(c.path);
    }

    private Reply catalog(String type) {
        JsonNode entries = data.path("catalog").get(type);
        if (entries == null) return notFound(type);
        ObjectNode o = JSON.createObjectNode();
        ArrayNode list = o.putArray("referenceValueCodes");
        for (JsonNode e : entries) {
            ObjectNode out = list.addObject().put("type", type).put("backendCode", e.path("code").asText());
            ArrayNode descriptions = out.putArray("referenceValueCodeLanguageDescriptions");
            for (String lang : new String[] {"fr", "nl"}) {
                descriptions.addObject().put("abbreviation", lang).put("description", e.path(lang).asText());
            }
            if (e.has("parent")) out.putObject("parent").put("type", "INSURANCE_TYPE").put("backendCode", e.path("parent").asText());
        }
        return json(200, o);
    }

    private Reply insuranceSummary(String insuranceRefId) {
        for (JsonNode m : data.path("members")) {
            List<JsonNode> all = new ArrayList<>();
            if (m.has("mandatory")) all.add(((ObjectNode) m.get("mandatory").deepCopy()).put("type", "1"));
            m.path("insurances").forEach(all::add);
            for (JsonNode i : all) {
                if (!i.path("refId").asText().equals(insuranceRefId)) continue;
                ObjectNode o = JSON.createObjectNode();
                o.putObject("type").put("backendCode", i.path("type").asText());
                o.putObject("titularInformation").putObject("productCode").put("backendCode", i.path("product").asText());
                return json(200, o);
            }
        }
        return notFound(insuranceRefId);
    }

    /** Refund lists of the given persons, paid within [from, until], newest first, one page. */
    private Reply refunds(Call c) {
        List<String> persons = values(c, "personRefIDs");
        List<String> codes = values(c, "accountingStatusCodes");
        LocalDate from = date(c.param("from"));
        LocalDate until = date(c.param("until"));
        int page = Integer.parseInt(c.param("page") == null ? "1" : c.param("page"));
        int size = Integer.parseInt(c.param("size") == null ? "7" : c.param("size"));
        if (page < 1 || size < 1) throw new IllegalArgumentException("page and size start at 1");
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode r : data.path("refunds")) {
            LocalDate paid = LocalDate.parse(day(r.path("daysAgo")));
            if (persons.contains(r.path("receiver").asText())
                    && (codes.isEmpty() || codes.contains(r.path("status").asText()))
                    && (from == null || !paid.isBefore(from)) && (until == null || !paid.isAfter(until))) {
                hits.add(r);
            }
        }
        hits.sort(Comparator.comparingInt((JsonNode r) -> r.path("daysAgo").asInt()).thenComparing(r -> r.path("reference").asText()));
        ObjectNode o = JSON.createObjectNode();
        ArrayNode list = o.putArray("refunds");
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            list.add(refundList(hits.get(i)));
        }
        return json(200, o);
    }

    private ObjectNode refundList(JsonNode r) {
        ObjectNode o = JSON.createObjectNode().put("reference", r.path("reference").asText())
                .put("ibanAccount", r.path("iban").textValue()).put("paymentDate", day(r.path("daysAgo")));
        ObjectNode total = o.putObject("totalAmount");
        o.putObject("accountingStatusCode").put("backendCode", r.path("status").asText());
        ArrayNode list = o.putArray("dispensations");
        double sum = 0;
        // Key order matters: the app's setters read the chapter code and the care date first.
        for (JsonNode d : r.path("dispensations")) {
            ObjectNode out = list.addObject();
            if (d.has("chapter")) out.putObject("hospitaliaChapterCode").put("backendCode", d.path("chapter").asText());
            out.put("careDate", day(d.path("careDaysAgo"))).put("careProviderRizivNumber", d.path("provider").asText());
            if (r.hasNonNull("insurance")) out.put("insuranceRefId", r.path("insurance").asText());
            out.put("careReceiverRefId", r.path("receiver").asText()).put("nomenclatureCode", d.path("code").asText());
            out.putObject("paidAmount").put("value", d.path("paid").asDouble());
            out.putObject("refundingAmount").put("value", d.path("refund").asDouble()).put("currency", "EUR");
            out.putObject("refundingAmountMandatory").put("value", d.path("mandatory").asDouble());
            sum += d.path("refund").asDouble();
        }
        total.put("value", Math.round(sum * 100) / 100.0).put("currency", "EUR");
        return o;
    }

    // ---- partena-ws ----

    private Reply ws(Call c, String[] s) throws IOException {
        String credentials = data.path("wsUser").asText() + ":" + data.path("wsPassword").asText();
        if (!c.header("Authorization").equals("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))) {
            return json(401, error("unauthorized", "Basic credentials required"));
        }
        if (c.method.equals("GET") && is(s, "maintenanceMessage")) {
            ObjectNode o = JSON.createObjectNode();
            o.set("message", data.path("maintenanceMessage").isTextual() ? data.get("maintenanceMessage") : null);
            return json(200, o);
        }
        if (c.method.equals("GET") && is(s, "serviceCenterAvailability")) {
            JsonNode sc = data.path("serviceCenter");
            ZonedDateTime now = ZonedDateTime.now(ZONE);
            String[] hours = sc.path("hours").path(DAYS[now.getDayOfWeek().getValue() - 1]).asText("").split("-");
            boolean open = hours.length == 2 && !now.toLocalTime().isBefore(time(hours[0])) && now.toLocalTime().isBefore(time(hours[1]));
            return json(200, JSON.createObjectNode().put("Message", text(sc.get("message"), c.lang()))
                    .put("Availability", open ? 2 : 0).putPOJO("MessageActive", sc.path("messageActive"))
                    .put("From", day(sc.path("fromDaysAgo"))).put("Until", day(sc.path("untilDaysAgo"))));
        }
        if (c.method.equals("POST") && is(s, "contactForm")) {
            JsonNode form = jsonBody(c);
            for (String k : new String[] {"firstName", "lastName", "email", "phone", "question"}) {
                if (form.path(k).asText("").trim().isEmpty()) return json(400, error("missing_field", k + " is empty"));
            }
            if (!EMAIL.matcher(form.path("email").asText().trim()).matches()) {
                return json(400, error("invalid_email", "Malformed e-mail address"));
            }
            String phone = form.path("phone").asText().replaceAll("[\\s./()-]", "").replaceFirst("^(\\+|00)32", "0");
            if (!phone.matches("0[1-9][0-9]{7,8}")) return json(400, error("invalid_phone", "Not a Belgian phone number"));
            ObjectNode saved = ((ObjectNode) form.deepCopy()).put("receivedAt", Instant.now().toString());
            received("contactForms").add(saved);
            return json(200, JSON.createObjectNode().put("status", "OK"));
        }
        if (c.method.equals("POST") && is(s, "documents/*/*")) {
            ObjectNode m = member(s[2]);
            if (!(s[1].equals("label") || s[1].equals("europeanCard")) || m == null) return notFound(c.path);
            JsonNode request = jsonBody(c);
            JsonNode refusal = m.path("refusedDocuments").get(s[1]);
            if (refusal != null) {
                return json(403, JSON.createObjectNode().put("code", refusal.path("code").asText())
                        .put("message", text(refusal.get("message"), c.lang())));
            }
            ObjectNode saved = JSON.createObjectNode().put("requestId", "DOC-" + ids.incrementAndGet())
                    .put("kind", s[1]).put("refId", s[2]);
            received("documentRequests").add(saved.set("request", request));
            return json(200, JSON.createObjectNode().put("status", "OK"));
        }
        return notFound(c.path);
    }

    // ---- agencies and mailboxes ----

    private Reply agencies(Call c, String kind) {
        String lang = "nl".equals(c.param("l")) ? "nl" : "fr";
        List<JsonNode> found = new ArrayList<>();
        Map<JsonNode, Double> distance = new HashMap<>();
        if (kind.equals("CityV2")) {
            for (JsonNode a : data.path("agencies")) {
                if (a.path("cp").asText().equals(c.param("p")) || plain(a.path("localite").asText()).equals(plain(c.param("c")))) {
                    found.add(a);
                }
            }
        } else if (kind.equals("GpsV2")) {
            double lat = Double.parseDouble(String.valueOf(c.param("lat")));
            double lng = Double.parseDouble(String.valueOf(c.param("long")));
            for (JsonNode a : data.path("agencies")) {
                found.add(a);
                distance.put(a, km(lat, lng, a.path("lat").asDouble(), a.path("lng").asDouble()));
            }
            found.sort(Comparator.comparingDouble(distance::get));
        } else {
            return notFound(c.path);
        }
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode a : found) {
            ObjectNode o = list.addObject();
            for (String k : new String[] {"nom", "adresse", "cp", "localite", "telephone"}) o.put(k, a.path(k).asText());
            o.put("freeText", text(a.get("freeText"), lang));
            o.put("boite", a.path("mailbox").asBoolean() ? "1" : "0").put("PartenaMut", a.path("partenaMut").asBoolean() ? "1" : "0");
            ArrayNode slots = o.putArray("ouvertures");
            for (JsonNode slot : a.path("slots")) {
                String[] p = slot.asText().split(" "); // "Mon-Fri 9:00-12:30 o"
                String[] days = p[0].split("-");
                String[] times = p[1].split("-");
                for (int d = Arrays.asList(DAYS).indexOf(days[0]); d <= Arrays.asList(DAYS).indexOf(days[days.length - 1]); d++) {
                    slots.addObject().put("Day", DAYS[d]).put("Start", times[0]).put("End", times[1]).put("Type", p[2]);
                }
            }
            if (distance.containsKey(a)) o.put("distance", Math.round(distance.get(a) * 100) / 100.0);
        }
        return json(200, list);
    }

    // ---- document service ----

    private Reply documents(Call c, String[] s) throws IOException {
        String owner = tokens.get(bearer(c));
        if (owner == null || owner.isEmpty()) return json(401, error("invalid_token", "A valid user token is required"));
        if (s.length == 0 && c.method.equals("GET")) return new Reply(200, "application/xml; charset=utf-8", documentTypes(c.lang()));
        if (is(s, "distance") && c.method.equals("GET")) {
            double[] from = coordinates(c.param("from"));
            double[] to = coordinates(c.param("to"));
            if (from == null || to == null) return json(404, error("unknown_postcode", "No coordinates for that postcode"));
            double km = km(from[0], from[1], to[0], to[1]);
            return new Reply(200, "text/plain; charset=utf-8", String.format(new Locale("fr", "BE"), "%.1f km", km));
        }
        JsonNode type = null;
        for (JsonNode t : data.path("documentTypes")) {
            if (s.length > 1 && t.path("id").asText().equals(s[0])) type = t;
        }
        if (type == null) return notFound(c.path);
        if (c.method.equals("POST") && is(s, "*/uploadSession")) {
            JsonNode body = c.body.length == 0 ? JSON.createObjectNode() : jsonBody(c);
            String id = "SES-" + ids.incrementAndGet();
            ObjectNode session = JSON.createObjectNode().put("id", id).put("docTypeId", s[0])
                    .put("refId", body.path("memberRefId").asText(owner));
            session.putArray("files");
            sessions.put(id, session);
            return json(200, JSON.createObjectNode().put("id", id));
        }
        ObjectNode session = s.length > 2 && s[1].equals("uploadSession") ? sessions.get(s[2]) : null;
        if (session == null || !session.path("docTypeId").asText().equals(s[0])) return notFound(c.path);
        ArrayNode files = (ArrayNode) session.get("files");
        if (c.method.equals("POST") && is(s, "*/uploadSession/*/file")) {
            if (c.body.length == 0) return json(400, error("empty_file", "No file content"));
            String name = c.param("fileName") == null ? "file" + (files.size() + 1) : c.param("fileName");
            files.addObject().put("fileName", name).put("size", c.body.length).put("contentType", c.header("Content-Type"));
            return json(200, JSON.createObjectNode().put("fileName", name).put("size", c.body.length).put("files", files.size()));
        }
        if (c.method.equals("PUT") && is(s, "*/uploadSession/*")) {
            if (files.size() == 0) return json(400, error("no_file", "The session holds no file"));
            JsonNode declaration = jsonBody(c);
            String claimId = "CLM-" + ids.incrementAndGet();
            ObjectNode claim = JSON.createObjectNode().put("claimId", claimId).put("docTypeId", s[0])
                    .put("label", text(type.get("label"), "fr")).put("refId", session.path("refId").asText());
            claim.set("files", files);
            claim.set("declaration", declaration);
            received("claims").add(claim);
            sessions.remove(s[2]);
            return json(200, JSON.createObjectNode().put("claimId", claimId));
        }
        if (c.method.equals("DELETE") && is(s, "*/uploadSession/*")) {
            sessions.remove(s[2]);
            return new Reply(204, null, null);
        }
        return notFound(c.path);
    }

    /** The document types as XML; list items are written with no whitespace between them. */
    private String documentTypes(String lang) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><documentTypes>");
        for (JsonNode t : data.path("documentTypes")) {
            x.append("<documentType>");
            for (String k : new String[] {"id", "screenType", "label", "databangFlow", "typeForm", "paymentReceipt"}) {
                String v = text(t.get(k), lang);
                if (v != null) x.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>');
            }
            for (String k : new String[] {"otherRequiredDocumentList", "requiredInfoList", "specificConditionList", "informationList"}) {
                JsonNode items = pick(t.get(k), lang);
                if (items == null) continue;
                x.append('<').append(k).append('>');
                for (JsonNode item : items) x.append("<item>").append(escape(item.asText())).append("</item>");
                x.append("</").append(k).append('>');
            }
            x.append("</documentType>");
        }
        return x.append("</documentTypes>").toString();
    }

    // ---- helpers ----

    private ObjectNode member(String refId) {
        for (JsonNode m : data.path("members")) {
            if (m.path("refId").asText().equals(refId)) return (ObjectNode) m;
        }
        return null;
    }

    private ObjectNode memberByUsername(String username) {
        for (JsonNode m : data.path("members")) {
            if (m.hasNonNull("username") && m.path("username").asText().equalsIgnoreCase(username)) return (ObjectNode) m;
        }
        return null;
    }

    private ObjectNode personRef(String refId) {
        ObjectNode m = member(refId);
        return JSON.createObjectNode().put("referenceID", refId).put("titular", m != null && m.path("titular").asBoolean());
    }

    private ObjectNode waitingPeriod(JsonNode insurance) {
        return JSON.createObjectNode().put("waitingPeriodEndDate", day(insurance.path("waitingEndDaysAgo")));
    }

    private static ArrayNode array(JsonNode node) {
        return node.isArray() ? ((ArrayNode) node).deepCopy() : JSON.createArrayNode();
    }

    private ArrayNode received(String kind) {
        return data.with("received").withArray(kind);
    }

    private double[] coordinates(String address) {
        if (address == null) return null;
        Matcher m = POSTCODE.matcher(address);
        String code = null;
        while (m.find()) code = m.group();
        JsonNode c = code == null ? null : data.path("postcodes").get(code);
        return c == null ? null : new double[] {c.get(0).asDouble(), c.get(1).asDouble()};
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String bearer(Call c) {
        String auth = c.header("Authorization");
        return auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    /** Matches path segments against a pattern where "*" stands for any one segment. */
    private static boolean is(String[] segments, String pattern) {
        String[] p = pattern.split("/");
        if (p.length != segments.length) return false;
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(segments[i])) return false;
        }
        return true;
    }

    /** All values of a query key, each also split on ';' or ','. */
    private static List<String> values(Call c, String key) {
        List<String> out = new ArrayList<>();
        for (String v : c.query.getOrDefault(key, new ArrayList<>())) {
            for (String part : v.split("[;,]")) {
                if (!part.trim().isEmpty()) out.add(part.trim());
            }
        }
        return out;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null ? null : v.get(0);
    }

    /** Date relative to today in Brussels: daysAgo back, or forward when negative. */
    private static String day(JsonNode daysAgo) {
        return LocalDate.now(ZONE).minusDays(daysAgo.asLong()).toString();
    }

    private static LocalDate date(String value) {
        return value == null || value.isEmpty() ? null : LocalDate.parse(value.substring(0, Math.min(10, value.length())));
    }

    private static LocalTime time(String value) {
        return LocalTime.parse(value.trim(), DateTimeFormatter.ofPattern("H:mm"));
    }

    private static boolean sameCode(String a, String b) {
        return a.replaceFirst("^0+(?=.)", "").equals(b.replaceFirst("^0+(?=.)", ""));
    }

    /** Lower case without accents, for matching city names. */
    private static String plain(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim().toLowerCase(Locale.ROOT);
    }

    /** A {"fr": .., "nl": ..} node gives the language's value (French by default); any other node itself. */
    private static JsonNode pick(JsonNode node, String lang) {
        if (node == null || node.isNull()) return null;
        return node.isObject() ? (node.has(lang) ? node.get(lang) : node.get("fr")) : node;
    }

    private static String text(JsonNode node, String lang) {
        JsonNode n = pick(node, lang);
        return n == null ? null : n.asText();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonNode jsonBody(Call c) {
        try {
            JsonNode n = JSON.readTree(c.body);
            if (n != null && n.isObject()) return n;
        } catch (IOException e) {
            // reported below
        }
        throw new IllegalArgumentException("A JSON object body is expected");
    }

    /**
     * Parses "a=1&b=2" tolerantly: values may arrive percent-encoded or raw (the text is taken byte
     * for byte, as the HTTP server reads it), '+' stands for a space.
     */
    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return out;
    }

    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (ch == '+' && plusIsSpace) {
                bytes.write(' ');
            } else if (ch < 256) {
                bytes.write(ch);
            } else {
                bytes.writeBytes(String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static ObjectNode error(String error, String description) {
        return JSON.createObjectNode().put("error", error).put("error_description", description);
    }

    private static Reply notFound(String what) {
        return json(404, error("not_found", what));
    }

    private static Reply json(int code, JsonNode body) {
        try {
            return new Reply(code, JSON_TYPE, JSON.writeValueAsString(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
