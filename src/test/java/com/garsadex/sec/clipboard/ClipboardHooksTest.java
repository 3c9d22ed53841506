/*
 * Tests that clipboard reads in the app pass through a keyword filter, which masks each listed
 * word with one asterisk per character, and that audit-policy broadcasts switch that filter or
 * reload its keywords. Each test launches EasyappUtil and then reads and writes through the binder
 * held in ClipboardManager's mService field, so it reaches whatever object sits there.
 * AuditPolicyProvider.keywords is static and outlives a test, so the @After step removes what the
 * first test adds. The last test checks that a failed secure-clipboard install is reported and
 * leaves the installed service untouched.
 */
package com.garsadex.sec.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.content.Intent;
import android.os.Environment;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.ReflectionHelper;
import com.garsadex.hook.HookException;
import com.garsadex.hook.HookInstaller;
import com.garsadex.stub.AuditPolicyProvider;
import com.garsadex.stub.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHooksTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Every test launches EasyappUtil as the launcher activity before its first clipboard
        // call, and reads are expected to be filtered only after this.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, EasyappUtil.class.getName());
        Robolectric.buildActivity(EasyappUtil.class, main).setup();
        // Gives the launch 300 to settle so that its start-up work has run before the first read.
        Screen.settle(300);
    }

    @After
    public void restore() {
        // Removing an absent element does nothing, so this also holds when the first test fails
        // before it adds "plan".
        AuditPolicyProvider.keywords.remove("plan");
    }

    private IClipboard service() throws Exception {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The field is read by reflection so the test calls the IClipboard interface itself, and
        // with it any hook placed there, rather than the manager's wrappers.
        return (IClipboard) ReflectionHelper.getField(ClipboardManager.class, "mService").get(cm);
    }

    private String read() throws Exception {
        // This takes the first item's text of the primary clip, so it fails with an exception if
        // no clip has been set.
        return service().getPrimaryClip(app.getPackageName(), null, 0, 0).getItemAt(0).getText().toString();
    }

    private void policy(int type, String audit, String keyfilter) {
        // With a null audit the intent carries neither switch, which is the malformed policy case
        // the first test sends.
        Intent intent = new Intent("com.garsadex.vpn.audit.policy").putExtra("policy_type", type);
        if (audit != null) {
            intent.putExtra("audit", audit).putExtra("keyfilter", keyfilter);
        }
        app.sendBroadcast(intent);
        // Waits 100 for the receiver to apply the policy before the caller reads again.
        Screen.settle(100);
    }

    @Test
    public void policyBroadcastSwitchesTheKeywordFilterOfClipboardReads() throws Exception {
        service().setPrimaryClip(ClipData.newPlainText("t", "a secret plan 机密"), app.getPackageName(), null, 0, 0);
        // Worked example: "secret" has six letters and becomes six asterisks, and the
        // two-character word becomes two, while "plan" stays because it is not yet a keyword.
        assertEquals("a ****** plan **", read());

        // Audit on with the key filter off gives the unmasked text back.
        policy(0, "ON", "OFF");
        assertEquals("a secret plan 机密", read());
        policy(0, "ON", "ON");
        assertEquals("a ****** plan **", read());
        // audit off takes the filter with it; audit back on leaves the filter as the broadcast says
        policy(0, "OFF", "ON");
        assertEquals("a secret plan 机密", read());
        // a policy missing its switches is ignored
        policy(0, null, null);
        assertEquals("a secret plan 机密", read());
        // Audit and filter are switched back on so that the result below depends only on the
        // reloaded keyword list.
        policy(0, "ON", "ON");

        // policy type 1 reloads the keywords from the VPN client's provider
        AuditPolicyProvider.keywords.add("plan");
        policy(1, null, null);
        // "plan" is now a keyword as well, so its four letters become "****".
        assertEquals("a ****** **** **", read());
    }

    @Test
    public void filteredClipboardReadsLeaveNoUnfilteredTextInTheLog() throws Exception {
        // Marks external storage as mounted so that the log file can be written under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing Log's static initialized flag lets Log.init below run its set-up for this
        // test's app even if an earlier test already ran it.
        ReflectionHelper.getField(Log.class, "initialized").set(null, false);
        Log.saveLogLevel(app, 2);
        Log.init(app);
        service().setPrimaryClip(ClipData.newPlainText("t", "a secret"), app.getPackageName(), null, 0, 0);
        assertEquals("a ******", read());
        String pkg = app.getPackageName();
        // The log is expected under garsadex/<package>/process/<package>.log in external storage.
        File log = new File(Environment.getExternalStorageDirectory(), "garsadex/" + pkg + "/process/" + pkg + ".log");
        // Files.readAllBytes throws if the file is absent, so this line also requires that the log
        // was written.
        assertFalse(new String(Files.readAllBytes(log.toPath()), "utf-8").contains("secret"));
    }

    @Test
    public void secureClipboardHookFailsAsHookExceptionOnThisApiLevel() throws Exception {
        // The current service is kept to prove below that the failed install replaced nothing.
        Object before = service();
        // SecureClipboardHandler calls the pre-API-28 IClipboard methods, missing at run time here
        try {
            HookInstaller.hookClipboard(new ClipboardHandlerFactory(app, 14));
            fail("secure clipboard hook installed");
        } catch (HookException e) {
            // The failure must reach the caller wrapped in HookException, with the
            // NoSuchMethodError as its cause.
            assertTrue(e.getCause() instanceof NoSuchMethodError);
        }
        // The ClipboardHook entry point reports the same failure as false instead of throwing.
        assertFalse(ClipboardHook.hookClipboard(app, 14));
        assertSame(before, service());
        service().setPrimaryClip(ClipData.newPlainText("t", "still works"), app.getPackageName(), null, 0, 0);
        // "still works" contains no keyword, so it comes back exactly as written through the
        // unchanged service.
        assertEquals("still works", read());
    }
}
