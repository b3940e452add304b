/*
 * Stand-in for the content server (the "market" at api.service.example/devices/api/), which
 * cannot be had here. It answers every request MovieReadingAPI builds from a data folder
 * (stubs/server-data): sections, movies and their supports, market banner, descriptions,
 * messages, product codes, purchases, the files to download with their real MD5, the version
 * check with its APK, and login and signup against the accounts it keeps. The index.hsh of each
 * movie is made at start from SampleSound by the app's own encoder (IndexBuilder).
 *
 * Run: java -cp target/classes com.velvivio.stubs.server.ContentServer stubs/server-data 8642
 * and start the app with -Dmoviereading.api_url_site=http://127.0.0.1:8642/
 */
package com.velvivio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvivio.stubs.IndexBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {
    private static final String API_PREFIX = "/devices/api/";
    private static final int SAMPLE_RATE = 11025;

    private final File dataFolder;
    private final Map<String, Object> catalog;
    private final Map<Long, Map<String, Object>> movies = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> supports = new LinkedHashMap<>();
    private final Map<Long, File> indexFiles = new HashMap<>();
    /**
     * MD5 of every file the server hands out, computed once at start.
     */
    private final Map<File, String> md5s = new HashMap<>();
    private final List<Object> accounts;
    private final List<Object> purchases = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Content server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the data folder on the loopback address; port 0 picks a free port.
     */
    public static HttpServer start(File dataFolder, int port) throws IOException {
        ContentServer contentServer = new ContentServer(dataFolder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", contentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private ContentServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.catalog = (Map<String, Object>) readJson("catalog.json");
        this.accounts = (List<Object>) ((Map<String, Object>) readJson("accounts.json")).get("accounts");

        File indexFolder = Files.createTempDirectory("content-server").toFile();
        indexFolder.deleteOnExit();
        for (Object item : (List<Object>) catalog.get("movies")) {
            Map<String, Object> movie = (Map<String, Object>) item;
            long movieId = (Long) movie.get("movie_id");
            File indexFile = new File(indexFolder, movieId + ".hsh");
            indexFile.deleteOnExit();
            IndexBuilder.write(SampleSound.pcm((int) movieId, ((Long) movie.get("seconds")).intValue(), SAMPLE_RATE), indexFile);
            indexFiles.put(movieId, indexFile);
            md5s.put(indexFile, md5(indexFile));
            movies.put(movieId, movie);
        }
        for (Object item : (List<Object>) catalog.get("supports")) {
            Map<String, Object> support = (Map<String, Object>) item;
            File file = new File(dataFolder, (String) support.get("file"));
            md5s.put(file, md5(file));
            supports.put((Long) support.get("support_id"), support);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The app asks for icons at the site URL + "/" + icon_url, so paths can start with "//",
            // which URI would read as an authority: the raw text is used.
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            Map<String, String> form = readForm(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/media/")) {
                sendFile(exchange, new File(new File(dataFolder, "media"), new File(path).getName()));
            } else if (path.startsWith(API_PREFIX)) {
                String[] parts = path.substring(API_PREFIX.length()).split("/");
                answer(exchange, parts, form, base);
            } else {
                sendError(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange, String[] parts, Map<String, String> form, String base) throws IOException {
        String country = form.getOrDefault("country", "");
        long id = parts.length > 1 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : -1;
        switch (parts[0]) {
            case "movie_section_list": {
                List<Object> sections = new ArrayList<>();
                for (Object item : (List<Object>) catalog.get("sections")) {
                    Map<String, Object> section = (Map<String, Object>) item;
                    if (inCountry(section, country)) {
                        Map<String, Object> answer = new LinkedHashMap<>();
                        answer.put("title", section.get("title"));
                        answer.put("movies", movieList((List<Object>) section.get("movies"), base));
                        sections.add(answer);
                    }
                }
                sendResult(exchange, sections);
                break;
            }
            case "movie_list": {
                List<Object> movieIds = new ArrayList<>();
                for (Object item : (List<Object>) catalog.get("sections")) {
                    Map<String, Object> section = (Map<String, Object>) item;
                    if (inCountry(section, parts[1])) {
                        for (Object movieId : (List<Object>) section.get("movies")) {
                            if (!movieIds.contains(movieId)) {
                                movieIds.add(movieId);
                            }
                        }
                    }
                }
                sendResult(exchange, movieList(movieIds, base));
                break;
            }
            case "market_intro_data": {
                Map<String, Object> intro = new LinkedHashMap<>((Map<String, Object>) catalog.get("market_intro"));
                intro.put("image_url", absolute(base, (String) intro.get("image_url")));
                intro.put("page_url", absolute(base, (String) intro.get("page_url")));
                sendResult(exchange, intro);
                break;
            }
            case "message_list": {
                List<Object> messages = new ArrayList<>();
                for (Object message : (List<Object>) catalog.get("messages")) {
                    if (inCountry((Map<String, Object>) message, country)) {
                        Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) message);
                        answer.remove("countries");
                        messages.add(answer);
                    }
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("messages", messages);
                sendResult(exchange, answer);
                break;
            }
            case "movie_description": {
                File file = new File(dataFolder, "movies/" + id + "/description.html");
                if (!movies.containsKey(id) || !file.isFile()) {
                    sendError(exchange, 404, "no description");
                    break;
                }
                sendResult(exchange, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                break;
            }
            case "support_list": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> support : supports.values()) {
                    if (support.get("movie_id").equals(id)) {
                        list.add(supportAnswer(support));
                    }
                }
                sendResult(exchange, list);
                break;
            }
            case "query_product_code": {
                for (Map<String, Object> support : supports.values()) {
                    if (support.get("product_code").equals(parts.length > 1 ? parts[1] : "")) {
                        Map<String, Object> answer = new LinkedHashMap<>();
                        answer.put("edition", movieAnswer(movies.get(support.get("movie_id")), base));
                        answer.put("support", supportAnswer(support));
                        sendResult(exchange, answer);
                        return;
                    }
                }
                sendError(exchange, 404, "unknown product code");
                break;
            }
            case "purchase": {
                long supportId = Long.parseLong(form.getOrDefault("support_id", "-1"));
                if (!supports.containsKey(supportId)) {
                    sendError(exchange, 404, "unknown support");
                    break;
                }
                Map<String, Object> purchase = new LinkedHashMap<>();
                purchase.put("support_id", supportId);
                purchase.put("application_id", form.getOrDefault("application_id", ""));
                purchase.put("username", form.getOrDefault("username", ""));
                purchase.put("time", System.currentTimeMillis() / 1000);
                synchronized (purchases) {
                    purchases.add(purchase);
                    writeJson("purchases.json", purchases);
                }
                sendResult(exchange, purchase);
                break;
            }
            case "download_icon":
            case "download_image":
                sendFile(exchange, movies.containsKey(id) ? new File(dataFolder, "movies/" + id + "/" + parts[0].substring(9) + ".png") : null);
                break;
            case "download_index":
                sendFile(exchange, indexFiles.get(id));
                break;
            case "download_support":
                sendFile(exchange, supports.containsKey(id) ? new File(dataFolder, (String) supports.get(id).get("file")) : null);
                break;
            case "download_android_apk":
                sendFile(exchange, new File(dataFolder, (String) ((Map<String, Object>) catalog.get("version")).get("apk")));
                break;
            case "check_version": {
                String latest = (String) ((Map<String, Object>) catalog.get("version")).get("latest_version");
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("latest_version", latest);
                answer.put("update_available", parts.length > 2 && compareVersions(parts[2], latest) < 0);
                sendResult(exchange, answer);
                break;
            }
            case "login":
            case "signup": {
                String username = form.getOrDefault("username", "");
                String password = form.getOrDefault("password", "");
                synchronized (accounts) {
                    Map<String, Object> account = null;
                    for (Object item : accounts) {
                        if (username.equalsIgnoreCase((String) ((Map<String, Object>) item).get("username"))) {
                            account = (Map<String, Object>) item;
                        }
                    }
                    if (parts[0].equals("signup")) {
                        if (username.isEmpty() || password.isEmpty() || account != null) {
                            sendError(exchange, 409, account != null ? "account exists" : "username and password needed");
                            break;
                        }
                        account = new LinkedHashMap<>();
                        account.put("username", username);
                        account.put("password", password);
                        accounts.add(account);
                        Map<String, Object> file = new LinkedHashMap<>();
                        file.put("accounts", accounts);
                        writeJson("accounts.json", file);
                    } else if (account == null || !password.equals(account.get("password"))) {
                        sendError(exchange, 401, "wrong username or password");
                        break;
                    }
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("username", username);
                sendResult(exchange, answer);
                break;
            }
            case "meter":
                sendResult(exchange, new LinkedHashMap<>());
                break;
            default:
                sendError(exchange, 404, "not found");
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean inCountry(Map<String, Object> item, String country) {
        List<Object> countries = (List<Object>) item.get("countries");
        return countries == null || countries.contains(country);
    }

    private List<Object> movieList(List<Object> movieIds, String base) {
        List<Object> list = new ArrayList<>();
        for (Object movieId : movieIds) {
            list.add(movieAnswer(movies.get(movieId), base));
        }
        return list;
    }

    /**
     * A movie as the app reads it: the catalog fields, the icon URL (relative to the site) and the
     * MD5 of its index.
     */
    private Map<String, Object> movieAnswer(Map<String, Object> movie, String base) {
        Map<String, Object> answer = new LinkedHashMap<>(movie);
        long movieId = (Long) movie.get("movie_id");
        answer.remove("seconds");
        answer.put("icon_url", "devices/api/download_icon/" + movieId);
        answer.put("md5", md5s.get(indexFiles.get(movieId)));
        answer.put("mobile_url", absolute(base, (String) movie.getOrDefault("mobile_url", "")));
        return answer;
    }

    private Map<String, Object> supportAnswer(Map<String, Object> support) {
        Map<String, Object> answer = new LinkedHashMap<>(support);
        answer.remove("file");
        answer.put("md5", md5s.get(new File(dataFolder, (String) support.get("file"))));
        return answer;
    }

    private static String absolute(String base, String url) {
        return url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int difference = Integer.compare(versionPart(parts1, i), versionPart(parts2, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private Object readJson(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataFolder, name).toPath()), StandardCharsets.UTF_8));
    }

    private void writeJson(String name, Object value) throws IOException {
        Files.write(new File(dataFolder, name).toPath(), (Json.write(value) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendResult(HttpExchange exchange, Object result) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", message);
        send(exchange, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            sendError(exchange, 404, "no such file");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
