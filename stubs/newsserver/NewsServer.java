// A small stand-in for the app's news server, which cannot be had: it answers the paths the app calls, from memory.
package newsserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * One HttpServer on 127.0.0.1:80 (property newsserver.port) for every host name, seeded from the
 * JSON file named by property newsserver.data (else DEFAULT_DATA); lists are kept newest first.
 */
public class NewsServer {

    public static final String DEFAULT_DATA = "stubs/newsserver/data.json";
    public static final String DEFAULT_PHOTO = "stubs/newsserver/photo.png";

    // the app's own 3DES settings (UtilTools: secretKey, iv and the transformation)
    private static final String secretKey = "PLACEHOLDER_SECRET_KEY_24B";
    private static final String iv = "51806102";
    private static final String transformation = "desede/CBC/PKCS5Padding";

    private static final int DetailCommentLimit = 10;
    private static final int RecommandLimit = 3;

    private static HttpServer server;
    private static ExecutorService executor;
    private static byte[] photo;

    // the data, guarded by lock
    private static final Object lock = new Object();
    private static JSONObject categories;
    private static List<JSONObject> members, authors, articles, adverts, comments;
    private static Map<String, List<String>> subscriptions, collections;
    private static Map<String, Set<String>> approvals;
    private static long lastCommentID;

