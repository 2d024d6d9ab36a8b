package com.lorlezo.registration.server;

import com.lorlezo.registration.AuthResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of the sign-in service: one form-encoded POST per call, answered with a JSON object that
 * holds a status and, when signed in, userId and userName. The service's base address is the
 * system property "registration.server".
 */
public class RegistrationClient
{
    /**
     * Read once in the constructor; later changes to the property do not reach an existing client.
     */
    private final String baseUrl;

    public RegistrationClient()
    {
        baseUrl=System.getProperty("registration.server");
    } //constructor

    /**
     * Posts the name/value pairs to the call's path and returns the reply; a refused or failed
     * request throws.
     */
    private JSONObject post(String call,String... fields) throws RegistrationException
    {
        try
        {
            StringBuilder body=new StringBuilder();
            // Fields come as name, value pairs: ("email","a@b","code","1") gives
            // email=a%40b&code=1. Only the values are URL-encoded.
            for (int i=0;i<fields.length;i+=2)
            {
                if (i>0)
                    body.append('&');
                body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i+1],"UTF-8"));
            } //for

            // A new connection for every call, to baseUrl/call, for example baseUrl/login.
            HttpURLConnection connection=(HttpURLConnection)new URL(baseUrl+"/"+call).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            byte[] data=body.toString().getBytes("UTF-8");
            OutputStream out=connection.getOutputStream();
            out.write(data);
            out.close();

            int code=connection.getResponseCode();
            // Any status but 200 fails before the body is read.
            if (code!=HttpURLConnection.HTTP_OK)
                throw new RegistrationException("HTTP "+code+" from "+call,null);

            InputStream in=connection.getInputStream();
            ByteArrayOutputStream reply=new ByteArrayOutputStream();
            byte[] buffer=new byte[1024];
            int n;
            while ((n=in.read(buffer))!=-1)
                reply.write(buffer,0,n);
            in.close();

            // The whole reply is buffered and must parse as one JSON object; a parse error ends up
            // in the catch below.
            return new JSONObject(reply.toString("UTF-8"));
        } //try
        catch (RegistrationException e)
        {
            // Rethrown as it is, so the HTTP message is not wrapped a second time.
            throw e;
        } //catch
        catch (Exception e)
        {
            // Every other failure, including I/O and JSON errors, becomes a RegistrationException
            // naming the call.
            throw new RegistrationException(call+" failed",e);
        } //catch
    } //post

    private AuthResult toResult(JSONObject reply)
    {
        // A reply without a status counts as 1, which no caller treats as success (0); a missing
        // userId or userName becomes null.
        return new AuthResult(reply.optInt("status",1),reply.optString("userId",null),reply.optString("userName",null));
    } //toResult

    /**
     * 0 signed in, 4 a code was sent and must be verified, 6 denied.
     */
    public AuthResult login(String email,String password) throws RegistrationException
    {
        return toResult(post("login","email",email,"password",password));
    } //login

    /**
     * 0 verified and signed in, 5 code rejected.
     */
    public AuthResult verify(String email,String code) throws RegistrationException
    {
        return toResult(post("verify","email",email,"code",code));
    } //verify

    /**
     * Asks for a password change; 0 a code was sent, 2 failed, 3 rejected. The change takes effect
     * once the code is verified.
     */
    public int register(String email,String newPassword,String currentPassword) throws RegistrationException
    {
        // Only the status comes back; the user is known only after verify.
        return post("register","email",email,"newPassword",newPassword,"password",currentPassword).optInt("status",1);
    } //register

    /**
     * Sends a reset code to the e-mail; throws when the service refuses.
     */
    public void recoverPassword(String email) throws RegistrationException
    {
        if (post("recover","email",email).optInt("status",1)!=0)
            throw new RegistrationException("recovery refused",null);
    } //recoverPassword

    /**
     * 0 done, 5 code rejected.
     */
    public int resetPassword(String email,String password,String code) throws RegistrationException
    {
        return post("reset","email",email,"password",password,"code",code).optInt("status",1);
    } //resetPassword
} //RegistrationClient
