/*
 * Tests auto-fill across three starts of LoginFormActivity. Values typed on the first start are
 * saved to a single file under files/.easyapp_sso when the activity pauses. A later start fills
 * the fields from it and clicks the button only when the group says submit. Between starts the
 * test sets SsoMonitor back to mode 0 and reloads the groups. Before the second start it also
 * empties CustomValue's in-memory map by reflection, so the values there can only come from the
 * file.
 */
package com.garsadex.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.stub.Screen;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Auto-fill mode: control groups fill the app's form; typed values are kept encrypted for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SsoFillTest {
    /**
     * One group for LoginFormActivity with fill and submit on: two saved edit texts matched by ids
     * 1 and 2, and a button with an empty id that is matched by its coded_id instead.
     */
    static final String GROUPS = "[{\"activity\":\"LoginFormActivity\",\"fill\":true,\"submit\":true,\"controls\":["
            + "{\"type\":\"edittext\",\"id\":\"1\",\"save\":true},{\"type\":\"edittext\",\"id\":\"2\",\"save\":true},"
            + "{\"type\":\"button\",\"id\":\"\",\"coded_id\":\"0-0-2\"}]}]";

    @Test
    public void groupsFillTheFormAndKeepTypedValuesEncrypted() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EasyappUtil.class.getName());
        Robolectric.buildActivity(EasyappUtil.class, main).setup();
        Screen.settle(500);

        // First start: nothing saved, so the form is left to the user and not submitted.
        SsoMonitor.getInstance().setControls(ControlGroup.fromJson(GROUPS));
        ActivityController<LoginFormActivity> first = Robolectric.buildActivity(LoginFormActivity.class).setup();
        Screen.settle(300);
        assertEquals(0, first.get().submits);
        first.get().name.setText("alice");
        first.get().password.setText("s3cret-pw");
        // Pausing is what writes the typed values, so the file is checked straight after.
        first.pause();

        // listFiles returns null when the directory is missing, so the length check also proves
        // that the directory was made.
        File[] saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".easyapp_sso").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".sso"));
        // ISO-8859-1 maps every byte to a character, so encrypted bytes decode without loss and
        // the plain password must not appear.
        assertFalse(new String(Files.readAllBytes(saved[0].toPath()), "ISO-8859-1").contains("s3cret-pw"));

        // Next start: the monitor leaves mode 1, the values in memory are gone, the file brings them back.
        SsoMonitor.getInstance().setMode(0);
        // CustomValue's private values map is reached by reflection because the test needs it
        // empty.
        Field values = CustomValue.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map) values.get(CustomValue.getInstance())).clear();
        SsoMonitor.getInstance().setControls(ControlGroup.fromJson(GROUPS));
        LoginFormActivity second = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        Screen.settle(300);
        assertEquals("alice", second.name.getText().toString());
        assertEquals("s3cret-pw", second.password.getText().toString());
        // With submit true the button is clicked once after filling.
        assertEquals(1, second.submits);

        // A group that does not say submit fills only.
        SsoMonitor.getInstance().setMode(0);
        // Only the submit switch changes, so the fill still happens but no click follows.
        SsoMonitor.getInstance().setControls(ControlGroup.fromJson(GROUPS.replace("\"submit\":true", "\"submit\":false")));
        LoginFormActivity third = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        Screen.settle(300);
        // The map was not cleared this time, so the values may come from memory as well as from
        // the file.
        assertEquals("alice", third.name.getText().toString());
        assertEquals(0, third.submits);
    }
}
