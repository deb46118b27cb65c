/*
 * Keeps page data in local database tables and syncs it with a server, using a PageContext per
 * namespace and page name that describes the page's tables. queryLocal reads the main table row
 * and its child rows into one JSON object. If nothing is found and a network is available, it
 * calls queryNetwork, which fetches from the server and stores the result with saveLocal.
 * saveLocal writes all tables in one transaction; in sync mode it also queues a SyncInfo with
 * state "0" and uploads it when connected. The upload methods post SyncInfo lists, store the
 * returned states, and write the server's returned data back into the local tables.
 */
package com.bi.mobile.plugins.offLine.service.impl;

import com.bi.mobile.dao.CustomRecordBuilder;
import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.SqlPara;
import com.bi.mobile.dao.model.Record;
import com.bi.mobile.dream_http.HttpBaseManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.offLine.JSONUtil;
import com.bi.mobile.plugins.offLine.Network;
import com.bi.mobile.plugins.offLine.NetworkCallback;
import com.bi.mobile.plugins.offLine.PageContext;
import com.bi.mobile.plugins.offLine.PageContextFactory;
import com.bi.mobile.plugins.offLine.model.Column;
import com.bi.mobile.plugins.offLine.model.DsfaModel;
import com.bi.mobile.plugins.offLine.model.SyncInfo;
import com.bi.mobile.plugins.offLine.model.Table;
import com.bi.mobile.plugins.offLine.model.UploadResult;
import com.bi.mobile.plugins.offLine.service.IOffLineService;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffLineServiceImpl implements IOffLineService {

    /**
     * Endpoint paths for HttpBaseManager: init and query are sent as GET requests with the params
     * map as the query, and upload is sent as a POST request.
     */
    public static final String INIT_REQUEST = "meta/init";
    public static final String QUERY_REQUEST = "meta/data";
    public static final String UPLOAD_REQUEST = "mobile/api/syncMobileData";

    /**
     * Gives the table layout (main table, child tables, SQL builders) for a namespace and page
     * name pair.
     */
    private PageContextFactory pageContextFactory;

    public OffLineServiceImpl(){
        pageContextFactory = PageContextFactory.newInstance();
    }

    @Override
    public void initLocal(Map<String, Object> params, HttpCallback callback) {
        try {
            // The server response goes straight to the caller's callback; only exceptions thrown
            // while sending become fail.
            HttpBaseManager.doGetByQueryMap(INIT_REQUEST, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail(error(e.getMessage()));
        }
    }


    @Override
    public void queryLocal(final Map<String, Object> params, final HttpCallback httpCallback) {
        try {
            // Here "data" must already be a JSONObject, whereas saveLocal expects a JSON string
            // under the same key. The object is changed below, because foreign key values are
            // written into it.
            JSONObject data = (JSONObject) params.get("data");
            String namespace = (String) params.get("namespace");
            String pageName = (String) params.get("pageName");
            // Without an _id there is no record to look up, so the caller gets an empty object as
            // a success, with no network fallback.
            if (StringUtils.isBlank(JSONUtil.getString(data,"_id"))){
                httpCallback.success(DsfaModel.success().setData(new JSONObject()));
                return;
            }
            // Stays null until the main table row is found. Child rows are added into it as arrays
            // keyed by table name.
            JSONObject json = null;
            List<Table> tableList = pageContextFactory.getPageContext(namespace,pageName).getTableList();
            for (Table table:tableList){
                if (!table.isMainTable()){
                    // Copies the main row's primary alias value into data under the child's
                    // foreign key name, so foreignSql selects only the child rows that belong to
                    // this record.
                    String primaryAlias = table.getPrimaryAlias();
                    data.put(table.getJsonForeignKey(),JSONUtil.getString(json,primaryAlias));
                    // Reuses an array already present under the table name; otherwise a new one is
                    // created and attached before the rows are appended.
                    JSONArray jsonArray = JSONUtil.getJSONArray(json, table.getName());
                    SqlPara sqlPara = table.foreignSql(data);
                    List<Record> records = Db.use().query(sqlPara, DsfRecordBuild.create(table.getName()));
                    if (jsonArray == null){
                        jsonArray = new JSONArray();
                        json.put(table.getName(),jsonArray);
                    }
                    for (Record record:records){
                        jsonArray.put(toJson(record,table));
                    }
                }else {
                    // No main row ends the loop with json still null, which sends the request to
                    // the network path below.
                    Record record = Db.use().findFirst(table.primarySql(data), DsfRecordBuild.create(table.getName()));
                    if (record!=null){
                        json = toJson(record,table);
                    }else {
                        break;
                    }
                }
            }

            if (json != null){
                httpCallback.success(DsfaModel.success().setData(json));
            }else {
                // Goes to the server only on wifi or mobile; no connection or an unknown state
                // fails with a message asking the user to check the network.
                Network.INSTANCE.check(new NetworkCallback() {
                    @Override
                    public void unconnected() {
                        httpCallback.fail(error("请检查网络后重试"));
                    }

                    @Override
                    public void wifi() {
                        queryNetwork(params,httpCallback);
                    }

                    @Override
                    public void mobile() {
                        queryNetwork(params,httpCallback);
                    }

                    @Override
                    public void unknown() {
                        httpCallback.fail(error("未知网络状态，请检查网络后重试"));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpCallback.fail(error(e.getMessage()));
        }
    }

    @Override
    public void queryNetwork(final Map<String, Object> params, final HttpCallback httpCallback) {
        try {
            HttpBaseManager.doGetByQueryMap(QUERY_REQUEST, params, new HttpCallback<DsfaModel>() {
                @Override
                public void success(DsfaModel dsfaModel) {
                    if (dsfaModel.isSuccess()){
                        // Replaces params "data" with the payload as a JSON string, the form
                        // saveLocal parses. This changes the caller's map.
                        params.put("data",dsfaModel.toJSON().toString());
                        netDataSaveLocal(params);
                        httpCallback.success(dsfaModel);
                    }else {
                        httpCallback.fail(error(dsfaModel.getMessage()));
                    }
                }

                @Override
                public void fail(HttpError httpError) {
                    httpCallback.fail(error(httpError.getErrorMsg()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            httpCallback.fail(error(e.getMessage()));
        }
    }


    /**
     * Save without a callback and without sync: no SyncInfo is queued, no upload starts, and
     * errors are only printed.
     */
    public void netDataSaveLocal(Map<String, Object> params) {
        saveLocal(params,null,false);
    }

    @Override
    public void saveLocal(final Map<String, Object> params, final HttpCallback httpCallback,final boolean isSync) {
        try {
            final String namespace = (String) params.get("namespace");
            final String pageName = (String) params.get("pageName");
            String data = (String) params.get("data");
            PageContext pageContext = pageContextFactory.getPageContext(namespace, pageName);
            // The data is reordered by the page context and split into per-table writes. The first
            // table in the list is used as the main table whose pk value identifies the SyncInfo.
            final JSONObject jsonObject = pageContext.sortJsonData(new JSONObject(data));
            final List<Table> tableList = pageContext.byJson(jsonObject);
            // Runs every table write and the SyncInfo save in one transaction, so a failure in any
            // of them keeps the queue and the tables consistent with each other.
            Db.use().callInTx(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Table table:tableList){
                        SqlPara sqlPara;
                        if (isSync){
                             sqlPara = table.buildSqlPara();
                        }else {
                             sqlPara = table.buildSqlPara(isSync);
                        }
                        Db.use().update(sqlPara);
                    }
                    if (isSync){
                        String mainPkValue = tableList.get(0).getPkValue();
                        SyncInfo syncInfo = new SyncInfo();
                        syncInfo.setData(jsonObject.toString());
                        syncInfo.setNamespace(namespace);
                        syncInfo.setPageName(pageName);
                        syncInfo.setPkValue(mainPkValue);
                        syncInfo.setOtherData(otherData(params));
                        // State "0" marks the record as saved locally but not yet accepted by the
                        // server; UploadResult counts only "1" as uploaded.
                        syncInfo.setState("0");
                        SyncInfoService.INSTANCE.save(syncInfo);
                    }
                    return true;
                }
            });

            // The callback is answered only after the transaction has committed; netDataSaveLocal
            // passes null and gets no reply.
            if (httpCallback!=null){
                pageContext.removeSubTableByDeteted(jsonObject);
                if (isSync){
                    // When offline or in an unknown state, the caller gets success with sync_state
                    // "0" (saved and pending). On wifi or mobile the queued record is uploaded at
                    // once, and uploadData reports the outcome.
                    Network.INSTANCE.check(new NetworkCallback() {
                        @Override
                        public void unconnected() {
                            httpCallback.success(DsfaModel.success().setData(jsonObject).put("sync_state","0"));
                        }

                        @Override
                        public void wifi() {
                            String mainPkValue = tableList.get(0).getPkValue();
                            uploadData(mainPkValue,httpCallback);
                        }

                        @Override
                        public void mobile() {
                            String mainPkValue = tableList.get(0).getPkValue();
                            uploadData(mainPkValue,httpCallback);
                        }

                        @Override
                        public void unknown() {
                           httpCallback.success(DsfaModel.success().setData(jsonObject).put("sync_state","0"));
                        }
                    });
                }else {
                    httpCallback.success(DsfaModel.success().setData(jsonObject));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback!=null){
                httpCallback.fail(error(e.getMessage()));
            }
        }
    }

    @Override
    public void uploadData(String pkValue, final HttpCallback httpCallback) {
        final SyncInfo syncInfo = SyncInfoService.INSTANCE.queryByPkId(pkValue);
        List<SyncInfo> params = new ArrayList<>();
        params.add(syncInfo);
        uploadData(params, new HttpCallback<UploadResult>() {
            @Override
            public void success(UploadResult uploadResult) {
                if (httpCallback!=null){
                    List<SyncInfo> data = uploadResult.getData();
                    JSONObject jsonObject = null;
                    // Stays "0" if the first returned item cannot be parsed.
                    String sync_state = "0";
                    try {
                        SyncInfo s = data.get(0);
                        jsonObject = new JSONObject(s.getData());
                        sync_state = s.getState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // If the server's data cannot be parsed, the locally queued JSON is
                        // returned instead, so the caller still gets the saved record.
                        if (jsonObject == null){
                            try {
                                jsonObject = new JSONObject(syncInfo.getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        httpCallback.success(DsfaModel.success().setData(jsonObject).put("sync_state",sync_state));
                    }
                }
            }

            @Override
            public void fail(HttpError httpError) {
                if (httpCallback!=null){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(syncInfo.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A failed upload is still reported as success with sync_state "2", carrying
                    // the locally saved data.
                    httpCallback.success(DsfaModel.success().setData(jsonObject).put("sync_state","2"));
                }
            }
        });
    }

    @Override
    public void uploadData(final HttpCallback httpCallback) {
        List<SyncInfo> params = SyncInfoService.INSTANCE.queryAll();
        if (params == null || params.size()==0){
            httpCallback.success(DsfaModel.success().setData(new UploadResult().toJSONObject()));
        }else {
            uploadData(params, new HttpCallback<UploadResult>() {
                @Override
                public void success(UploadResult uploadResult) {
                    httpCallback.success(DsfaModel.success().setData(uploadResult.toJSONObject()));
                }

                @Override
                public void fail(HttpError httpError) {
                    if (httpCallback!=null){
                        httpCallback.fail(httpError);
                    }
                }
            });
        }
    }

    /**
     * Sends the list as {"syncInfoList": [...]}. On a success flag it stores the returned states
     * and writes the returned data into the local tables; a false flag fails with the server's
     * message.
     */
    private void uploadData(List<SyncInfo> params, final HttpCallback<UploadResult> httpCallback){
        try {
            JSONArray jsonArray = new JSONArray();
            for (SyncInfo s:params){
                jsonArray.put(s.toJson());
            }
            Map<String,Object> p = new HashMap<>();
            p.put("syncInfoList",jsonArray);
            HttpBaseManager.doPostByMap(UPLOAD_REQUEST, p, new HttpCallback<UploadResult>() {
                @Override
                public void success(UploadResult uploadResult) {
                    if (uploadResult.isSuccess()){
                        List<SyncInfo> datas =  uploadResult.getData();
                        // Stores the returned sync states before the local tables are updated from
                        // the same data.
                        SyncInfoService.INSTANCE.saveUploadReturnData(datas);
                        try {
                            saveServerReturnData(datas);
                        } catch (Exception e) {
                            LogHelper.e("同步返回数据失败",e.getMessage());
                            e.printStackTrace();
                            if (httpCallback!=null){
                                httpCallback.fail(error(e.getMessage()));
                            }
                        }
                        if (httpCallback!=null){
                            httpCallback.success(uploadResult);
                        }
                    }else {
                        if (httpCallback!=null){
                            httpCallback.fail(error(uploadResult.getMessage()));
                        }
                    }
                }

                @Override
                public void fail(HttpError httpError) {
                    LogHelper.e("同步失败",httpError.getErrorMsg());
                    if (httpCallback!=null){
                        httpCallback.fail(error(httpError.getErrorMsg()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback!=null){
                httpCallback.fail(error(e.getMessage()));
            }
        }
    }

    /**
     * Each returned item is written locally as a plain save without sync. A failing item is
     * printed and the remaining items are still saved.
     */
    private void saveServerReturnData(List<SyncInfo> data){
        if (data==null || data.size()==0){
            return;
        }
        for (SyncInfo s:data){
            try {
                Map<String,Object> params = new HashMap<>();
                params.put("namespace",s.getNamespace());
                params.put("pageName",s.getPageName());
                params.put("data",s.getData());
                netDataSaveLocal(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取除了 namespace pagename data 以外的信息保存到syncinfo表中
     */
    private String otherData(Map<String, Object> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key:params.keySet()){
            if ("namespace".equals(key) || "pageName".equals(key) || "data".equals(key)){
                continue;
            }
            jsonObject.put(key,params.get(key));
        }
        return jsonObject.toString();
    }

    /**
     * Turns a row into JSON and merges the columns that share a double key into one value. Each
     * column value is split on "^", and the i-th part goes into the i-th object under that
     * column's child key. Example: columns with child keys a="x^y" and b="1^2" become
     * [{a:x,b:1},{a:y,b:2}] under the double key. The source columns are then removed from the
     * row.
     */
    private JSONObject toJson(Record record,Table table) throws JSONException {
        JSONObject jsonObject = new JSONObject(record.getColumns());
        Map<String, List<Column>> doubleColumns = table.getDoubleColumnMap();
        for (String key:doubleColumns.keySet()){
            List<Column> columns = doubleColumns.get(key);
            String doubleKey = columns.get(0).getDoubleJsonKey();
            JSONArray jsonArray = new JSONArray();
            for (Column column:columns){
                String value = JSONUtil.getString(jsonObject, column.getJsonKey());
                // A null column value adds no parts, but the column is still removed below.
                if (value!=null){
                    String[] split = value.split("\\^");
                    for (int i=0;i<split.length;i++){
                        JSONObject tmp;
                        if (jsonArray.length()<i+1){
                            tmp = new JSONObject();
                            jsonArray.put(tmp);
                        }else {
                            tmp = jsonArray.getJSONObject(i);
                        }
                        tmp.put(column.getDoubleJsonChildKey(),split[i]);
                    }
                }
                JSONUtil.remove(jsonObject,column.getJsonKey());
            }

            // Two or more parts are stored as an array, none as an empty object, and exactly one
            // as that single object rather than a one-element array.
            if (jsonArray.length() > 1){
                jsonObject.put(doubleKey,jsonArray);
            }else if (jsonArray.length() == 0){
                jsonObject.put(doubleKey,new JSONObject());
            }else {
                jsonObject.put(doubleKey,jsonArray.get(0));
            }
        }
        return jsonObject;
    }

    /**
     * All local failures carry the state DsfaModel.ERROR, the same code an error() model uses.
     */
    private HttpCallback.HttpError error(String errorMsg ){
        return new HttpCallback.HttpError(errorMsg,DsfaModel.ERROR);
    }

    /**
     * Builds Records whose column keys are prefixed with the table name, for example key k in
     * table t becomes "t.k". _id is the exception and keeps its plain name, which is what the _id
     * lookup in queryLocal reads.
     */
    private static class DsfRecordBuild extends CustomRecordBuilder{

        private String tableName;

        public DsfRecordBuild(String tableName) {
            this.tableName = tableName;
        }

        public static DsfRecordBuild create(String tableName) {
            return new DsfRecordBuild(tableName);
        }

        @Override
        protected void putValue(Record record, String key, Object value) {
            if ("_id".equals(key)){
                record.set(key, value);
            }else {
                record.set(tableName+"."+key,value);
            }

        }
    }
}
