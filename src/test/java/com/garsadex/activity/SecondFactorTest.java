/*
 * Tests the second-factor steps that follow a right password: SMS code, token, challenge question
 * and second password, the last as its own activity on phones and as a dialog on wide screens.
 * Each test adds an account with its factor through Accounts, logs in with LoginTestBase, enters
 * codes through the enter helper and expects the login to reach the expiry gate.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.activity.dialog.SmsInput;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** SMS, token, challenge and second password factors. */
@RunWith(RobolectricTestRunner.class)
public class SecondFactorTest extends LoginTestBase {
	private static final String PHONE = "13800000001";

	/**
	 * Child 0 of the SMS input is the tips text, which names the phone when a code is sent.
	 */
	private String tips() {
		return ((TextView) util.smsDialog.getSmsInput().getChildAt(0)).getText().toString();
	}

	@Test
	public void smsCancelWrongCodeRegetAndRightCode() {
		Accounts.add("dave", "pw").sms(PHONE);
		start();
		login("dave", "pw");
		waitFor(() -> util.smsDialog != null && util.smsDialog.isShowing());
		assertTrue(tips().contains(PHONE));
		// Button 1 is Cancel; the next login then shows the already-sent tips instead of naming
		// the phone.
		enter(util.smsDialog.getSmsInput(), "", 1);
		waitFor(() -> !util.smsDialog.isShowing() && !util.isDialogShowing());

		login("dave", "pw");
		waitFor(() -> util.smsDialog.isShowing() && tips().equals(Messages.ALREADY_SEND_SMS));
		SmsInput input = util.smsDialog.getSmsInput();
		enter(input, "wrong", 0);
		// A wrong code keeps the dialog open for another try.
		close(alert("The SMS code is wrong"));
		assertTrue(util.smsDialog.isShowing());

		TextView reget = (TextView) ((ViewGroup) input.getChildAt(2)).getChildAt(2);
		// Re-get stays disabled until LoginService.smsRegetTimeout seconds pass; moving the looper
		// one second past that enables it.
		assertFalse(reget.isEnabled());
		ShadowLooper.idleMainLooper(LoginService.smsRegetTimeout + 1, TimeUnit.SECONDS);
		assertTrue(reget.isEnabled());
		String first = Accounts.smsCode(PHONE);
		reget.performClick();
		// Re-get must issue a new code, name the phone again and disable itself.
		waitFor(() -> !Accounts.smsCode(PHONE).equals(first) && tips().contains(PHONE) && !reget.isEnabled());
		enter(input, Accounts.smsCode(PHONE), 0);
		assertExpiryGate();
	}

	@Test
	public void tokenAndChallengeComplete() {
		Accounts.add("tom", "pw").token();
		Accounts.add("cat", "pw").challenge("Colour?", "blue");
		start();
		login("tom", "pw");
		waitFor(() -> util.tokenDialog != null && util.tokenDialog.isShowing());
		// Button 0 is OK.
		enter(util.tokenDialog.getInput(), "x", 0);
		close(alert("The token code is wrong."));
		assertTrue(util.tokenDialog.isShowing());
		enter(util.tokenDialog.getInput(), Accounts.tokenCode("tom"), 0);
		assertExpiryGate();
		// Closing the expiry alert ends the first login so the second account can log in on the
		// same screen.
		close(alert(Messages.INJECT_EXPIRED));

		login("cat", "pw");
		waitFor(() -> util.challengeDialog != null && util.challengeDialog.isShowing());
		// The challenge question is shown after the CHALLENGE_PREFIX text.
		assertEquals(Messages.CHALLENGE_PREFIX + "Colour?", ((TextView) util.challengeDialog.getInput().getChildAt(0)).getText().toString());
		enter(util.challengeDialog.getInput(), "blue", 0);
		assertExpiryGate();
	}

	@Test
	public void secondPasswordOnPhones() throws Exception {
		Accounts.add("sam", "pw").secondPassword("pw2");
		start();
		login("sam", "pw");
		waitFor(() -> shadowOf(util).peekNextStartedActivity() != null);
		Intent next = shadowOf(util).getNextStartedActivity();
		assertEquals(NextPassAuthActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<NextPassAuthActivity> screen = Robolectric.buildActivity(NextPassAuthActivity.class, next).setup();
		NextPassAuthActivity pass = screen.get();
		// In the second-password view, child 1 is the user name, child 2 the password and child 3
		// the submit button.
		ViewGroup view = (ViewGroup) ((ViewGroup) pass.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) view.getChildAt(1)).setText("sam");
		((TextView) view.getChildAt(2)).setText("bad");
		view.getChildAt(3).performClick();
		alert("The second password is wrong.").dismiss();
		((TextView) view.getChildAt(2)).setText("pw2");
		view.getChildAt(3).performClick();
		assertExpiryGate();
		assertTrue(pass.isFinishing());
		// Destroying the screen must unregister its auth listener from AuthManager.
		screen.pause().stop().destroy();
		assertFalse(hearsAuthResults(pass));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void secondPasswordOnPadsIsADialog() {
		Accounts.add("pat", "pw").secondPassword("pw2");
		start();
		login("pat", "pw");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NextPassDialog);
		ViewGroup view = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		view = (ViewGroup) view.getChildAt(0);
		((TextView) view.getChildAt(1)).setText("pat");
		((TextView) view.getChildAt(2)).setText("pw2");
		view.getChildAt(3).performClick();
		assertExpiryGate();
	}
}
