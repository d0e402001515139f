/*
 * Answers only the methods that call handles, and keeps its state only in memory. It ignores the
 * API version that VK requires and the paging arguments that VK honours. Any other method gets
 * error 3.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for VK's API server (api.vk.com), for tests: HTTPS on 127.0.0.1:443 with the key store that
 * the build makes (the test JVM trusts it and resolves api.vk.com to 127.0.0.1). Users with their
 * tokens, friends, app users, groups, app requests, photos and wall posts live in memory from a small
 * seed; every answer is computed from that state and the request, errors in VK's shape.
 */
public class VkApiServer implements HttpHandler {

    public static final long GROUP_ID = 106915055;

    private static class User {
        final String firstName;
        final String lastName;
        final String token = UUID.randomUUID().toString().replace("-", "");
        final Set<Long> friends = new HashSet<Long>();

        User(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private static class VkError extends Exception {
        final int code;

        VkError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Set<Long> appUsers = new HashSet<Long>();
    private final Map<Long, Set<Long>> groupMembers = new HashMap<Long, Set<Long>>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<Long, Long> photoOwners = new HashMap<Long, Long>();
    /** apps.sendRequest calls: from, user_id, text, type. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Wall posts: id, owner_id, from_id, message, attachments. */
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpsServer server;

    /**
     * Seed: 1001 (in group 106915055) with friends 1003 and 1004, who have the game, and 1005 and 1006,
     * who don't; 1002, not in the group, a friend of 1001.
     */
    public static VkApiServer start() throws Exception {
        VkApiServer vk = new VkApiServer();
        vk.users.put(1001L, new User("Ivan", "Petrov"));
        vk.users.put(1002L, new User("Olga", "Sidorova"));
        vk.users.put(1003L, new User("Anna", "Smirnova"));
        vk.users.put(1004L, new User("Boris", "Volkov"));
        vk.users.put(1005L, new User("Dmitry", "Orlov"));
        vk.users.put(1006L, new User("Elena", "Kozlova"));
        for (long friend : new long[] {1002, 1003, 1004, 1005, 1006}) {
            vk.users.get(1001L).friends.add(friend);
            vk.users.get(friend).friends.add(1001L);
        }
        vk.appUsers.addAll(Arrays.asList(1001L, 1002L, 1003L, 1004L));
        vk.groupMembers.put(GROUP_ID, new HashSet<Long>(Collections.singleton(1001L)));

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        keys.load(in, password);
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        vk.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        vk.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        vk.server.createContext("/", vk);
        vk.server.start();
        return vk;
    }

    public void stop() {
        server.stop(0);
    }

    public String tokenOf(long userId) {
        return users.get(userId).token;
    }

    public boolean isMember(long groupId, long userId) {
        Set<Long> members = groupMembers.get(groupId);
        return members != null && members.contains(userId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // An exception other than VkError gives HTTP 500 with the exception's text as the body, in
        // place of a VK error object.
        byte[] answer;
        int status = 200;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                answer = upload(path, exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes("UTF-8");
            } else {
                answer = method(path.substring(path.lastIndexOf('/') + 1), parseForm(new String(body, "UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = String.valueOf(e).getBytes("UTF-8");
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private synchronized byte[] method(String name, Map<String, String> form) throws Exception {
        Object response;
        try {
            response = call(name, form);
        } catch (VkError e) {
            JSONArray params = new JSONArray().put(new JSONObject().put("key", "method").put("value", name));
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (!field.getKey().equals("access_token")) {
                    params.put(new JSONObject().put("key", field.getKey()).put("value", field.getValue()));
                }
            }
            JSONObject error = new JSONObject().put("error_code", e.code).put("error_msg", e.getMessage())
                    .put("request_params", params);
            return new JSONObject().put("error", error).toString().getBytes("UTF-8");
        }
        return new JSONObject().put("response", response).toString().getBytes("UTF-8");
    }

    private Object call(String name, Map<String, String> form) throws Exception {
        if (name.equals("stats.trackVisitor")) {
            return 1;
        }
        long caller = caller(form.get("access_token"));
        if (name.equals("groups.isMember")) {
            long userId = form.containsKey("user_id") ? number(form, "user_id") : caller;
            return isMember(group(form), userId) ? 1 : 0;
        } else if (name.equals("groups.join")) {
            groupMembers.get(group(form)).add(caller);
            return 1;
        } else if (name.equals("friends.get")) {
            // Items here are always full user objects sorted by name. VK returns bare ids when
            // fields is absent, and its photo_50 is each user's own picture rather than one fixed
            // URL.
            TreeMap<String, JSONObject> byName = new TreeMap<String, JSONObject>();
            boolean photo = String.valueOf(form.get("fields")).contains("photo_50");
            for (long id : users.get(caller).friends) {
                User friend = users.get(id);
                JSONObject item = new JSONObject().put("id", id).put("first_name", friend.firstName)
                        .put("last_name", friend.lastName);
                if (photo) {
                    item.put("photo_50", "https://api.vk.com/images/camera_50.png");
                }
                byName.put(friend.firstName + " " + friend.lastName + " " + id, item);
            }
            return new JSONObject().put("count", byName.size()).put("items", new JSONArray(byName.values()));
        } else if (name.equals("friends.getAppUsers")) {
            JSONArray ids = new JSONArray();
            for (long id : users.get(caller).friends) {
                if (appUsers.contains(id)) {
                    ids.put(id);
                }
            }
            return ids;
        } else if (name.equals("apps.sendRequest")) {
            long to = number(form, "user_id");
            if (!users.containsKey(to)) {
                throw new VkError(113, "Invalid user id");
            }
            requests.add(new JSONObject().put("from", caller).put("user_id", to).put("text", form.get("text"))
                    .put("type", form.get("type")));
            // The running count of stored requests stands in for the request id that VK returns.
            return requests.size();
        } else if (name.equals("photos.getWallUploadServer")) {
            return new JSONObject().put("upload_url", "https://api.vk.com/upload/" + caller).put("album_id", -14)
                    .put("user_id", caller);
        } else if (name.equals("photos.saveWallPhoto")) {
            byte[] image = uploads.remove(form.get("photo"));
            if (image == null || !hash(image).equals(form.get("hash"))) {
                throw new VkError(121, "Invalid hash");
            }
            // VK returns full photo objects, but here only id and owner_id are given, with ids
            // counting from 1 across all users.
            long id = photoOwners.size() + 1;
            photoOwners.put(id, caller);
            return new JSONArray().put(new JSONObject().put("id", id).put("owner_id", caller));
        } else if (name.equals("wall.post")) {
            // There is no check that the caller may post on the owner's wall, and attachments
            // other than photos pass unchecked.
            long owner = form.containsKey("owner_id") ? number(form, "owner_id") : caller;
            String attachments = form.containsKey("attachments") ? form.get("attachments") : "";
            for (String attachment : attachments.split(",")) {
                if (attachment.startsWith("photo")) {
                    String[] ids = attachment.substring(5).split("_");
                    if (!Long.valueOf(Long.parseLong(ids[0])).equals(photoOwners.get(Long.parseLong(ids[1])))) {
                        throw new VkError(100, "One of the parameters specified was missing or invalid: attachments");
                    }
                }
            }
            // post_id counts posts over all walls, whereas VK numbers posts per wall.
            posts.add(new JSONObject().put("id", posts.size() + 1).put("owner_id", owner).put("from_id", caller)
                    .put("message", form.get("message")).put("attachments", attachments));
            return new JSONObject().put("post_id", posts.size());
        }
        throw new VkError(3, "Unknown method passed");
    }

    private long caller(String token) throws VkError {
        for (Map.Entry<Long, User> user : users.entrySet()) {
            if (user.getValue().token.equals(token)) {
                return user.getKey();
            }
        }
        throw new VkError(5, "User authorization failed: invalid access_token");
    }

    private long group(Map<String, String> form) throws VkError {
        long groupId = number(form, "group_id");
        if (!groupMembers.containsKey(groupId)) {
            throw new VkError(125, "Invalid group id");
        }
        return groupId;
    }

    private static long number(Map<String, String> form, String key) throws VkError {
        try {
            return Long.parseLong(form.get(key));
        } catch (NumberFormatException e) {
            throw new VkError(100, "One of the parameters specified was missing or invalid: " + key);
        }
    }

    /**
     * The photo upload: keeps the multipart field file1 and answers the key and hash that
     * photos.saveWallPhoto takes.
     */
    private synchronized JSONObject upload(String path, String contentType, byte[] body) throws Exception {
        // VK sends photo as a JSON-encoded string, but here it is a plain key that saveWallPhoto
        // takes back as is.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, "ISO-8859-1");
        int part = text.indexOf("name=\"file1\"");
        if (part < 0) {
            return new JSONObject().put("error", "no file1");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        byte[] image = text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes("ISO-8859-1");
        String key = path.substring(8) + "_" + (uploads.size() + photoOwners.size() + 1);
        uploads.put(key, image);
        return new JSONObject().put("server", 1).put("photo", key).put("hash", hash(image));
    }

    /**
     * The hash is only the hex of Arrays.hashCode over the bytes, so the same image always gets
     * the same hash, unlike VK's own opaque value.
     */
    private static String hash(byte[] data) {
        return Integer.toHexString(Arrays.hashCode(data));
    }

    public static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