    static class Refusal extends RuntimeException {
        int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("newsserver.data", args[0]);
        }
        start();
        if (server == null) {
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("newsserver.port", 80);
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        } catch (BindException e) {
            System.out.println("news server: port " + port + " is taken, assuming another instance runs");
            return;
        } catch (IOException e) {
            throw new IllegalStateException("news server cannot start", e);
        }
        try {
            load(System.getProperty("newsserver.data", DEFAULT_DATA), DEFAULT_PHOTO);
        } catch (RuntimeException e) {
            httpServer.stop(0);
            throw e;
        }
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        httpServer.setExecutor(executor);
        httpServer.start();
        server = httpServer;
        System.out.println("news server: listening on 127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            System.out.println("news server: stopped");
        }
    }

    private static void load(String dataPath, String photoPath) {
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(new File(dataPath).toPath()), StandardCharsets.UTF_8));
            photo = Files.readAllBytes(new File(photoPath).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("news server: cannot read " + e.getMessage() + " (working dir "
                    + new File("").getAbsolutePath() + ")", e);
        }
        synchronized (lock) {
            categories = data.containsKey("categories") ? data.getJSONObject("categories") : new JSONObject();
            members = objects(data, "members");
            authors = objects(data, "authors");
            articles = objects(data, "articles");
            adverts = objects(data, "adverts");
            comments = objects(data, "comments");
            subscriptions = lists(data, "subscriptions");
            collections = lists(data, "collections");
            approvals = new HashMap<String, Set<String>>();
            Collections.sort(articles, by("id", -1));
            Collections.sort(comments, by("id", -1));
            Collections.sort(adverts, by("order", 1));
            // the fields the app reads and the data file may leave out
            lastCommentID = 0;
            for (JSONObject comment : comments) {
                lastCommentID = Math.max(lastCommentID, comment.getLongValue("id"));
                fill(comment, "userName", nameOf(members, comment.getString("created_by"), "网友"));
                fill(comment, "zan", 0);
            }
            for (JSONObject article : articles) {
                String name = article.getString("resourceName");
                fill(article, "resourceLink", name == null ? "" : "/photos/2024/" + name);
                fill(article, "content", "<p>" + article.getString("description") + "</p>");
                fill(article, "categoryName", categories.getString(article.getString("category_id")));
                fill(article, "userName", nameOf(authors, article.getString("created_by"), "TopAuto"));
                fill(article, "zan", 0);
            }
            for (JSONObject advert : adverts) {
                String name = advert.getString("resourceName");
                fill(advert, "resourceLink", name == null ? "" : "uploads/" + name);
                fill(advert, "userName", nameOf(authors, advert.getString("created_by"), "TopAuto"));
            }
        }
    }

    private static List<JSONObject> objects(JSONObject data, String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(array.toJavaList(JSONObject.class));
    }

    private static Map<String, List<String>> lists(JSONObject data, String key) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        JSONObject object = data.getJSONObject(key);
        for (String owner : object == null ? new HashSet<String>() : object.keySet()) {
            map.put(owner, new ArrayList<String>(object.getJSONArray(owner).toJavaList(String.class)));
        }
        return map;
    }

    private static Comparator<JSONObject> by(final String field, final int direction) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return direction * Long.compare(a.getLongValue(field), b.getLongValue(field));
            }
        };
    }

    private static void fill(JSONObject object, String key, Object value) {
        if (!object.containsKey(key)) {
            object.put(key, value);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/api/")) {
                Map<String, String> params = params(exchange);
                System.out.println("news server: " + exchange.getRequestMethod() + " " + path + " " + params.keySet());
                synchronized (lock) {
                    body = JSON.toJSONString(api(path.substring(5).split("/"), params)).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.matches("(?i)(/photos/|/uploads/|.*/thumbs/).*|.*\\.(jpe?g|png|gif)")) {
                type = "image/png";
                body = photo;
            } else if (path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>TopAuto</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Refusal(404, "no such path: " + path);
            }
        } catch (RuntimeException e) {
            status = e instanceof Refusal ? ((Refusal) e).status : 500;
            if (status == 500) {
                e.printStackTrace();
            }
            body = obj("error", e.getMessage()).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // the query's parameters and those of a form body (application/x-www-form-urlencoded, UTF-8)
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String form = contentType == null || contentType.contains("x-www-form-urlencoded") ? bytes.toString("UTF-8") : "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int equal = pair.indexOf('=');
            if (pair.length() > 0) {
                params.put(URLDecoder.decode(equal < 0 ? pair : pair.substring(0, equal), "UTF-8"),
                        equal < 0 ? "" : URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Object api(String[] p, Map<String, String> params) {
        String name = p[0];
        if (name.equals("articlelist")) {                       // category/firstID/page/limit
            return articleList(intAt(p, 1), at(p, 2), intAt(p, 3), intAt(p, 4));
        } else if (name.equals("info")) {                        // id
            return info(at(p, 1));
        } else if (name.equals("recommands")) {                  // id/excluded,ids
            return recommands(at(p, 1), p.length > 2 ? p[2] : "");
        } else if (name.equals("comments")) {                    // articleID/newestID/page/limit, page 0 in /api/info
            return out(page(where(comments, "article_id", at(p, 1)), at(p, 2), intAt(p, 3), intAt(p, 4)));
        } else if (name.equals("subscribes")) {                  // userID/newestID/page/limit
            return out(page(pick(authors, listOf(subscriptions, at(p, 1))), at(p, 2), intAt(p, 3) - 1, intAt(p, 4)));
        } else if (name.equals("subscribearticles")) {           // authorID/firstID/page/limit
            return out(page(where(articles, "created_by", at(p, 1)), at(p, 2), intAt(p, 3) - 1, intAt(p, 4)));
        } else if (name.equals("collectarticles")) {             // userID/firstID/page/limit
            return out(page(pick(articles, listOf(collections, at(p, 1))), at(p, 2), intAt(p, 3) - 1, intAt(p, 4)));
        } else if (name.equals("searcharticles")) {
            return search(param(params, "key"), params.get("category"));
        } else if (name.equals("approvearticle")) {
            return approve(find(articles, param(params, "articleid")), "article", params.get("uid"));
        } else if (name.equals("approvecomment")) {
            return approve(find(comments, param(params, "commentid")), "comment", params.get("uid"));
        } else if (name.equals("comment")) {
            return comment(param(params, "userid"), param(params, "articleid"), param(params, "comment"));
        } else if (name.equals("delcomment")) {
            return obj("delete", comments.remove(find(comments, param(params, "commentid"))) ? 1 : 0);
        } else if (name.equals("subscribe")) {
            boolean known = find(authors, param(params, "authorid")) != null;
            return obj("subscribe", known ? addOnce(subscriptions, param(params, "userid"), params.get("authorid")) : 0);
        } else if (name.equals("delsubscribe")) {
            return obj("delete", listOf(subscriptions, param(params, "userid")).remove(param(params, "subid")) ? 1 : 0);
        } else if (name.equals("collect")) {
            boolean known = find(articles, param(params, "articleid")) != null;
            return obj("collection", known ? addOnce(collections, param(params, "userid"), params.get("articleid")) : 0);
        } else if (name.equals("delcollect")) {
            return obj("delete", listOf(collections, param(params, "userid")).remove(param(params, "collectionid")) ? 1 : 0);
        } else if (name.equals("signin")) {
            return signIn(param(params, "phone"), param(params, "password"));
        }
        throw new Refusal(404, "no such api: " + name);
    }

    // adverts and top articles go with page 1 only: the app adds them to what it holds on every reply
    private static JSONObject articleList(int category, String firstID, int page, int limit) {
        List<JSONObject> list = where(articles, "category_id", category);
        List<JSONObject> tops = where(list, "top", true);
        List<JSONObject> ads = where(adverts, "category_id", category);
        if (page != 1) {
            tops.clear();
            ads.clear();
        }
        return obj("articles", out(page(list, firstID, page - 1, limit)), "listAdverts", out(where(ads, "place", "list")),
                "topArticles", out(tops), "topAdvert", out(where(ads, "place", "top")));
    }

    private static JSONObject info(String id) {
        JSONObject article = find(articles, id);
        if (article == null) {
            throw new Refusal(404, "no article " + id);
        }
        JSONObject object = out(article);
        object.put("comment", out(page(where(comments, "article_id", id), "0", 0, DetailCommentLimit)));
        // the detail adverts of the article's category, else the first detail advert
        List<JSONObject> all = where(adverts, "place", "detail");
        List<JSONObject> advert = where(all, "category_id", article.getString("category_id"));
        if (advert.isEmpty() && !all.isEmpty()) {
            advert.add(all.get(0));
        }
        return obj("article", object, "advert", out(advert));
    }

    // the same category first, then the others; never the article itself nor an excluded id
    private static JSONObject recommands(String id, String excludedIDs) {
        JSONObject article = find(articles, id);
        Set<String> excluded = new HashSet<String>(Arrays.asList(excludedIDs.split(",")));
        excluded.add(id);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int pass = 0; pass < 2; pass++) {
            for (JSONObject other : articles) {
                boolean same = article != null && other.getIntValue("category_id") == article.getIntValue("category_id");
                if (list.size() < RecommandLimit && (pass == 0) == same && !excluded.contains(other.getString("id"))) {
                    list.add(other);
                }
            }
        }
        return obj("recommand", out(list));
    }

    // the key in the title, description or content, within the category (all when it is absent or 0)
    private static JSONArray search(String key, String category) {
        String lower = key.trim().toLowerCase();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject article : articles) {
            boolean inCategory = category == null || category.length() == 0 || category.equals("0")
                    || category.equals(article.getString("category_id"));
            String text = article.getString("title") + "\n" + article.getString("description") + "\n" + article.getString("content");
            if (inCategory && lower.length() > 0 && text.toLowerCase().contains(lower)) {
                list.add(article);
            }
        }
        return out(list);
    }

    // once per uid: "+1" and the new count, then "已赞" and the same count
    private static JSONObject approve(JSONObject target, String kind, String uid) {
        if (target == null) {
            throw new Refusal(404, "no such " + kind);
        }
        String key = kind + ":" + target.getString("id");
        if (!approvals.containsKey(key)) {
            approvals.put(key, new HashSet<String>());
        }
        boolean first = approvals.get(key).add(uid == null ? "" : uid);
        if (first) {
            target.put("zan", target.getIntValue("zan") + 1);
        }
        return obj("approved", first ? "+1" : "已赞", "count", target.getIntValue("zan"));
    }

    private static JSONObject comment(String userID, String articleID, String text) {
        if (find(articles, articleID) == null) {
            throw new Refusal(404, "no article " + articleID);
        }
        if (text.trim().length() == 0) {
            throw new Refusal(400, "empty comment");
        }
        JSONObject comment = obj("id", ++lastCommentID, "article_id", articleID, "created_by", userID,
                "userName", nameOf(members, userID, "网友"), "comment", text, "zan", 0,
                "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comments.add(0, comment);
        return obj("comment", out(comment));
    }

    // the password comes as UtilTools.base64encode made it: 3DES, then Base64 with line breaks
    private static JSONObject signIn(String phone, String password) {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                    new DESedeKeySpec(secretKey.getBytes())), new IvParameterSpec(iv.getBytes()));
            plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(password)), "utf-8");
        } catch (Exception e) {
            return obj("error", "密码无法解密");
        }
        for (JSONObject member : members) {
            if (phone.equals(member.getString("phone"))) {
                if (!plain.equals(member.getString("password"))) {
                    return obj("error", "密码错误");
                }
                return obj("member", obj("id", member.getString("id"), "phone", phone, "name", member.getString("name")));
            }
        }
        return obj("error", "用户不存在");
    }

    /**
     * One page (pageIndex from 0) of a newest-first list. A newest id other than "0" starts the list
     * at that item, or where it was (the first numeric id below it), so that items added since
     * the caller's first page do not shift its later pages.
     */
    private static List<JSONObject> page(List<JSONObject> list, String newestID, int pageIndex, int limit) {
        int start = 0;
        if (!newestID.equals("0")) {
            long anchor = number(newestID);
            start = indexOf(list, newestID);
            for (int i = 0; start < 0 && i < list.size(); i++) {
                long id = number(list.get(i).getString("id"));
                if (anchor != Long.MIN_VALUE && id != Long.MIN_VALUE && id <= anchor) {
                    start = i;
                }
            }
            if (start < 0) {
                start = anchor == Long.MIN_VALUE ? 0 : list.size();
            }
        }
        int from = start + Math.max(0, pageIndex) * Math.max(0, limit);
        int to = Math.min(list.size(), from + Math.max(0, limit));
        return from >= to ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list.subList(from, to));
    }

    private static int indexOf(List<JSONObject> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).get("id")).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    // the objects whose field, as a string, is that of value
    private static List<JSONObject> where(List<JSONObject> from, String field, Object value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject object : from) {
            if (String.valueOf(value).equals(object.getString(field))) {
                list.add(object);
            }
        }
        return list;
    }

    private static List<JSONObject> pick(List<JSONObject> from, List<String> ids) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : ids) {
            if (find(from, id) != null) {
                list.add(find(from, id));
            }
        }
        return list;
    }

    // 1 when added (first in the list), -1 when already there
    private static int addOnce(Map<String, List<String>> map, String owner, String id) {
        if (!map.containsKey(owner)) {
            map.put(owner, new ArrayList<String>());
        }
        if (map.get(owner).contains(id)) {
            return -1;
        }
        map.get(owner).add(0, id);
        return 1;
    }

    private static List<String> listOf(Map<String, List<String>> map, String owner) {
        return map.containsKey(owner) ? map.get(owner) : new ArrayList<String>();
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        int index = indexOf(list, id);
        return index < 0 ? null : list.get(index);
    }

    private static String nameOf(List<JSONObject> list, String id, String otherwise) {
        JSONObject object = find(list, id);
        return object != null ? object.getString("name") : otherwise;
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    // copies for a reply, without the fields that are the server's own
    private static JSONObject out(JSONObject object) {
        JSONObject copy = new JSONObject(new HashMap<String, Object>(object));
        copy.remove("password");
        copy.remove("place");
        copy.remove("top");
        return copy;
    }

    private static JSONArray out(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject object : list) {
            array.add(out(object));
        }
        return array;
    }

    private static String at(String[] p, int index) {
        if (index >= p.length || p[index].length() == 0) {
            throw new Refusal(400, "missing path part " + index);
        }
        return p[index];
    }

    private static int intAt(String[] p, int index) {
        try {
            return Integer.parseInt(at(p, index));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "not a number: " + p[index]);
        }
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    private static String param(Map<String, String> params, String key) {
        if (params.get(key) == null) {
            throw new Refusal(400, "missing parameter " + key);
        }
        return params.get(key);
    }
}
