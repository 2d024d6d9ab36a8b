/*
 * Takes an email and password, sends them through api.login on a background thread, and handles
 * the returned status on the UI thread in onSignUpResult. Status 0 stores the returned credentials
 * in the activity and finishes it, while status 4 opens the verify panel, whose submit button
 * comes from the base class and leads through runRequest to handleResult. Other statuses leave the
 * dialog open with an error message.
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

public class SignUpDialog extends BaseRegisterDialog
{
    public SignUpDialog(Activity context)
    {
        super(context);

        setContentView(LayoutIds.signUpLayout);
    } //constructor

    private void bindSignUpButton()
    {
        Button button=(Button)findViewById(ViewIds.signUpButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);

                emailField.setError(null);
                passwordField.setError(null);

                String email=emailField.getText().toString();
                String password=passwordField.getText().toString();

                boolean valid=true;

                // Both checks run before deciding, so an invalid email and an empty password are
                // flagged together.
                Matcher matcher=emailPattern.matcher(email);
                if (!matcher.matches())
                {
                    emailField.setError(activity.getString(StringIds.errorInvalidEmail));
                    valid=false;
                } //if

                // trim makes a password of only spaces count as empty, yet the text sent is the
                // untrimmed one.
                if (password.trim().length()==0)
                {
                    passwordField.setError(activity.getString(StringIds.errorPasswordRequired));
                    valid=false;
                } //if

                if (valid)
                {
                    showProgress(StringIds.signingUp);
                    findViewById(ViewIds.signUpPanel).setVisibility(View.GONE);

                    submitSignUp(email,password);
                } //if
            } //onClick
        });
    } //bindSignUpButton

    private void submitSignUp(final String email,final String password)
    {
        Thread t=new Thread()
        {
            public void run()
            {
                AuthResult authResult;

                try
                {
                    authResult=api.login(email,password);
                } //try
                catch (RegistrationException e)
                {
                    // A RegistrationException becomes status 1 with no user, which onSignUpResult
                    // handles in its default branch.
                    authResult=new AuthResult(1,null,null);
                } //catch

                final AuthResult finalAuthResult=new AuthResult(authResult.status(),authResult.userId(),authResult.userName());

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onSignUpResult(finalAuthResult);
                    } //run
                });
            } //run
        };

        t.start();
    } //submitSignUp

    private void onSignUpResult(AuthResult authResult)
    {
        hideProgress();

        // Status 0 finishes with the credentials, 4 asks for a code, 6 shows the denied message,
        // and any other value, including 1 from an exception, brings the form back with the
        // failure message.
        switch (authResult.status())
        {
            default:
                showToolbarTitle(StringIds.signUpTitle);
                findViewById(ViewIds.signUpPanel).setVisibility(View.VISIBLE);
                errorView.setText(StringIds.errorSignUpFailed);
                break;

            case 6:
                showToolbarTitle(StringIds.signUpTitle);
                errorView.setText(StringIds.errorSignUpDenied);
                break;

            case 4:
                showToolbarTitle(StringIds.verifyTitle);
                findViewById(ViewIds.verifyPanel).setVisibility(View.VISIBLE);
                break;

            case 0:
                activity.setUserCredentials(authResult.userId(),authResult.userName());
                close();
                activity.finish();
                break;
        } //switch
    } //onSignUpResult

    @Override
    protected void handleResult(AuthResult authResult)
    {
        hideProgress();

        // Status 0 passes the credentials to the activity before finishing it, so finish returns
        // code 0 with them; 5 reports a rejected code, and any other status reports a failed
        // verification with the code panel shown again.
        switch (authResult.status())
        {
            default:
                showToolbarTitle(StringIds.verifyTitle);
                messageView.setText(StringIds.errorVerifyFailed);

                findViewById(ViewIds.verifyPanel).setVisibility(View.VISIBLE);
                break;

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
        } //switch
    } //handleResult

    @Override
    public void onBackPressed()
    {
        // The base version still ignores back presses while inProgress is set.
        super.onBackPressed();
    } //onBackPressed

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Touches outside do not cancel the dialog, so it closes only through back or the cancel
        // buttons.
        setCanceledOnTouchOutside(false);

        passwordField=(EditText)findViewById(ViewIds.passwordInput);

        bindSignUpButton();
        bindCloseButton((Button)findViewById(ViewIds.cancelButton));
        bindCloseButton((Button)findViewById(ViewIds.verifyCancelButton));
        // The base version, which wires the code panel's submit button to runRequest.
        bindSubmitButton();

        showToolbarTitle(StringIds.signUpTitle);
    } //onCreate
} //SignUpDialog
