/*
 * Robolectric tests that drive the login screen (EasyappUtil) and the certificate screens by
 * clicking views found by their visible text or hint. setUp registers a test account bound to the
 * bundled user.p12 certificate, grants the permissions and waits until the auth view is visible.
 * tearDown resets the VPN session and clears saved login info. Waits go through await, which calls
 * Screen.settle(100) up to 100 times and then asserts the condition, so a state that never arrives
 * fails the test instead of hanging it.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.CertUtil;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.strings.Messages;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

/** Certificate import, list, password check, delete, and cert login first and second factor. */
@RunWith(RobolectricTestRunner.class)
public class CertLoginTest {
	private EasyappUtil util;

	@Before
	public void setUp() throws Exception {
		Accounts.clear();
		// user.p12 is loaded with its test password only to read the certificate's fingerprint;
		// the same file is imported through the screens in the tests.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(getClass().getResourceAsStream("/certs/user.p12"), "certpass".toCharArray());
		// The account is bound to this fingerprint, and the second-factor test expects user.p12 to
		// be accepted and other.p12 refused.
		Accounts.add("alice", "pw").cert(Accounts.fingerprint(ks.getCertificate("user")));
		// Both permissions are granted before setup(), so the activity starts with them already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		util = Robolectric.buildActivity(EasyappUtil.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// setup() returning is not enough; the auth view only becomes visible after further
		// settling, hence the wait.
		await(() -> util.authView != null && util.authView.getVisibility() == View.VISIBLE);
	}

