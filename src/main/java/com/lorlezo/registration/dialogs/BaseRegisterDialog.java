/*
 * Shared base for the registration dialogs: it looks up the common inputs and text views, switches
 * between a form and a progress panel, and runs the code verification request. The submit-code
 * button checks the code, shows progress and calls runRequest, which calls the server on a
 * background thread and hands the AuthResult to the subclass's handleResult on the UI thread.
 * showProgress and hideProgress keep inProgress in step with the progress panel, and onBackPressed
 * reads it.
 */
package com.lorlezo.registration.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorlezo.registration.AuthResult;
import com.lorlezo.registration.RegisterActivity;
import com.lorlezo.registration.StringIds;
import com.lorlezo.registration.ViewIds;
import com.lorlezo.registration.server.RegistrationClient;
import com.lorlezo.registration.server.RegistrationException;

import java.util.regex.Pattern;

public abstract class BaseRegisterDialog extends Dialog
{
    /**
     * Set by showProgress and cleared by hideProgress; while it is true, onBackPressed ignores
     * back presses.
     */
    protected boolean inProgress;

    protected RegistrationClient api;
    protected RegisterActivity activity;

    protected Pattern emailPattern;

    protected EditText emailField,passwordField,codeField;
    protected TextView messageView,errorView;

    protected Toolbar toolbar;
    private TextView statusView;

    public BaseRegisterDialog(Activity context)
    {
        super(context);

        // The context must be a RegisterActivity, because any other Activity makes this cast throw
        // ClassCastException.
        activity=(RegisterActivity)context;
        api=new RegistrationClient();

        // The title feature has to be requested before content is set, which is why it runs here,
        // ahead of the setContentView each subclass constructor calls after super.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        emailPattern=Pattern.compile(".+[@].+[.].+");
    } //constructor

    protected void hideProgress()
    {
        inProgress=false;

        findViewById(ViewIds.progressPanel).setVisibility(View.GONE);
    } //hideProgress

    protected void close()
    {
        dismiss();
    } //close

    protected void hideKeyboard(View view)
    {
        InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    } //hideKeyboard

    protected void bindCloseButton(Button button)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            } //onClick
        });
    } //bindCloseButton

    protected void bindSubmitButton()
    {
        Button button=(Button)findViewById(ViewIds.submitCodeButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //hide keyboard, if open
                InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is read from the activity and may be null, so the keyboard is hidden only
                // when a focused view exists and an input method is taking text.
                View currentView=activity.getCurrentFocus();
                if (currentView!=null && imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(),0);

                //validate code
                codeField.setError(null);
                String code=codeField.getText().toString();
                if (code.isEmpty())
                    codeField.setError(activity.getString(StringIds.errorCodeRequired));
                else
                {
                    // The email comes from the field filled in the dialog's first step, so
                    // verification reuses it.
                    String email=emailField.getText().toString();

                    toolbar.setVisibility(View.GONE);

                    statusView.setText(StringIds.verifyingCode);
                    findViewById(ViewIds.verifyPanel).setVisibility(View.GONE);
                    findViewById(ViewIds.progressPanel).setVisibility(View.VISIBLE);

                    runRequest(email,code);
                } //if .. else
            } //onClick
        });
    } //bindSubmitButton

    protected void showToolbarTitle(int titleId)
    {
        toolbar.setTitle(titleId);
        toolbar.setVisibility(View.VISIBLE);
    } //showToolbarTitle

    protected void showProgress(int statusText)
    {
        toolbar.setVisibility(View.GONE);

        statusView.setText(statusText);

        inProgress=true;

        findViewById(ViewIds.progressPanel).setVisibility(View.VISIBLE);
    } //showProgress

    /**
     * Called on the UI thread with the verify result, including status 1 when the request threw;
     * each subclass decides which panel to show next.
     */
    protected abstract void handleResult(AuthResult authResult);

    protected void runRequest(final String email,final String code)
    {
        // The network call runs off the UI thread, and the result is posted back with
        // runOnUiThread because views may only be changed on the UI thread.
        final Thread t=new Thread()
        {
            public void run()
            {
                AuthResult authResult;

                try
                {
                    authResult=api.verify(email,code);
                } //try
                catch (RegistrationException e)
                {
                    // A RegistrationException becomes status 1 with no user, so handleResult sees
                    // a failure code rather than the exception.
                    authResult=new AuthResult(1,null,null);
                } //catch

                final AuthResult finalAuthResult=authResult;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleResult(finalAuthResult);
                    } //run
                });
            } //run
        };

        t.start();
    } //runRequest

    @Override
    public void onBackPressed()
    {
        if (!inProgress)
            super.onBackPressed();
    } //onBackPressed

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Dialog.onCreate runs on first show, after the subclass constructor has set the layout,
        // so these lookups find the layout's views; an id absent from a layout leaves its field
        // null.
        super.onCreate(savedInstanceState);

        emailField=(EditText)findViewById(ViewIds.emailInput);
        passwordField=(EditText)findViewById(ViewIds.passwordInput);
        codeField=(EditText)findViewById(ViewIds.codeInput);

        statusView=findViewById(ViewIds.statusText);
        errorView=findViewById(ViewIds.errorText);
        messageView=findViewById(ViewIds.messageText);

        toolbar=(Toolbar)findViewById(ViewIds.toolbar);
    } //onCreate
} //BaseRegisterDialog
