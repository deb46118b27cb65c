package com.bi.mobile.example;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dao.Db;
import com.bi.mobile.utils.BiConfig;

/**
 * The shortest app: copies the raw database on first run and points the base URL and the version file at the server given by the
 * system property example.server (the stand-in in stubs/), default http://localhost:8090/.
 */
public class ExampleApplication extends BIApplication {

    public static String serverUrl() {
        return System.getProperty("example.server", "http://localhost:8090/");
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public void initConfig() {
        BiConfig.getInstance().setBaseUrl(serverUrl())
                .setWebFilePath(getFilesDir().getAbsolutePath() + "/www");
        // first run: the raw database is copied before anything opens it
        initDatabase(Db.DATABASE_NAME);
    }

    @Override
    public void setVersionServerFile() {
        setVersionServerFile(serverUrl() + "version.json");
    }
}
