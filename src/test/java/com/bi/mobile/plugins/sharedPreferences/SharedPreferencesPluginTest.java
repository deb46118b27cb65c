/*
 * Saves, reads and clears values through SharedPreferencesPlugin on a started example page,
 * checking each single reply as text in the form "OK <value>".
 */
package com.bi.mobile.plugins.sharedPreferences;

import static org.junit.Assert.assertEquals;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class SharedPreferencesPluginTest {

    /**
     * Fails unless exactly one reply came, then returns that reply's text.
     */
    private static String only(List<CordovaPage.Reply> replies) {
        assertEquals(1, replies.size());
        return replies.get(0).toString();
    }

    @Test
    public void saveGetAndClear() throws Exception {
        BiConfig.getInstance().setNoCheckVervison(true);
        CordovaPage page = new CordovaPage(ExampleRun.start());
        // Each key of the saved object is stored; the number 30 is read back as text "30", and an
        // unknown key reads as empty text, giving "OK ".
        assertEquals("OK OK", only(page.exec("SharedPreferencesPlugin", "save", "{\"name\":\"Li\",\"age\":30}")));
        assertEquals("OK Li", only(page.exec("SharedPreferencesPlugin", "get", "{\"key\":\"name\"}")));
        assertEquals("OK 30", only(page.exec("SharedPreferencesPlugin", "get", "{\"key\":\"age\"}")));
        assertEquals("OK ", only(page.exec("SharedPreferencesPlugin", "get", "{\"key\":\"unknown\"}")));
        assertEquals("OK OK", only(page.exec("SharedPreferencesPlugin", "clear", "{}")));
        // After clear, a key that was saved reads as empty too.
        assertEquals("OK ", only(page.exec("SharedPreferencesPlugin", "get", "{\"key\":\"name\"}")));
    }
}