	/** The gateway's session ends with the test. */
	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so one test's VPN session or saved login does
		// not carry into the next.
		util.vpnManager.vpnReset();
		util.vpnManager.clearLoginInfo();
	}

	private static void await(BooleanSupplier done) {
		// The condition is checked before each settle and the loop stops as soon as it holds, so a
		// condition that is already true costs no settle.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Screen.settle(100);
		}
		// Evaluated again after the loop, so a condition still false after 100 rounds fails here.
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog alert(String message) {
		// Waits for the latest alert to be showing with exactly this message, so an earlier alert
		// with the same text that was dismissed does not count.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The view showing text (or hint) under root, or null. */
	private static View find(View root, String text) {
		// Depth-first, returning the first match in child order. Hints count too, which is how
		// empty fields are found. String.valueOf turns a null hint into "null", and searching for
		// "" returns the first text view with empty text, which enterPassword relies on being the
		// password field.
		if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
				|| text.equals(String.valueOf(((TextView) root).getHint())))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Object where, String text) {
		// Only an Activity or a Dialog may be passed; anything else fails the cast.
		View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : ((Dialog) where).getWindow().getDecorView();
		// When no view shows the text, find returns null and this throws NullPointerException,
		// failing the test at the click.
		find(root, text).performClick();
		// Each click is followed by Screen.settle(0), so the next lookup sees what the click
		// posted.
		Screen.settle(0);
	}

	private static File copy(String resource, File dir, String name) throws Exception {
		// mkdirs creates missing parent directories. REPLACE_EXISTING lets a test overwrite a
		// file, as the import test does to change the content of user.p12.
		dir.mkdirs();
		File file = new File(dir, name);
		Files.copy(CertLoginTest.class.getResourceAsStream("/certs/" + resource), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private static Dialog enterPassword(Object owner, String cert, String password) {
		// Picks the certificate row by file name, presses select, types the password into the new
		// dialog's empty field and confirms. The returned dialog lets a caller compare it with the
		// next one shown.
		click(owner, cert);
		click(owner, Messages.selectText);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) find(dialog.getWindow().getDecorView(), "")).setText(password);
		click(dialog, Messages.okText);
		return dialog;
	}

	private ActivityController<CertManageActivity> openCertManage(Intent started) {
		// Fails unless the intent the screen started targets CertManageActivity, then builds that
		// activity from it.
		assertEquals(CertManageActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(CertManageActivity.class, started).setup();
	}

	@Test
	public void importCopiesAsksBeforeOverwritingListsAndDeletes() throws Exception {
		click(util, Messages.certManageText);
		ActivityController<CertManageActivity> manage = openCertManage(shadowOf(util).getNextStartedActivityForResult().intent);
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		File source = copy("user.p12", download, "user.p12");
		File imported = new File(CertUtil.getCertDir(), "user.p12");
		IntentForResult request = null;
		// Both rounds import Download/user.p12. The second round finds the name taken, keeps the
		// existing file when asked, then replaces the source with other.p12's content and
		// overwrites.
		for (int round = 0; round < 2; round++) {
			click(manage.get(), Messages.importText);
			request = shadowOf(manage.get()).getNextStartedActivityForResult();
			// The pad test expects the same request code from the dialog's import button.
			assertEquals(291, request.requestCode);
			ImportCertActivity browser = Robolectric.buildActivity(ImportCertActivity.class, request.intent).setup().get();
			click(browser, "Download/");
			click(browser, "user.p12");
			if (round == 1) {
				// the same name again: nothing is overwritten unless the user says so
				click(alert(Messages.certExistsText), Messages.keepExistingText);
				assertFalse(browser.isFinishing());
				// Still the first copy, because keeping the existing file left the cert dir
				// untouched.
				assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(imported.toPath()));
				copy("other.p12", download, "user.p12");
				click(browser, "user.p12");
				click(alert(Messages.certExistsText), Messages.overwriteText);
			}
			assertTrue(browser.isFinishing());
			assertEquals(imported.getPath(), shadowOf(browser).getResultIntent().getStringExtra("pathname"));
			// Compared with the source file, whose content changed in the second round, so this
			// checks the overwrite.
			assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(imported.toPath()));
			// The result is delivered between pause and resume, and afterwards the imported
			// certificate must be the checked row.
			manage.pause();
			shadowOf(manage.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
			manage.resume();
			assertTrue(((RadioButton) find(manage.get().getWindow().getDecorView(), "user.p12")).isChecked());
		}

		// a listed file that is gone when picked: no certificate is reported
		ImportCertActivity browser = Robolectric.buildActivity(ImportCertActivity.class, request.intent).setup().get();
		File gone = copy("user.p12", download, "gone.p12");
		click(browser, "Download/");
		// Deleted after the listing shows it and before the click, so the picker holds an entry
		// whose file is gone.
		gone.delete();
		click(browser, "gone.p12");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());

		// Delete acts on the checked row, the imported user.p12, and removes both the file and its
		// row.
		click(manage.get(), Messages.deleteText);
		assertFalse(imported.exists());
		assertEquals(null, find(manage.get().getWindow().getDecorView(), "user.p12"));
	}

	@Test
	public void wrongPasswordIsRefusedTheRightOneFillsTheFormForCertLogin() throws Exception {
		File cert = copy("user.p12", new File(CertUtil.getCertDir()), "user.p12");
		click(util, Messages.certManageText);
		IntentForResult request = shadowOf(util).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		CertManageActivity manage = openCertManage(request.intent).get();

		// A wrong password toasts and reopens the password dialog as a new instance. The right
		// password finishes the screen with the password in its result.
		Dialog first = enterPassword(manage, "user.p12", "wrong");
		assertEquals(Messages.certPasswordErrorText, ShadowToast.getTextOfLatestToast());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		((EditText) find(again.getWindow().getDecorView(), "")).setText("certpass");
		click(again, Messages.okText);
		assertTrue(manage.isFinishing());
		Intent result = shadowOf(manage).getResultIntent();
		assertEquals("certpass", result.getStringExtra("password"));

		// Handing the result back makes the login screen show the certificate's path; the cert
		// login then has to reach the INJECT_EXPIRED alert.
		shadowOf(util).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertTrue(find(util.getWindow().getDecorView(), cert.getPath()) != null);
		click(util, Messages.certLoginText);
		alert(ErrorStrings.Messages.INJECT_EXPIRED);
	}

	private void passwordLogin() {
		((EditText) find(util.getWindow().getDecorView(), Messages.userNameHint)).setText("alice");
		((EditText) find(util.getWindow().getDecorView(), Messages.passwordHint)).setText("pw");
		click(util, ErrorStrings.Messages.LOGIN);
	}

	@Test
	public void asSecondFactorARefusedCertShowsTheGatewaysTextTheAcceptedOneLogsIn() throws Exception {
		copy("user.p12", new File(CertUtil.getCertDir()), "user.p12");
		copy("other.p12", new File(CertUtil.getCertDir()), "other.p12");
		// With certificates in the cert dir, the password login leads to an intent for
		// CertManageActivity with NextAuth.Cert set.
		passwordLogin();
		await(() -> shadowOf(util).peekNextStartedActivity() != null);
		Intent started = shadowOf(util).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("NextAuth.Cert", false));
		CertManageActivity manage = openCertManage(started).get();

		enterPassword(manage, "other.p12", "certpass");
		// A refused certificate shows the gateway's own text and leaves the screen open for
		// another try.
		click(alert("The certificate is not accepted."), Messages.okText);
		assertFalse(manage.isFinishing());

		enterPassword(manage, "user.p12", "certpass");
		alert(ErrorStrings.Messages.INJECT_EXPIRED);
		assertTrue(manage.isFinishing());
		// opened again with the VPN up, it closes at once and hears no auth results after
		ActivityController<CertManageActivity> again = openCertManage(started).pause().stop().destroy();
		assertTrue(again.get().isFinishing());
		assertFalse(LoginTestBase.hearsAuthResults(again.get()));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onPadsTheDialogPicksAndLogsInAsSecondFactor() throws Exception {
		File cert = copy("user.p12", new File(CertUtil.getCertDir()), "user.p12");
		click(util, Messages.certManageText);
		Dialog picker = ShadowDialog.getLatestDialog();
		click(picker, Messages.importText);
		assertEquals(291, shadowOf(util).getNextStartedActivityForResult().requestCode);
		// Added while the import screen is in front, under a .pfx name, so the focus refresh must
		// list it.
		copy("other.p12", new File(CertUtil.getCertDir()), "second.pfx");
		// back from the import screen, the dialog's window has the focus again
		picker.onWindowFocusChanged(true);
		assertTrue(find(picker.getWindow().getDecorView(), "second.pfx") != null);
		enterPassword(picker, "user.p12", "certpass");
		assertTrue(find(util.getWindow().getDecorView(), cert.getPath()) != null);

		passwordLogin();
		// On pads the second factor is asked for in a CertAuthDialog over the login screen.
		await(() -> ShadowDialog.getLatestDialog() instanceof CertAuthDialog && ShadowDialog.getLatestDialog().isShowing());
		enterPassword(ShadowDialog.getLatestDialog(), "user.p12", "certpass");
		alert(ErrorStrings.Messages.INJECT_EXPIRED);
	}
}
