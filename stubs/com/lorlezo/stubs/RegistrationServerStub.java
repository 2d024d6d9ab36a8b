package com.lorlezo.stubs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service (not the real one): serves RegistrationClient's calls from
 * accounts kept in memory. Each code it sends is printed, standing in for the e-mail.
 */
public class RegistrationServerStub extends LoopbackServer {
	private static class Account {
		String password, pendingPassword, code;
		boolean verified;
		final String userId = UUID.randomUUID().toString();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public RegistrationServerStub() throws IOException {
		super("/");
	}

	/** The code last sent to this e-mail, as the user would read it in the mail. */
	public synchronized String codeFor(String email) {
		Account account = accounts.get(email);
		return account == null ? null : account.code;
	}

	private String sendCode(String email, Account account) {
		account.code = String.format("%06d", random.nextInt(1000000));
		System.out.println("Code for " + email + ": " + account.code);
		return status(0);
	}

	private static String status(int status) {
		return "{\"status\":" + status + "}";
	}

	private static String signedIn(String email, Account account) {
		return "{\"status\":0,\"userId\":\"" + account.userId + "\",\"userName\":\"" + email.substring(0, email.indexOf('@')) + "\"}";
	}

	@Override
	protected synchronized String answer(String call, Map<String, List<String>> form) {
		String email = value(form, "email");
		Account account = accounts.get(email);
		switch (call) {
		case "login":
			if (account == null) {
				account = new Account();
				account.password = value(form, "password");
				accounts.put(email, account);
			}
			if (!account.password.equals(value(form, "password"))) {
				return status(6);
			}
			if (!account.verified) {
				sendCode(email, account);
				return status(4);
			}
			return signedIn(email, account);
		case "verify":
			if (account == null || account.code == null || !account.code.equals(value(form, "code"))) {
				return status(5);
			}
			account.verified = true;
			account.code = null;
			if (account.pendingPassword != null) {
				account.password = account.pendingPassword;
				account.pendingPassword = null;
			}
			return signedIn(email, account);
		case "register":
			if (account == null || !account.verified) {
				return status(2);
			}
			if (!account.password.equals(value(form, "password"))) {
				return status(3);
			}
			account.pendingPassword = value(form, "newPassword");
			return sendCode(email, account);
		case "recover":
			return account == null ? status(1) : sendCode(email, account);
		case "reset":
			if (account == null || account.code == null || !account.code.equals(value(form, "code"))) {
				return status(5);
			}
			account.password = value(form, "password");
			account.code = null;
			return status(0);
		}
		return null;
	}
}
