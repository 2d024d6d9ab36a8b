/*
 * Drives RegisterActivity under Robolectric against the servers GameHost starts, using the
 * SignInSteps helpers. The tests cover sign-up with a mailed code, cancel, password change,
 * password reset and the local input checks. Each test checks what the activity returns (result 0
 * with userID and userName, or 1 with no user) or the error text a field or panel shows. Codes are
 * read from GameHost.registrationServer.codeFor, and a null from it shows that no request reached
 * the server.
 */
package com.lorlezo.registration;

import static com.lorlezo.registration.SignInSteps.await;
import static com.lorlezo.registration.SignInSteps.click;
import static com.lorlezo.registration.SignInSteps.dialog;
import static com.lorlezo.registration.SignInSteps.field;
import static com.lorlezo.registration.SignInSteps.fill;
import static com.lorlezo.registration.SignInSteps.shown;
import static com.lorlezo.registration.SignInSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lorlezo.registration.dialogs.SignUpDialog;
import com.lorlezo.wordtris.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private RegisterActivity activity;

	/**
	 * Runs the activity up to resumed. Tests that sign up first start a fresh activity for the
	 * next step, because signUp leaves the one it was given finishing.
	 */
	private static RegisterActivity start() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Turns the field's error into a String so it can be compared with getString; null when the
	 * field has no error.
	 */
	private String error(int id) {
		CharSequence error = field(id).getError();
		return error == null ? null : error.toString();
	}

	@Before
	public void setUp() throws Exception {
		// The servers are started before the activity so that its first request has something to
		// reach.
		GameHost.startServers();
		activity = start();
	}

	@Test
	public void layoutAndStyleIdsMatchTheGeneratedResources() {
		// Checks that the constants in LayoutIds and StyleIds still equal the generated ids they
		// copy.
		assertEquals(R.layout.register_layout, LayoutIds.registerLayout);
		assertEquals(R.layout.sign_up_layout, LayoutIds.signUpLayout);
		assertEquals(R.layout.change_password_layout, LayoutIds.changePasswordLayout);
		assertEquals(R.layout.forgot_password_layout, LayoutIds.forgotPasswordLayout);
		assertEquals(R.style.RegistrationTheme, StyleIds.registrationTheme);
	}

	@Test
	public void signingUpAndVerifyingReturnsTheUser() throws Exception {
		signUp(activity, "ann@example.com", "secret12");

		ShadowActivity result = shadowOf(activity);
		assertEquals(0, result.getResultCode());
		// The id only has to be present; the expected name ann matches the part of the e-mail
		// before the at sign.
		assertNotNull(result.getResultIntent().getStringExtra("userID"));
		assertEquals("ann", result.getResultIntent().getStringExtra("userName"));
	}

	@Test
	public void cancelReturnsOneWithoutAUser() {
		activity.findViewById(ViewIds.cancelButton).performClick();

		assertTrue(activity.isFinishing());
		// Cancel finishes with 1 and a result intent that exists but carries no userID.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getStringExtra("userID"));
	}

	@Test
	public void aChangedPasswordSignsIn() throws Exception {
		signUp(activity, "bob@example.com", "oldpass12");

		RegisterActivity change = start();
		change.findViewById(ViewIds.changePasswordButton).performClick();
		fill(ViewIds.emailInput, "bob@example.com");
		// A wrong current password with a matching confirmation passes the local checks, so the
		// request is sent. The service refuses it, its error shows in errorText, and the change
		// panel stays.
		fill(ViewIds.passwordInput, "wrongpass1");
		fill(ViewIds.confirmPasswordInput, "wrongpass1");
		fill(ViewIds.newPasswordInput, "newpass34");
		click(ViewIds.changePasswordButton);
		await(() -> shown(ViewIds.changePasswordPanel));
		assertEquals(change.getString(StringIds.errorChangePasswordRejected), ((TextView) dialog().findViewById(ViewIds.errorText)).getText().toString());

		fill(ViewIds.passwordInput, "oldpass12");
		fill(ViewIds.confirmPasswordInput, "oldpass12");
		click(ViewIds.changePasswordButton);
		// With the right password the service sends a code and the dialog moves to the verify
		// panel; entering that code finishes the activity with 0.
		await(() -> shown(ViewIds.verifyPanel));
		fill(ViewIds.codeInput, GameHost.registrationServer.codeFor("bob@example.com"));
		click(ViewIds.submitCodeButton);
		await(change::isFinishing);
		assertEquals(0, shadowOf(change).getResultCode());

		// A third activity signs in with the new password, which shows the change was stored.
		RegisterActivity signIn = start();
		signIn.findViewById(ViewIds.signUpButton).performClick();
		fill(ViewIds.emailInput, "bob@example.com");
		fill(ViewIds.passwordInput, "newpass34");
		click(ViewIds.signUpButton);
		await(signIn::isFinishing);
		assertEquals(0, shadowOf(signIn).getResultCode());
		assertEquals("bob", shadowOf(signIn).getResultIntent().getStringExtra("userName"));
	}

	@Test
	public void aForgottenPasswordIsResetAndSignUpOpensAgain() throws Exception {
		signUp(activity, "cat@example.com", "first123");

		RegisterActivity forgot = start();
		forgot.findViewById(ViewIds.forgotPasswordButton).performClick();
		// An unknown address is refused: the recover panel stays and the reset panel is never
		// shown.
		fill(ViewIds.emailInput, "nobody@example.com");
		click(ViewIds.sendCodeButton);
		await(() -> shown(ViewIds.recoverPanel));
		assertFalse(shown(ViewIds.resetPanel));

		fill(ViewIds.emailInput, "cat@example.com");
		click(ViewIds.sendCodeButton);
		await(() -> shown(ViewIds.resetPanel));
		fill(ViewIds.codeInput, GameHost.registrationServer.codeFor("cat@example.com"));
		fill(ViewIds.passwordInput, "second12");
		fill(ViewIds.confirmPasswordInput, "second12");
		click(ViewIds.resetPasswordButton);
		await(() -> shown(ViewIds.resetDonePanel));

		// The done panel's sign-up button opens a new SignUpDialog, where the new password signs
		// in.
		click(ViewIds.signUpButton);
		assertTrue(dialog() instanceof SignUpDialog);
		fill(ViewIds.emailInput, "cat@example.com");
		fill(ViewIds.passwordInput, "second12");
		click(ViewIds.signUpButton);
		await(forgot::isFinishing);
		assertEquals(0, shadowOf(forgot).getResultCode());
	}

	@Test
	public void anEmptyOrWrongCodeIsRejectedAndThePanelStays() throws Exception {
		activity.findViewById(ViewIds.signUpButton).performClick();
		fill(ViewIds.emailInput, "dee@example.com");
		fill(ViewIds.passwordInput, "secret12");
		click(ViewIds.signUpButton);
		await(() -> shown(ViewIds.verifyPanel));

		// An empty code fails locally: the field error appears and the progress panel stays
		// hidden, so nothing was sent.
		click(ViewIds.submitCodeButton);
		assertEquals(activity.getString(StringIds.errorCodeRequired), error(ViewIds.codeInput));
		assertFalse(shown(ViewIds.progressPanel));

		fill(ViewIds.codeInput, "wrong");
		click(ViewIds.submitCodeButton);
		TextView message = dialog().findViewById(ViewIds.messageText);
		// The wrong code does go to the server, so await idles the main looper until the refusal
		// appears. The verify panel then stays open and the activity keeps running.
		await(() -> message.getText().toString().equals(activity.getString(StringIds.errorCodeRejected)));
		assertTrue(shown(ViewIds.verifyPanel));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void invalidInputShowsItsErrorAndSendsNothing() {
		activity.findViewById(ViewIds.signUpButton).performClick();
		// The address has no at sign and the password is only spaces. Both errors appear after one
		// click, so every field is checked before the dialog gives up, and spaces count as no
		// password.
		fill(ViewIds.emailInput, "eve.example.com");
		fill(ViewIds.passwordInput, "  ");
		click(ViewIds.signUpButton);
		assertEquals(activity.getString(StringIds.errorInvalidEmail), error(ViewIds.emailInput));
		assertEquals(activity.getString(StringIds.errorPasswordRequired), error(ViewIds.passwordInput));
		assertFalse(shown(ViewIds.progressPanel));
		assertTrue(shown(ViewIds.signUpPanel));

		activity.findViewById(ViewIds.changePasswordButton).performClick();
		fill(ViewIds.emailInput, "eve@example.com");
		// short has five characters and gets the too-short error; abc-12345 is long enough but
		// fails the character check.
		fill(ViewIds.passwordInput, "short");
		fill(ViewIds.newPasswordInput, "abc-12345");
		click(ViewIds.changePasswordButton);
		assertEquals(activity.getString(StringIds.errorPasswordTooShort), error(ViewIds.passwordInput));
		assertEquals(activity.getString(StringIds.errorNewPasswordCharacters), error(ViewIds.newPasswordInput));
		fill(ViewIds.passwordInput, "longenough1");
		// A mismatch is reported on the confirmation field, and the new password short now fails
		// on length.
		fill(ViewIds.confirmPasswordInput, "different1");
		fill(ViewIds.newPasswordInput, "short");
		click(ViewIds.changePasswordButton);
		assertEquals(activity.getString(StringIds.errorPasswordMismatch), error(ViewIds.confirmPasswordInput));
		assertEquals(activity.getString(StringIds.errorNewPasswordTooShort), error(ViewIds.newPasswordInput));
		assertFalse(shown(ViewIds.progressPanel));

		activity.findViewById(ViewIds.forgotPasswordButton).performClick();
		// The forgot dialog's reset button with an empty code is stopped before any request is
		// made.
		click(ViewIds.resetPasswordButton);
		assertEquals(activity.getString(StringIds.errorResetCodeRequired), error(ViewIds.codeInput));
		assertFalse(shown(ViewIds.progressPanel));

		// No code exists for either address, so none of the invalid forms above reached the
		// server.
		assertNull(GameHost.registrationServer.codeFor("eve@example.com"));
		assertNull(GameHost.registrationServer.codeFor("eve.example.com"));
	}
}
