/*
 * Hosts the registration screen, whose buttons open the change-password, sign-up and
 * forgot-password dialogs or cancel, and returns a result to the caller when it closes. A dialog
 * reports a successful login by calling setUserCredentials and then finish, so the stored id
 * decides the result code and extras that finish sends back.
 */
package com.lorlezo.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorlezo.registration.dialogs.ChangePasswordDialog;
import com.lorlezo.registration.dialogs.ForgotPasswordDialog;
import com.lorlezo.registration.dialogs.SignUpDialog;

public class RegisterActivity extends Activity
{
    /**
     * Both stay null until a dialog calls setUserCredentials, and finish reads userId to pick the
     * result code.
     */
    private String userId,userName;

    private void bindButtons()
    {
        // Kept in a local because inside each anonymous listener this refers to the listener,
        // while the dialogs need the Activity as their context.
        final Activity activity=this;

        Button button;

        button=(Button)findViewById(ViewIds.changePasswordButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new ChangePasswordDialog(activity).show();
            }
        });

        button=(Button)findViewById(ViewIds.signUpButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new SignUpDialog(activity).show();
            }
        });

        button=(Button)findViewById(ViewIds.forgotPasswordButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new ForgotPasswordDialog(activity).show();
            }
        });

        button=(Button)findViewById(ViewIds.cancelButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    } //bindButtons

    public void showSignUp()
    {
        new SignUpDialog(this).show();
    } //showSignUp

    public void setUserCredentials(String id,String name)
    {
        userId=id;
        userName=name;
    } //setUserCredentials

    @Override
    public void finish()
    {
        // An intent is attached in both branches, but only the success branch puts extras in it.
        // Example: after setUserCredentials with id u1 and name Ann, the caller gets code 0 with
        // userID=u1 and userName=Ann.
        Intent intent=new Intent();

        //result 1 when no user was set, 0 when credentials are returned
        if (userId==null)
            setResult(1,intent);
        else
        {
            intent.putExtra("userID",userId);
            intent.putExtra("userName",userName);

            setResult(0,intent);
        } //if .. else

        super.finish();
    } //finish

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views use it, and bindButtons
        // must come after setContentView because it looks the buttons up in that layout.
        setTheme(StyleIds.registrationTheme);

        setContentView(LayoutIds.registerLayout);

        bindButtons();
    } //onCreate
} //RegisterActivity
