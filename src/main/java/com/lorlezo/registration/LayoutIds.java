/*
 * Integer layout identifiers that RegisterActivity and each of the three dialogs pass to
 * setContentView.
 */
package com.lorlezo.registration;

public final class LayoutIds
{
    public static final int registerLayout=2131427356;

    public static final int changePasswordLayout=2131427436;
    public static final int signUpLayout=2131427376;
    public static final int forgotPasswordLayout=2131427375;
} //LayoutIds
