/*
 * Keeps the app's session state in one shared object backed by SharedPreferences: the signed-in
 * user, the selected application space, language, accepted terms, brand list, cart count, dealer
 * contacts and a remembered password. Callers get it through getInstance, which builds it with the
 * first preferences object it receives. The auth response and the space are cached in fields,
 * loaded lazily from preferences on first read and replaced by their setters, which also write
 * through to storage. The email and password pass through EncryptionUtil before storage and are
 * decrypted on read, while other values go straight to and from preferences with no cache. IsAuth
 * forces both caches to load before it decides.
 */
package com.dalredor.parts.test.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.dalredor.parts.test.responsemodels.AuthenticationResponse;
import com.dalredor.parts.test.utils.EncryptionUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SessionManager {

    /**
     * The single shared instance, created on the first getInstance call and never replaced, so
     * every caller sees the same caches and preferences.
     */
    private static SessionManager instance = null;
    /**
     * Language codes that setLanguageCode accepts; getLanguageCode also checks the detected device
     * language against this set before storing it.
     */
    private static final Set<String> supportedLangs = new HashSet<>(Arrays.asList("", "", "", "", "", "", "", "", "", "", "", "", "", ""));

    /**
     * Cached login result, null until it is set or first loaded by getAuthResponse; once filled it
     * is returned without reading storage again.
     */
    private AuthenticationResponse authResponse;
    /**
     * Cached space with the same lazy pattern through getAppSpace; setAppSpace replaces it.
     */
    private ApplicationSpace appSpace;
    /**
     * Backing store for every persisted value. Only some methods check it for null; the rest call
     * it directly.
     */
    private SharedPreferences sharedPref;

    /**
     * The argument matters only on the first call; later calls return the existing instance
     * whatever preferences they pass.
     */
    public static SessionManager getInstance(SharedPreferences sharedPreferences) {
        if (instance == null) {
            instance = new SessionManager(sharedPreferences);
        }

        return instance;
    }

    public ApplicationSpace getAppSpace() {

        // Loads only while nothing is cached, and with no preferences it returns null. Only the
        // name and the two access key values are restored here; ExtendedAttributes is not filled,
        // and the localized field names that setAppSpace writes are read by their own getters
        // instead.
        if (appSpace == null) {
            if(sharedPref != null) {
                appSpace = new ApplicationSpace();

                appSpace.SpaceName = sharedPref.getString("session_space_name", null);
                appSpace.AccessKeyId = sharedPref.getString("session_space_AccessKeyId", null);
                appSpace.AccessKeySecret = sharedPref.getString("session_space_AccessKeySecret", null);
            }
        }

        return appSpace;
    }

    public boolean mustReloadCatalogs()
    {
        // Reports false until setMustReloadCatalogs(true) has been committed.
        return sharedPref.getBoolean("session_mustreload", false);
    }

    public void setMustReloadCatalogs(boolean mustReload)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_mustreload", mustReload);
        // commit writes synchronously, so a read right after this call sees the new value; the
        // same holds for every setter here.
        editor.commit();
    }

    public boolean hasAcceptedTerms()
    {
        // A one-way flag: setAcceptedTerms only ever writes true, and nothing in this class clears
        // it.
        return sharedPref.getBoolean("session_terms", false);
    }

    public void setAcceptedTerms()
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_terms", true);
        editor.commit();
    }

    public String getLanguageCode() {
        // A stored code always wins, so detection runs only when no code has been stored yet, and
        // a later change of device locale does not alter it.
        String langCode =sharedPref.getString("session_langcode",null);
        // Lowercasing uses Locale.US so the result does not depend on the device's own case rules,
        // such as the Turkish dotted i.
        if(langCode == null)
        {
            //detect language
            langCode = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
            //if supported, keep it
            if (supportedLangs.contains(langCode)) {
                // setLanguageCode repeats the set check and skips the write when the code is
                // already stored; its return value is ignored because only the stored side effect
                // matters here.
                setLanguageCode(langCode);
            }
            else
            {
                //else, fall back to the default
                langCode = "";
                // The fallback goes through the same checks in setLanguageCode, so it is stored
                // only if that method accepts it.
                setLanguageCode(langCode);
            }
        }
        // The detected or fallback code is returned even if setLanguageCode skipped the write.
        return langCode;
    }

    //return whether the stored language code was changed
    public boolean setLanguageCode(String langCode) {
        // Returns false and writes nothing in two cases: the argument equals the stored code
        // (compareTo gives 0), or it is not in supportedLangs. With nothing stored, only
        // membership is checked. A null argument returns false when nothing is stored, but throws
        // from compareTo when a code is stored.
        String oldLangCode =sharedPref.getString("session_langcode",null);
        if ((oldLangCode != null && langCode.compareTo(oldLangCode) == 0) || !supportedLangs.contains(langCode) ) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("session_langcode", langCode);
        editor.commit();
        return true;
    }

    /**
     * Stores the string as given, with no format check; getLastReviewDate returns it unchanged, or
     * null if never set.
     */
    public void setLastReviewDate(String lastReviewdDate) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("session_lastUpdatedDate", lastReviewdDate);
        editor.commit();
    }

    public String getLastReviewDate() {
        return sharedPref.getString("session_lastUpdatedDate",null);
    }


    /**
     * Private, so instances come only through getInstance.
     */
    private SessionManager(SharedPreferences sharedPreferences) {
        sharedPref = sharedPreferences;
    }

    /**
     * The response is cached before the preferences check, so it stays in memory even without
     * storage. The email is stored twice: encrypted under session_auth_email, which
     * getAuthResponse and getOldEmail decrypt, and as given under login_email, which getLoginEmail
     * returns.
     */
    public void setAuthResponse(AuthenticationResponse response) {
        authResponse = response;
        if(sharedPref != null) {
            sharedPref.getString("session_auth_email", null);
            SharedPreferences.Editor editor = sharedPref.edit();
            String encriptedEmail = null;
            try {
                // If encryption fails, the exception is rethrown unchecked before anything is put,
                // so storage keeps its old values while the cache already holds the new response.
                encriptedEmail = EncryptionUtil.encrypt(authResponse.Email);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            editor.putString("session_auth_username", authResponse.Username);
            editor.putString("session_auth_email", encriptedEmail);
            editor.putString("login_email", authResponse.Email);
            // IsAuth checks this flag together with the username.
            editor.putBoolean("session_auth_isauth", authResponse.IsAuthenticated);
            editor.commit();
        }
    }

    public AuthenticationResponse getAuthResponse() {
        // Reads storage only while nothing is cached; values written to storage later by other
        // code are not picked up until the cache is replaced.
        if (authResponse == null) {
            if(sharedPref != null) {
                authResponse = new AuthenticationResponse();

                authResponse.Username = sharedPref.getString("session_auth_username",null);
                authResponse.Email = EncryptionUtil.decrypt(sharedPref.getString("session_auth_email",null));
                // Defaults to false, so a stored username without the flag does not count as
                // signed in for IsAuth.
                authResponse.IsAuthenticated = sharedPref.getBoolean("session_auth_isauth",false);
            }
        }

        return authResponse;
    }

    public String getOldEmail() {
            if(sharedPref != null) {
                // Reads the encrypted copy straight from storage rather than from the cache.
                // Returns null with no preferences or once the key is removed, for example after
                // clearRememberMe; a decryption failure is rethrown unchecked.
                String oldEmailEncripted =sharedPref.getString("session_auth_email",null);
                if(oldEmailEncripted != null) {
                    try {
                        return EncryptionUtil.decrypt(oldEmailEncripted);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

        return null;
    }

    public String getLoginEmail() {
        if(sharedPref != null) {
            // This plain copy is not removed by clearRememberMe, so it can still return an email
            // after getOldEmail has started returning null.
            String loginEmail =sharedPref.getString("login_email",null);
            if(loginEmail != null) {
                return loginEmail;
            }
        }
        return null;
    }



    public void setAppSpace(ApplicationSpace space) {
        // The cache is replaced first. When preferences exist, space must be non-null because its
        // fields are read below.
        appSpace = space;

        if(sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("session_space_name", appSpace.SpaceName);
            editor.putString("session_space_AccessKeyId", appSpace.AccessKeyId);
            editor.putString("session_space_AccessKeySecret", appSpace.AccessKeySecret);
            // The localized names are written only when ExtendedAttributes is present; otherwise
            // earlier stored names remain, since they are never removed here.
            if(appSpace.ExtendedAttributes != null) {
                editor.putString("session_space_LocalizedPartNumberFieldName", appSpace.ExtendedAttributes.LocalizedPartNumberFieldName);
                editor.putString("session_space_LocalizedPartNumberFieldName2", appSpace.ExtendedAttributes.LocalizedPartNumberFieldName2);
            }
            Log.d("setAppSpace", "setAppSpace: " + appSpace.SpaceName);
            if(appSpace.ExtendedAttributes != null) {
                Log.d("setAppSpace", "setAppSpace: " + appSpace.ExtendedAttributes.LocalizedPartNumberFieldName);
                Log.d("setAppSpace", "setAppSpace: " + appSpace.ExtendedAttributes.LocalizedPartNumberFieldName2);
            }
            editor.commit();
        }
    }

    public boolean IsAuth() {
        // These getters fill the caches as a side effect, so the check below sees stored data
        // after a restart; the space result is not part of the check.
        this.getAuthResponse();//forcing to load data from storage
        this.getAppSpace();//forcing to load data from storage
        if (authResponse != null) {
            Log.e("IsAuth:", "IsAuth: " + authResponse.IsAuthenticated);
        }
        // True only when a response exists, has a username and has its flag set; a username with
        // the flag false gives false.
        return (authResponse != null && authResponse.Username != null && authResponse.IsAuthenticated);
    }


    /**
     * Reads the flag that setSettings writes; it is a separate key from the dbsActive value used
     * by setDbsState and getDbsState.
     */
    public boolean IsDBSEnabled() {
        return sharedPref.getBoolean("session_space_PartsInformationServiceEnabled",false);
    }

    public void setDbsState(boolean active) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("dbsActive", active);
        editor.commit();

    }

    public boolean getDbsState() {
        return sharedPref.getBoolean("dbsActive",false);
    }

    /**
     * Both values are written in one commit; the getters below return an empty string, not null,
     * when nothing is stored.
     */
    public void setDealerInfo(String contactDealer, String emailDealer) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("contactDealer", contactDealer);
        editor.putString("emailDealer", emailDealer);
        editor.commit();

    }

    public String getContactDealer() {
        return sharedPref.getString("contactDealer","");
    }

    public String getEmailDealer() {
        return sharedPref.getString("emailDealer","");
    }

    //return true, if the stored brand list changed
    public Boolean setSettings(ApplicationSettings settings) {
        // Compares the new brand list with the stored one and then replaces it.
        Boolean updated = false;
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written whatever Brands holds; when Brands is null, only this flag is committed and the
        // result is false.
        editor.putBoolean("session_space_PartsInformationServiceEnabled", settings.PartsInformationServiceEnabled);

        if (settings.Brands != null) {

            // The old values are read through sharedPref before commit; pending editor changes are
            // not visible there until commit, so these reflect the previous list.
            String brandChallenger = sharedPref.getString("session_brand_Challenger", null);
            String brandFendt = sharedPref.getString("session_brand_Fendt", null);
            String brandMasseyFerguson = sharedPref.getString("session_brand_MasseyFerguson", null);
            String brandValtra = sharedPref.getString("session_brand_Valtra", null);
            String brandAgChem = sharedPref.getString("session_brand_AgChem", null);
            String brandAGCO = sharedPref.getString("session_brand_AGCO", null);
            String brandAGCOAllis = sharedPref.getString("session_brand_AGCOAllis", null);
            String brandAgcostar = sharedPref.getString("session_brand_Agcostar", null);
            String brandFarmhand = sharedPref.getString("session_brand_Farmhand", null);
            String brandFella = sharedPref.getString("session_brand_Fella", null);
            String brandGeneralPublications = sharedPref.getString("session_brand_GeneralPublications", null);
            String brandHesston = sharedPref.getString("session_brand_Hesston", null);
            String brandGleaner = sharedPref.getString("session_brand_Gleaner", null);
            String brandGlencoe = sharedPref.getString("session_brand_Glencoe", null);
            String brandLaverda = sharedPref.getString("session_brand_Laverda", null);
            String brandLoral = sharedPref.getString("session_brand_Loral", null);
            String brandNewIdea = sharedPref.getString("session_brand_NewIdea", null);
            String brandSpraCoupe = sharedPref.getString("session_brand_SpraCoupe", null);
            String brandSunflower = sharedPref.getString("session_brand_Sunflower", null);
            String brandTye = sharedPref.getString("session_brand_Tye", null);
            String brandWhite = sharedPref.getString("session_brand_White", null);
            String brandWhitePlanters = sharedPref.getString("session_brand_WhitePlanters", null);
            String brandWillmar = sharedPref.getString("session_brand_Willmar", null);
            String brandGSI = sharedPref.getString("session_brand_GSI", null);

            // Every known brand key is queued for removal. A later put for the same key in this
            // editor replaces the pending removal, so brands still in the new list survive and
            // dropped ones are deleted on commit.
            editor.remove("session_brand_Challenger");
            editor.remove("session_brand_Fendt");
            editor.remove("session_brand_MasseyFerguson");
            editor.remove("session_brand_Valtra");
            editor.remove("session_brand_AgChem");
            editor.remove("session_brand_AGCO");
            editor.remove("session_brand_AGCOAllis");
            editor.remove("session_brand_Agcostar");
            editor.remove("session_brand_Farmhand");
            editor.remove("session_brand_Fella");
            editor.remove("session_brand_GeneralPublications");
            editor.remove("session_brand_Hesston");
            editor.remove("session_brand_Gleaner");
            editor.remove("session_brand_Glencoe");
            editor.remove("session_brand_Laverda");
            editor.remove("session_brand_Loral");
            editor.remove("session_brand_NewIdea");
            editor.remove("session_brand_SpraCoupe");
            editor.remove("session_brand_Sunflower");
            editor.remove("session_brand_Tye");
            editor.remove("session_brand_White");
            editor.remove("session_brand_WhitePlanters");
            editor.remove("session_brand_Willmar");
            editor.remove("session_brand_GSI");


            // Is -1 when never stored, so the first call with any non-empty list differs in size
            // and reports a change.
            int totalBrands = sharedPref.getInt("session_brands_num", -1);
            // An empty list skips the loop, so the result stays false even though all known brand
            // keys are removed and the stored count becomes 0.
            for (int i = 0; i < settings.Brands.size(); i++) {

                String brand = settings.Brands.get(i);
                // Removes hyphens and spaces, so "Massey Ferguson" becomes "MasseyFerguson" and
                // "AGCO-Allis" becomes "AGCOAllis"; both key and value use this form, matching the
                // case labels.
                brand = brand.replace("-","").replace(" ","");
                // A size change reports a change at once; otherwise each brand is checked for a
                // key missing before. Stored 3 {Fendt, Valtra, AGCO} with new ["Fendt", "Valtra",
                // "Massey Ferguson"] gives the same size, but MasseyFerguson had no key, so the
                // result is true; ["Valtra", "Fendt", "AGCO"] gives false.
                if (totalBrands != settings.Brands.size()) {
                    updated = true;
                } else {
                    switch (brand) {
                        case "Challenger":
                            if(brandChallenger == null){
                                updated = true;
                            }
                            break;
                        case "Fendt":
                            if (brandFendt == null) {
                                updated = true;
                            }
                            break;
                        case "MasseyFerguson":
                            if (brandMasseyFerguson == null) {
                                updated = true;
                            }
                            break;
                        case "Valtra":
                            if (brandValtra == null) {
                                updated = true;
                            }
                            break;
                        case "AgChem":
                            if (brandAgChem == null) {
                                updated = true;
                            }
                            break;
                        case "AGCO":
                            if (brandAGCO == null) {
                                updated = true;
                            }
                            break;
                        case "AGCOAllis":
                            if (brandAGCOAllis == null) {
                                updated = true;
                            }
                            break;
                        case "Agcostar":
                            if (brandAgcostar == null) {
                                updated = true;
                            }
                            break;
                        case "Farmhand":
                            if (brandFarmhand == null) {
                                updated = true;
                            }
                            break;
                        case "Fella":
                            if (brandFella == null) {
                                updated = true;
                            }
                            break;
                        case "GeneralPublications":
                            if (brandGeneralPublications == null) {
                                updated = true;
                            }
                            break;
                        case "Hesston":
                            if (brandHesston == null) {
                                updated = true;
                            }
                            break;
                        case "Gleaner":
                            if (brandGleaner == null) {
                                updated = true;
                            }
                            break;
                        case "Glencoe":
                            if (brandGlencoe == null) {
                                updated = true;
                            }
                            break;
                        case "Laverda":
                            if (brandLaverda == null) {
                                updated = true;
                            }
                            break;
                        case "Loral":
                            if (brandLoral == null) {
                                updated = true;
                            }
                            break;
                        case "NewIdea":
                            if (brandNewIdea == null) {
                                updated = true;
                            }
                            break;
                        case "SpraCoupe":
                            if (brandSpraCoupe == null) {
                                updated = true;
                            }
                            break;
                        case "Sunflower":
                            if (brandSunflower == null) {
                                updated = true;
                            }
                            break;
                        case "Tye":
                            if (brandTye == null) {
                                updated = true;
                            }
                            break;
                        case "White":
                            if (brandWhite == null) {
                                updated = true;
                            }
                            break;
                        case "WhitePlanters":
                            if (brandWhitePlanters == null) {
                                updated = true;
                            }
                            break;
                        case "Willmar":
                            if (brandWillmar == null) {
                                updated = true;
                            }
                            break;
                        case "GSI":
                            if (brandGSI == null) {
                                updated = true;
                            }
                            break;
                        // A name outside these labels never reports a change when sizes match, yet
                        // it is still stored below, and its key is not in the removal list, so it
                        // stays stored after leaving the list.
                        default:
                            break;
                    }
                }

                editor.putString("session_brand_" + brand, brand);
            }
            // Saved for the size comparison on the next call.
            editor.putInt("session_brands_num", settings.Brands.size());

        }
        // The service flag, removals and new brand keys are applied together in this one commit.
        editor.commit();
        return updated;
    }

    public void addItemtoCart(int totalCount){
        // Adds to the stored total: stored 2 plus totalCount 3 gives 5. The read and the write are
        // separate steps.
        int cartItems = sharedPref.getInt("cart_items", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("cart_items", cartItems + totalCount);
        editor.commit();
    }

    public int getTotalItemsInCart(){
        return sharedPref.getInt("cart_items", 0);
    }

    /**
     * Writes 0 rather than removing the key; getTotalItemsInCart returns 0 in either case.
     */
    public void resetCartItems() {

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("cart_items", 0);
        editor.commit();
    }

    /**
     * Written by setAppSpace only when ExtendedAttributes was present; null if never written.
     */
    public String getLocalizedPartNumberFieldName() {
        return sharedPref.getString("session_space_LocalizedPartNumberFieldName", null);
    }
    public String getLocalizedPartNumberFieldName2() {
        return sharedPref.getString("session_space_LocalizedPartNumberFieldName2", null);
    }

    public void setRememberMe(String password) {
        String encriptedPwd = null;
        try {
            // Encryption runs before the editor is created, so a failure is rethrown unchecked and
            // nothing is written; otherwise the flag and encrypted password are committed
            // together.
            encriptedPwd = EncryptionUtil.encrypt(password);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_rememberMe", true);
        editor.putString("session_password", encriptedPwd);

        editor.commit();
    }

    public void clearRememberMe() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("session_rememberMe");
        editor.remove("session_password");
        // Removing the encrypted email makes getOldEmail return null afterwards; the username,
        // login_email and any cached response stay.
        editor.remove("session_auth_email");
        editor.commit();
    }

    /**
     * Boxed Boolean, false when the flag was never set or was cleared.
     */
    public Boolean isRememberMeSet() {
        return sharedPref.getBoolean("session_rememberMe", false);
    }

    public String getPassword() {
        String password = sharedPref.getString("session_password",null);
        if(password != null) {
            try {
                return EncryptionUtil.decrypt(password);
            } catch (Exception e) {
                // A decryption failure is printed and null is returned, the same result as no
                // stored password, whereas getOldEmail rethrows.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true without touching the caches or storage.
     */
    public boolean logOut(){
        return true;
    }

}
