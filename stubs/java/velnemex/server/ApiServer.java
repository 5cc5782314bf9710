// Replacement of the receipt SDK's API server, which cannot be had: a small HTTP server on this
// machine (127.0.0.1) that keeps installs, sessions, signed uploads, submissions, resubmissions and
// product scans from the requests it gets; its review inquires receipts (asks for a better one).
// Its offers (with their product barcodes and surveys) are given by whoever starts it. The SDK is
// pointed at it through SdkStore's base-URL setting.
package velnemex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private HttpServer server;
    private final Map<String, JsonObject> installs = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> uploadSignatures = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, JsonObject> submissions = new LinkedHashMap<>();
    private final Map<Integer, String> submitters = new HashMap<>();
    private final Map<Integer, Map<Long, String>> offerProducts = new HashMap<>();
    private final Map<Integer, JsonObject> surveys = new HashMap<>();
    private final List<JsonObject> scans = new ArrayList<>();
    private final Set<Integer> reviewed = new HashSet<>();
    private final List<Integer> resubmissions = new ArrayList<>();
    private int nextId = 1;

    /** Adds an offer whose products are the given barcodes (product ids are given in order from 1). */
    public synchronized void addOffer(int offerId, String... barcodes) {
        Map<Long, String> products = new LinkedHashMap<>();
        for (String barcode : barcodes) {
            products.put((long) nextId++, barcode);
        }
        offerProducts.put(offerId, products);
    }

    public synchronized void addSurvey(int offerId, JsonObject survey) {
        surveys.put(offerId, survey);
    }

    public synchronized Map<String, byte[]> uploads() {
        return new HashMap<>(uploads);
    }

    public synchronized List<JsonObject> submissions() {
        return new ArrayList<>(submissions.values());
    }

    /** The submissions made with the sessions of the user whose token the app gave the SDK. */
    public synchronized List<JsonObject> submissions(String userToken) {
        List<JsonObject> list = new ArrayList<>();
        submissions.forEach((id, submission) -> {
            if (userToken.equals(submitters.get(id))) list.add(submission.deepCopy());
        });
        return list;
    }

    /** A receipt that the user submitted earlier for the offer at the store (its alias), without pictures: data, as the offers are. */
    public synchronized int addSubmission(String userToken, int offerId, String chain) {
        JsonObject post = new JsonObject();
        JsonArray coupons = new JsonArray();
        JsonObject coupon = new JsonObject();
        JsonObject offer = new JsonObject();
        offer.addProperty("id", offerId);
        coupon.add("offer", offer);
        coupons.add(coupon);
        post.add("submission", coupons);
        post.addProperty("chain", chain);
        return ((JsonObject) createSubmission(post, userToken)[1]).get("id").getAsInt();
    }

    /** The review asks for a better receipt: the submission's coupons are inquired and it may be resubmitted. */
    public synchronized void inquire(int submissionId, String reason) {
        JsonObject submission = submissions.get(submissionId);
        for (JsonElement coupon : submission.getAsJsonArray("coupons")) {
            coupon.getAsJsonObject().addProperty("coupon_status", "admin_inquired");
            coupon.getAsJsonObject().addProperty("status_details", reason);
        }
        submission.addProperty("resubmittable", true);
    }

    /** The review of the receipts submitted since the last one: it inquires each of them with the reason; their ids. */
    public synchronized List<Integer> review(String reason) {
        List<Integer> ids = new ArrayList<>();
        for (int id : submissions.keySet()) {
            if (reviewed.add(id)) {
                inquire(id, reason);
                ids.add(id);
            }
        }
        return ids;
    }

    /** The ids of the submissions resubmitted, in the order of their resubmissions. */
    public synchronized List<Integer> resubmissions() {
        return new ArrayList<>(resubmissions);
    }

    public synchronized List<JsonObject> scans() {
        return new ArrayList<>(scans);
    }

    /** Starts on a free port and returns the base URL of the API, ending with "/v1/". */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0: a free one) and returns the base URL of the API, ending with "/v1/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object[] response;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                response = route(exchange, body);
            }
        } catch (RuntimeException e) {
            response = error(400, "bad_request", String.valueOf(e.getMessage()));
        }
        byte[] bytes = response[1] == null ? new byte[0] : response[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) response[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v1/", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher m;
        if (path.startsWith("uploads/") && method.equals("PUT")) {
            String reference = path.substring("uploads/".length());
            if (!query.getOrDefault("signature", "").equals(uploadSignatures.get(reference))) {
                return error(403, "bad_signature", "The upload URL is not signed for this picture");
            }
            uploads.put(reference, body);
            return new Object[]{200, null};
        }
        if (path.equals("installs") && method.equals("POST")) {
            String key = "install-" + nextId++;
            installs.put(key, json(body).getAsJsonObject());
            JsonObject out = new JsonObject();
            out.addProperty("install_key", key);
            return new Object[]{201, out};
        }
        if ((m = Pattern.compile("installs/([^/]+)").matcher(path)).matches() && method.equals("PUT")) {
            if (!installs.containsKey(m.group(1))) return error(404, "install_not_found", "Unknown install");
            installs.put(m.group(1), json(body).getAsJsonObject());
            return new Object[]{200, new JsonObject()};
        }
        if (path.equals("sessions") && method.equals("POST")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String installKey = exchange.getRequestHeaders().getFirst("x-install-key");
            if (authorization == null || !authorization.startsWith("Token token=") || !installs.containsKey(installKey)) {
                return error(401, "unauthorized", "A user token and a known install are needed");
            }
            String token = UUID.randomUUID().toString();
            accessTokens.put(token, authorization.substring("Token token=".length()));
            JsonObject out = new JsonObject();
            out.addProperty("access_token", token);
            return new Object[]{201, out};
        }
        if ((m = Pattern.compile("offers/(\\d+)/survey").matcher(path)).matches() && method.equals("GET")) {
            JsonObject survey = surveys.get(Integer.parseInt(m.group(1)));
            return survey == null ? error(404, "survey_not_found", "No survey for this offer") : new Object[]{200, survey};
        }
        if (!path.startsWith("me/")) return error(404, "not_found", "Unknown path " + path);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !accessTokens.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
            return error(401, "unauthorized", "A valid access token is needed");
        }
        path = path.substring(3);
        if (path.equals("upload_urls") && method.equals("POST")) {
            String reference = "picture-" + nextId++;
            String signature = UUID.randomUUID().toString();
            uploadSignatures.put(reference, signature);
            JsonObject out = new JsonObject();
            out.addProperty("url", baseUrl() + "uploads/" + reference + "?signature=" + signature);
            out.addProperty("reference", reference);
            return new Object[]{201, out};
        }
        if ((m = Pattern.compile("offers/(\\d+)/products/verify").matcher(path)).matches() && method.equals("POST")) {
            Map<Long, String> products = offerProducts.getOrDefault(Integer.parseInt(m.group(1)), new HashMap<>());
            String barcode = json(body).getAsJsonObject().get("barcode").getAsString();
            JsonArray out = new JsonArray();
            products.forEach((id, code) -> {
                if (code.equals(barcode)) out.add(product(id, code));
            });
            return out.size() == 0 ? error(404, "product_not_found", "No product of this offer has this barcode") : new Object[]{200, out};
        }
        if ((m = Pattern.compile("offers/(\\d+)/products/(\\d+)/scan").matcher(path)).matches() && method.equals("POST")) {
            JsonObject scan = json(body).getAsJsonObject();
            String expected = offerProducts.getOrDefault(Integer.parseInt(m.group(1)), new HashMap<>()).get(Long.parseLong(m.group(2)));
            scan.addProperty("offer_id", Integer.parseInt(m.group(1)));
            scan.addProperty("product_id", Long.parseLong(m.group(2)));
            scans.add(scan);
            JsonObject out = new JsonObject();
            boolean accepted = expected != null && expected.equals(scan.get("barcode").getAsString());
            out.addProperty("accepted", accepted);
            if (!accepted) {
                out.addProperty("refusal_cause", "unknown_product");
                out.addProperty("refusal_message", "This barcode is not a product of the offer");
            }
            return new Object[]{201, out};
        }
        if (path.equals("submissions") && method.equals("POST")) {
            return createSubmission(json(body).getAsJsonObject(), accessTokens.get(authorization.replaceFirst("^Bearer ", "")));
        }
        if (path.equals("submissions") && method.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject submission : submissions.values()) {
                if (!query.containsKey("offer_id") || hasOffer(submission, query.get("offer_id"))) list.add(submission);
            }
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(list.size())));
            JsonArray out = new JsonArray();
            list.stream().skip(offset).limit(limit).forEach(out::add);
            return new Object[]{200, out};
        }
        if ((m = Pattern.compile("submissions/(\\d+)(/abandon)?").matcher(path)).matches()) {
            JsonObject submission = submissions.get(Integer.parseInt(m.group(1)));
            if (submission == null) return error(404, "submission_not_found", "Unknown submission");
            if (m.group(2) != null && method.equals("POST")) {
                JsonArray ids = json(body).getAsJsonObject().getAsJsonArray("coupon_ids");
                for (JsonElement coupon : submission.getAsJsonArray("coupons")) {
                    JsonObject c = coupon.getAsJsonObject();
                    if (ids == null || ids.size() == 0 || ids.contains(c.get("id"))) {
                        c.addProperty("coupon_status", "user_abandoned");
                        c.addProperty("abandonable", false);
                    }
                }
            } else if (m.group(2) == null && method.equals("PUT")) {
                JsonArray proofs = json(body).getAsJsonObject().getAsJsonArray("proofs");
                Object[] missing = checkProofs(proofs);
                if (missing != null) return missing;
                submission.getAsJsonArray("proofs").addAll(proofs);
                resubmissions.add(Integer.parseInt(m.group(1)));
                submission.addProperty("resubmittable", false);
                for (JsonElement coupon : submission.getAsJsonArray("coupons")) {
                    coupon.getAsJsonObject().addProperty("coupon_status", "user_submitted");
                    coupon.getAsJsonObject().remove("status_details");
                }
            } else if (!method.equals("GET")) {
                return error(405, "method_not_allowed", method);
            }
            submission.addProperty("updated_at", now());
            return new Object[]{200, submission};
        }
        return error(404, "not_found", "Unknown path " + path);
    }

    /** 201 when every coupon's offer is known; otherwise 207 with a response for each coupon. */
    private Object[] createSubmission(JsonObject post, String userToken) {
        JsonArray proofs = post.has("proofs") && !post.get("proofs").isJsonNull() ? post.getAsJsonArray("proofs") : new JsonArray();
        Object[] missing = checkProofs(proofs);
        if (missing != null) return missing;
        int id = nextId++;
        JsonObject submission = new JsonObject();
        submission.addProperty("id", id);
        submission.addProperty("created_at", now());
        submission.addProperty("submitted_at", now());
        submission.addProperty("updated_at", now());
        submission.addProperty("resubmittable", true);
        submission.add("proofs", proofs);
        if (post.has("location")) submission.add("location", post.get("location"));
        if (post.has("chain")) submission.add("given_chain_alias", post.get("chain"));
        JsonArray coupons = new JsonArray();
        JsonArray responses = new JsonArray();
        for (JsonElement element : post.getAsJsonArray("submission")) {
            JsonObject postCoupon = element.getAsJsonObject();
            JsonObject offer = postCoupon.getAsJsonObject("offer");
            JsonObject response = new JsonObject();
            response.addProperty("href", "me/submissions/" + id);
            if (offer.has("id") && offerProducts.containsKey(offer.get("id").getAsInt())) {
                JsonObject coupon = new JsonObject();
                coupon.addProperty("id", nextId++);
                coupon.addProperty("submission_id", String.valueOf(id));
                coupon.addProperty("created_at", now());
                coupon.addProperty("coupon_status", "user_submitted");
                coupon.addProperty("abandonable", true);
                coupon.addProperty("items_count", postCoupon.has("products") ? postCoupon.getAsJsonArray("products").size() : 0);
                if (postCoupon.has("survey_answer")) coupon.add("survey_answer", postCoupon.get("survey_answer"));
                JsonObject couponOffer = new JsonObject();
                couponOffer.add("id", offer.get("id"));
                coupon.add("offer", couponOffer);
                coupons.add(coupon);
                response.addProperty("status", 201);
            } else {
                response.addProperty("status", 422);
                JsonArray errors = new JsonArray();
                errors.add(errorObject("offer_not_found", "This offer cannot be submitted", postCoupon.get("submission_part_key")));
                response.add("body", errors);
            }
            responses.add(response);
        }
        submission.add("coupons", coupons);
        if (coupons.size() > 0) {
            submissions.put(id, submission);
            submitters.put(id, userToken);
        }
        if (coupons.size() == responses.size()) return new Object[]{201, submission};
        for (JsonElement response : responses) {
            if (response.getAsJsonObject().get("status").getAsInt() == 201) response.getAsJsonObject().add("body", submission);
        }
        return new Object[]{207, responses};
    }

    private Object[] checkProofs(JsonArray proofs) {
        for (JsonElement proof : proofs) {
            JsonElement reference = proof.getAsJsonObject().get("reference");
            if (reference == null || !uploads.containsKey(reference.getAsString())) {
                return error(422, "proof_not_uploaded", "A proof picture was not uploaded");
            }
        }
        return null;
    }

    private boolean hasOffer(JsonObject submission, String offerId) {
        for (JsonElement coupon : submission.getAsJsonArray("coupons")) {
            if (coupon.getAsJsonObject().getAsJsonObject("offer").get("id").getAsString().equals(offerId)) return true;
        }
        return false;
    }

    private static JsonObject product(long id, String barcode) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("barcode", barcode);
        return product;
    }

    private static JsonObject errorObject(String code, String message, JsonElement partKey) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("human_message", message);
        if (partKey != null) error.add("submission_part_key", partKey);
        return error;
    }

    private static Object[] error(int status, String code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(errorObject(code, message, null));
        return new Object[]{status, errors};
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
