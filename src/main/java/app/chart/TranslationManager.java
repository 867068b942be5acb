/*
 * Looks up user-facing text by key for the current locale, using an in-memory map of Translation
 * entries that is read from JSON in the "translations_prefs" SharedPreferences and written back
 * there by saveTranslations. Callers get text through translate, format or
 * translateOrNoConnection; translate tries the map, then a built-in English table, then the key
 * with "API_" removed, so for a non-null key it never returns null. initialize reads the locale
 * preference, loads the stored map if none is held yet, then calls
 * UserSessionManager.ensureLocales; its callback forces a reload, or switches to en_US when the
 * code is absent from the list given to setLocaleInfos. One shared instance holds the locale code,
 * the map and the locale list for every caller of getInstance.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.AppSession;
import app.core.AppStrings;
import com.evnelio.common.models.LocaleInfoResponse;
import com.evnelio.common.models.Translation;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.Callback2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslationManager {

    /**
     * Created lazily by getInstance; all state below lives on this one object.
     */
    private static TranslationManager instance;
    /**
     * Expected in "language_COUNTRY" form such as "en_US", because getLocale splits it on the
     * underscore and reads both parts.
     */
    private String localeCode;
    /**
     * Keyed by Translation.getKey(). Replaced wholesale by a successful load from preferences, and
     * cleared and refilled by saveTranslations.
     */
    private Map<String, Translation> translations = new HashMap<>();
    /**
     * Filled only through setLocaleInfos; initialize's callback scans it to decide whether the
     * preferred locale is offered.
     */
    private List<LocaleInfoResponse> localeInfos = new ArrayList<>();;

    /**
     * synchronized so that concurrent first calls create only one instance; the other methods are
     * not synchronized and share its fields.
     */
    public static synchronized TranslationManager getInstance() {
        if (instance == null) {
            instance = new TranslationManager();
        }
        return instance;
    }

    /**
     * Public key constants that callers pass to translate or format. They are plain static fields,
     * not final, so any code can reassign them.
     */
    public static String excessSolarPowerEnable = "API_LoadControl_Device_Excess_Solar_Power_Enable";
    public static String excessSolarPowerDisable = "API_LoadControl_Device_Excess_Solar_Power_Disable";
    public static String smartHomeAccessListNone = "API_LoadControl_SmartHomeAccessList_None";
    public static String energyConsumptionTitle = "API_Energy_Consumption_Title";
    public static String energyConsumptionTotal = "API_Energy_Consumption_Total";
    public static String energyConsumptionMonth = "API_Energy_Consumption_Month";
    public static String energyConsumptionToday = "API_Energy_Consumption_Today";
    public static String estimatedProductionTitle = "API_Estimated_Production_Title";
    public static String estimatedProductionEnergy = "API_Estimated_Production_Estimated_Energy";
    public static String estimatedProductionBillReduction = "API_Estimated_Production_Electric_Bill_Reduction";
    public static String estimatedProductionExplanation = "API_Estimated_Production_Explanation";
    public static String notForInstallersDialogTitle = "API_MyEvneLio_Dialog_Not_For_Installers_Title__MAX_70";
    public static String notForInstallersDialogBody = "API_MyEvneLio_Dialog_Not_For_Installers_Body__MAX_300";
    public static String notForInstallersLearnMoreLink = "API_MyEvneLio_Dialog_Not_For_Installers_Learn_More_Link";
    public static String lastScannedQrTooltipTitle = "API_MyEvneLio_Last_Scanned_QR_Tooltip_title__MAX_200";
    public static String inverterSupportedTooltipBody = "API_MyEvneLio_Inverter_Supported_Tooltip_Body__MAX_500";

    public static String disconnectInverterDialogTitle = "API_Disconnect_from_inverter_Title_dialog__MAX_60";
    public static String disconnectInverterDialogBody = "API_Disconnect_from_inverter_Body_dialog__MAX_200";

    public static String detailsDeviceNameEmpty = "API_LoadControl_Details_Device_Name_Empty";
    public static String detailsShortMinute = "API_LoadControl_Details_Short_Minute";
    public static String accessLevelDialogTitle = "API_LoadControl_AccessLevel_Dialog_Title";
    public static String accessLevelDialogWarning = "API_LoadControl_AccessLevel_Dialog_Warning";
    public static String accessLevelDialogText = "API_LoadControl_AccessLevel_Dialog_Text";
    public static String accessLevelDialogContinue = "API_LoadControl_AccessLevel_Dialog_Continue";
    public static String gainAccessDialogWarning = "API_LoadControl_GainAccess_Dialog_Warning";
    public static String gainAccessDialogGainAccess = "API_LoadControl_GainAccess_Dialog_GainAccess";
    public static String gainAccessDialogText = "API_LoadControl_GainAccess_Dialog_Text";
    public static String viewOnlyMode = "API_LoadControl_View_Only_mode";
    public static String gainControl = "API_LoadControl_Gain_Control";
    public static String controlAccessGranted = "API_LoadControl_Control_Access_Granted";
    public static String accessLevelDescriptionNone = "API_LoadControl_Access_Level_Description_None";
    public static String accessLevelDescriptionViewOnly = "API_LoadControl_Access_Level_Description_View_Only";
    public static String accessLevelDescriptionViewAndControl = "API_LoadControl_Access_Level_Description_View_And_Control";
    public static String accessLevelText = "API_LoadControl_Access_Level_Text";
    public static String accessLevelTitle = "API_LoadControl_Access_Level_Title";
    public static String accessLevelNone = "API_LoadControl_Access_Level_None";
    public static String accessLevelViewOnly = "API_LoadControl_Access_Level_View_Only";
    public static String accessLevelViewAndControl = "API_LoadControl_Access_Level_View_And_Control";
    public static String accessLevelMenuTitle = "API_LoadControl_Access_Level_Menu_Title";
    public static String excessSolarPowerPriorityText = "API_LoadControl_Device_Excess_Solar_Power_Priority_Text";


    /**
     * Lookup order: a stored entry with a non-null value wins; a stored entry whose value is null
     * yields the key without "API_"; an unknown key goes to the switch below. For example,
     * "API_MAP_UNDO" with no stored entry returns "Undo".
     */
    public String translate(final String key) {

        // translations.get(key) is repeated rather than cached, so each call does up to three hash
        // lookups for the same key.
        if (translations != null && translations.get(key) != null) {
            return translations.get(key).getValue() != null
                    ? translations.get(key).getValue() : key.replace("API_", "");
        }
        // Built-in English texts for keys that may be absent from the stored map. Entries
        // containing "{0}" are templates meant for format, which substitutes the placeholder.
        switch (key) {
            case "API_NMG_Orientation":
                return "Orientation";
            case "API_MAP_Serial_Number_Deleted":
                return "Serial Number unassigned";
            case "API_MAP_UNDO":
                return "Undo";
            case "API_MAP_Serial_Number_Reassigned":
                return "Serial Number Reassigned";
            case "API_About_Privacy_Link":
                return "<a href=\"http://www.vendor.example/groups/terms-and-conditions/privacy-policy\">Privacy Policy</a>";
            case "API_About_Terms_Link":
                return "<a href=\"http://www.vendor.example/groups/terms-and-conditions\">Terms and Conditions</a>";
            case "API_Site_Name_InValid_Length":
                return "Site Name must have between 3 and 48 characters";
            case "API_SITE_Menu_Delete_Local":
                return "Delete local copy";
            case "API_SITE_Menu_Reload_From_Server":
                return "Reload map from server";
            case "API_SITE_Delete_Notification":
                return "Local copy of ”{0}” deleted";
            case "API_Activator_Processing_Time_Left_Text":
                return "Estimated time left: {0} min";
            case "API_Activator_Searching_For_Wifi_Move_And_Release":
                return "Move and release";
            case "API_Send_Logs":
                return "SEND LOGS";
            case "API_Activator_Exit_Commissioning":
                return "Exit Commissioning";
            case "API_Activator_Missing_Activation_File":
                return "Missing Activation File";
            case "API_LoadControl_Device_Temperature_Text":
                return "Temp. Now:";
            case "API_Activator_Location_Services_Not_Enabled_Title":
                return "Location Is Needed";
            case "API_Activator_Location_Services_Not_Enabled__Settings_Location_Link_Not_Working":
                return "Location Services is not enabled, Please turn it on in the settings";
            case "API_SE_Modules_Pairing_Not_Allowed__max_150":
                return "Pairing this optimizer with Sunward modules is not allowed";
            case "API_Send_Logs_Dialog_Title":
                return "Send Logs";
            case "API_Send_Logs_Dialog_Input_Hint":
                return "Additional Information";
            case "API_Send_Logs_Dialog_Send_Button_Text":
                return "Send";
            case "API_Activator_Gateway_How_To_Connect_Text_1":
                return "In the next step you will be requested to scan the QR code located on the gateway backside, or on its packaging.";
            case "API_Activator_Gateway_How_To_Connect_Text_2":
                return "Later, you will be asked to plug the gateway to an AC outlet and connect it to a router with the supplied Ethernet cable.";
            case "API_Activator_Gateway_And_Repeaters_How_To_Connect_Text_1":
                return "In the next step you will be requested to scan the QR codes located on the gateway and repeaters backside, or on their packaging.";
            case "API_Activator_Gateway_And_Repeaters_How_To_Connect_Text_2":
                return "Later, you will be asked to plug the devices to AC outlets and connect the gateway to a router with the supplied Ethernet cable.";
            case "API_Terms_And_Conditions__Max_80":
                return "Terms & Conditions";
            case "API_Three_Phase_Installation_Dialog_Do_Not_Show_Again":
                return "Don’t show it again";
            case "API_Three_Phase_Installation_Dialog_Text1":
                return "Interested in a faster installation?";
            case "API_Three_Phase_Installation_Dialog_Text2":
                return "Key tips for a faster and smoother installations";
            case "API_Three_Phase_Installation_Dialog_Link":
                return "<a href=\"http://training.vendor.example/#/\">Show me the tips</a>";
            case "API_SelreRo_History_None__MAX_10":
                return "None";
            case "API_SelreRo_History_Discard_Changes__MAX_50":
                return "Discard Changes?";
            case "API_SelreRo_Billing_Account_Account_Name_Error_Text__MAX_60":
                return "Account name could not be empty";
            case "API_SelreRo_Billing_Account_I_Agree__MAX_10":
                return "I Agree";
            case "API_Error_Something_Went_Wrong_With_Error_Code__MAX_70":
                return "Something went wrong, please try again (error {0})";
            case "API_Activator_Scan_Serial_More_Options__MAX_50":
                return "Other Options to Enter QR Code";
            case "API_Activator_Scan_More_Options_Load_QR_Title__MAX_40":
                return "Scan QR Code";
            case "API_Activator_Scan_More_Options_Load_QR_From_Image_Title__MAX_30":
                return "Upload from Image";
            case "API_Activator_Scan_More_Options_Load_QR_From_Image_Text__MAX_80":
                return "Upload from image/file stored on your mobile";
            case "API_Activator_Scan_More_Options_Type_Manually_Title__MAX_30":
                return "Type in Manually";
            case "API_Activator_Scan_More_Options_Type_Manually_Text__MAX_80":
                return "Type the details as printed on the inverter sticker";
            case "API_Activator_Scan_More_Options_Load_QR_From_Image_Error":
                return "Cannot detect QR code from this image";
            case "API_Activator_Scan_More_Options_Support_Mode_Type_Manually_Text__MAX_80":
                return "Type the SN";
            case "API_Activator_Scan_More_Options_Support_Mode_Type_Manually_Title__MAX_30":
                return "Type in Manually";
            case "API_SSO_Mapper_No_Access_Title__MAX_30":
                return "No Access to Mapper";
            case "API_SSO_Mapper_No_Access_Subtitle__MAX_70":
                return "Your user profile does not have access to Mapper.";
            case "API_SSO_Mapper_No_Access_Logout_Text__MAX_90":
                return "this action will log you out of all Sunward applications installed on this device";
            case "API_SSO_Mapper_Welcome_Title__MAX_30":
                return "Welcome to Mapper";
            case "API_Mapper_Duplicate_Serial_Dialog_Title__MAX_30":
                return "Duplicate serial number";
            case "API_Mapper_Duplicate_Serial_Dialog_Body__MAX_60":
                return "This serial number already exists in another site";
            case "API_Mapper_Publish_General_Erorr__MAX_90":
                return "An expected error occurred. Please try again. If issue persist, contact Sunward support";
            case "API_Activator_Installing_BTP":
                return "BTP";
            case "API_Activator_Installation_Version":
                return "{0} version";
            case "API_Activator_Installing_SSP":
                return "Sunward Secured Power (SSP)";
            case "API_StorEdge_Please_Select_Duration__MAX_50":
                return "Please select duration";
            case "API_MyEvneLio_EVSA_Youtube_Installation_Video_ID":
                return "BGoblYgqb3I";
            case "API_MyEvneLio_EVSA_Setup_Video_Title__MAX_40":
                return "Setting up the Charger";
            case "API_MyEvneLio_EVSA_Setup_Video_Body__MAX_100":
                return "Watch this video to learn how to setup your Smart EV Charger and register it";
            case "API_MyEvneLio_EVSA_Youtube_Setup_Video_ID":
                return "4xy-CPh5hnE";
            case "API_MyEvneLio_Connect_To_Device_Location_Permission_is_required__MAX_80":
                return "Location permission is required to connect with the device";
            case "API_MyEvneLio_Connect_To_Device_Enable_Location_In_Phone_Settings_Body__MAX_110":
                return "Enable location services in your phone settings, to allow connectivity with this device";
            case "API_Activator_PreCommissioning_Processing_Text__MAX_60":
                return "Preparing the inverter for Pre-Commissioning";
            case "API_Activator_PreCommissioning_Banner_Solar_Powered_Keep_P_Switch_On__MAX_45":
                return "Solar Powered – Keep P-Switch ON";
            case "API_Activator_PreCommissioning_Banner_Reconnect_Power_Bank__MAX_45":
                return "Reconnect the power bank";
            case "API_Activator_Wifi_Disabled_Dialog_Title__MAX_60":
                return "Unable to connect to Wi-Fi";
            // These two keys fall through to the same return, so both show the same message.
            case "API_Activator_Wifi_Disabled_Dialog_Body__MAX_130":
            case "API_Activator_Keep_Alive_Wifi_Disabled_Toast__MAX_60":
                return "Please enable Wi-Fi and try again.";
            case "API_Activator_Wifi_Disabled_Title__MAX_60":
                return "Searching for Wi-Fi";
            case "API_Activator_Wifi_Disabled_Body__MAX_130":
                return "Turn-on the Wi-Fi and tap 'Done' \n(do NOT select any Wi-Fi network)";
            case "API_Activator_Wifi_Disabled_Button__MAX_40":
                return "Turn On Wi-Fi";
            case "API_Wifi_Disabled_Dialog_Title__MAX_25":
                return "Wi-Fi disabled";
            case "API_Wifi_Disabled_Dialog_Body__MAX_100":
                return "Enable Wi-Fi to allow communication between the app and the device";
            case "API_Wifi_Disabled_Dialog_Enable_Wifi_Button__MAX_25":
                return "Enable Wi-Fi";
            case "API_MyEvneLio_Manual_Connecting_To_Wifi_EVSA_Clarification__MAX_75":
                return "Please ensure your charger LED blinks purple to be able to select its Wi-Fi";
            case "API_Activator_CentralCommissioning_Introduction_Title__MAX_45":
                return "Central Commissioning";
            case "API_Activator_CentralCommissioning_Introduction_Sub_Title__MAX_180":
                return "Step 3/4: Followers FW update & Activation";
            case "API_Activator_CentralCommissioning_Introduction_First_Label__MAX_180":
                return "Scan, Connect and Upload firmware to each of the Follower Inverters." ;
            case "API_Activator_CentralCommissioning_Introduction_Second_Label__MAX_180":
                return "<pre><strong>Go to the first Follower inverter and tap &lsquo;Continue&rsquo;.</strong> SetApp will automatically prompt you to continue when the FW upload is completed.</pre>";
            case "API_Configuration_Logout":
                return "Logout";
            case "API_Mapper_Map_Error_Unable_To_Open_Site":
                return "Unable to open site";
            case "API_Mapper_Map_Error_Group_Size_Invalid":
                return "Modules group size in invalid. Please contact Sunward support.";
        }
        // String.replace removes every occurrence of "API_", not only the prefix:
        // "API_Energy_Consumption_Title" becomes "Energy_Consumption_Title".
        return key.replace("API_", "");
    }

    // An untranslated no-connection key falls back to the bundled resource string
    public String translateOrNoConnection(String key){
        // When the key has no stored or built-in text, translate returns
        // "List_No_Internet_Connection".
        String translatedString = translate(key);

        // The test is reversed on purpose: it asks whether the translated text is part of the key
        // literal, so the stripped fallback "List_No_Internet_Connection" matches and the bundled
        // resource is returned instead.
        if ("API_List_No_Internet_Connection".contains(translatedString)) {
            return AppSession.getInstance().getContext().getResources().getString(AppStrings.lbl_err_no_connection);
        }
        return translatedString;
    }

    /**
     * Triggers a full initialize only while the map is null or empty, so repeated calls after a
     * successful load do nothing.
     */
    public void ensureLoaded(Context context) {
        if (translations == null || (translations != null && translations.size() == 0)) {
            initialize(context);
        }
    }

    /**
     * Returns null until a locale code is set. A code without an underscore would make
     * localeVars[1] throw ArrayIndexOutOfBoundsException, so callers rely on codes like "en_US",
     * which gives new Locale("en", "US").
     */
    public Locale getLocale() {
        Locale locale = null;
        if (localeCode != null) {
            String[] localeVars = localeCode.split("_");
            locale = new Locale(localeVars[0], localeVars[1]);
        }
        return locale;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by initialize's
     * callback.
     */
    public List<LocaleInfoResponse> getLocaleInfos() {
        return localeInfos;
    }

    /**
     * Replaces "{0}", "{1}", and so on with formatArgs in index order. For example,
     * "API_Activator_Processing_Time_Left_Text" with "5" gives "Estimated time left: 5 min".
     */
    public String format(String key, String... formatArgs) {
        String translation = translate(key);
        // translate never returns null for a known key, so this mostly guards against an empty
        // stored value; such a value yields "" with no substitution.
        if (TextUtils.isEmpty(translation)) {
            return "";
        }

        // Replacement is sequential: if argument 0 contains "{1}", the pass for index 1 replaces
        // it as well. A null argument makes replace throw only when its placeholder is present.
        for (int i = 0; i < formatArgs.length; i++) {
            String placeHolder = "{" + i + "}";

            if (translation.contains(placeHolder)) {
                translation = translation.replace(placeHolder, formatArgs[i]);
            }
        }
        return translation;
    }

    /**
     * Reloads only when no code is held yet or the new code differs, so calling it again with the
     * current code does nothing. The reload is forced, so it replaces a non-empty map with
     * whatever is stored in preferences.
     */
    public void setLocale(Context context, String localeCode) {
        if (TextUtils.isEmpty(this.localeCode)
                || (!TextUtils.isEmpty(this.localeCode)) && !this.localeCode.equals(localeCode)) {
            this.localeCode = localeCode;
            loadTranslations(context, this.localeCode, true);
        }
    }

    /**
     * Duplicate keys in the list keep the last entry. The in-memory map is updated before
     * persisting, so it stays current even if the save fails.
     */
    public void saveTranslations(List<Translation> translations) {

        this.translations.clear();
        for (Translation translation : translations) {
            this.translations.put(translation.getKey(), translation);
        }

        // Uses the application context from AppSession rather than a caller-supplied one, so this
        // works without a Context parameter.
        final SharedPreferences preferences = AppSession.getInstance().getContext().getSharedPreferences("translations_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        try {
            // The whole map is stored as one JSON string under "translations", not under a
            // per-locale key. commit() writes synchronously, so a later load in the same process
            // sees the new data.
            editor.putString("translations", gson.toJson(this.translations));
            editor.commit();
        } catch (Exception e) {
            // Serialization errors are only logged; the caller is not told the save failed.
            AppLogger.debug("failed to save json of translations to sharedPrefernces");
        }

    }

    /**
     * Non-forced variant: it reads preferences only when the map is still empty.
     */
    public void loadTranslationsIfNeeded(Context context, String localeCode) {
        loadTranslations(context, localeCode, false);
    }

    /**
     * Reads only from SharedPreferences; nothing is fetched here. The map is replaced only when
     * the stored JSON parses to a non-empty map, so missing or corrupt data leaves the current
     * translations unchanged.
     */
    public void loadTranslations(Context context,
                                 String localeCode,
                                 boolean forceReload) {

        // An empty or null locale code stops the load before localeCode is touched.
        if (TextUtils.isEmpty(localeCode)) {
            return;
        }

        // Without forceReload, an existing non-empty map is kept even if localeCode differs from
        // the one it was loaded for.
        if (!forceReload && translations != null && translations.size() != 0) {
            return;
        }

        if (context != null) {
            // localeCode is updated only when a context is available. With a null context, nothing
            // changes.
            this.localeCode = localeCode;
            final SharedPreferences preferences = context.getSharedPreferences("translations_prefs", Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String json = preferences.getString("translations", "");

            try {
                if (!TextUtils.isEmpty(json)) {
                    // The anonymous TypeToken subclass keeps the generic Map<String, Translation>
                    // type so that Gson builds Translation values, not generic maps.
                    Type mapType = new TypeToken<Map<String, Translation>>() {
                    }.getType();
                    Map<String, Translation> translationsFromSharedPref = gson.fromJson(json, mapType);

                    if (translationsFromSharedPref != null && translationsFromSharedPref.size() > 0) {
                        translations = translationsFromSharedPref;
                    }
                }
            } catch (Exception e) {
                // A parse failure is logged and the earlier map stays in place.
                AppLogger.debug("failed to read json of translations");
            }

        }
    }

    /**
     * Takes the saved preference as the current code, but the load is not forced, so a map already
     * in memory is kept.
     */
    public void refreshLocale(Context context) {
        localeCode = SettingsPrefs.getInstance().getLocalePreference(context);
        loadTranslationsIfNeeded(context, localeCode);
    }

    /**
     * True only when both a locale code and at least one translation are held; an empty map counts
     * as not loaded.
     */
    public boolean isLoaded() {
        return localeCode != null && translations != null && !translations.isEmpty();
    }

    /**
     * The stored map is loaded first, so translate has text before the locale list is checked in
     * the callback.
     */
    public void initialize(Context context) {
        // Captured locally so that the callback compares against the code read at this moment,
        // even if the field changes before onComplete runs.
        final String localeCode = SettingsPrefs.getInstance().getLocalePreference(context);
        this.localeCode = localeCode;
        loadTranslationsIfNeeded(context, localeCode);
        UserSessionManager.getInstance().ensureLocales(new Callback2() {
            @Override
            public void onComplete() {
                // Linear scan with exact string equality: "en_us" does not match "en_US".
                boolean isLocaleCodeExistsInList = false;
                for (LocaleInfoResponse localeInfo : TranslationManager.this.getLocaleInfos()) {
                    if (localeInfo.getCode().equals(localeCode)) {
                        isLocaleCodeExistsInList = true;
                        break;
                    }
                }

                if (isLocaleCodeExistsInList) {
                    // Rereads the preference instead of using the captured code, so a preference
                    // changed before the callback wins. The forced load replaces the map with the
                    // stored JSON.
                    TranslationManager.this.loadTranslations(context, SettingsPrefs.getInstance().getLocalePreference(context), true);
                } else {
                    // Updates the saved preference before the in-memory locale, so later calls to
                    // refreshLocale or initialize also pick up en_US. setLocale reloads only if
                    // the current code is not already "en_US".
                    SettingsPrefs.getInstance().setLocale(context, "en_US");
                    TranslationManager.this.setLocale(context, "en_US");
                }
            }
        });
    }

    /**
     * Stores the given list reference without copying, and replaces any earlier list.
     */
    public void setLocaleInfos(List<LocaleInfoResponse> localeInfos) {
        this.localeInfos = localeInfos;
    }
}
