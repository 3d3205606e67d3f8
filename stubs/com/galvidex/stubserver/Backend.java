// Stand-in for the app's own backend (https://<api_host>/1.0/...), which cannot be had. It keeps
// accounts, numbers, messages, calls, contacts, groups and balances in memory and answers the
// requests the app's request classes send, in the shapes they parse: the logical verb comes in
// x-rest-method, the body is JSON (raw bytes for uploads), /batch carries several requests, and
// answers are {"success":true,"result":{...}} or {"errNo":n,"errMsg":...}. No signature is
// checked: the calling account is the one the x-uid header names. Uploads and voicemails are
// served back under /media/<id>. It also stands for the SIP proxy its SIP answer points the engine
// at (defaultProxyAddresses): the engine asks it for an account's credit with the account's SIP
// login (POST /sip/credit).
package com.galvidex.stubserver;

import static com.galvidex.stubserver.StubServers.arr;
import static com.galvidex.stubserver.StubServers.o;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.SwitchDeviceRequest;

public class Backend {

    private static final String[] AREAS = {"212", "312", "415", "617", "702"};
    // How long the confirmation call to a registered number rings before it counts as answered.
    private static final long CONFIRMATION_CALL_MS = 3000;
    private static final List<String> AUTH_FIELDS = Arrays.asList("userId", "udid", "clientId", "installationId", "versionOS", "device", "version");

    private final String base;
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final Set<String> receipts = new HashSet<>();
    private final Set<String> charged = new HashSet<>();
    // The extra registration fields each country asks for, and the marketing opening sequence of
    // each start type ("normal", "no_registration"); tests put them in (requireField, putMos).
    private final Map<String, JSONArray> fields = new HashMap<>();
    private final Map<String, JSONObject> mos = new HashMap<>();
    // Requests ("POST /account/phone") answered only after a while, as a busy server does (tests set them: slow).
    private final Map<String, Long> slow = new HashMap<>();
    // Requests answered 503 with no body, as a server that is down does (tests set them: unavailable).
    private final Set<String> unavailable = new HashSet<>();
    // The name of the field that carries the auth value, learned from the app's own userAuth request
    // or, before one came, from the app's SwitchDeviceRequest reading an answer (never decoded here);
    // the device switch answers the account's id under it.
    private String authField;
    private long seq = 1000;
    // The proportion of calls the app samples for the quality survey (GET /voice/feedbackProbability):
    // none until a test sets one, so a call's log (which a sampled call sends only after its survey)
    // follows every call.
    private double feedbackProportion = 0;

