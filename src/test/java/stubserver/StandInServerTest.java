/*
 * Drives StandInServer over real HTTP to its host names, with StandInServer.start run once before
 * both tests. One test registers a fresh user, syncs two rounds up, asks which of them the client
 * lacks or holds stale, fetches both back and compares each with what was sent. The other checks
 * the course-name search. Requests go out through post, which form-encodes name/value pairs, or
 * get, and both end in read, which fails the test on any status but 200. json and lines then turn
 * the body into a Gson object or a list of non-empty lines.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in server over its real host names (the test JVM gets the hosts file and the trust
 * store): rounds go up and come back, and a name search finds only the courses that match.
 */
public class StandInServerTest {
    private static final String SYNC = "https://www.golfsync.example/";

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void syncedRoundsComeBackFromGetRounds() throws IOException {
        // The nanoTime suffix gives each run its own username, so registration does not meet an
        // account already made on the same server.
        String email = "sync" + System.nanoTime() + "@example.com";
        JsonObject reg = json(post(SYNC + "appRegister.php?REGISTER_KEY_PLACEHOLDER=true", "jsonData",
                "{\"username\":\"" + email + "\",\"passowrd\":\"secret1\",\"nickname\":\"Syncer\"}"));
        String token = reg.get("token").getAsString();
        // No braces here: this fragment is spliced into the JSON objects built below beside their
        // other fields.
        String auth = "\"username\":\"" + email + "\",\"token\":\"" + token + "\"";

        String round1 = "{\"id\":11,\"remoteRoundId\":0,\"courseName\":\"Pine Hills Golf Club\",\"remoteCourseId\":1001,"
                + "\"teeScoreFront\":{\"teeName\":\"Blue\",\"playerScores\":{\"1\":{\"1\":{\"holeNum\":1,\"par\":4}}}},"
                + "\"lastUpdatedDate\":1700000100000,\"createdDate\":1700000000000}";
        String round2 = "{\"id\":12,\"remoteRoundId\":0,\"courseName\":\"Oak Ridge Country Club\",\"remoteCourseId\":1002,"
                + "\"teeScoreFront\":{\"teeName\":\"White\",\"playerScores\":{}},"
                + "\"lastUpdatedDate\":1700000300000,\"createdDate\":1700000300000}";
        // savedRounds maps each local id, as a string key ("11", "12"), to the remote id the
        // server assigned.
        JsonObject saved = json(post(SYNC + "syncRounds.php", "rounds", "{\"rounds\":[" + round1 + "," + round2 + "]}",
                "username", email, "token", token)).getAsJsonObject("savedRounds");
        int remote1 = saved.get("11").getAsInt();
        int remote2 = saved.get("12").getAsInt();
        assertTrue(remote1 > 0 && remote2 > 0 && remote1 != remote2);

        // The client claims remote1 with the same lastUpdatedDate it sent (1700000100000), so only
        // remote2 should be reported, as a one-element array.
        JsonArray missing = json(post(SYNC + "getMissingOrChangedRounds.php", "jsonData",
                "{\"haveRounds\":[{\"remoteRoundId\":" + remote1 + ",\"lastModDate\":1700000100000}]," + auth + "}"))
                .getAsJsonArray("missingRounds");
        assertEquals("[" + remote2 + "]", missing.toString());

        JsonArray info = json(post(SYNC + "getRounds.php", "jsonData",
                "{" + auth + ",\"rounds\":[" + remote1 + "," + remote2 + "]}")).getAsJsonArray("roundInfo");
        assertEquals(2, info.size());
        // Index i is paired with remote1 then remote2, so this relies on roundInfo coming back in
        // the order the ids were asked for.
        for (int i = 0; i < 2; i++) {
            JsonObject sent = json(i == 0 ? round1 : round2);
            JsonObject back = info.get(i).getAsJsonObject();
            int remote = i == 0 ? remote1 : remote2;
            assertEquals(remote, back.get("remoteRoundId").getAsInt());
            // The round comes back as sent except remoteRoundId, which now holds the assigned id
            // instead of 0.
            sent.addProperty("remoteRoundId", remote);
            assertEquals(sent, back.getAsJsonObject("round"));
        }

        // A valid username with a blank token yields an errors array holding just 7777.
        assertEquals("[7777]", json(post(SYNC + "getRounds.php", "jsonData",
                "{\"username\":\"" + email + "\",\"token\":\"\",\"rounds\":[" + remote1 + "]}")).get("errors").toString());
    }

    @Test
    public void nameSearchFindsOnlyMatchingCourses() throws IOException {
        String base = "http://www.golfcourses.example/courseSearchNew.php?query=";
        // The match is case-insensitive and on part of a name: "pInE" finds both Pine Hills and
        // Whispering Pines. Each line is id|name|city|state|Public or Private.
        assertEquals(List.of("1001|Pine Hills Golf Club|Springfield|IL|Public",
                "1003|Whispering Pines Links|Decatur|IL|Public"), lines(get(base + "pInE")));
        // The + in the query decodes to a space, so this searches "oak ridge".
        assertEquals(List.of("1002|Oak Ridge Country Club|Chatham|IL|Private"), lines(get(base + "oak+ridge")));
        assertEquals(List.of(), lines(get(base + "nowhere")));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static List<String> lines(String s) {
        List<String> out = new ArrayList<>();
        // Blank pieces are dropped, so a trailing newline or an empty body adds nothing.
        for (String l : s.split("\n")) {
            if (!l.isEmpty()) {
                out.add(l);
            }
        }
        return out;
    }

    private static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** A form-encoded POST of name, value pairs, as the app's RestClient sends. */
    private static String post(String url, String... nameValue) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments must come in pairs: an odd count throws ArrayIndexOutOfBoundsException at
        // nameValue[i + 1]. Only values are URL-encoded, not names.
        for (int i = 0; i < nameValue.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValue[i]).append('=')
                    .append(URLEncoder.encode(nameValue[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send this request as a POST with a body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws IOException {
        // getResponseCode sends the request if it has not gone yet, so a non-200 status fails here
        // before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
