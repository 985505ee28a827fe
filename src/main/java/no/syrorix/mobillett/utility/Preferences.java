package no.syrorix.mobillett.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.PaymentEnum;

public class Preferences {

    private final static String prefPw = "password";
    private final static String prefNum = "number";
    private final static String prefCCNum = "cc_number";
    private final static String prefInstanceId = "instance_id";
    private final static String prefPurchaseCode = "purchasecode";
    private final static String prefLngHash = "lngHash";
    private final static String prefLocale = "locale";
    private final static String prefInfopagesUpdateTime = "infopagesUpdateTime";
    private final static String prefPayment = "payment";
    private final static String prefNotificationSingle = "notification_single";
    private final static String prefNotificationPeriod = "notification_period";
    private final static String prefNotifCreditExpired = "expired";
    private final static String prefNotifCreditWillExpire = "willExpire";
    private final static String prefGeoExceptionsVersion = "geo_version";
    private final static String prefConfig = "config";




    private SharedPreferences.Editor editor;

    private Context ctx;

    public Preferences(Context ctx) {
        this.ctx = ctx;
        editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    }


    public boolean credentialsExist() {
        if (!getPassword().equals("") && !getNumber().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public void saveCredentials(String number, String password, String countryCode) {
        editor.putString(prefNum, number);
        editor.putString(prefPw, password);
        editor.putString(prefCCNum, countryCode);
        editor.commit();
    }

    public void savePassword(String password) {
        editor.putString(prefPw, password);
        editor.commit();
    }

    private SharedPreferences getInstance() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public String getPassword() {
        return getInstance().getString(prefPw, "");
    }

    public String getNumber() {
        return getInstance().getString(prefNum, "");
    }

    public String getCountryCodeNumber() {
        return getInstance().getString(prefCCNum, "");
    }


    public String getStoredLanguageLocale() {
        return getInstance().getString(prefLocale, "");
    }

    public void setStoredLanguageLocale(String locale) {
        editor.putString(prefLocale, locale);
        editor.commit();
    }

    public String getLngHash() {
        return getInstance().getString(prefLngHash, "");
    }

    public int getInfopagesUpdatetime() {
        return getInstance().getInt(prefInfopagesUpdateTime, 0);
    }

    public void setInfopagesUpdatetime(int updatetime) {
        editor.putInt(prefInfopagesUpdateTime, updatetime);
        editor.commit();
    }

    /**
     * Gets payment channel
     *
     * @return the stored payment channel
     */
    public PaymentEnum getPaymentChannel() {
        return PaymentEnum.fromInteger(getInstance().getInt(prefPayment, PaymentEnum.NOTSET.toInt()));
    }

    /**
     * Sets payment channel
     *
     * @param channel payment channel to store
     */
    public void setPaymentChannel(PaymentEnum channel) {

        editor.putInt(prefPayment, channel.toInt());
        editor.commit();
    }

    /**
     * Gets purchase code value
     *
     * @return the purchase code, or null if none is stored
     */
    public String getPurchaseCode() {
        return getInstance().getString(prefPurchaseCode, null);
    }

    public void setPurchasecode(String purchasecode) {
        editor.putString(prefPurchaseCode, purchasecode);
        editor.commit();
    }

    public void emptyCredentials() {
        editor.remove(prefPw);
        editor.remove(prefNum);
        editor.remove(prefCCNum);
        editor.commit();
    }

    /**
     * Set the geo exceptions version number
     *
     * @param value version number
     */
    public void setGeoExceptionsVersion(int value) {
        editor.putInt(prefGeoExceptionsVersion, value);
        editor.commit();
    }


    /**
     * Read local version number.
     *
     * @return local version number
     */
    public int getGeoExceptionsVersion() {
        return getInstance().getInt(prefGeoExceptionsVersion, 0);
    }

    ///////////////////////////////////////////////////////
    //  Notifications Prefs
    ///////////////////////////////////////////////////////

    /**
     * Returns notification state for single type.
     */
    public boolean getNotificationSingle() {
        return getInstance().getBoolean(prefNotificationSingle, true);
    }

    /**
     * Returns notification state for period type.
     */
    public boolean getNotificationPeriod() {
        return getInstance().getBoolean(prefNotificationPeriod, true);
    }


    /**
     * Sets notification state for single type. If set true, notifications will be visible.
     * @param status
     */
    public void setNotificationSingle(boolean status) {
        editor.putBoolean(prefNotificationSingle, status);
        editor.commit();
    }

    /**
     * Sets notification state for period type. If set true, notifications will be visible.
     * @param status
     */
    public void setNotificationPeriod(boolean status) {
        editor.putBoolean(prefNotificationPeriod, status);
        editor.commit();
    }


    /**
     * Check if notification that credit expired has been shown for this ticket yet
     * @param shortName The shortname of the ticket
     */
    public boolean checkIfNotifExpiredShown(String shortName){
        return getInstance().getBoolean(prefNotifCreditExpired+shortName, false);
    }

    /**
     * Check if notification that credit will expire has been shown for this ticket yet
     * @param shortName The shortname of the ticket
     */
    public boolean checkIfNotifWillExpireShown(String shortName){
        return getInstance().getBoolean(prefNotifCreditWillExpire+shortName, false);
    }

    /**
     * Store that notification that credit expired has been shown
     * @param shortName The shortname of the ticket
     */
    public void setNotifExpiredShown (String shortName){
        editor.putBoolean(prefNotifCreditExpired + shortName, true);
        editor.commit();
    }

    /**
     * Store that notification that credit wil expire has been shown
     * @param shortName The shortname of the ticket
     */
    public void setNotifWillExpireShown(String shortName){
        editor.putBoolean(prefNotifCreditWillExpire+shortName, true);
        editor.commit();
    }

    public Config getConfig() {
        String json = getInstance().getString(prefConfig, null);
        if (json != null)
            return new Gson().fromJson(json, Config.class);
        else
            return null;
    }

    public void setConfig(Config config) {
        String json = new Gson().toJson(config);
        editor.putString(prefConfig, json);
        editor.apply();
    }

    public String getInstanceId() {
        return getInstance().getString(prefInstanceId, "");
    }

    public void setInstanceId(String id){
        editor.putString(prefInstanceId, id);
        editor.apply();
    }
}