    Backend(String base) {
        this.base = base;
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    void handle(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            byte[] data;
            synchronized (this) {
                data = media.get(path.substring(7));
            }
            String type = data == null || data.length == 0 ? "text/plain" : data[0] == 'R' ? "audio/x-wav" : data[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            StubServers.send(exchange, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
            return;
        }
        String verb = exchange.getRequestHeaders().getFirst("x-rest-method");
        String uid = exchange.getRequestHeaders().getFirst("x-uid");
        String resource = path.replaceFirst("^/1\\.0", "");
        Long delay;
        boolean down;
        synchronized (this) {
            delay = slow.get(verb + " " + resource);
            down = unavailable.contains(verb + " " + resource);
        }
        if (delay != null) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (down) {
            StubServers.send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        String answer = call(verb == null ? exchange.getRequestMethod() : verb, resource,
                StubServers.query(exchange.getRequestURI().getRawQuery()), body, uid == null ? "" : uid.trim());
        StubServers.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String call(String verb, String path, Map<String, String> query, byte[] raw, String uid) {
        String text = new String(raw, StandardCharsets.UTF_8);
        boolean json = text.trim().startsWith("{");
        List<String> log = received.get(path);
        if (log == null) {
            received.put(path, log = new ArrayList<>());
        }
        log.add(json || raw.length == 0 ? text : raw.length + " bytes");
        try {
            JSONObject body = json ? new JSONObject(text) : new JSONObject();
            if (path.equals("/batch")) {
                return batch(body, uid);
            }
            JSONObject result = serve(verb + " " + path, query, body, raw, accounts.get(uid), System.currentTimeMillis());
            return (result == null ? o("success", true) : o("success", true, "result", result)).toString();
        } catch (ApiError e) {
            return e.answer.toString();
        } catch (Exception e) {
            return o("sysError", String.valueOf(e), "userMessage", "The server could not handle the request.").toString();
        }
    }

    private String batch(JSONObject body, String uid) throws JSONException {
        JSONArray requests = body.optJSONArray("requests");
        JSONArray results = new JSONArray();
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            Map<String, String> query = new HashMap<>();
            JSONArray params = request.optJSONArray("queryParams");
            for (int j = 0; params != null && j < params.length(); j++) {
                JSONObject param = params.getJSONObject(j);
                String name = param.keys().next();
                query.put(name, param.optString(name));
            }
            String answer = call(request.optString("method"), request.optString("resource"), query,
                    request.optString("body").getBytes(StandardCharsets.UTF_8), uid);
            results.put(o("httpResponseCode", 200, "body", answer));
        }
        return o("result", results).toString();
    }

    private JSONObject serve(String op, Map<String, String> query, JSONObject b, byte[] raw, Account me, long now) throws Exception {
        switch (op) {
            case "POST /account/registerWithLang": {
                Account a = new Account(String.valueOf(++seq));
                a.udid = b.optString("udid");
                a.profile = o("fname", b.optString("fname"), "lname", b.optString("lname"), "email", b.optString("email"),
                        "countryCode", query.get("cc"), "language", query.get("lang"));
                accounts.put(a.id, a);
                return o("userId", a.id, "token", UUID.randomUUID().toString());
            }
            case "POST /userAuth": {
                for (Iterator<String> names = b.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (!AUTH_FIELDS.contains(name)) {
                        authField = name;
                    }
                }
                Account a = active(accounts.get(b.optString("userId")));
                return o("gid", a.id, "userId", a.id, "token", UUID.randomUUID().toString(), "reportErrors", 1, "reportPerf", 1);
            }
            case "POST /account/usernameAndPassword": {
                Account a = active(me);
                Account other = byUsername(b.optString("username"));
                if (other != null && other != a) {
                    throw new ApiError(116, "This username is already taken.", null);
                }
                String email = b.optString("emailAddress");
                if (email.length() > 0 && email.indexOf('@') < 1) {
                    throw new ApiError(118, "This email address is not valid.", null);
                }
                a.username = b.optString("username");
                a.password = b.optString("password");
                if (email.length() > 0) {
                    a.profile.put("email", email);
                }
                return null;
            }
            case "POST /account/username/switchDevice": {
                Account a = byUsername(b.optString("username"));
                if (a == null || !b.optString("password").equals(a.password)) {
                    throw new ApiError(110, "The username or password is incorrect.", null);
                }
                a.udid = b.optString("udid");
                JSONObject result = o("accountId", a.id, "doUpgrade", 0);
                if (authField == null) {
                    authField = fieldTheAppReads();
                }
                if (authField != null) {
                    result.put(authField, a.id);
                }
                return result;
            }
            case "POST /account/username/checkUdid": {
                Account found = null;
                for (Account a : accounts.values()) {
                    if (!a.deactivated && a.username != null && a.udid.equals(b.optString("udid"))) {
                        found = a;
                    }
                }
                if (found == null) {
                    return o("usernameFound", 0);
                }
                return o("usernameFound", 1, "product", "sideline", "username", found.username, "registeredPhone", found.registered,
                        "assignedPhone", found.number, "hasPassword", found.password == null ? 0 : 1, "countryCode", found.profile.optString("countryCode"));
            }
            case "POST /account/deactivate":
                active(me).deactivated = true;
                return null;
            case "POST /account/logout":
                active(me);
                return null;
            case "POST /my":
                merge(active(me).profile, b);
                return null;
            case "GET /my": {
                Account a = active(me);
                return merge(o("userId", a.id, "fname", "", "lname", "", "countryCode", "", "gender", "", "birthday", "", "zipCode", "", "language", ""), a.profile);
            }
            case "POST /my/uploadProfileImage": {
                Account a = active(me);
                String url = store(raw);
                a.profile.put("profilePicUrl", url);
                return o("picUrl", url);
            }
            case "GET /account/registration/fields": {
                active(me);
                JSONArray asked = fields.get(query.get("cc"));
                return o("copyText", "A few more details for your country.", "registrationFields", asked == null ? new JSONArray() : asked);
            }
            case "POST /account/registration/fields": {
                // The values become the account's profile fields of the same keys.
                Account a = active(me);
                JSONArray values = b.optJSONArray("registrationFieldValues");
                for (int i = 0; values != null && i < values.length(); i++) {
                    a.profile.put(values.getJSONObject(i).getString("fieldKey"), values.getJSONObject(i).optString("fieldValue"));
                }
                return null;
            }
            case "GET /marketingOpeningSequence": {
                JSONObject alert = mos.get(b.optString("startType"));
                return o("alerts", alert == null ? new JSONArray() : arr(alert));
            }
            case "GET /location/country":
            case "POST /location/country": {
                double lat = b.optDouble("lat", 0);
                double lon = b.optDouble("long", 0);
                return o("countryCode", lat > 49 && lon < -52 ? "CA" : lat > 49.9 && lat < 61 && lon > -8.5 && lon < 2 ? "GB" : "US");
            }
            case "GET /location/country/phoneAvailability":
                // Symmetry 0: countries this app offers numbers in (1 would mark the points app's, which
                // PhoneAvailabilityRequest leaves unselected, so TFSplash treats them as unsupported).
                return o("phoneAvailableCountries", arr(o("CountryCode", "US", "Symmetry", 0), o("CountryCode", "CA", "Symmetry", 0)));
            case "POST /account/phone/listAvailable": {
                active(me);
                String seed = b.optString("zipCode", b.optString("postalCode", b.optString("lat")));
                return o("phoneNumbers", freeNumbers(AREAS[(seed.hashCode() & 0xffff) % AREAS.length], 5));
            }
            case "POST /account/phone": {
                Account a = active(me);
                String number = norm(b.optString("phoneNumber"));
                if (!number.equals(a.number) && !free(number)) {
                    throw new ApiError(409, "This number is not available.", null);
                }
                a.number = number;
                a.numberTime = now;
                a.expired = false;
                a.hideAds = "1".equals(b.optString("hideAds"));
                a.voice = !"0".equals(b.optString("hasVoice"));
                return null;
            }
            case "GET /account/phone": {
                Account a = active(me);
                return o("phoneNumber", a.number == null ? "null" : a.number, "isExpired", a.expired ? "1" : "0", "smsCreditBalance", "0",
                        "callingCreditBalance", String.valueOf(a.balance), "asymmetryMax", "0", "numTextsSent", a.sent,
                        "numTextsRec", a.rec, "inviteCount", a.invites, "hasVoice", a.voice ? "1" : "0");
            }
            case "POST /account/phone/register": {
                // The number as sent, with its country code (E.164): nothing is put in front of it.
                Account a = active(me);
                String number = b.optString("phoneNumber");
                if (!number.matches("\\+\\d{11,15}")) {
                    throw new ApiError(402, "This phone number is not valid.", null);
                }
                // The confirmation call to the number is placed now: pending until it has rung.
                a.registered = number;
                a.validation = "P";
                a.registeredTime = now;
                return null;
            }
            case "GET /account/phone/register": {
                Account a = active(me);
                if (a.registered == null) {
                    throw new ApiError(404, "No phone number is registered.", null);
                }
                if ("P".equals(a.validation) && now - a.registeredTime >= CONFIRMATION_CALL_MS) {
                    a.validation = "V";
                }
                return o("validationState", a.validation, "phoneNumber", a.registered);
            }
            case "GET /account/phone/communicationCosts":
                active(me);
                return o("smsPointEarned", 1, "smsPointCost", 1, "callingPointEarned", 1, "callingPointCosts", arr(o("label", "Call", "pointCost", 1)));
            case "GET /account/hideAds":
                return o("hideAds", me != null && me.hideAds ? "1" : "0");
            case "POST /enum/checkPingerNetwork": {
                active(me);
                JSONArray numbers = b.optJSONArray("phoneNumbers");
                JSONArray checked = new JSONArray();
                for (int i = 0; numbers != null && i < numbers.length(); i++) {
                    Account h = holder(norm(numbers.optString(i)));
                    checked.put(o("phoneNumber", numbers.optString(i), "firstName", name(h, "fname"), "lastName", name(h, "lname"),
                            "picUrl", name(h, "profilePicUrl"), "inNetwork", h == null ? 0 : 1));
                }
                return o("phoneNumbers", checked);
            }
            case "POST /messages/text/send":
                return send(active(me), b, now);
            case "POST /messages/mms/uploadImage": {
                active(me);
                String url = store(raw);
                return o("picId", Long.parseLong(url.substring(url.lastIndexOf('/') + 1)), "picUrl", url);
            }
            case "GET /communications":
                return sync(active(me), query.get("since"), now);
            case "POST /communications/status": {
                Account a = active(me);
                status(a, b.optJSONArray("messages"), "messageId", "messageStatus", "D deleted U unread R read", now);
                status(a, b.optJSONArray("calls"), "id", "status", "D deleted S seen N new", now);
                status(a, b.optJSONArray("voicemails"), "vmId", "status", "D deleted R reviewed U unreviewed", now);
                return null;
            }
            case "POST /messages/text/block": {
                String number = norm(b.optString("address"));
                active(me).blocked.add(number.isEmpty() ? b.optString("address") : number);
                return null;
            }
            case "POST /account/invite/message": {
                Account a = active(me);
                return o("message", "Text or call me at my new number " + a.number + ".");
            }
            case "POST /account/contacts": {
                Account a = active(me);
                JSONArray answer = new JSONArray();
                contacts(a, b.optJSONArray("newContacts"), answer, now);
                contacts(a, b.optJSONArray("updatedContacts"), answer, now);
                return o("phoneNumbers", answer);
            }
            case "GET /account/contacts": {
                Account a = active(me);
                long since = time(query.get("since")) / 1000;
                JSONArray answer = new JSONArray();
                for (Entry contact : a.contacts.values()) {
                    String number = contact.json.optString("phoneNumber");
                    Account h = holder(norm(number));
                    if (Math.max(contact.updated, h == null ? 0 : h.numberTime) / 1000 >= since) {
                        answer.put(o("phoneNumber", number, "status", h == null ? "O" : "P", "firstName", name(h, "fname"),
                                "lastName", name(h, "lname"), "profilePictureUrl", name(h, "profilePicUrl")));
                    }
                }
                return o("phoneNumbers", answer, "now", iso.format(now));
            }
            case "DELETE /account/contacts": {
                Account a = active(me);
                JSONArray numbers = b.optJSONArray("phoneNumbers");
                for (int i = 0; numbers != null && i < numbers.length(); i++) {
                    a.contacts.remove(norm(numbers.optString(i)));
                }
                return null;
            }
            case "POST /flagshipGroup/create": {
                Account a = active(me);
                String number = freeNumbers(a.number == null ? AREAS[0] : a.number.substring(1, 4), 1).optString(0);
                groups.put(number, new Group(a));
                return o("groupPhoneNumber", number);
            }
            case "POST /flagshipGroup/members/add": {
                active(me);
                Group group = groups.get(norm(b.optString("groupPhoneNumber")));
                if (group == null) {
                    throw new ApiError(404, "There is no such group.", null);
                }
                JSONArray members = b.optJSONArray("members");
                JSONArray rejected = new JSONArray();
                for (int i = 0; members != null && i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    String address = norm(member.optString("address"));
                    if (address.length() < 11) {
                        rejected.put(member);
                    } else {
                        group.members.put(address, o("address", address, "name", member.optString("name")));
                    }
                }
                return o("rejected", arr(rejected));
            }
            case "GET /flagshipGroup/members": {
                active(me);
                JSONArray numbers = b.optJSONArray("groupPhoneNumbers");
                JSONObject found = new JSONObject();
                for (int i = 0; numbers != null && i < numbers.length(); i++) {
                    Group group = groups.get(norm(numbers.optString(i)));
                    if (group != null) {
                        found.put(norm(numbers.optString(i)), new JSONArray(group.members.values()));
                    }
                }
                return o("groups", found, "rejected", arr(new JSONArray(), new JSONArray()));
            }
            case "GET /voice/SIP/connect/p2p": {
                active(me);
                String host = "127.0.0.1";
                return o("tcpSRVAddress", host, "udpSRVAddress", host, "stunServerSRVAddress", host, "turnServerSRVAddress", host,
                        "networkTesterSRVAddress", host, "defaultProxyAddresses", arr(arr("sip", host, 1, Integer.parseInt(base.replaceFirst(".*:", "")), 1)),
                        "defaultStunAddresses", arr(arr("stun", host, 1, 3478, 1)), "defaultTurnAddresses", arr(arr("turn", host, 1, 3477, 1)),
                        "defaultNetworkTesterAddresses", arr(arr(host, 1, 2251, 1)), "sipProtocol", "udp",
                        "stayRegisteredInBackground", true, "stayRegisteredBatteryLife", 20, "backgroundRegistrationSeconds", 600,
                        "p2pEnabled", true, "turnEnabled", false, "enableSIPTrace", false);
            }
            case "GET /account/phone/SIP": {
                Account a = active(me);
                if (a.sipPassword == null) {
                    a.sipPassword = UUID.randomUUID().toString().substring(0, 12);
                }
                return o("username", a.number == null ? a.id : a.number, "password", a.sipPassword);
            }
            case "POST /sip/credit": {
                // The seconds of calling of the account whose SIP login this is.
                for (Account a : accounts.values()) {
                    if (b.optString("user").equals(a.number == null ? a.id : a.number) && b.optString("password").equals(a.sipPassword)) {
                        return o("credit", active(a).balance);
                    }
                }
                throw new ApiError(401, "Unknown SIP login.", null);
            }
            case "GET /voice/balance": {
                Account a = active(me);
                return o("balance", a.balance, "callingCreditBalance", a.balance);
            }
            case "POST /voice/balance": {
                // A receipt credits its minutes (purchaseAmount) once, in seconds of calling.
                Account a = active(me);
                JSONObject receipt = b.optJSONObject("inAppPurchaseReceipt");
                String data = receipt == null ? "" : receipt.optString("receiptData");
                if (data.isEmpty()) {
                    throw new ApiError(400, "The purchase receipt is missing.", null);
                }
                if (receipts.add(data)) {
                    a.balance += (int) (Double.parseDouble(b.optString("purchaseAmount", "0").replace(',', '.')) * 60);
                }
                return o("balance", a.balance, "callingCreditBalance", a.balance);
            }
            case "POST /voice/call/begin": {
                Account a = active(me);
                String callId = b.optString("callId");
                String other = norm(b.optString("phoneNumber"));
                String mine = a.number == null ? "" : a.number;
                boolean incoming = "1".equals(b.optString("direction"));
                addCall(a, callId, incoming, incoming ? other : mine, incoming ? mine : other, now);
                Account callee = incoming ? null : holder(other);
                if (callee != null && callee != a) {
                    addCall(callee, callId, true, mine, other, now);
                }
                return null;
            }
            case "POST /log/call/established":
            case "POST /log/call/ongoing":
            case "POST /log/call": {
                // Durations reach every record of the call; an outgoing call is charged once, when logged.
                Account a = active(me);
                String callId = b.optString("callId");
                long duration = b.optLong("durationSecs", b.optLong("duration", -1));
                for (Account x : accounts.values()) {
                    for (Entry e : x.items) {
                        if (duration >= 0 && e.json.has("fromPhone") && callId.equals(e.json.optString("callId"))) {
                            e.json.put("duration", duration);
                            e.updated = now;
                            if (x == a && op.equals("POST /log/call") && "outgoing".equals(e.json.optString("type")) && charged.add(callId)) {
                                a.balance = (int) Math.max(0, a.balance - duration);
                            }
                        }
                    }
                }
                return null;
            }
            case "GET /voice/feedbackProbability":
                active(me);
                return o("proportion", feedbackProportion);
            case "POST /test/pushNotification":
                active(me);
                return o("testId", String.valueOf(++seq), "delayTime", 0, "timeout", 60);
            case "POST /test/pushNotification/tracking":
            case "POST /voice/feedback":
            case "POST /emailDebugInfo":
            case "POST /log/exit":
            case "POST /log/event":
            case "POST /log/perfEvent":
            case "POST /log/reportErrors":
                return null;
            default:
                throw new ApiError(404, "Unknown request: " + op, null);
        }
    }

    // The field the app's own SwitchDeviceRequest asks an answer for first (its auth value), as it
    // reads one at run time; null where the app's classes can't run beside this stand-in (its own
    // process, where the name comes only from a userAuth).
    private static String fieldTheAppReads() {
        final String[] read = new String[1];
        try {
            new SwitchDeviceRequest(null, null, null) {
                {
                    handleResult(new JSONObject() {
                        @Override
                        public String getString(String name) throws JSONException {
                            read[0] = name;
                            throw new JSONException(name);
                        }
                    }, null);
                }
            };
        } catch (JSONException | RuntimeException e) {
            // the name read is all that was wanted; a stand-in in its own process can't make the request
        }
        return read[0];
    }

    private JSONObject send(Account a, JSONObject b, long now) throws ApiError {
        String type = b.optString("recipientType", "phone");
        String to = "phone".equals(type) ? norm(b.optString("recipientId")) : b.optString("recipientId");
        if ("phone".equals(type) && to.length() < 11) {
            throw new ApiError(402, "Invalid recipient", "The message could not be delivered to " + b.optString("recipientId") + ".");
        }
        JSONArray ids = b.optJSONArray("mediaIds");
        JSONArray urls = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (media.containsKey(ids.optString(i))) {
                urls.put(base + "/media/" + ids.optString(i));
            }
        }
        Group group = groups.get(to);
        String id = String.valueOf(++seq);
        String kind = group == null ? "text" : "flagshipGroup";
        String from = a.number == null ? b.optString("senderId") : a.number;
        String text = b.optString("messageTxt");
        JSONArray mediaUrls = urls.length() == 0 ? null : urls;
        a.add(o("messageId", id, "messageText", text, "messageStatus", "sent", "recipientType", type, "recipientId", to,
                "messageType", kind, "time", iso.format(now), "mediaUrls", mediaUrls), now);
        a.sent++;
        if ("invite".equals(b.optString("purpose"))) {
            a.invites++;
        }
        Set<Account> targets = new LinkedHashSet<>();
        if (group != null) {
            targets.add(group.owner);
            for (String member : group.members.keySet()) {
                targets.add(holder(member));
            }
        } else {
            targets.add(holder(to));
        }
        for (Account t : targets) {
            if (t != null && t != a && !t.deactivated && !t.blocked.contains(from)) {
                t.add(o("messageId", id, "messageText", text, "messageStatus", "unread", "senderType", "phone",
                        "senderId", group == null ? from : to, "senderName", b.optString("senderName"), "messageType", kind,
                        "time", iso.format(now), "mediaUrls", mediaUrls), now);
                t.rec++;
            }
        }
        return o("now", iso.format(now), "timeSent", iso.format(now), "messageId", id, "numTextsSent", a.sent, "numTextsRec", a.rec);
    }

    // Everything of the account that changed since the given time (a second's precision, as sent).
    private JSONObject sync(Account a, String since, long now) {
        long from = time(since) / 1000;
        JSONArray sent = new JSONArray();
        JSONArray rec = new JSONArray();
        JSONArray calls = new JSONArray();
        JSONArray voicemails = new JSONArray();
        JSONArray brands = new JSONArray();
        for (Entry e : a.items) {
            if (e.updated / 1000 >= from) {
                JSONObject j = e.json;
                (j.has("recipientId") ? sent : j.has("messageId") ? rec : j.has("vmId") ? voicemails : j.has("messages") ? brands : calls).put(j);
            }
        }
        return o("sentMessages", sent, "recMessages", rec, "calls", calls, "voicemails", voicemails, "brandedSystemMessages", brands,
                "now", iso.format(now), "numTextsSent", a.sent, "numTextsRec", a.rec, "callingCreditBalance", a.balance);
    }

    private void status(Account a, JSONArray updates, String idKey, String statusKey, String codes, long now) throws JSONException {
        String[] words = codes.split(" ");
        for (int i = 0; updates != null && i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            for (Entry e : a.items) {
                if (e.json.has(statusKey) && update.optString(idKey).equals(e.json.optString(idKey, null))) {
                    for (int k = 0; k < words.length; k += 2) {
                        if (words[k].equals(update.optString(statusKey))) {
                            e.json.put(statusKey, words[k + 1]);
                            e.updated = now;
                        }
                    }
                }
            }
        }
    }

    // The app puts the number first in both kinds of row (ContactsSyncService's ContactItem).
    private void contacts(Account a, JSONArray list, JSONArray answer, long now) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONArray contact = list.optJSONArray(i);
            String number = contact == null ? "" : contact.optString(0);
            Account h = holder(norm(number));
            a.contacts.put(norm(number), new Entry(o("phoneNumber", number), now));
            answer.put(arr(number, "1", h == null ? "O" : "P", name(h, "profilePicUrl"), name(h, "fname"), name(h, "lname")));
        }
    }

