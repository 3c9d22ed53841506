/*
 * Drives one full session. A long press turns EasyappUtil's login into SSO login, and the login
 * stops at the inject-expiry dialog. onAuthPassed is then invoked to go on: a wrong record code
 * reopens the code dialog, and the code from SsoService starts EmptyActivity. The test then checks
 * the screen upload, the verify-code screen, the unavailable-service login dialog and the
 * revoked-code warning. Every step relies on the state the one before left in the static
 * SsoService and Accounts stubs, so the order cannot change. The helpers search the view tree and
 * poll until the UI reaches the expected state.
 */
package com.garsadex.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.activity.SSOVerifyCodeActivity;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.Screen;
import com.garsadex.stub.SsoService;
import com.garsadex.test.EmptyActivity;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SSO login mode and record mode, from the start: long press, verified login, polls, uploads, failures. */
@RunWith(RobolectricTestRunner.class)
public class SsoRecordTest {
    static <T extends View> T find(View v, Class<T> type, String text) {
        // A non-null text is compared through a TextView cast, so a text search needs a TextView
        // type; a null text matches the first view of the type.
        if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((android.widget.TextView) v).getText())))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 100 give the 20 s limit, and the loop stops as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Screen.settle(100);
        }
        // A condition that never held fails here instead of letting the test go on.
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog dialog() {
        // This is the most recently created AlertDialog, so waits compare titles or messages to
        // tell dialogs apart.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog d) {
        // String.valueOf turns a null title into "null", which matches no expected title.
        return String.valueOf(shadowOf(d).getTitle());
    }

    @Test
    public void verifiedSsoLoginRecordsTheScreenAndFailuresShowDialogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Accounts.add("rec", "pw1");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, EasyappUtil.class.getName());
        EasyappUtil util = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
        // The button is looked up twice so that the wait ends only once it exists and is shown.
        waitFor(() -> find(util.getWindow().getDecorView(), Button.class, Messages.LOGIN) != null
                && find(util.getWindow().getDecorView(), Button.class, Messages.LOGIN).isShown());

        // A long press on login switches to SSO login; the real login stops at the inject expiry.
        View root = util.getWindow().getDecorView();
        Button login = find(root, Button.class, Messages.LOGIN);
        login.performLongClick();
        assertEquals(Messages.SSO_LOGIN, login.getText().toString());
        find(root, EditText.class, null).setText("rec");
        ViewGroup form = (ViewGroup) login.getParent();
        ((EditText) form.getChildAt(1)).setText("pw1");
        login.performClick();
        waitFor(() -> dialog().isShowing() && Messages.INJECT_EXPIRED.equals(String.valueOf(shadowOf(dialog()).getMessage())));

        // Behind the gate: the SSO service verifies the session, the record code is asked for.
        dialog().dismiss();
        // onAuthPassed is private and is called by reflection to go past the login gate.
        Method passed = EasyappUtil.class.getDeclaredMethod("onAuthPassed");
        passed.setAccessible(true);
        passed.invoke(util);
        waitFor(() -> dialog().isShowing() && Messages.RECORD_DIALOG_TITLE.equals(title(dialog())));
        AlertDialog codeDialog = dialog();
        // "1" is not the issued code, so the dialog is expected to come back as a new object.
        find(codeDialog.getWindow().getDecorView(), EditText.class, null).setText("1");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The check `dialog() != codeDialog` makes sure this is the new dialog after the rejection
        // and not the old one.
        waitFor(() -> dialog() != codeDialog && dialog().isShowing() && Messages.RECORD_DIALOG_TITLE.equals(title(dialog())));
        String code = SsoService.startRecording();
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(code);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued so that the next line can take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());

        // Record mode: the record server asks for the screen; the upload brings the controls and a PNG.
        Robolectric.buildActivity(EmptyActivity.class, next).setup();
        // 200 is the size limit asked for, and it is checked below against the PNG's longer edge.
        SsoService.askUpload(200);
        waitFor(() -> SsoService.lastImage() != null);
        JSONObject meta = new JSONObject(SsoService.lastControls());
        assertEquals("EmptyActivity", meta.getString("id"));
        JSONArray controls = meta.getJSONArray("controls");
        assertEquals("button", controls.getJSONObject(0).getString("type"));
        Bitmap png = BitmapFactory.decodeByteArray(SsoService.lastImage(), 0, SsoService.lastImage().length);
        assertNotNull(png);
        // The uploaded "size" must be "<width>x<height>" of the decoded image.
        assertEquals(meta.getString("size"), png.getWidth() + "x" + png.getHeight());
        assertTrue(Math.max(png.getWidth(), png.getHeight()) <= 200);

        // The verify-code screen has the SSO service confirm a code for this session's user.
        String verifyCode = SsoService.issueVerifyCode();
        SSOVerifyCodeActivity codeScreen = Robolectric.buildActivity(SSOVerifyCodeActivity.class).setup().get();
        find(codeScreen.getWindow().getDecorView(), EditText.class, null).setText(verifyCode);
        find(codeScreen.getWindow().getDecorView(), Button.class, Messages.SUBMIT).performClick();
        // The service must record the code as verified by this session's user, "rec".
        waitFor(() -> "rec".equals(SsoService.verifiedBy(verifyCode)));
        waitFor(() -> Messages.SSO_VERIFY_CODE_OK.equals(ShadowToast.getTextOfLatestToast()));
        // A fresh EmptyActivity is started with the same intent before the failure steps.
        Robolectric.buildActivity(EmptyActivity.class, next).setup();

        // Repeated failures bring the login dialog; its login button records on.
        SsoService.setUnavailable("The record service is unavailable.");
        waitFor(() -> dialog().isShowing() && Messages.LOGIN_DIALOG_TITLE.equals(title(dialog())));
        assertEquals(Messages.LOGIN_DIALOG_MESSAGE, String.valueOf(shadowOf(dialog()).getMessage()));
        // The service is restored before the click so that the login dialog's login can succeed.
        SsoService.setUnavailable(null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A revoked code stops the recording at once with the warn dialog, whose button logs out.
        SsoService.revoke();
        waitFor(() -> dialog().isShowing() && Messages.WARN_DIALOG_MESSAGE.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyappUtil.class.getName(), relaunch.getComponent().getClassName());
        // The reason extra must be 2; a missing extra reads as the default 0 and fails.
        assertEquals(2, relaunch.getIntExtra("EasyApp.ShowMeReason", 0));
    }
}
