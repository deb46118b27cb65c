/*
 * Serves version.json and package files from a StubServer folder, named through the
 * "example.server" property, and checks the version flows. VersionInfoUtil's apk and page checks
 * report integer codes through a callback, and check() waits for them. SynActivity's sync either
 * relaunches ExampleActivity, unzips a password-protected package or installs an apk.
 * AppUtil.synVersion answers true or false. Tests share the server folder and the app database, so
 * each one writes the version.json it needs, or deletes it, before checking.
 */
package com.bi.mobile.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.activity.SynActivity;
import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.manager.VersionManager;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.models.Version;
import com.bi.mobile.plugins.offLine.PageContextFactory;
import com.bi.mobile.syn.ZipFileDialog;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Version checks (launcher, apk, page packages) and SynActivity's sync against the stand-in server. */
@RunWith(AppTestRunner.class)
public class VersionUpdateTest {
    /**
     * Version 2.0, type "0", package app.zip with zip password "pw"; some tests change fields by
     * text replacement.
     */
    private static final String ZIP = "{\"version\":{\"version\":\"2.0\",\"type\":\"0\",\"path\":\"app.zip\",\"zipPasswd\":\"pw\"}}";
    private static File folder;
    private static StubServer server;
    private PackageManager pm;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        server = StubServer.start(0, folder);
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        pm = ExampleRun.host().getPackageManager();
    }

    private static void serve(String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(UTF_8));
    }

    /** a zip of (name, text) pairs, encrypted when a password is given */
    private static void serveZip(String name, String password, String... entries) throws Exception {
        new File(folder, name).delete();
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(password != null);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zip = new ZipFile(new File(folder, name), password == null ? null : password.toCharArray())) {
            for (int i = 0; i < entries.length; i += 2) {
                p.setFileNameInZip(entries[i]);
                zip.addStream(new ByteArrayInputStream(entries[i + 1].getBytes(UTF_8)), p);
            }
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    /**
     * Polls up to 250 times, 20 ms apart, without failing on timeout; the last idle runs tasks
     * queued during the final poll.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installed(String versionName) {
        // Sets the installed versionName that the apk check compares with the served version.
        shadowOf(pm).getInternalMutablePackageInfo("com.dsfa.hybridmobilelib").versionName = versionName;
    }

    /**
     * code stays 0 until the callback runs, so a timeout returns 0; the array holder is needed
     * because the lambda can only capture effectively final variables.
     */
    private static int check(Activity activity, boolean apk) throws Exception {
        final int[] code = {0};
        VersionInfoUtil.VersionCallback callback = c -> code[0] = c;
        if (apk) {
            VersionInfoUtil.checkApkVersion(activity, callback);
        } else {
            VersionInfoUtil.checkPagerVersion(activity, callback);
        }
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    /**
     * page("main", "page.zip", null) gives
     * {"pageVersions":[{"id":"main","version":"2.0","path":"page.zip"}]}; a sql adds a "sqls" list
     * with one entry under the same id.
     */
    private static String page(String id, String zip, String sql) {
        return "{\"pageVersions\":[{\"id\":\"" + id + "\",\"version\":\"2.0\",\"path\":\"" + zip + "\""
                + (sql == null ? "" : ",\"sqls\":[{\"id\":\"" + id + "\",\"sql\":\"" + sql + "\"}]") + "}]}";
    }

    @Test
    public void launcherWithVersionCheckOn() throws Exception {
        // online: appInit follows the apk check whatever its code (no version file: 3)
        new File(folder, "version.json").delete();
        BiConfig.getInstance().isOnline(true);
        ExampleActivity online = ExampleRun.start();
        waitFor(() -> online.autoLogin != null);
        assertEquals(Boolean.TRUE, online.autoLogin);

        // offline: the page check follows; an update (1) rebuilds the page context before appInit
        BiConfig.getInstance().isOnline(false);
        // A page row naming table T1 is inserted and read back first, so the later "T2" shows that
        // the package SQL ran and the context was rebuilt.
        Db.getDaoSession().getDatabase().execSQL("INSERT INTO PAGE_TABLE (NAMESPACE,PAGE_NAME,TABLE_NAME,MAIN_TABLE,SORT) VALUES ('ns','p','T1',1,0)");
        assertEquals("T1", PageContextFactory.newInstance().getPageContext("ns", "p").getTableList().get(0).getName());
        serveZip("page.zip", null, "index.html", "<h1>new</h1>");
        serve("version.json", page("main", "page.zip", "UPDATE PAGE_TABLE SET TABLE_NAME='T2'"));
        ExampleActivity offline = ExampleRun.start();
        waitFor(() -> offline.autoLogin != null);
        assertTrue(ShadowToast.showedToast("有数据并更新完成"));
        assertEquals("T2", PageContextFactory.newInstance().getPageContext("ns", "p").getTableList().get(0).getName());
        // The page zip is unpacked into the activity's files dir under www/.
        assertEquals("<h1>new</h1>", read(new File(offline.getFilesDir(), "www/index.html")));

        // a broken package (4): only a toast, no appInit
        serve("bad.zip", "not a zip");
        serve("version.json", page("other", "bad.zip", null));
        ExampleActivity broken = ExampleRun.start();
        waitFor(() -> ShadowToast.showedToast("下载或解压失败"));
        assertTrue(ShadowToast.showedToast("下载或解压失败"));
        assertNull(broken.autoLogin);
    }

    @Test
    public void apkCheckDownloadsOnlyANewerApkAndInstallsOnceAllowed() throws Exception {
        // its start stops at the permission prompt: no version check
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        File apk = new File(BiConfig.getApkFilePath(), "dafa.apk");
        serve("app.apk", "apk 1.1");
        serve("version.json", "{\"version\":{\"version\":\"1.1\",\"type\":\"1\",\"path\":\"app.apk\"}}");
        // Served and installed versions are equal, giving code 2, and nothing is downloaded.
        installed("1.1");
        assertEquals(2, check(activity, true));
        assertFalse(apk.exists());

        installed("1.0");
        shadowOf(pm).setCanRequestPackageInstalls(false);
        // With an older install the apk is downloaded and code 1 returned; because installs are
        // not allowed, the unknown-sources settings screen is requested with request code 1.
        assertEquals(1, check(activity, true));
        assertEquals("apk 1.1", read(apk));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Once installs are allowed, returning RESULT_OK from that screen starts the install
        // intent for the downloaded file.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/apkfiles/dafa.apk"));
    }

    @Test
    public void pagePackageCodes() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        new File(folder, "version.json").delete();
        // No version.json gives 3.
        assertEquals(3, check(activity, false));

        serveZip("page.zip", null, "index.html", "<h1>2.0</h1>");
        serve("version.json", page("main", "page.zip", "CREATE TABLE T_NEW (A TEXT)"));
        // A new package gives 1: it is unpacked, its version stored and its SQL saved under the
        // page id.
        assertEquals(1, check(activity, false));
        assertEquals("<h1>2.0</h1>", read(new File(BiConfig.getInstance().getWebFilePath(), "index.html")));
        assertEquals("2.0", Db.getDaoSession().getVersionInfoDao().load("main").getVersion());
        assertEquals("main", Db.getDaoSession().getWebSqlInfoDao().load("main").getVersionId());
        // This insert only works because the package's CREATE TABLE was run.
        Db.getDaoSession().getDatabase().execSQL("INSERT INTO T_NEW VALUES ('a')");
        // The same version again gives 2.
        assertEquals(2, check(activity, false));

        serve("bad.zip", "not a zip");
        serve("version.json", page("b", "bad.zip", null));
        // A file that is not a zip gives 4; SQL on a missing table gives 5 and stores no version
        // for that page.
        assertEquals(4, check(activity, false));
        serve("version.json", page("c", "page.zip", "INSERT INTO NO_TABLE VALUES (1)"));
        assertEquals(5, check(activity, false));
        assertNull(Db.getDaoSession().getVersionInfoDao().load("c"));
        // the package's own SQL removes the version table, so saving the version fails
        serve("version.json", page("d", "page.zip", "DROP TABLE VERSION_INFO"));
        assertEquals(6, check(activity, false));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(VersionInfoUtil.compareVersion("1.10", "1.9") > 0);
        assertTrue(VersionInfoUtil.compareVersion("1.2", "1.2.1") < 0);
        // Parts compare as numbers, so 10 beats 9, a shorter version is lower when its parts
        // match, a missing part counts as 0, and any version beats null.
        assertEquals(0, VersionInfoUtil.compareVersion("2.0", "2"));
        assertTrue(VersionInfoUtil.compareVersion("1.0", null) > 0);
    }

    private static SynActivity syn(boolean reset) {
        // The RESET extra is set either way, so both the reset and the normal path can be started.
        return Robolectric.buildActivity(SynActivity.class, new Intent().putExtra(SynActivity.Key.RESET, reset)).setup().get();
    }

    private static void assertRelaunched(SynActivity syn) throws Exception {
        // Waits for an activity start, then checks it is ExampleActivity with
        // FLAG_ACTIVITY_CLEAR_TOP while SynActivity is finishing.
        waitFor(() -> shadowOf(syn).peekNextStartedActivity() != null);
        Intent launch = shadowOf(syn).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(syn.isFinishing());
    }

    @Test
    public void synResetOrNoUpdateWithoutStoredVersionRelaunches() throws Exception {
        assertRelaunched(syn(true));
        installed("2.0");
        serve("version.json", ZIP);
        // No stored Version is saved here; with 2.0 both installed and served, the sync
        // relaunches.
        assertRelaunched(syn(false));
    }

    @Test
    public void synZipIsUnzippedWithItsPasswordSavedAndRestarts() throws Exception {
        // type 2, and the stored version installs by zip (apkInstall 2)
        Version stored = new Version();
        stored.setVersion("1.0");
        stored.setApkInstall(2);
        VersionManager.getInstance().saveVersion(stored);
        serveZip("app.zip", "pw", "www/index.html", "<h1>2.0</h1>");
        // The replace yields type "2" with apkPath "apk/app.apk" and zipPath "app.zip", keeping
        // zipPasswd "pw", to match the stored version's apkInstall 2.
        serve("version.json", ZIP.replace("\"type\":\"0\",\"path\"", "\"type\":\"2\",\"apkPath\":\"apk/app.apk\",\"zipPath\""));
        SynActivity syn = syn(false);
        // The ZipFileDialog shows while unzipping and is closed by the time of the relaunch.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ZipFileDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZipFileDialog);
        assertRelaunched(syn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("<h1>2.0</h1>", read(new File(syn.getFilesDir(), "www/index.html")));
        assertEquals("2.0", VersionManager.getInstance().getVersion().getVersion());
    }

    @Test
    public void synApkIsDownloadedAndInstalled() throws Exception {
        installed("1.0");
        serve("new.apk", "apk 2.0");
        serve("version.json", "{\"version\":{\"version\":\"2.0\",\"type\":\"1\",\"path\":\"new.apk\"}}");
        SynActivity syn = syn(false);
        waitFor(() -> shadowOf(syn).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(syn).getNextStartedActivity().getType());
        // The apk is saved under the app storage directory in apk/, keeping the served file name.
        assertEquals("apk 2.0", read(new File(FileHelper.getAppStorageDirectory(syn) + "/apk/new.apk")));
    }

    @Test
    public void synCallbacks() throws Exception {
        SynActivity syn = syn(true);
        Version stored = new Version();
        stored.setVersion("2.0");
        VersionManager.getInstance().saveVersion(stored);
        serve("version.json", ZIP);
        // Stored and served are both 2.0, so the callback gets TRUE.
        assertEquals(Boolean.TRUE, synVersion(syn));

        // newer, but its zip is not on the server
        serve("version.json", ZIP.replace("2.0", "3.0").replace("app.zip", "missing.zip"));
        assertEquals(Boolean.FALSE, synVersion(syn));
        assertTrue(ShadowToast.showedToast("更新失败"));

        serve("version.json", "not json");
        // A body that is not JSON also answers FALSE.
        assertEquals(Boolean.FALSE, synVersion(syn));
    }

    private static Boolean synVersion(Activity activity) throws Exception {
        // null means the callback has not run yet; waitFor gives up after its polls, in which case
        // null is returned.
        final Boolean[] result = {null};
        AppUtil.synVersion(activity, isExist -> result[0] = isExist);
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
