// Stand-in for the golfsync JSON API: sign-in (appLogin.php, appRegister.php, a plain stand-in
// with the accounts of data/accounts.txt) and round sync (syncRounds.php, getMissingOrChangedRounds.php,
// getRounds.php, getDeletedRounds.php, deleteRounds.php), kept in memory per user for the server's life.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers sign-in and round-sync requests from in-memory maps keyed by lower-cased email: accounts
 * hold password, nickname and token, rounds hold each user's rounds by server id, and deleted
 * lists the server ids removed. handle returns null for a path outside PATHS; syncRounds.php reads
 * username, token and rounds as separate form fields, the others parse one jsonData object, and
 * every path but login and register first maps the token to its account through user(). Any
 * RuntimeException while answering becomes the error list [1001]. Server ids come from one counter
 * shared by all users, starting at 5001.
 */
final class Rounds {
    static final int GENERAL = 1001, NOT_AUTHORISED = 7777, BAD_USER_PASS = 9999, NAME_TAKEN = 1062;
    static final Set<String> PATHS = Set.of("/appLogin.php", "/appRegister.php", "/syncRounds.php",
            "/getMissingOrChangedRounds.php", "/getRounds.php", "/getDeletedRounds.php", "/deleteRounds.php");

    private final Path dir;
    /** email -> {password, nickname, token} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** email -> remote round id -> round */
    private final Map<String, TreeMap<Integer, Map<String, Object>>> rounds = new HashMap<>();
    /** email -> remote ids deleted on the server */
    private final Map<String, List<Integer>> deleted = new HashMap<>();
    private int nextRoundId = 5001;

    Rounds(Path dataDir) throws IOException {
        this.dir = dataDir;
        reset();
    }

    /** Forgets all rounds and registered accounts; seeds the accounts of accounts.txt again. */
    synchronized void reset() throws IOException {
        accounts.clear();
        rounds.clear();
        deleted.clear();
        nextRoundId = 5001;
        for (String line : Files.readAllLines(dir.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                accounts.put(f[0].trim().toLowerCase(Locale.ROOT), new String[] {f[1], f[2], f[3].trim()});
            }
        }
    }

    /** Answers one golfsync request; path is e.g. "/syncRounds.php". */
    synchronized String handle(String path, Map<String, String> p) {
        if (!PATHS.contains(path)) {
            return null;
        }
        try {
            if (path.equals("/syncRounds.php")) {
                // rounds, username and token come as their own form fields
                String user = user(p.get("username"), p.get("token"));
                return user == null ? errors(NOT_AUTHORISED) : sync(user, object(p.get("rounds")));
            }
            Map<String, Object> in = object(p.get("jsonData"));
            switch (path) {
                case "/appLogin.php": return login(in);
                case "/appRegister.php": return register(in);
                default:
            }
            String user = user(str(in.get("username")), str(in.get("token")));
            if (user == null) {
                return errors(NOT_AUTHORISED);
            }
            switch (path) {
                case "/getMissingOrChangedRounds.php": return missing(user, in);
                case "/getRounds.php": return get(user, in);
                case "/getDeletedRounds.php": return "{\"deletedRounds\":" + GSON.toJson(deletedOf(user)) + ",\"errors\":[]}";
                default: return delete(user, in); // deleteRounds.php
            }
        } catch (RuntimeException e) { // a missing field or bad JSON
            return errors(GENERAL);
        }
    }

    /** Reads and writes the rounds as the app's Gson sends them: whole numbers as Long, NaN kept, nulls written. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().serializeSpecialFloatingPointValues().disableHtmlEscaping().create();

    /** Parses text that must be a JSON object. */
    private static Map<String, Object> object(String text) {
        return GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
    }

