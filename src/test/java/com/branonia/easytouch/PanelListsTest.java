/*
 * Checks that slot lists written through saveList survive into a new application instance. The
 * test puts wifi in main slot 0, empties main slot 3 and puts a custom entry in favourites slot 2,
 * then saves both lists under their keys. It then builds a second EasyTouchApplication on the same
 * base context and reloads it. The calls must run in the order attach, onCreate, loadItems,
 * because the new instance has no context to read storage through until it is attached.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** Panel slots and favourites saved with saveList come back in a new application instance. */
@RunWith(RobolectricTestRunner.class)
public class PanelListsTest {

    @Test
    public void savedListsSurviveARestart() throws Exception {
        EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();
        ArrayList<AppEntry> main = app.getMainItems();
        main.set(0, ActionCatalog.wifi);
        main.set(3, null);
        app.saveList("list_main", main);
        ArrayList<AppEntry> favor = app.getFavorItems();
        // The custom entry has no counterpart in ActionCatalog, so it is checked field by field
        // (index, label, package) rather than by identity.
        AppEntry camera = new AppEntry(2000, "Camera", "");
        camera.setPackageName("com.example.camera");
        favor.set(2, camera);
        app.saveList("list_favor", favor);

        EasyTouchApplication restarted = new EasyTouchApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection is used to give the
        // hand-made instance the running application's base context, and with it the same stored
        // preferences.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        restarted.onCreate();
        restarted.loadItems();

        ArrayList<AppEntry> mainAgain = restarted.getMainItems();
        assertEquals(9, mainAgain.size());
        // assertSame proves catalog slots come back as the shared ActionCatalog objects
        // themselves, not as equal copies; untouched slot 1 and favourites slot 0 keep their
        // defaults the same way.
        assertSame(ActionCatalog.wifi, mainAgain.get(0));
        assertNull(mainAgain.get(3));
        assertSame(ActionCatalog.device, mainAgain.get(1));
        AppEntry favourite = restarted.getFavorItems().get(2);
        assertEquals(2000, favourite.getIndex());
        assertEquals("Camera", favourite.getLabel());
        assertEquals("com.example.camera", favourite.getPackageName());
        assertSame(ActionCatalog.add, restarted.getFavorItems().get(0));
        // The device page was never saved and keeps its default.
        assertSame(ActionCatalog.backNewAlt, restarted.getSettingItems().get(4));
    }
}
