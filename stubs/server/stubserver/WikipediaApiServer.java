// Stands in for Wikipedia's API (MediaWiki api.php, action=query&prop=extracts), which tests can't
// reach: a JDK HttpServer on 127.0.0.1 answering the summary query over the articles given to it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WikipediaApiServer {

    private final Map<String, String> articles = new LinkedHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/w/api.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The api.php address, as tbl_wiki_site's "api" row holds it. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/w/api.php";
    }

    public synchronized void addArticle(String title, String extract) {
        articles.put(title, extract);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            if (!"query".equals(params.get("action")) || !"extracts".equals(params.get("prop"))
                    || params.get("titles") == null) {
                status = 400;
                body.put("error", new JSONObject().put("code", "badparams").put("info", "unsupported query"));
            } else {
                body.put("batchcomplete", "").put("query", new JSONObject().put("pages", pages(params)));
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One page: the article found under the normalised title, or a missing page with id -1. */
    private synchronized JSONObject pages(Map<String, String> params) throws Exception {
        String title = params.get("titles").replace('_', ' ').trim();
        if (!title.isEmpty()) {
            title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
        }
        String extract = articles.get(title);
        if (extract == null) {
            return new JSONObject().put("-1", new JSONObject().put("ns", 0).put("title", title).put("missing", ""));
        }
        int pageId = 1000 + new java.util.ArrayList<>(articles.keySet()).indexOf(title);
        String chars = params.get("exchars");
        if (chars != null && extract.length() > Integer.parseInt(chars)) {
            extract = extract.substring(0, Integer.parseInt(chars)) + "...";
        }
        return new JSONObject().put(String.valueOf(pageId),
                new JSONObject().put("pageid", pageId).put("ns", 0).put("title", title).put("extract", extract));
    }
}
