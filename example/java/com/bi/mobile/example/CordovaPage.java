package com.bi.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands where the web page stands: calls plugins through Cordova's own bridge as cordova.exec
 * does (jsExec, then polling for later results) and decodes what the page would receive.
 */
public class CordovaPage {

    /** One result the page gets: ok (status OK or NO_RESULT), the status code and the message. */
    public static class Reply {
        public final boolean ok;
        public final int status;
        public final String message;

        Reply(boolean ok, int status, String message) {
            this.ok = ok;
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString() {
            return (ok ? "OK " : "ERROR ") + message;
        }
    }

    private final CordovaBridge bridge;
    private final int secret;
    private int callbackId;
    private int toastsSeen;

    public CordovaPage(CordovaActivity activity) throws Exception {
        CordovaWebView appView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        Object engine = appView.getEngine();
        bridge = (CordovaBridge) field(engine.getClass(), "bridge").get(engine);
        // what cordova.js does on start: the polling bridge mode (0) and the bridge secret
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
        toastsSeen = ShadowToast.shownToastCount();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs one call, then waits up to waitMs for its first result (background work included). */
    public List<Reply> exec(String service, String action, String jsonArgs, long waitMs) throws Exception {
        String args = new JSONArray().put(new org.json.JSONObject(jsonArgs == null || jsonArgs.isEmpty() ? "{}" : jsonArgs)).toString();
        List<Reply> replies = new ArrayList<>();
        decode(bridge.jsExec(secret, service, action, service + (++callbackId), args), replies);
        replies.addAll(poll(replies.isEmpty() ? waitMs : 0));
        return replies;
    }

    public List<Reply> exec(String service, String action, String jsonArgs) throws Exception {
        return exec(service, action, jsonArgs, 5000);
    }

    /** Results that arrived later, waiting up to waitMs for the first one. */
    public List<Reply> poll(long waitMs) throws Exception {
        List<Reply> replies = new ArrayList<>();
        long end = System.currentTimeMillis() + waitMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            decode(bridge.jsRetrieveJsMessages(secret, false), replies);
            if (!replies.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return replies;
    }

    /** Texts of the toasts shown since the last call. */
    public List<String> newToasts() throws Exception {
        List<String> texts = toasts(toastsSeen);
        toastsSeen += texts.size();
        return texts;
    }

    /** Texts of the toasts shown, from the given one on. */
    public static List<String> toasts(int from) throws Exception {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Field text = field(ShadowToast.class, "text");
        for (int i = from; i < shown.size(); i++) {
            texts.add(String.valueOf(text.get(shadowOf(shown.get(i)))));
        }
        return texts;
    }

    /** Packed messages "<length> <message>"; a message "S|F, keepCallback, status, id, payload". */
    private static void decode(String packed, List<Reply> into) {
        int i = 0;
        while (packed != null && i < packed.length()) {
            int space = packed.indexOf(' ', i);
            int length = Integer.parseInt(packed.substring(i, space));
            String message = packed.substring(space + 1, space + 1 + length);
            i = space + 1 + length;
            if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                continue;
            }
            int statusEnd = message.indexOf(' ');
            int idEnd = message.indexOf(' ', statusEnd + 1);
            int status = Integer.parseInt(message.substring(2, statusEnd));
            into.add(new Reply(message.charAt(0) == 'S', status, payload(message.substring(idEnd + 1))));
        }
    }

    private static String payload(String encoded) {
        if (encoded.isEmpty()) {
            return "";
        }
        switch (encoded.charAt(0)) {
            case 's':
                return encoded.substring(1);
            case 'n':
                return encoded.substring(1);
            case 't':
                return "true";
            case 'f':
                return "false";
            case 'N':
                return "null";
            default:
                return encoded;
        }
    }
}
