/*
 * Names the views of the sign-in layouts: the panels a dialog switches between, its inputs and
 * buttons, and its status and error texts. The tests find views with these ids and check a panel's
 * visibility to tell which step a dialog is on.
 */
package com.lorlezo.registration;

public final class ViewIds
{
    /**
     * View ids of the sign-in layouts, taken from the generated resource table.
     */
    public static final int cancelButton=R.id.cancelButton;
    /**
     * One id can name buttons in more than one layout: this one opens the change dialog from the
     * activity's layout and submits inside that dialog, as signUpButton does for sign-up.
     */
    public static final int changePasswordButton=R.id.changePasswordButton;
    public static final int changePasswordPanel=R.id.changePasswordPanel;
    public static final int codeInput=R.id.codeInput;
    public static final int confirmPasswordInput=R.id.confirmPasswordInput;
    public static final int doneButton=R.id.doneButton;
    public static final int emailInput=R.id.emailInput;
    public static final int errorText=R.id.errorText;
    public static final int forgotPasswordButton=R.id.forgotPasswordButton;
    public static final int messageText=R.id.messageText;
    public static final int newPasswordInput=R.id.newPasswordInput;
    public static final int passwordInput=R.id.passwordInput;
    /**
     * Its visibility shows whether a request is in flight; the tests assert it hidden after input
     * that fails the local checks.
     */
    public static final int progressPanel=R.id.progressPanel;
    public static final int recoverPanel=R.id.recoverPanel;
    public static final int resetCancelButton=R.id.resetCancelButton;
    public static final int resetDonePanel=R.id.resetDonePanel;
    public static final int resetPanel=R.id.resetPanel;
    public static final int resetPasswordButton=R.id.resetPasswordButton;
    public static final int sendCodeButton=R.id.sendCodeButton;
    public static final int signUpButton=R.id.signUpButton;
    public static final int signUpPanel=R.id.signUpPanel;
    public static final int statusText=R.id.statusText;
    public static final int submitCodeButton=R.id.submitCodeButton;
    public static final int toolbar=R.id.toolbar;
    public static final int verifyCancelButton=R.id.verifyCancelButton;
    public static final int verifyPanel=R.id.verifyPanel;
} //ViewIds
