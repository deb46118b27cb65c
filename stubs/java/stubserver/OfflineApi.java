// Stand-in for the app server's offline data API (not available here), for OffLineServiceImpl.
// Works from the folder it is given:
//   GET  /meta/init?namespace=&pageName=   answers the page metadata <folder>/meta/<namespace>/<pageName>.json
//   GET  /meta/data?namespace=&pageName=&data={"_id":..}   answers the record stored for that _id
//   POST /mobile/api/syncMobileData {"syncInfoList":[{pkValue,namespace,pageName,data,otherData,state}..]}
//        stores each record's data (sub rows marked "_deleted" dropped) in
//        <folder>/records/<namespace>/<pageName>/<pkValue>.json and answers the list with that data, state "1"
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OfflineApi {

    static void register(StubServer server, File folder) {
        server.handle("/meta/init", ex -> {
            Map<String, String> q = query(ex);
            answerFile(ex, new File(folder, "meta/" + q.get("namespace") + "/" + q.get("pageName") + ".json"), "没有页面元数据");
        });
        server.handle("/meta/data", ex -> {
            Map<String, String> q = query(ex);
            String id = new JsonParser().parse(q.get("data")).getAsJsonObject().get("_id").getAsString();
            answerFile(ex, record(folder, q.get("namespace"), q.get("pageName"), id), "数据不存在");
        });
        server.handle("/mobile/api/syncMobileData", ex -> {
            JsonObject body = new JsonParser().parse(new String(StubServer.readAll(ex.getRequestBody()), UTF_8)).getAsJsonObject();
            JsonArray list = body.getAsJsonArray("syncInfoList");
            for (JsonElement e : list) {
                JsonObject s = e.getAsJsonObject();
                JsonObject data = new JsonParser().parse(s.get("data").getAsString()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        for (Iterator<JsonElement> rows = entry.getValue().getAsJsonArray().iterator(); rows.hasNext(); ) {
                            JsonElement row = rows.next();
                            if (row.isJsonObject() && row.getAsJsonObject().has("_deleted")
                                    && "true".equals(row.getAsJsonObject().get("_deleted").getAsString())) {
                                rows.remove();
                            }
                        }
                    }
                }
                File file = record(folder, s.get("namespace").getAsString(), s.get("pageName").getAsString(), s.get("pkValue").getAsString());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data.toString().getBytes(UTF_8));
                s.addProperty("data", data.toString());
                s.addProperty("state", "1");
            }
            StubServer.answer(ex, true, list, "同步成功");
        });
    }

    private static File record(File folder, String namespace, String pageName, String id) {
        return new File(folder, "records/" + namespace + "/" + pageName + "/" + id + ".json");
    }

    private static void answerFile(HttpExchange ex, File file, String missing) throws IOException {
        if (file.isFile()) {
            StubServer.answer(ex, true, new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), UTF_8)), "成功");
        } else {
            StubServer.answer(ex, false, null, missing);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
