/*
 * Tests for helper classes in the unnamed package. Enclosed splits them into a plain JUnit group
 * and a Robolectric group for classes that need a Context. The plain group calls each class
 * directly: array growth, factories, value classes, a builder and a reflective call. The Android
 * group uses a real MenuBuilder, shared preferences, shadowed service binding and a proxy
 * SupportSQLiteOpenHelper that records the size of the cache file when the database is opened, to
 * see whether DiskCacheFactory copied the packaged file.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.internal.view.SupportSubMenu;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solsavel.cw.crossword.CrosswordParentActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(Enclosed.class)
public class UnusedClassesTest {

    /**
     * Plain Java classes.
     */
    public static class Plain {
        @Test
        public void arrayUtilsGrowsToEightThenDoubles() {
            int[] small = ArrayUtils.appendInt(new int[0], 0, 5);
            // Appending to an empty array grows it to the minimum capacity of 8.
            assertEquals(8, small.length);
            assertEquals(5, small[0]);
            int[] full = new int[10];
            full[9] = 9;
            int[] grown = ArrayUtils.appendInt(full, 10, 10);
            // A full array of 10 doubles to 20 and keeps its old elements, with the new value at
            // index 10.
            assertEquals(20, grown.length);
            assertEquals(9, grown[9]);
            assertEquals(10, grown[10]);
            // With free room (size 11 < length 20), the same array comes back.
            assertSame(grown, ArrayUtils.appendInt(grown, 11, 11));
            String[] objects = ArrayUtils.appendObject(new String[] {"a"}, 1, "b");
            assertEquals(8, objects.length);
            assertEquals("b", objects[1]);
            assertEquals(8, ArrayUtils.newCapacity(4));
            // newCapacity returns 8 for 4 and 10 for 5: at least 8, otherwise double the given
            // size.
            assertEquals(10, ArrayUtils.newCapacity(5));
        }

        @Test
        public void deferredCallHandsItsValueToTheTarget() {
            int[] got = {0};
            // call passes 42 to the consumer and returns null.
            assertNull(new DeferredCall(v -> got[0] = v, 42).call());
            assertEquals(42, got[0]);
        }

        @Test
        public void gameComponentFactoryBuildsAFreshComponentInArgumentOrder() {
            Settings first = new Settings(), second = new Settings();
            int[] asked = {0};
            // The counting supplier shows the first settings are asked for again on each get; two
            // gets give 2.
            GameComponentFactory factory = GameComponentFactory.create(() -> { asked[0]++; return first; },
                    () -> second, StatsRepo::new, CrosswordParentActivity.Analytics::new, Vault::new);
            GameComponent component = factory.get();
            assertSame(first, component.firstSettings);
            assertSame(second, component.secondSettings);
            assertNotSame(component, factory.get());
            assertEquals(2, asked[0]);
        }

        @Test
        public void clientFactoryPassesSettingsToTheClient() {
            Settings settings = new Settings();
            assertSame(settings, ClientFactory.create(settings).settings);
        }

        @Test
        public void resultWrapperWrapsEachNewSourceAndRejectsOthers() {
            ResultSource source = new ResultSource() { };
            assertSame(source, ((WrappedResult) new ResultWrapper(() -> source).createResult()).source);
            // createResult casts the supplier's value to ResultSource, so a String fails with
            // ClassCastException.
            assertThrows(ClassCastException.class, () -> new ResultWrapper(() -> "x").createResult());
        }

        static class Base {
            /**
             * Private, so it is reachable from the anonymous subclass passed below only by looking
             * it up on the superclass.
             */
            private Object[] makePathElements(List files, File dir, List libs) {
                return new Object[] {files, dir, libs};
            }
        }

        @Test
        public void pathElementsInvokerCallsInheritedPrivateMethod() {
            ArrayList<File> files = new ArrayList<>(), libs = new ArrayList<>();
            File dir = new File("d");
            Object[] out = new PathElementsInvoker().createPathElements(new Base() { }, files, dir, libs);
            // The three arguments come back in the order files, dir, libs, showing they were
            // passed through unchanged.
            assertArrayEquals(new Object[] {files, dir, libs}, out);
        }

        @Test
        public void heartBeatResultComparesByValueAndRejectsNulls() {
            HeartBeatResult a = new HeartBeatResult("ua", Arrays.asList("2024-01-01"));
            HeartBeatResult b = new HeartBeatResult("ua", Arrays.asList("2024-01-01"));
            assertEquals(a, b);
            assertEquals(a.hashCode(), b.hashCode());
            assertNotEquals(a, new HeartBeatResult("ua", Collections.emptyList()));
            assertEquals("Null userAgent", assertThrows(NullPointerException.class,
                    () -> new HeartBeatResult(null, Collections.emptyList())).getMessage());
            assertEquals("Null usedDates", assertThrows(NullPointerException.class,
                    () -> new HeartBeatResult("ua", null)).getMessage());
        }

        @Test
        public void requestMetadataBuildsValuesAndNeedsEveryProperty() {
            RequestMetadata m = RequestMetadata.builder().setLabel("l").setStartTime(1).setEndTime(2).build();
            assertEquals(m, RequestMetadata.builder().setLabel("l").setStartTime(1).setEndTime(2).build());
            // Building without an end time throws IllegalStateException, so every property must be
            // set.
            assertThrows(IllegalStateException.class, () -> RequestMetadata.builder().setLabel("l").setStartTime(1).build());
        }
    }

    /**
     * Classes that need Android.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        /**
         * Robolectric's application, shared by all tests of this group.
         */
        private final Context context = RuntimeEnvironment.getApplication();

        /**
         * An appcompat sub-menu that also implements SupportSubMenu, for passing to wrapSubMenu.
         */
        static class CompatSubMenu extends SubMenuBuilder implements SupportSubMenu {
            CompatSubMenu(Context c, MenuBuilder m, MenuItemImpl i) {
                super(c, m, i);
            }
        }

        @Test
        public void menuWrapperReusesWrappersAndRemovesByGroupAndId() {
            MenuBuilder menu = new MenuBuilder(context);
            MenuWrapper wrapper = new MenuWrapper(context) { };
            // a and c share id 7 but sit in groups 1 and 2; a, b and d are in group 1.
            MenuItem a = menu.add(1, 7, 0, "a"), b = menu.add(1, 8, 0, "b"), c = menu.add(2, 7, 0, "c");
            MenuItem d = menu.add(1, 9, 0, "d");
            MenuItem wrapped = wrapper.wrapMenuItem(a);
            assertSame(wrapped, wrapper.wrapMenuItem(a));
            // Passing a wrapper in returns that same wrapper, not a wrapper of it.
            assertSame(wrapped, wrapper.wrapMenuItem(wrapped));
            for (MenuItem item : new MenuItem[] {b, c, d}) wrapper.wrapMenuItem(item);
            wrapper.removeItemById(7);
            assertEquals(3, wrapper.menuItemMap.size());
            // removeItemById drops only one of the two items with id 7, so three of four remain
            // and exactly one of a or c is gone.
            assertTrue(wrapper.menuItemMap.containsKey(a) ^ wrapper.menuItemMap.containsKey(c));
            wrapper.wrapMenuItem(a);
            wrapper.wrapMenuItem(c);
            // three of the four are in group 1, so two of them sit side by side
            wrapper.removeItemsByGroup(1);
            // Only c, the single group-2 item, is left.
            assertEquals(1, wrapper.menuItemMap.size());
            MenuItem wrappedC = wrapper.menuItemMap.get(c);
            assertNotNull(wrappedC);
            wrapper.clearCaches();
            // clearCaches empties the map, so wrapping c again makes a new wrapper.
            assertNotSame(wrappedC, wrapper.wrapMenuItem(c));

            SubMenu sub = new CompatSubMenu(context, menu, (MenuItemImpl) a);
            assertSame(wrapper.wrapSubMenu(sub), wrapper.wrapSubMenu(sub));
        }

        @Test
        public void splitInstallPrefsReadsAndClearsModules() {
            SplitInstallPrefs prefs = new SplitInstallPrefs(context);
            assertTrue(prefs.getModulesToUninstall().isEmpty());
            prefs.getPrefs().edit().putStringSet("modules_to_uninstall_if_emulated", Collections.singleton("m")).commit();
            assertEquals(Collections.singleton("m"), prefs.getModulesToUninstall());
            prefs.clearModulesToUninstall();
            assertTrue(prefs.getModulesToUninstall().isEmpty());
            // Clearing leaves the key in place while the module set reads empty.
            assertTrue(prefs.getPrefs().contains("modules_to_uninstall_if_emulated"));
        }

        @Test
        public void unbindTaskUnbindsOnlyAfterTheLastPendingCall() {
            ComponentName name = new ComponentName(context, "x.Service");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, new Binder());
            ServiceConnectionManager manager = new ServiceConnectionManager(context, new Intent().setComponent(name));
            // Two binds make two pending calls against one shadowed service binding.
            manager.bind();
            manager.bind();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(ServiceConnectionManager.getService(manager));
            new UnbindTask(manager).releaseConnection();
            // The first release leaves one call pending, so nothing is unbound yet.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
            new UnbindTask(manager).releaseConnection();
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
            // The second release ends the last pending call, unbinds once and clears the stored
            // connection.
            assertNull(ServiceConnectionManager.getServiceConnection(manager));
            new UnbindTask(manager).releaseConnection();
            assertEquals(0, ServiceConnectionManager.getPendingCalls(manager).get());
            // A third release with nothing pending keeps the count at 0 and does not unbind again.
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        }

        private static byte[] database(int version, int size) {
            // SQLite keeps user_version as a 4-byte big-endian integer at header offset 60, and
            // ByteBuffer writes big-endian by default, so a zeroed buffer of that size reads as a
            // database of that version.
            return ByteBuffer.allocate(size).putInt(60, version).array();
        }

        private SupportSQLiteOpenHelper open(File packaged, int version, long[] sizeAtOpen) {
            SupportSQLiteOpenHelper.Factory delegate = config -> (SupportSQLiteOpenHelper) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {SupportSQLiteOpenHelper.class}, (p, m, args) -> {
                        // The proxy answers getDatabaseName with the configured name; any other
                        // call, such as getting a database, records the cache file's length at
                        // that moment and returns null.
                        if (m.getName().equals("getDatabaseName")) return config.name;
                        sizeAtOpen[0] = context.getDatabasePath(config.name).length();
                        return null;
                    });
            SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(version) {
                @Override public void onCreate(SupportSQLiteDatabase db) { }
                @Override public void onUpgrade(SupportSQLiteDatabase db, int from, int to) { }
            };
            // The packaged file is the copy source; the proxy factory stands behind it, so only
            // the file copy is exercised.
            return new DiskCacheFactory(null, packaged, delegate).create(SupportSQLiteOpenHelper.Configuration
                    .builder(context).name("cache.db").callback(callback).build());
        }

        @Test
        public void diskCacheCopiesPackagedDatabaseBeforeOpenAndOnVersionChange() throws Exception {
            File packaged = new File(context.getCacheDir(), "packaged.db");
            Files.write(packaged.toPath(), database(3, 100));
            long[] sizeAtOpen = {-1};
            open(packaged, 3, sizeAtOpen).getWritableDatabase();
            // No cache file existed, so the 100-byte packaged file is copied before the open.
            assertEquals(100, sizeAtOpen[0]);
            Files.write(context.getDatabasePath("cache.db").toPath(), database(3, 200));
            open(packaged, 3, sizeAtOpen).getReadableDatabase();
            // A cache file of the same version, 3, is kept, so its 200 bytes are seen at open.
            assertEquals(200, sizeAtOpen[0]);
            open(packaged, 4, sizeAtOpen).getReadableDatabase();
            // Asking for version 4 while the cache file says 3 makes the packaged file be copied
            // over it again, giving 100.
            assertEquals(100, sizeAtOpen[0]);
        }
    }
}
