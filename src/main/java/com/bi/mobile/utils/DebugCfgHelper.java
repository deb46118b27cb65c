/*
 * Provides optional debug overrides read from a "dsfm.cfg" file. When that file parses, each
 * getter returns its stored value; otherwise it returns the fallback argument. The helper is a
 * lazily created shared instance. Its contents come from fastjson, which maps JSON keys onto the
 * setters.
 */
package com.bi.mobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DebugCfgHelper {
    private boolean hasCfg = false;
    private boolean noUpdate = false;
    private String baseUrl = "";
    private String versionServerFile = "";
    private String mainUrl = "";

    public boolean isHasCfg() {
        return hasCfg;
    }

    public void setHasCfg(boolean hasCfg) {
        this.hasCfg = hasCfg;
    }

    /**
     * Without a config file the result is just the isRelease argument.
     */
    public boolean isNoUpdate(boolean isRelease) {
        if (isHasCfg()) {
            return this.noUpdate;
        } else {
            return isRelease;
        }

    }

    public void setNoUpdate(boolean noUpdate) {
        this.noUpdate = noUpdate;
    }

    public String getBaseUrl(String url) {

        // Config values win even when empty, so a file missing "baseUrl" yields "" rather than the
        // fallback.
        if (isHasCfg()) {
            return this.baseUrl;
        } else {
            return url;
        }

    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getVersionServerFile(String files) {

        if (isHasCfg()) {
            return this.versionServerFile;
        } else {
            return files;
        }

    }

    public void setVersionServerFile(String versionServerFile) {
        this.versionServerFile = versionServerFile;
    }

    public String getMainUrl(String main) {

        if (isHasCfg()) {
            return this.mainUrl;
        } else {
            return main;
        }

    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    private static DebugCfgHelper cfgHelper;

    public static DebugCfgHelper getInstance() {
        if (cfgHelper == null) {

            // This default, with hasCfg false, is kept when the file is blank or reading and
            // parsing throw.
            cfgHelper = new DebugCfgHelper();
            try {
                String json = FileHelper.readFile("dsfm.cfg");
                if (StringUtils.isNotBlank(json)) {
                    JSONObject object = JSON.parseObject(json);
                    // Keys such as "baseUrl" or "noUpdate" fill the matching setters. hasCfg is
                    // then forced to true, whatever the JSON said.
                    cfgHelper = JSON.toJavaObject(object, DebugCfgHelper.class);
                    if (cfgHelper != null) {
                        cfgHelper.setHasCfg(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cfgHelper;
    }
}
