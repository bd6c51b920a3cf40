/*
 * Wraps one private SharedPreferences file as typed getters and setters for login, sign-out,
 * dialog and biometric flags, plus a timestamp, a date, a header and user emails. Each getter and
 * setter pair shares one private key constant. A getter falls back to a fixed default when its key
 * has never been written. Each setter writes through the single shared editor and applies the
 * change at once, so readers anywhere in the app see the new value.
 */
package com.dalredor.parts.test;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * One editor is created up front and reused by every setter. Each setter calls apply() right
     * after its put, so no edit stays pending between calls.
     */
    private final SharedPreferences.Editor editor;

    public Prefs(Context context) {
        this.context = context;
        // The file name comes from the app_name resource. Changing that string, or a translated
        // variant of it under another locale, points to a different file, and every value then
        // reads as its default.
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Shared lookup for the boolean flags below; it returns defValue when the key has never been
     * written to this file.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Same lookup for long values; only the timestamp getter uses it here.
     */
    public long getLong(String key, long defValue){
        return sharedPreferences.getLong(key, defValue);
    }

    // whether the authentication dialog is visible the first time
    private final String KEY_IS_DIALOG_FIRST_TIME = "isAuthenticationDialogVisibleFirstTime";
    /**
     * Unlike every other flag here, this one defaults to true, so it reads true until a setter
     * stores false.
     */
    public boolean isAuthenticationDialogVisibleFirstTime(){
        return getBoolean(KEY_IS_DIALOG_FIRST_TIME, true);
    }
    public void setIsAuthenticationDialogVisibleFirstTime(boolean value){
        editor.putBoolean(KEY_IS_DIALOG_FIRST_TIME, value);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after already returns the new value.
        editor.apply();
    }

    // user successfully authenticated or not
    private final String KEY_USER_AUTHENTICATE = "isUserAuthenticate";
    /**
     * Defaults to false, so a fresh install or a renamed file reads as not authenticated.
     */
    public boolean isUserAuthenticate(){
        return getBoolean(KEY_USER_AUTHENTICATE, false);
    }
    public void setIsUserAuthenticate(boolean value){
        editor.putBoolean(KEY_USER_AUTHENTICATE, value);
        editor.apply();
    }

    // user already authenticated
    private final String KEY_USER_AUTHENTICATE_ALREADY = "isUserAuthenticateAlready";
    public boolean isUserAuthenticateAlready(){
        return getBoolean(KEY_USER_AUTHENTICATE_ALREADY, false);
    }
    public void setIsUserAuthenticateAlready(boolean value){
        editor.putBoolean(KEY_USER_AUTHENTICATE_ALREADY, value);
        editor.apply();
    }

    // Switch is enabled or not (It is off or on)
    private final String KEY_SWITCH_ENABLE = "isSwitchEnable";
    public boolean isSwitchEnable(){
        return getBoolean(KEY_SWITCH_ENABLE, false);
    }
    public void setIsSwitchEnable(boolean value){
        editor.putBoolean(KEY_SWITCH_ENABLE, value);
        editor.apply();
    }

    private final String KEY_BIOMETRIC_UNAVAILABLE = "isBiometricUnAvailable";
    public boolean isBiometricUnAvailable(){
        return getBoolean(KEY_BIOMETRIC_UNAVAILABLE, false);
    }
    public void setIsBiometricUnAvailable(boolean value){
        editor.putBoolean(KEY_BIOMETRIC_UNAVAILABLE, value);
        editor.apply();
    }

    // if user dialog cancelled
    private final String KEY_IS_DIALOG_CANCELLED = "isUserDialogCancelled";
    public boolean isUserDialogCancelled(){
        return getBoolean(KEY_IS_DIALOG_CANCELLED, false);
    }
    public void setIsUserDialogCancelled(boolean value){
        editor.putBoolean(KEY_IS_DIALOG_CANCELLED, value);
        editor.apply();
    }

    // user comes from fingerprint login
    private final String KEY_IS_FINGERPRINT_LOGINSCREEN = "isUserFromFingerPrintLogin";
    public boolean isUserFromFingerPrintLogin(){
        return getBoolean(KEY_IS_FINGERPRINT_LOGINSCREEN, false);
    }
    public void setIsUserFromFingerPrintLogin(boolean value){
        editor.putBoolean(KEY_IS_FINGERPRINT_LOGINSCREEN, value);
        editor.apply();
    }

    // fingerprint login failed due to too many attempts
    private final String KEY_TOO_MANY_ATTEMPTS = "isTooManyAttempt";
    public boolean isTooManyAttempt(){
        return getBoolean(KEY_TOO_MANY_ATTEMPTS, false);
    }
    public void setIsTooManyAttempt(boolean value){
        editor.putBoolean(KEY_TOO_MANY_ATTEMPTS, value);
        editor.apply();
    }

    // user comes from password authentication
    private final String KEY_IS_FROM_PASSWORD = "isFromPassword";
    public boolean isFromPassword(){
        return getBoolean(KEY_IS_FROM_PASSWORD, false);
    }
    public void setIsFromPassword(boolean value){
        editor.putBoolean(KEY_IS_FROM_PASSWORD, value);
        editor.apply();
    }

    /**
     * Despite the "is" prefix, this key holds a long rather than a flag.
     */
    private final String KEY_TIMESTAMP = "isTimeStamp";
    public void setTimeStamp(long value){
        editor.putLong(KEY_TIMESTAMP, value);
        editor.apply();
    }
    public long getTimeStamp(){
        // Returns 0 when nothing was saved, so a stored 0 can't be told apart from an unset
        // timestamp.
        return getLong(KEY_TIMESTAMP, 0);
    }

    // check whether app from signout or not
    private final String KEY_ISFROMSIGNOUT = "isFromSignout";
    public boolean isFromSignout(){
        return getBoolean(KEY_ISFROMSIGNOUT, false);
    }
    public void setIsFromSignout(boolean value){
        editor.putBoolean(KEY_ISFROMSIGNOUT, value);
        editor.apply();
    }

    // first time signout
    private final String KEY_FIRSTTIMESIGNOUT = "isFirstTimeSignout";
    public boolean isFirstTimeSignout(){
        return getBoolean(KEY_FIRSTTIMESIGNOUT, false);
    }
    public void setIsFirstTimeSignout(boolean value){
        editor.putBoolean(KEY_FIRSTTIMESIGNOUT, value);
        editor.apply();
    }

    private final String KEY_SIGNOUTLOGIN_SUCCESSFULL = "isSignoutLoginSucessfull";
    public boolean isSignoutLoginSucessfull(){
        return getBoolean(KEY_SIGNOUTLOGIN_SUCCESSFULL, false);
    }
    public void setIsSignoutLoginSucessfull(boolean value){
        editor.putBoolean(KEY_SIGNOUTLOGIN_SUCCESSFULL, value);
        editor.apply();
    }

    private final String KEY_DATE = "getDate";
    /**
     * The date is kept as a plain string with no format check; it reads as the empty string until
     * setDate stores one.
     */
    public String getDate()
    {
        return sharedPreferences.getString(KEY_DATE, "");
    }
    public void setDate(String value)
    {
        editor.putString(KEY_DATE, value);
        editor.apply();
    }

    private final String KEY_HEADER = "getPOSTHeader";
    /**
     * The header text is stored as given; it reads as the empty string when unset.
     */
    public String getPOSTHeader(){
        return sharedPreferences.getString(KEY_HEADER, "");
    }
    public void setPOSTHeader(String value){
        editor.putString(KEY_HEADER, value);
        editor.apply();
    }

    // email of the logged-in user
    private final String KEY_LOGINUSEREMAIL = "LoginUserEmail";
    public String getLoginUserEmail(){
        return sharedPreferences.getString(KEY_LOGINUSEREMAIL, "");
    }
    /**
     * This class has no setter for this key, so getAuthUserEmail returns the empty string until a
     * value is stored under it.
     */
    private final String KEY_NAMESPACE_USEREMAIL = "session_auth_email";
    public String getAuthUserEmail(){
        return sharedPreferences.getString(KEY_NAMESPACE_USEREMAIL, "");
    }
    /**
     * Writes only the login key; getAuthUserEmail reads a different key and is not changed by this
     * setter.
     */
    public void setLoginUserEmail(String value){
        editor.putString(KEY_LOGINUSEREMAIL, value);
        editor.apply();
    }

}