    /** A number as long (0 when absent or not a number). */
    private static long num(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static String errors(int code) {
        return "{\"errors\":[" + code + "]}";
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** The account of a token, or null when the token is empty, unknown or not the named user's. */
    private String user(String username, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String[]> a : accounts.entrySet()) {
            if (a.getValue()[2].equals(token)) {
                boolean nameOk = username == null || username.isEmpty() || a.getKey().equalsIgnoreCase(username.trim());
                return nameOk ? a.getKey() : null;
            }
        }
        return null;
    }

    private String login(Map<String, Object> in) {
        String[] a = accounts.get(str(in.get("username")).trim().toLowerCase(Locale.ROOT));
        if (a == null || !a[0].equalsIgnoreCase(str(in.get("password")))) {
            return errors(BAD_USER_PASS);
        }
        return "{\"token\":" + GSON.toJson(a[2]) + "}";
    }

    private String register(Map<String, Object> in) {
        String email = str(in.get("username")).trim().toLowerCase(Locale.ROOT);
        String pw = str(in.containsKey("passowrd") ? in.get("passowrd") : in.get("password")); // "passowrd" is taken too
        if (!email.contains("@") || pw.isEmpty()) {
            return errors(GENERAL);
        }
        if (accounts.containsKey(email)) {
            return errors(NAME_TAKEN);
        }
        String token = "tok-" + UUID.randomUUID();
        accounts.put(email, new String[] {pw, str(in.get("nickname")), token});
        return "{\"token\":" + GSON.toJson(token) + ",\"username\":" + GSON.toJson(email) + "}";
    }

    private TreeMap<Integer, Map<String, Object>> roundsOf(String user) {
        return rounds.computeIfAbsent(user, u -> new TreeMap<>());
    }

    private List<Integer> deletedOf(String user) {
        return deleted.computeIfAbsent(user, u -> new ArrayList<>());
    }

    /** Stores each round; answers its local id with its server id (kept when it already has one here). */
    @SuppressWarnings("unchecked")
    private String sync(String user, Map<String, Object> in) {
        Map<String, Object> saved = new LinkedHashMap<>();
        for (Object o : (List<Object>) in.get("rounds")) {
            Map<String, Object> r = (Map<String, Object>) o;
            String localId = String.valueOf(num(r.get("id")));
            int remote = (int) num(r.get("remoteRoundId"));
            if (remote > 0 && deletedOf(user).contains(remote)) {
                saved.put(localId, "error: round " + remote + " was deleted");
                continue;
            }
            if (remote <= 0 || !roundsOf(user).containsKey(remote)) {
                remote = nextRoundId++;
            }
            r.put("remoteRoundId", (long) remote);
            roundsOf(user).put(remote, r);
            saved.put(localId, String.valueOf(remote));
        }
        return "{\"savedRounds\":" + GSON.toJson(saved) + ",\"errors\":[]}";
    }

    /** Server rounds the client lacks, or holds with an older date than the server's copy. */
    @SuppressWarnings("unchecked")
    private String missing(String user, Map<String, Object> in) {
        Map<Integer, Long> have = new HashMap<>();
        Object list = in.get("haveRounds");
        if (list != null) {
            for (Object o : (List<Object>) list) {
                Map<String, Object> h = (Map<String, Object>) o;
                have.put((int) num(h.get("remoteRoundId")), num(h.get("lastModDate")));
            }
        }
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> e : roundsOf(user).entrySet()) {
            Map<String, Object> r = e.getValue();
            long serverDate = Math.max(num(r.get("lastUpdatedDate")), num(r.get("createdDate")));
            Long clientDate = have.get(e.getKey());
            if (clientDate == null || clientDate < serverDate) {
                out.add(e.getKey());
            }
        }
        return "{\"missingRounds\":" + GSON.toJson(out) + ",\"errors\":[]}";
    }

    @SuppressWarnings("unchecked")
    private String get(String user, Map<String, Object> in) {
        List<Object> info = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (Object id : (List<Object>) in.get("rounds")) {
            int remote = (int) num(id);
            Map<String, Object> r = roundsOf(user).get(remote);
            if (r != null && seen.add(remote)) {
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("remoteRoundId", remote);
                one.put("round", r);
                info.add(one);
            }
        }
        return "{\"errors\":[],\"roundInfo\":" + GSON.toJson(info) + "}";
    }

    @SuppressWarnings("unchecked")
    private String delete(String user, Map<String, Object> in) {
        for (Object id : (List<Object>) in.get("roundsToDelete")) {
            int remote = (int) num(id);
            if (roundsOf(user).remove(remote) != null) {
                deletedOf(user).add(remote);
            }
        }
        return "{\"errors\":[]}";
    }

    // accessors for tests

    synchronized List<String> storedRounds(String user) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : roundsOf(user.toLowerCase(Locale.ROOT)).values()) {
            out.add(GSON.toJson(r));
        }
        return out;
    }

    synchronized List<Integer> deletedRounds(String user) {
        return new ArrayList<>(deletedOf(user.toLowerCase(Locale.ROOT)));
    }

    synchronized String token(String user) {
        String[] a = accounts.get(user.toLowerCase(Locale.ROOT));
        return a == null ? null : a[2];
    }
}
