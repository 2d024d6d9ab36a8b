/*
 * Holds the theme identifier that RegisterActivity applies before inflating its layout.
 */
package com.lorlezo.registration;

public final class StyleIds
{
    public static final int registrationTheme=2131755422;
} //StyleIds
