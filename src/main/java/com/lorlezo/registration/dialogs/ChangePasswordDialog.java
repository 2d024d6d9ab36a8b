/*
 * Runs a two-step flow: a form takes an email, a new password and a password with its
 * confirmation, and a second panel takes a verification code. A valid form hides its panel and
 * shows progress, and changePassword sends the data through api.register on a background thread;
 * onChangeResult then opens the code panel or restores the form with an error. Submitting the code
 * goes through the base class's runRequest, and handleResult ends the activity with the returned
 * credentials on status 0.
 */
package com.lorlezo.registration.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlezo.registration.AuthResult;
import com.lorlezo.registration.LayoutIds;
import com.lorlezo.registration.StringIds;
import com.lorlezo.registration.ViewIds;
import com.lorlezo.registration.server.RegistrationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordDialog extends BaseRegisterDialog
{
    /**
     * Looked up in onCreate, where passwordPattern is also compiled, so all three stay null until
     * the dialog is first shown.
     */
    private EditText confirmPasswordField,newPasswordField;
    private Pattern passwordPattern;

    public ChangePasswordDialog(Activity context)
    {
        super(context);

        setContentView(LayoutIds.changePasswordLayout);
    } //constructor

    private void bindChangeButton()
    {
        Button button=(Button)findViewById(ViewIds.changePasswordButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);

                // Old errors are cleared first, and every check runs, so all failing fields show
                // their errors at once instead of stopping at the first.
                emailField.setError(null);
                newPasswordField.setError(null);
                passwordField.setError(null);
                confirmPasswordField.setError(null);

                boolean valid=true;

                String email=emailField.getText().toString();
                Matcher matcher=emailPattern.matcher(email);
                if (!matcher.matches())
                {
                    emailField.setError(activity.getString(StringIds.errorInvalidEmail));
                    valid=false;
                } //if

                String newPassword=newPasswordField.getText().toString();
                // The character check runs only once the length passes. Example: abc-1234 fails it
                // because of the hyphen, abc12345 passes, and abc12 reports only too short.
                if (newPassword.length()<8)
                {
                    newPasswordField.setError(activity.getString(StringIds.errorNewPasswordTooShort));
                    valid=false;
                } //if
                else
                {
                    matcher=passwordPattern.matcher(newPassword);
                    if (!matcher.matches())
                    {
                        newPasswordField.setError(activity.getString(StringIds.errorNewPasswordCharacters));
                        valid=false;
                    } //if
                } //if .. else

                String passwordA=passwordField.getText().toString();
                String passwordB=confirmPasswordField.getText().toString();
                // A mismatch is reported only once passwordField has at least eight characters,
                // and the confirmation is compared with passwordField.
                if (passwordA.length()<8)
                {
                    passwordField.setError(activity.getString(StringIds.errorPasswordTooShort));
                    valid=false;
                } //if
                else
                if (!passwordA.equals(passwordB))
                {
                    confirmPasswordField.setError(activity.getString(StringIds.errorPasswordMismatch));
                    valid=false;
                } //if .. else

                if (valid)
                {
                    showProgress(StringIds.changingPassword);

                    findViewById(ViewIds.changePasswordPanel).setVisibility(View.GONE);

                    // passwordA goes in as the third argument, which changePassword passes to
                    // api.register as passwordConfirm.
                    changePassword(email,newPassword,passwordA);
                } //if
            } //onClick
        });
    } //bindChangeButton

    private void changePassword(final String email,final String password,final String passwordConfirm)
    {
        Thread t=new Thread()
        {
            @Override
            public void run()
            {
                int status;

                try
                {
                    status=api.register(email,password,passwordConfirm);
                } //try
                catch (RegistrationException e)
                {
                    // A RegistrationException becomes status 1, which onChangeResult handles in
                    // its default branch.
                    status=1;
                } //catch

                final int finalStatus=status;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onChangeResult(finalStatus);
                    } //run
                });
            } //run
        };

        t.start();
    } //changePassword

    private void onChangeResult(int status)
    {
        hideProgress();

        // Status 0 opens the code panel; 3 shows the rejected message, while 2 and any other
        // value, including 1 from an exception, show the generic failure and bring the form back.
        switch (status)
        {
            // The default label comes first, but every branch ends in break, so label order has no
            // effect.
            default:
                showToolbarTitle(StringIds.changePasswordTitle);
                errorView.setText(StringIds.errorChangePasswordFailed);
                findViewById(ViewIds.changePasswordPanel).setVisibility(View.VISIBLE);
                break;

            case 2:
                showToolbarTitle(StringIds.changePasswordTitle);
                errorView.setText(StringIds.errorChangePasswordFailed);
                findViewById(ViewIds.changePasswordPanel).setVisibility(View.VISIBLE);
                break;

            case 3:
                showToolbarTitle(StringIds.changePasswordTitle);
                errorView.setText(StringIds.errorChangePasswordRejected);
                findViewById(ViewIds.changePasswordPanel).setVisibility(View.VISIBLE);
                break;

            case 0:
                showToolbarTitle(StringIds.verifyTitle);
                findViewById(ViewIds.verifyPanel).setVisibility(View.VISIBLE);
                break;
        } //switch
    } //onChangeResult

    @Override
    protected void handleResult(AuthResult authResult)
    {
        hideProgress();

        // Status 0 stores the credentials before finishing, so finish returns code 0 with them; 5
        // reports a rejected code and any other status, including 1 from an exception, a failed
        // verification, both keeping the code panel open for another try.
        switch (authResult.status())
        {
            case 5:
                showToolbarTitle(StringIds.verifyTitle);
                messageView.setText(StringIds.errorCodeRejected);
                findViewById(ViewIds.verifyPanel).setVisibility(View.VISIBLE);
                break;

            case 0:
                activity.setUserCredentials(authResult.userId(),authResult.userName());
                close();
                activity.finish();
                break;

            default:
                showToolbarTitle(StringIds.verifyTitle);
                messageView.setText(StringIds.errorVerifyFailed);
                findViewById(ViewIds.verifyPanel).setVisibility(View.VISIBLE);
                break;
        } //switch
    } //handleResult

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        // Only the form starts visible; the progress and code panels stay hidden until a request
        // or a result shows them.
        findViewById(ViewIds.changePasswordPanel).setVisibility(View.VISIBLE);

        findViewById(ViewIds.progressPanel).setVisibility(View.GONE);
        findViewById(ViewIds.verifyPanel).setVisibility(View.GONE);

        newPasswordField=(EditText)findViewById(ViewIds.newPasswordInput);
        confirmPasswordField=(EditText)findViewById(ViewIds.confirmPasswordInput);
        codeField=(EditText)findViewById(ViewIds.codeInput);

        // Allows only ASCII letters and digits, any number of them; the minimum length is checked
        // separately in the click handler.
        passwordPattern=Pattern.compile("^[A-Za-z0-9]*$");

        showToolbarTitle(StringIds.changePasswordTitle);

        bindChangeButton();
        bindCloseButton((Button)findViewById(ViewIds.cancelButton));
        bindCloseButton((Button)findViewById(ViewIds.verifyCancelButton));
        bindSubmitButton();
    } //onCreate
} //ChangePasswordDialog
