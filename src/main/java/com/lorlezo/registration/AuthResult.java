package com.lorlezo.registration;

/**
 * A sign-in service reply: the status the dialogs act on and, once signed in, the user's id and
 * name.
 */
public record AuthResult(int status,String userId,String userName)
{
} //AuthResult