    private void addCall(Account a, String callId, boolean incoming, String from, String to, long now) {
        for (Entry e : a.items) {
            if (e.json.has("fromPhone") && callId.equals(e.json.optString("callId"))) {
                return;
            }
        }
        a.add(o("id", String.valueOf(++seq), "type", incoming ? "inbound" : "outgoing", "status", incoming ? "new" : "seen",
                "fromPhone", from, "toPhone", to, "time", iso.format(now), "callId", callId, "duration", 0), now);
    }

    private Account active(Account a) throws ApiError {
        if (a == null || a.deactivated) {
            throw new ApiError(103, "There is no active account for this user.", null);
        }
        return a;
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (!a.deactivated && username.equalsIgnoreCase(a.username)) {
                return a;
            }
        }
        return null;
    }

    private Account holder(String number) {
        for (Account a : accounts.values()) {
            if (!a.deactivated && number.equals(a.number)) {
                return a;
            }
        }
        return null;
    }

    private boolean free(String number) {
        return number.length() == 11 && holder(number) == null && !groups.containsKey(number);
    }

    // Unassigned numbers in the 555-01xx range of an area code.
    private JSONArray freeNumbers(String area, int count) {
        JSONArray numbers = new JSONArray();
        for (int i = 100; i < 200 && numbers.length() < count; i++) {
            if (free("1" + area + "5550" + i)) {
                numbers.put("1" + area + "5550" + i);
            }
        }
        return numbers;
    }

    private static String name(Account a, String field) {
        return a == null ? "" : a.profile.optString(field);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> names = from.keys(); names.hasNext(); ) {
            String name = names.next();
            into.put(name, from.get(name));
        }
        return into;
    }

    private String store(byte[] data) {
        String id = String.valueOf(++seq);
        media.put(id, data);
        return base + "/media/" + id;
    }

    private long time(String iso8601) {
        try {
            return iso8601 == null ? 0 : iso.parse(iso8601).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Digits only, with the country code 1 added to a ten-digit number. */
    static String norm(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() == 10 ? "1" + digits : digits;
    }

    // ---- for tests: state no request of the app creates, and a look at an account ----

    /** Makes an account with a username, password and number (11 digits); returns its user id. */
    public synchronized String createAccount(String username, String password, String number) {
        Account a = new Account(String.valueOf(++seq));
        a.username = username;
        a.password = password;
        a.number = norm(number);
        a.numberTime = System.currentTimeMillis();
        a.profile = o("fname", username, "lname", "", "countryCode", "US");
        accounts.put(a.id, a);
        return a.id;
    }

    /** Lets the account's number expire, as the server does with a number left unused; taking a number ends it. */
    public synchronized void expireNumber(String userId) throws Exception {
        active(accounts.get(userId)).expired = true;
    }

    /** Handles the request (verb and path: "POST /account/phone") only after the given time; others meanwhile go first. */
    public synchronized void slow(String request, long millis) {
        slow.put(request, millis);
    }

    /** Answers the request (verb and path: "POST /account/phone/register") with 503 and no body from now on. */
    public synchronized void unavailable(String request) {
        unavailable.add(request);
    }

    /** Sets the account's calling balance in seconds, as a credit from support would. */
    public synchronized void setBalance(String userId, int seconds) throws Exception {
        active(accounts.get(userId)).balance = seconds;
    }

    /** Sets the proportion of calls (0 to 1) the backend asks the app to sample for the quality survey. */
    public synchronized void setFeedbackProportion(double proportion) {
        feedbackProportion = proportion;
    }

    /** A group the account makes with the given member numbers, as its create and add requests do; returns its number. */
    public synchronized String createGroup(String userId, String... members) throws Exception {
        Account a = active(accounts.get(userId));
        String number = freeNumbers(a.number.substring(1, 4), 1).optString(0);
        Group group = new Group(a);
        for (String member : members) {
            group.members.put(norm(member), o("address", norm(member), "name", name(holder(norm(member)), "fname")));
        }
        groups.put(number, group);
        return number;
    }

    /** Sends a text from the account to a number, as /messages/text/send does; returns its message id. */
    public synchronized String sendText(String userId, String toNumber, String text) throws Exception {
        Account a = active(accounts.get(userId));
        return send(a, o("messageTxt", text, "recipientId", toNumber, "senderName", name(a, "fname")), System.currentTimeMillis()).getString("messageId");
    }

    /** The account's whole inbox sync answer (sentMessages, recMessages, calls, voicemails, ...). */
    public synchronized JSONObject inbox(String userId) throws Exception {
        return sync(active(accounts.get(userId)), null, System.currentTimeMillis());
    }

    /** A voicemail of the given length (silence, served under /media) left for the account. */
    public synchronized void leaveVoicemail(String userId, String fromNumber, int seconds) throws Exception {
        int size = seconds * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        String id = String.valueOf(++seq);
        long now = System.currentTimeMillis();
        String from = norm(fromNumber);
        active(accounts.get(userId)).add(o("vmId", id, "status", "unreviewed", "url", store(wav.array()), "duration", seconds,
                "senderId", from, "senderType", "phone", "senderName", name(holder(from), "fname"), "callId", id, "time", iso.format(now)), now);
    }

    /** A branded system message from the named brand to the account. */
    public synchronized void postBranded(String userId, String brand, String message) throws Exception {
        long now = System.currentTimeMillis();
        active(accounts.get(userId)).add(o("id", brand, "name", brand, "pictureURL", base + "/ad/image.png", "time", iso.format(now),
                "messages", arr(o("id", String.valueOf(++seq), "message", message, "inboxPreviewText", message))), now);
    }

    /** Turns the account's hide-ads flag (GET /account/hideAds) on or off. */
    public synchronized void setHideAds(String userId, boolean hide) {
        accounts.get(userId).hideAds = hide;
    }

    /** A text field (key, label and hint) that registrations in the given country are asked to fill in. */
    public synchronized void requireField(String countryCode, String fieldKey, String label, String hint) {
        fields.computeIfAbsent(countryCode, k -> new JSONArray()).put(o("fieldKey", fieldKey, "label", label, "type", "text", "hintText", hint));
    }

    /** A dropdown field (key, label, its options and the one already chosen) that registrations in the given country are asked to fill in. */
    public synchronized void requireChoice(String countryCode, String fieldKey, String label, String chosen, String... options) {
        fields.computeIfAbsent(countryCode, k -> new JSONArray()).put(o("fieldKey", fieldKey, "label", label, "type", "dropdown", "defaultValue", chosen, "options", arr((Object[]) options)));
    }

    /** A marketing opening sequence (HTML shown once) for starts of the given type ("normal" or "no_registration"). */
    public synchronized void putMos(String startType, String contentHtml) {
        mos.put(startType, o("mosId", String.valueOf(++seq), "displayCount", 1, "contentHtml", contentHtml, "width", 300, "height", 200));
    }

    /** The bodies of the requests that reached a path such as "/log/event" (uploads as "N bytes"). */
    public synchronized List<String> received(String path) {
        List<String> log = received.get(path);
        return log == null ? new ArrayList<String>() : new ArrayList<>(log);
    }

    private static class Account {
        final String id;
        String udid = "";
        String username;
        String password;
        String number;
        String registered;
        String validation;
        long registeredTime;
        String sipPassword;
        JSONObject profile = new JSONObject();
        boolean deactivated;
        boolean hideAds;
        boolean expired;
        boolean voice = true;
        int sent;
        int rec;
        int invites;
        int balance;
        long numberTime;
        final List<Entry> items = new ArrayList<>();
        final Map<String, Entry> contacts = new LinkedHashMap<>();
        final Set<String> blocked = new HashSet<>();

        Account(String id) {
            this.id = id;
        }

        void add(JSONObject json, long now) {
            items.add(new Entry(json, now));
        }
    }

    // A message, call, voicemail, branded thread or contact as sent on the wire, with its last change.
    private static class Entry {
        final JSONObject json;
        long updated;

        Entry(JSONObject json, long updated) {
            this.json = json;
            this.updated = updated;
        }
    }

    private static class Group {
        final Account owner;
        final Map<String, JSONObject> members = new LinkedHashMap<>();

        Group(Account owner) {
            this.owner = owner;
        }
    }

    private static class ApiError extends Exception {
        final JSONObject answer;

        ApiError(int errNo, String errMsg, String userMessage) {
            super(errMsg);
            answer = o("errNo", errNo, "errMsg", errMsg, "info", userMessage == null ? null : o("userMessage", userMessage));
        }
    }
}
