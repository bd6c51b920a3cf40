package com.dalredor.parts.test.responsemodels;

/**
 * Answer of Authentication/Index. LoginController fills it from the JSON reply, where
 * IsAuthenticated arrives as the text "YES" or "NO"; SessionManager stores and restores it.
 */
public class AuthenticationResponse {
    public String Username;
    public String Email;
    public boolean IsAuthenticated;
}
