/*
 * Holds the SyncInfo list returned by the upload endpoint and turns it into a summary for the
 * caller. toJSONObject splits the items by state: state "1" counts as a success and every other
 * state counts as an error. It reports total, successCount and errorCount with the two groups as
 * JSON arrays.
 */
package com.bi.mobile.plugins.offLine.model;

import com.bi.mobile.dream_http.entity.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult extends HttpEntity<List<SyncInfo>> {


    private List<SyncInfo> data;

    @Override
    public List<SyncInfo> getData() {
        return data;
    }

    /**
     * Returns the stored list rather than this, unlike DsfaModel.setData.
     */
    @Override
    public List<SyncInfo> setData(List<SyncInfo> data) {
        this.data = data;
        return this.data;
    }

    /**
     * An item whose toJson throws is printed and left out, so an array can be shorter than the
     * count reported next to it.
     */
    private JSONArray toJSONArray(List<SyncInfo> data){
        JSONArray jsonArray = new JSONArray();
        for (SyncInfo s:data){
            try {
                jsonArray.put(s.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public JSONObject toJSONObject() {
        // A missing list is replaced by an empty one, so an empty result gives total 0, both
        // counts 0 and two empty arrays. The offline service relies on this for an empty upload
        // queue.
        if (this.data==null){
            this.data = new ArrayList<>();
        }
        JSONObject jsonObject = new JSONObject();
        // Example: states "1", "0", "2" give total 3, successCount 1 and errorCount 2; an unknown
        // state such as "9" also falls into errorData.
        int total = this.data.size();
        List<SyncInfo> succedList = new ArrayList<>();
        List<SyncInfo> errorList = new ArrayList<>();
        // only state "1" counts as uploaded successfully
        for (SyncInfo s:this.data){
            switch (s.getState()){
                case "0":
                    errorList.add(s);
                    break;
                case "1":
                    succedList.add(s);
                    break;
                case "2":
                    errorList.add(s);
                    break;
                 default:
                     errorList.add(s);
                     break;
            }
        }
        try {
            jsonObject.put("total",total);
            jsonObject.put("successCount",succedList.size());
            jsonObject.put("errorCount",errorList.size());
            jsonObject.put("successData",toJSONArray(succedList));
            jsonObject.put("errorData",toJSONArray(errorList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
