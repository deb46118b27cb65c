/*
 * Exercises OffLineServiceImpl against the local database and a stub server. Before each test it
 * creates two business tables and records page metadata for them: main table d_order, and sub
 * table d_item linked by order_id. Every service call goes through call, which pumps the main
 * looper until the HttpCallback answers. online switches network state, and that decides whether a
 * save is uploaded at once (sync_state 1) or queued in SyncInfoService (state 0). The server
 * folder holds the metadata file that initLocal returns and, later, a record file for reads of
 * rows not stored locally.
 */
package com.bi.mobile.plugins.offLine.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.dao.CustomRecordBuilder;
import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.SqlPara;
import com.bi.mobile.dao.greendao.DaoSession;
import com.bi.mobile.dao.model.Record;
import com.bi.mobile.dream_http.entity.WebService.PageColumn;
import com.bi.mobile.dream_http.entity.WebService.PageTable;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.offLine.PageContext;
import com.bi.mobile.plugins.offLine.PageContextFactory;
import com.bi.mobile.plugins.offLine.model.DsfaModel;
import com.bi.mobile.plugins.offLine.model.SyncInfo;
import com.bi.mobile.plugins.offLine.model.Table;
import com.bi.mobile.utils.BiConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class OffLineServiceImplTest {

    /**
     * Served as meta/demo/order.json and expected back unchanged from initLocal.
     */
    private static final String META = "{\"tables\":[\"d_order\",\"d_item\"]}";
    /**
     * Main record o1 with a two-element files array and two sub rows. Main fields are keyed as
     * table.column, and the sub rows sit under the bare table name d_item.
     */
    private static final String ORDER = "{\"_id\":\"o1\",\"d_order.title\":\"T\",\"d_order.amount\":12.5,"
            + "\"d_order.files\":[{\"name\":\"a\",\"url\":\"u1\"},{\"name\":\"b\",\"url\":\"u2\"}],"
            + "\"d_item\":[{\"_id\":\"i1\",\"d_item.item\":\"pen\",\"d_item.qty\":2},{\"_id\":\"i2\",\"d_item.item\":\"ink\",\"d_item.qty\":3}]}";

    private static File folder;
    private static StubServer server;
    private OffLineServiceImpl service;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // The path mirrors the demo namespace and order page that params sends.
        new File(folder, "meta/demo").mkdirs();
        Files.write(new File(folder, "meta/demo/order.json").toPath(), META.getBytes("UTF-8"));
        server = StubServer.start(0, folder);
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the page package's part: business tables and their metadata (sub table listed first) */
    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        BiConfig.getInstance().setNoCheckVervison(true);
        // setup runs the full create, start and resume cycle. The activity itself is not kept.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // file_name and file_url are double columns that hold the two fields of each files
        // element.
        Db.use().update(new SqlPara("CREATE TABLE d_order (_id TEXT PRIMARY KEY, title TEXT, amount REAL, file_name TEXT, file_url TEXT)"));
        Db.use().update(new SqlPara("CREATE TABLE d_item (_id TEXT PRIMARY KEY, order_id TEXT, item TEXT, qty INTEGER)"));
        DaoSession s = Db.getDaoSession();
        // d_item is stored first, with the lower last argument.
        // sqlIsBuiltFromMetadataMainTableFirst still expects d_order first, so the page context
        // puts the row flagged true ahead.
        long item = s.getPageTableDao().insert(new PageTable(null, "demo", "order", "d_item", false, "_id", "order_id", 0));
        long order = s.getPageTableDao().insert(new PageTable(null, "demo", "order", "d_order", true, "_id", null, 1));
        // Each entry is table column, JSON field, sub-key. file_name stores files[].name, file_url
        // stores files[].url, and null marks a plain column.
        String[][] columns = {{"title", null, null}, {"amount", null, null}, {"file_name", "files", "name"}, {"file_url", "files", "url"}};
        for (int i = 0; i < columns.length; i++) {
            // i sets the column order, giving the SELECT list title, amount, file_name, file_url
            // after _id.
            s.getPageColumnDao().insert(new PageColumn(null, order, columns[i][0], columns[i][1], columns[i][2], i));
        }
        s.getPageColumnDao().insert(new PageColumn(null, item, "item", null, null, 0));
        s.getPageColumnDao().insert(new PageColumn(null, item, "qty", null, null, 1));
        service = new OffLineServiceImpl();
    }

    @Test
    public void job18_everyMethod() throws Exception {
        // With no data, initLocal answers the served metadata file as is.
        assertEquals(META, call(r -> service.initLocal(params(null), r)).data().toString());

        // offline: stored and queued with state "0"
        online(false);
        Reply saved = call(r -> service.saveLocal(params(ORDER), r, true));
        assertEquals("0", saved.result.getString("sync_state"));
        assertEquals(2, rows("SELECT * FROM d_item WHERE order_id = ?", "o1").size());
        SyncInfo queued = SyncInfoService.INSTANCE.queryByPkId("o1");
        assertEquals("0", queued.getState());
        assertEquals(saved.data().toString(), queued.getData());
        // Only params with data add userId, and the queue keeps it as other data.
        assertEquals("{\"userId\":\"u7\"}", queued.getOtherData());
        // Offline, a record not stored locally cannot be fetched, so the network error comes back
        // instead.
        assertEquals("请检查网络后重试", call(r -> service.queryLocal(query("r9"), r)).error);

        // online: uploaded at once; the deleted sub row leaves the table and the answer
        online(true);
        JSONObject edit = new JSONObject(ORDER);
        // Marking i2 as _deleted removes it from both d_item and the reply, leaving one sub row.
        edit.getJSONArray("d_item").getJSONObject(1).put("_deleted", true);
        saved = call(r -> service.saveLocal(params(edit.toString()), r, true));
        assertEquals("1", saved.result.getString("sync_state"));
        assertEquals(1, saved.data().getJSONArray("d_item").length());
        assertEquals(1, rows("SELECT * FROM d_item WHERE order_id = ?", "o1").size());
        // Reading o1 back returns exactly what the save answered.
        assertEquals(saved.data().toString(), call(r -> service.queryLocal(query("o1"), r)).data().toString());
        // An empty _id answers an empty object, not an error.
        assertEquals("{}", call(r -> service.queryLocal(query(""), r)).data().toString());

        // not stored locally: read from the server, cached, not queued
        new File(folder, "records/demo/order").mkdirs();
        Files.write(new File(folder, "records/demo/order/r9.json").toPath(),
                "{\"_id\":\"r9\",\"d_order.title\":\"far\",\"d_item\":[]}".getBytes("UTF-8"));
        assertEquals("far", call(r -> service.queryLocal(query("r9"), r)).data().getString("d_order.title"));
        assertEquals(1, rows("SELECT * FROM d_order WHERE _id = ?", "r9").size());
        // The fetched row is cached in d_order but not queued for upload.
        assertNull(SyncInfoService.INSTANCE.queryByPkId("r9"));

        // everything queued is uploaded; then nothing is left
        online(false);
        // o2 and o3 are queued while offline. uploadData with only a callback then uploads every
        // queued entry.
        call(r -> service.saveLocal(params(ORDER.replace("o1", "o2")), r, true));
        call(r -> service.saveLocal(params(ORDER.replace("o1", "o3")), r, true));
        online(true);
        JSONObject all = call(r -> service.uploadData(r)).data();
        assertEquals(2, all.getInt("total"));
        assertEquals(2, all.getInt("successCount"));
        assertEquals(0, all.getInt("errorCount"));
        // A second run finds the queue empty, so every count is zero and both lists are empty.
        assertEquals("{\"total\":0,\"successCount\":0,\"errorCount\":0,\"successData\":[],\"errorData\":[]}",
                call(r -> service.uploadData(r)).data().toString());

        // the server can't be reached
        int port = server.getPort();
        // With the server down, uploading o2 fails and sync_state 2 marks the failure. finally
        // restarts the server on the same port so example.server stays valid for later tests.
        server.stop();
        try {
            assertEquals("2", call(r -> service.uploadData("o2", r)).result.getString("sync_state"));
        } finally {
            server = StubServer.start(port, folder);
        }
    }

    @Test
    public void sqlIsBuiltFromMetadataMainTableFirst() throws Exception {
        PageContext page = PageContextFactory.newInstance().getPageContext("demo", "order");
        Table main = page.getTableList().get(0);
        assertEquals("d_order", main.getName());
        // primarySql selects one row by primary key, while foreignSql selects sub rows by their
        // foreign key column.
        assertEquals("SELECT _id, title, amount, file_name, file_url FROM d_order WHERE _id = ?",
                main.primarySql(new JSONObject()).getSql());
        assertEquals("SELECT _id, order_id, item, qty FROM d_item WHERE order_id = ?",
                page.getTableList().get(1).foreignSql(new JSONObject()).getSql());

        // new rows get keys, sub rows the main key; main row first, then sub rows
        JSONObject data = page.sortJsonData(new JSONObject("{\"d_order.title\":\"T\",\"d_item\":[{\"d_item.item\":\"pen\"}]}"));
        List<Table> rows = page.byJson(data);
        String id = rows.get(0).getPkValue();
        assertEquals(id, data.getJSONArray("d_item").getJSONObject(0).getString("d_item.order_id"));
        SqlPara insert = rows.get(1).buildSqlPara();
        assertEquals("INSERT OR REPLACE INTO d_item (_id, order_id, item, qty) VALUES (?, ?, ?, ?)", insert.getSql());
        // The missing qty binds as null, and parameters follow the metadata column order.
        assertEquals(Arrays.asList(rows.get(1).getPkValue(), id, "pen", null), Arrays.asList(insert.getPara()));
        // server data never overwrites local rows
        assertEquals("INSERT OR IGNORE", rows.get(0).buildSqlPara(false).getSql().substring(0, 16));
    }

    @Test
    public void doubleColumnsJoinAndSplit() throws Exception {
        online(false);
        call(r -> service.saveLocal(params(ORDER), r, true));
        Record row = rows("SELECT file_name, file_url FROM d_order WHERE _id = ?", "o1").get(0);
        // Array fields are stored joined with ^: names a and b become a^b, and urls become u1^u2.
        assertEquals("{file_name=a^b, file_url=u1^u2}", row.getColumns().toString());

        // A single files object, not an array, reads back as the same single object.
        String one = "{\"_id\":\"o4\",\"d_order.files\":{\"name\":\"c\",\"url\":\"u3\"}}";
        call(r -> service.saveLocal(params(one), r, true));
        assertEquals("{\"name\":\"c\",\"url\":\"u3\"}",
                call(r -> service.queryLocal(query("o4"), r)).data().getJSONObject("d_order.files").toString());
        // With no files field at all, the field reads back as an empty object.
        call(r -> service.saveLocal(params("{\"_id\":\"o5\"}"), r, true));
        assertEquals("{}", call(r -> service.queryLocal(query("o5"), r)).data().getJSONObject("d_order.files").toString());
    }

    private static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a connected mobile network or none: null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Binds id as the only parameter, so sql must have exactly one placeholder.
     */
    private static List<Record> rows(String sql, String id) {
        return Db.use().query(new SqlPara(sql).addPara(id), new CustomRecordBuilder());
    }

    /**
     * namespace and pageName select the demo/order metadata. data and userId are added only for
     * non-null data.
     */
    private static Map<String, Object> params(String data) {
        Map<String, Object> p = new HashMap<>();
        p.put("namespace", "demo");
        p.put("pageName", "order");
        if (data != null) {
            p.put("data", data);
            p.put("userId", "u7");
        }
        return p;
    }

    private static Map<String, Object> query(String id) {
        Map<String, Object> p = params(null);
        // Here data is a JSONObject holding just _id, not a string as in params.
        p.put("data", new JSONObject(Collections.singletonMap("_id", id)));
        return p;
    }

    interface Call {
        void run(Reply reply);
    }

    /** runs the call and waits for its answer, idling the main looper for the HTTP callbacks */
    private static Reply call(Call call) throws InterruptedException {
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds. If time runs out, result and
        // error are both null.
        Reply reply = new Reply();
        call.run(reply);
        for (int i = 0; i < 200 && reply.result == null && reply.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply;
    }

    /**
     * Each call sets result on success or error on failure. data() reads result, so call it only
     * after a success.
     */
    static class Reply implements HttpCallback<DsfaModel> {
        JSONObject result;
        String error;

        @Override
        public void success(DsfaModel model) {
            result = model.toResult();
        }

        @Override
        public void fail(HttpError httpError) {
            error = httpError.getErrorMsg();
        }

        JSONObject data() throws JSONException {
            return result.getJSONObject("data");
        }
    }
}
