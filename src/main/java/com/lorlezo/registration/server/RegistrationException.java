package com.lorlezo.registration.server;

/**
 * Any failure of a sign-in service call: I/O, HTTP, an unreadable reply or a refusal.
 */
public class RegistrationException extends Exception
{
    /**
     * cause is null for a refusal or a non-200 status.
     */
    public RegistrationException(String message,Throwable cause)
    {
        super(message,cause);
    } //constructor
} //RegistrationException
