/*
 * Gathers the strings the sign-in dialogs show as int constants: titles, progress labels, local
 * input errors and refusals from the service. Callers pass them to getString or to a field's
 * setError. RegisterActivityTest compares getString of these ids with the error each field or
 * panel shows, so a renamed resource shows up there.
 */
package com.lorlezo.registration;

public final class StringIds
{
    /**
     * String ids of the sign-in dialogs, taken from the generated resource table.
     */
    public static final int changePasswordTitle=R.string.changePasswordTitle;
    public static final int changingPassword=R.string.changingPassword;
    public static final int errorChangePasswordFailed=R.string.errorChangePasswordFailed;
    /**
     * The test expects the Rejected text in the change panel's errorText after a wrong current
     * password; the Failed text is a separate message.
     */
    public static final int errorChangePasswordRejected=R.string.errorChangePasswordRejected;
    /**
     * Rejected is shown in the verify dialog's messageText once the service refuses a code;
     * Required is set on the empty code field and nothing is sent.
     */
    public static final int errorCodeRejected=R.string.errorCodeRejected;
    public static final int errorCodeRequired=R.string.errorCodeRequired;
    public static final int errorInvalidEmail=R.string.errorInvalidEmail;
    /**
     * The test shows this for the new password abc-12345, which is nine characters long, so it is
     * not a length error.
     */
    public static final int errorNewPasswordCharacters=R.string.errorNewPasswordCharacters;
    public static final int errorNewPasswordTooShort=R.string.errorNewPasswordTooShort;
    public static final int errorPasswordMismatch=R.string.errorPasswordMismatch;
    public static final int errorPasswordRequired=R.string.errorPasswordRequired;
    public static final int errorPasswordTooShort=R.string.errorPasswordTooShort;
    /**
     * The reset panel uses its own required-code message, not errorCodeRequired, when its code
     * field is empty.
     */
    public static final int errorResetCodeRequired=R.string.errorResetCodeRequired;
    public static final int errorSignUpDenied=R.string.errorSignUpDenied;
    public static final int errorSignUpFailed=R.string.errorSignUpFailed;
    public static final int errorVerifyFailed=R.string.errorVerifyFailed;
    public static final int forgotPasswordTitle=R.string.forgotPasswordTitle;
    public static final int resetDoneTitle=R.string.resetDoneTitle;
    public static final int resetPasswordTitle=R.string.resetPasswordTitle;
    public static final int resettingPassword=R.string.resettingPassword;
    public static final int sendingCode=R.string.sendingCode;
    public static final int signUpTitle=R.string.signUpTitle;
    public static final int signingUp=R.string.signingUp;
    public static final int verifyTitle=R.string.verifyTitle;
    public static final int verifyingCode=R.string.verifyingCode;
} //StringIds
