// Stand-in for the app's HTTP server (not available here), for the client in com.bi.mobile.dream_http
// and com.bi.mobile.http. Listens on the loopback address only and works from the folder it is given:
//   GET <path>          serves <folder>/<path> (version files, zips, apks, images, ...), 404 when missing
//   POST /file/upload   multipart "files": stores them in <folder>/upload, answers {name, path, size, url} per file
//   POST /tape/upload   multipart "files" + "tapes" (JSON array): stores the files in <folder>/tapes and the
//                       tapes in <folder>/tapes/tapes.json, answers the tapes marked "isSyn":"1"
// Every JSON answer is {"success":bool,"state":20000|20001,"message":..,"data":..}.
// Run: java -cp <classpath> stubserver.StubServer <port> <folder>
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final File folder;

    private StubServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** port 0 picks any free port */
    public static StubServer start(int port, File folder) {
        try {
            StubServer s = new StubServer(HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), folder);
            s.handle("/", s::serveFile);
            s.handle("/file/upload", ex -> s.upload(ex, "upload"));
            s.handle("/tape/upload", ex -> s.upload(ex, "tapes"));
            OfflineApi.register(s, folder);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubServer on http://localhost:" + s.getPort() + "/ serving " + new File(args[1]).getAbsolutePath());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** registers a handler; an error it throws is answered as success:false */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                answer(ex, false, null, String.valueOf(e.getMessage()));
            }
        });
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File file = new File(folder, ex.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
            send(ex, 404, ("Not found: " + ex.getRequestURI().getPath()).getBytes(UTF_8), "text/plain");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(ex, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
    }

    /** stores the "files" parts under <folder>/<dir>; with a "tapes" part, stores and answers the tapes */
    private void upload(HttpExchange ex, String dir) throws IOException {
        File target = new File(folder, dir);
        target.mkdirs();
        JsonArray results = new JsonArray();
        JsonArray tapes = null;
        for (String[] part : multipart(ex)) {
            if (part[1] != null) {
                File file = new File(target, new File(part[1]).getName());
                Files.write(file.toPath(), part[2].getBytes(ISO_8859_1));
                JsonObject r = new JsonObject();
                r.addProperty("name", file.getName());
                r.addProperty("path", dir + "/" + file.getName());
                r.addProperty("size", file.length());
                r.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + dir + "/" + file.getName());
                results.add(r);
            } else if ("tapes".equals(part[0])) {
                tapes = new JsonParser().parse(new String(part[2].getBytes(ISO_8859_1), UTF_8)).getAsJsonArray();
            }
        }
        if (results.size() == 0) {
            answer(ex, false, null, "没有上传文件");
        } else if (tapes == null) {
            answer(ex, true, results, "上传成功");
        } else {
            File store = new File(target, "tapes.json");
            JsonObject stored = store.exists() ? new JsonParser().parse(new String(Files.readAllBytes(store.toPath()), UTF_8)).getAsJsonObject() : new JsonObject();
            for (JsonElement tape : tapes) {
                tape.getAsJsonObject().addProperty("isSyn", "1");
                stored.add(tape.getAsJsonObject().get("id").getAsString(), tape);
            }
            Files.write(store.toPath(), stored.toString().getBytes(UTF_8));
            answer(ex, true, tapes, "上传成功");
        }
    }

    /** multipart/form-data parts as {name, filename or null, content as ISO-8859-1 text} */
    private static List<String[]> multipart(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        List<String[]> parts = new ArrayList<>();
        if (!type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(readAll(ex.getRequestBody()), ISO_8859_1);
        for (String chunk : body.split(Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = chunk.substring(0, headEnd);
                parts.add(new String[]{attr(head, "name"), attr(head, "filename"), chunk.substring(headEnd + 4, chunk.length() - 2)});
            }
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** the JSON envelope every API answer uses; data is serialized with Gson */
    public static void answer(HttpExchange ex, boolean success, Object data, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("state", success ? 20000 : 20001);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        send(ex, 200, o.toString().getBytes(UTF_8), "application/json;charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
