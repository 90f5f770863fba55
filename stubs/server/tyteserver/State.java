// Part of the replacement of the app's own HTTP API server (stubs/server), which cannot be had here: its own
// code, state in memory, answering every call TyteApi makes. It imports none of the app's classes.
package tyteserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's state, all in memory, plus the reference data read from places.json and
 * reference.json (next to this file, or on the classpath under tyteserver/).
 */
final class State {

    /** Settings a profile holds, with the value a new profile starts with. */
    static final String[] SETTING_KEYS = {
        "hpvisibility", "showgb", "showmenearby", "birthunix", "height", "weight", "body", "bodyhair", "beard",
        "languages", "skin", "affine", "relationship", "typesiam", "typesilike", "lookingfor", "fuck", "cock",
        "safe", "smoke", "showonhp", "showmap", "onprep", "sharemedia", "push", "unitweight", "unitheight"
    };
    static final String[] TEXT_KEYS = {"welcome", "looks", "interest", "search", "sex"};
    static final String[] INFOBAR_KEYS = {"visits", "messages", "releases", "favorites", "smileys", "hots"};

    /** One login: e-mail, password, premium and up to two profiles. */
    static final class Account {
        int id;
        String email;
        String password;
        boolean emailVerified;
        String confirmToken;
        String resetToken;
        String deleteGuid;
        long premiumUntil;
        String premiumArticle;
        String termsVersion;
        /** Admins see the app's developer tools. */
        boolean admin;
        String pushToken;
        User first, second;
        boolean deleted;

        boolean premium() {
            return premiumUntil > System.currentTimeMillis();
        }
    }

    /** One profile: what other users see and search. */
    static final class User {
        int id;
        Account account;
        String nickname;
        String lang = "en";
        long created = System.currentTimeMillis();
        long lastSeen;
        /** Online status by its enum name, as the app's Gson writes it. */
        String status = "ONLINE";
        int sessions;
        boolean suspended;
        final Map<String, Integer> settings = new HashMap<>();
        final Map<String, String> texts = new HashMap<>();
        int profilePid;
        int visitors;
        final Map<String, Integer> infobar = new HashMap<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        final Set<Integer> favorites = new LinkedHashSet<>();
        final Set<Integer> blocks = new HashSet<>();
        final Set<Integer> smileys = new HashSet<>();
        final Set<Integer> hots = new HashSet<>();
        final Set<Integer> covers = new HashSet<>();
        final Map<Integer, String> notes = new HashMap<>();
        /** Media access this user gives others: 1 requested, 2 allowed, -1 refused. */
        final Map<Integer, Integer> access = new HashMap<>();
        final List<Position> positions = new ArrayList<>();
        int lastShout;

        User() {
            for (String k : SETTING_KEYS) settings.put(k, 0);
            settings.put("hpvisibility", 1);
            settings.put("showgb", 1);
            settings.put("showmenearby", 1);
            settings.put("showmap", 2);
            settings.put("showonhp", 1);
            settings.put("push", 31);
            settings.put("unitheight", 0x200);
            settings.put("unitweight", 0x800);
            for (String k : INFOBAR_KEYS) infobar.put(k, 0);
        }

        int setting(String key) {
            Integer v = settings.get(key);
            return v == null ? 0 : v;
        }

        boolean online() {
            return sessions > 0 && !suspended && !"OFFLINE".equals(status);
        }

        /** The status others see. */
        String shownStatus() {
            return online() ? status : "OFFLINE";
        }

        Position home() {
            for (Position p : positions) if (p.cur) return p;
            return null;
        }
    }

    static final class Position {
        int id;
        String label, city, zip, cc;
        double lat, lon;
        boolean cur;
    }

    static final class Medium {
        int id;
        boolean video;
        int owner;
        int folder;
        byte[] bytes;
        String contentType;
        long created = System.currentTimeMillis();
        boolean commentable = true;
        final Set<Integer> likes = new HashSet<>();
        final Set<Integer> favs = new HashSet<>();
        final Map<Integer, Integer> ratings = new LinkedHashMap<>();
        final List<Map<String, Object>> comments = new ArrayList<>();

        double rating() {
            return ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        }
    }

    static final class GbEntry {
        int id, owner, author;
        String text, comment;
    }

    static final class Message {
        long id;
        int from, to;
        String text;
        boolean read;
        final Set<Integer> savedBy = new HashSet<>();
        final Set<Integer> deletedFor = new HashSet<>();
        final List<Integer> pics = new ArrayList<>();
        final List<Integer> vids = new ArrayList<>();
        Position pos;
    }

    static final class Shout {
        int id, parent, uid;
        String text;
        long date;
    }

    static final class Session {
        String token;
        Account account;
        User user;
    }

    final Map<Integer, Account> accounts = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> registerGuids = new HashMap<>();
    final Map<Integer, Medium> media = new HashMap<>();
    final List<GbEntry> guestbook = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Long> typing = new HashMap<>();
    final List<Shout> shouts = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Set<String> orders = new HashSet<>();
    final List<Map<String, String>> mails = new ArrayList<>();
    int nextId = 1000;

    final JsonArray places;
    final JsonObject reference;

    State() {
        places = JsonParser.parseString(readData("places.json")).getAsJsonArray();
        reference = JsonParser.parseString(readData("reference.json")).getAsJsonObject();
    }

    int newId() {
        return nextId++;
    }

    Medium addMedium(int owner, boolean video, int folder, byte[] bytes, String contentType) {
        Medium m = new Medium();
        m.id = newId();
        m.video = video;
        m.owner = owner;
        m.folder = folder;
        m.bytes = bytes;
        m.contentType = contentType;
        media.put(m.id, m);
        return m;
    }

    User userByNick(String nick) {
        if (nick == null) return null;
        for (User u : users.values()) {
            if (!u.account.deleted && u.nickname.equalsIgnoreCase(nick.trim())) return u;
        }
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        return u == null || u.account.deleted ? null : u;
    }

    JsonElement ref(String key) {
        return reference.get(key);
    }

    /**
     * Reads a data file from the classpath, from the directory in -Dtyteserver.data, or from stubs/server/tyteserver
     * below the working directory, the compiled classes' location or one of their parents.
     */
    static String readData(String name) {
        try (InputStream in = State.class.getResourceAsStream(name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String dir = System.getProperty("tyteserver.data");
        if (dir != null) return read(Paths.get(dir, name));
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(State.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code location: the working directory alone is searched
        }
        for (Path start : starts) {
            for (Path p = start; p != null; p = p.getParent()) {
                Path f = p.resolve("stubs/server/tyteserver").resolve(name);
                if (Files.isRegularFile(f)) return read(f);
            }
        }
        throw new IllegalStateException("data file not found: " + name);
    }

    private static String read(Path f) {
        try {
            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
