/*
 * Runs password recovery across three panels: recoverPanel takes the email, resetPanel takes a new
 * password, its confirmation and a code, and resetDonePanel reports success. Sending the code
 * calls requestCode, whose api.recoverPassword call runs on a background thread and reports to
 * onResetResult, which opens resetPanel on success or shows recoverPanel again. The reset button,
 * bound by the overridden bindSubmitButton, calls resetPassword, which wraps the api.resetPassword
 * status in an AuthResult for handleResult. The email field from the first step keeps its text and
 * is reused for the reset.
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

public class ForgotPasswordDialog extends BaseRegisterDialog
{
    /**
     * Confirmation for the new password, compared with the base class's passwordField.
     */
    private EditText confirmField;

    public ForgotPasswordDialog(Activity context)
    {
        super(context);

        setContentView(LayoutIds.forgotPasswordLayout);
    } //constructor

    private void bindBackToSignUp()
    {
        Button button=(Button)findViewById(ViewIds.signUpButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sign-up dialog is opened through the activity before this one is dismissed,
                // so the user moves between dialogs without returning to the buttons screen.
                activity.showSignUp();
                dismiss();
            } //onClick
        });
    } //bindBackToSignUp

    private void bindSendCodeButton()
    {
        Button button=(Button)findViewById(ViewIds.sendCodeButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);

                emailField.setError(null);

                String email=emailField.getText().toString();

                Matcher matcher=emailPattern.matcher(email);
                // A failed match only marks the field; no request is sent and the email panel
                // stays visible.
                if (!matcher.matches())
                    emailField.setError(activity.getString(StringIds.errorInvalidEmail));
                else
                {
                    showProgress(StringIds.sendingCode);
                    findViewById(ViewIds.recoverPanel).setVisibility(View.GONE);

                    requestCode(email);
                } //if .. else
            } //onClick
        });
    } //bindSendCodeButton

    private void resetPassword(final String email,final String password,final String code)
    {
        Thread t=new Thread()
        {
            public void run()
            {
                int status;

                try
                {
                    status=api.resetPassword(email,password,code);
                } //try
                catch (RegistrationException e)
                {
                    // A RegistrationException becomes status 1, which handleResult treats as a
                    // failed attempt.
                    status=1;
                } //catch

                // Only a status is known here, so the result carries a null id and name.
                final AuthResult authResult=new AuthResult(status,null,null);

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleResult(authResult);
                    } //run
                });
            } //run
        };

        t.start();
    } //resetPassword

    private void onResetResult(int status)
    {
        hideProgress();

        // Status 0 comes only from a recoverPassword call that returned without throwing; any
        // failure shows the email panel again so the user can retry.
        if (status==0)
        {
            showToolbarTitle(StringIds.resetPasswordTitle);
            findViewById(ViewIds.resetPanel).setVisibility(View.VISIBLE);
        } //if
        else
        {
            showToolbarTitle(StringIds.forgotPasswordTitle);
            findViewById(ViewIds.recoverPanel).setVisibility(View.VISIBLE);
        } //if .. else
    } //onResetResult

    private void requestCode(final String email)
    {
        Thread t=new Thread()
        {
            public void run()
            {
                int status;

                try
                {
                    // Success is judged only by this call not throwing.
                    api.recoverPassword(email);

                    status=0;
                } //try
                catch (RegistrationException e)
                {
                    status=1;
                } //catch

                final int finalStatus=status;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onResetResult(finalStatus);
                    } //run
                });
            } //run
        };

        t.start();
    } //requestCode

    @Override
    protected void bindSubmitButton()
    {
        // Overrides the base binding so the reset button, not the submit-code button, starts the
        // request; the base runRequest is therefore never reached from this dialog.
        Button button=(Button)findViewById(ViewIds.resetPasswordButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);

                passwordField.setError(null);
                confirmField.setError(null);

                String passwordA=passwordField.getText().toString();
                String passwordB=confirmField.getText().toString();

                boolean valid=true;

                // Every check runs so several errors can show at once, but a mismatch is reported
                // only for passwords of at least eight characters. Example: abcdefgh with
                // confirmation abcdefgx and an empty code marks both the confirmation and the code
                // field.
                if (passwordA.length()<8)
                {
                    passwordField.setError(activity.getString(StringIds.errorPasswordTooShort));
                    valid=false;
                } //if
                else
                if (!passwordA.equals(passwordB))
                {
                    confirmField.setError(activity.getString(StringIds.errorPasswordMismatch));
                    valid=false;
                } //if .. else

                String code=codeField.getText().toString();
                if (code.isEmpty())
                {
                    codeField.setError(activity.getString(StringIds.errorResetCodeRequired));
                    valid=false;
                } //if

                if (valid)
                {
                    // Read again from the first step's field, which is hidden but still holds its
                    // text.
                    String email=emailField.getText().toString();

                    showProgress(StringIds.resettingPassword);
                    findViewById(ViewIds.resetPanel).setVisibility(View.GONE);

                    resetPassword(email,passwordA,code);
                }
            } //onClick
        });
    } //bindSubmitButton

    @Override
    protected void handleResult(AuthResult authResult)
    {
        hideProgress();

        // Status 0 shows the done panel; 5 and every other status put the reset panel back with a
        // message, 5 for a rejected code and the rest, including 1 from an exception, for a failed
        // attempt.
        switch (authResult.status())
        {
            case 0:
                showToolbarTitle(StringIds.resetDoneTitle);
                findViewById(ViewIds.resetDonePanel).setVisibility(View.VISIBLE);
                break;

            case 5:
                messageView.setText(StringIds.errorCodeRejected);
                findViewById(ViewIds.resetPanel).setVisibility(View.VISIBLE);
                break;

            default:
                messageView.setText(StringIds.errorVerifyFailed);
                findViewById(ViewIds.resetPanel).setVisibility(View.VISIBLE);
                break;
        } //switch
    } //handleResult

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        // Only the email panel starts visible; the other three stay hidden until a result shows
        // them.
        findViewById(ViewIds.recoverPanel).setVisibility(View.VISIBLE);

        findViewById(ViewIds.progressPanel).setVisibility(View.GONE);
        findViewById(ViewIds.resetPanel).setVisibility(View.GONE);
        findViewById(ViewIds.resetDonePanel).setVisibility(View.GONE);

        confirmField=(EditText)findViewById(ViewIds.confirmPasswordInput);
        codeField=(EditText)findViewById(ViewIds.codeInput);

        emailPattern=Pattern.compile(".+[@].+[.].+");

        showToolbarTitle(StringIds.forgotPasswordTitle);

        bindBackToSignUp();
        bindSubmitButton();
        bindSendCodeButton();
        bindCloseButton((Button)findViewById(ViewIds.resetCancelButton));
        bindCloseButton((Button)findViewById(ViewIds.cancelButton));
        bindCloseButton((Button)findViewById(ViewIds.doneButton));
    } //onCreate
} //ForgotPasswordDialog
