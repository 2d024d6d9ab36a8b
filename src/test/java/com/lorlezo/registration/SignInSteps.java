/*
 * Test helpers that act on the latest dialog Robolectric has shown: filling fields, clicking,
 * checking visibility, and waiting by idling the main looper. signUp chains them into the whole
 * sign-up path. It opens the dialog, submits, waits for the verify panel, enters the code the
 * server issued and waits for the activity to finish.
 */
package com.lorlezo.registration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorlezo.wordtris.GameHost;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes in the sign-in dialogs, against the sign-in stand-in. */
public final class SignInSteps {
	/**
	 * Polls for up to 40 seconds, running queued main-looper work every 10 ms so replies posted
	 * back can update the dialog. It fails with timed out if the condition never holds.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static EditText field(int id) {
		return dialog().findViewById(id);
	}

	public static void fill(int id, String text) {
		field(id).setText(text);
	}

	public static void click(int id) {
		dialog().findViewById(id).performClick();
		// Idling after the click runs work the click posted, so checks made right after see its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean shown(int id) {
		return dialog().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Signs up a new e-mail and enters the code it was sent; RegisterActivity then finishes. */
	public static void signUp(RegisterActivity activity, String email, String password) throws InterruptedException {
		activity.findViewById(ViewIds.signUpButton).performClick();
		fill(ViewIds.emailInput, email);
		fill(ViewIds.passwordInput, password);
		click(ViewIds.signUpButton);
		await(() -> shown(ViewIds.verifyPanel));
		fill(ViewIds.codeInput, GameHost.registrationServer.codeFor(email));
		click(ViewIds.submitCodeButton);
		await(activity::isFinishing);
	}
}
