/*
 * Resets static state by reflection in beforeTest. Each listed class is loaded through the test
 * sandbox's class loader. Its static Map fields are emptied and its other non-final static object
 * fields are set to null, and only after that does Robolectric's own beforeTest run. Test classes
 * opt in with @RunWith(AppTestRunner.class).
 */
package com.bi.mobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric keeps one class loader for many tests, so the project's singletons would carry one
 * test's app, files and database into the next: they are cleared before each test's app starts.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Fully qualified class names. A name that cannot be loaded is skipped, so the list may name
     * classes that a build lacks.
     */
    private static final String[] SINGLETONS = {
            "com.bi.mobile.utils.BiConfig",
            "com.bi.mobile.utils.DebugCfgHelper",
            "com.bi.mobile.utils.SharedPreferencesUtil",
            "com.bi.mobile.utils.AssetsCopyer",
            "com.bi.mobile.utils.RetrofitTool",
            "com.bi.mobile.dao.Db",
            "com.bi.mobile.dao.manager.RecordManager",
            "com.bi.mobile.dao.manager.WjTapeManager",
            "com.bi.mobile.dao.manager.VersionManager",
            "com.bi.mobile.plugins.record.RecordPluginUtils",
            "com.bi.mobile.plugins.tapeUpload.TapeUploadUtil",
            "com.bi.mobile.plugins.offLine.PageContextFactory",
            "com.bi.mobile.plugins.imageVideoPicker.videoPicker.DefineImagePicker",
            "com.bi.mobile.syn.ZipUtil",
            "android.support.v4.content.FileProvider",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                // The sandbox class loader is the one the test's code runs in; a plain
                // Class.forName from this runner would reach other copies of these classes.
                type = sandbox.getRobolectricClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Primitive statics such as counters or flags keep their values, and instance
                // fields are not touched.
                if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                // A Map is emptied in place, which also works for final fields that cannot be
                // reassigned.
                if (field.get(null) instanceof Map) {
                    // caches such as FileProvider's roots, made from one test's folders
                    ((Map<?, ?>) field.get(null)).clear();
                } else if (!Modifier.isFinal(modifiers)) {
                    // Final fields that are not Maps, such as constants, are left as they are.
                    field.set(null, null);
                }
            }
        }
        // Runs last, so the application is created on the cleared state.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
