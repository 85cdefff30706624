/*
 * Checks the catalog served by the action provider against the code. Every entry must name a
 * receiver declared in the manifest, and that receiver's input keys must match the catalog's
 * parameter names in order. The provider must answer only its catalog URI and refuse every write.
 */
package io.mellevex.iotool.library.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;

import io.mellevex.iotool.actionprovider.device.HostExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionCatalogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void catalogNamesEachDeclaredReceiverWithItsKeysInOrder() throws Exception {
        JSONArray actions = HostExample.catalog(context);
        // Adding or removing an action means changing this count.
        assertEquals(28, actions.length());
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            assertFalse(action.getString("label").isEmpty());
            String receiver = action.getString("receiver");
            // Throws when the manifest does not declare it.
            assertEquals(receiver, context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver), 0).name);
            // Requires each receiver to be an ActionReceiver with a public no-argument
            // constructor.
            ActionReceiver instance = (ActionReceiver) Class.forName(receiver).newInstance();
            JSONArray parameters = action.getJSONArray("parameters");
            String[] names = new String[parameters.length()];
            for (int p = 0; p < names.length; p++) {
                names[p] = parameters.getJSONObject(p).getString("name");
            }
            // A null result counts as no keys, which matches only an action without parameters.
            String[] keys = instance.resolveInputKeys(names);
            assertArrayEquals(receiver, names, keys == null ? new String[0] : keys);
        }
    }

    @Test
    public void providerRefusesWritesAndAnswersNullForOtherUris() {
        ContentResolver resolver = context.getContentResolver();
        Uri catalog = HostExample.CATALOG;
        assertEquals("vnd.android.cursor.item/vnd.iotool.action_types", resolver.getType(catalog));
        // Every write must throw SQLException, so hosts can only read the catalog.
        assertThrows(SQLException.class, () -> resolver.insert(catalog, new ContentValues()));
        assertThrows(SQLException.class, () -> resolver.update(catalog, new ContentValues(), null, null));
        assertThrows(SQLException.class, () -> resolver.delete(catalog, null, null));
        Uri other = Uri.parse("content://io.mellevex.iotool.actionprovider.device.ActionProvider/other");
        // An unknown path gets a null cursor and a null type rather than an exception.
        assertNull(resolver.query(other, null, null, null, null));
        assertNull(resolver.getType(other));
    }
}
