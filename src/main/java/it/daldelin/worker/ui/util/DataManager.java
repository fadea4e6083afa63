/*
 * Keeps app state for a Context in two places: the default SharedPreferences and files on disk.
 * Public getSetting/saveSetting pairs call small private typed readers and writers with fixed
 * keys. Lists of places are stored as Gson JSON in internal storage, and PDF bytes go to a
 * documents folder. Every call to get builds a new instance, so instances share only what is in
 * preferences and on disk. Time helpers add a stored millisecond offset to the local clock, and
 * static helpers read device and app identity.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.common.io.PatternFilenameFilter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.ComuneModel;
import it.daldelin.trenkpluslib.models.entity.TWNazioneModel;
import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataManager {

    /**
     * Second precision only: a stored date loses its milliseconds when read back. Each instance
     * makes its own formatter.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static final String KEY = "YOUR_KEY";

    /**
     * Values persist under these literal strings, so changing a key leaves data already stored
     * under the old key unreachable.
     */
    private static final String SETTING_KEY_USERNAME = "aHJSmn22ga";
    private static final String SETTING_KEY_PASSWORD = "d8s9cnsjDb";
    private static final String SETTING_KEY_STATO_MOBILE_TOKEN = "Kdya72045znk";
    private static final String SETTING_KEY_MOBILE_TOKEN_CODICE_ATTIVAZIONE = "7Djlam30lg9";
    private static final String SETTING_KEY_IDAGENTE = "s28Gjnmx52";
    private static final String SETTING_KEY_IDAGENTEENC = "j198sKLD893";
    private static final String SETTING_KEY_IDAGENTESMARTAPP = "bnm38xCfand940";
    private static final String SETTING_KEY_MILLISECONDS_OFFSET = "aqjd712mlxjHDy";
    private static final String SETTING_KEY_USER_TOKEN = "cnj63Hdl0alP";
    private static final String SETTING_KEY_PIN_ENC = "vneBe389Jk32u";
    private static final String SETTING_KEY_NOTIFICHE = "8daJs73mc";
    private static final String SETTING_KEY_LOGIN_AUTO = "zzasg621nBSGFa";
    private static final String SETTING_KEY_LOGIN_FINGERPRINT = "a9asdlk2PolsShdaj3";
    private static final String SETTING_KEY_LOGIN_KEYGUARD = "pPdaLk84j";

    private static final String SETTING_KEY_NOT_ASK_CONFIRM_EXIT = "sdahj63J";
    private static final String SETTING_KEY_BACK_SHOULD_EXIT = "jkeCma53";
    private static final String SETTING_KEY_INTRO_SHOWN = "laskd58Ndz";
    private static final String SETTING_KEY_STATO_SECURITY_CARD = "adjhSukjn23";

    /**
     * These version numbers are stored apart from the JSON files they belong to; saving a list
     * does not update them.
     */
    private static final String SETTING_KEY_VERSIONE_COMUNI = "jfis93lkfLs";
    private static final String SETTING_KEY_VERSIONE_PROVINCE = "pcDi94Mahdk";
    private static final String SETTING_KEY_VERSIONE_NAZIONI = "br4hJalcml3";

    private static final String SETTING_KEY_DATA_RICHIESTA_CODICE_ATTIVAZIONE_TOKEN = "hfjh38759nd";

    /**
     * Directory name passed to getDir only on devices older than KitKat.
     */
    private static final String FOLDER_PDF = "asd671nasdDh";
    private static final String FILE_NAME_COMUNI = "comuni.json";
    private static final String FILE_NAME_PROVINCE = "province.json";
    private static final String FILE_NAME_NAZIONI = "nazioni.json";

    private final Context mContext;

    private DataManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns a fresh instance on every call; nothing is cached.
     */
    public static DataManager get(Context context) {
        return new DataManager(context);
    }

    /**
     * Shifts the local clock by the stored offset: with an offset of 1500 and a local time of
     * 10:00:00.000, the result reads 10:00:01.500. An unset offset reads as 0, which gives plain
     * local time.
     */
    public Calendar getServerCalendar() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MILLISECOND, getSettingMillisecondsOffset());
        return now;
    }

    public Date getServerTime() {
        return getServerCalendar().getTime();
    }

    /**
     * The result is positive when date2 is later. The conversion truncates: 90000 ms in
     * TimeUnit.MINUTES gives 1, and -90000 ms gives -1.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    public String getDeviceID() {
        return getDeviceID(mContext);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the content resolver of the given context.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersion() {
        return getAppVersion(mContext);
    }

    /**
     * Returns versionName from this app's PackageInfo. If the lookup throws NameNotFoundException,
     * the exception is only logged and null is returned.
     */
    public static String getAppVersion(Context context) {
        String versioneApp = null;
        try {
            versioneApp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versioneApp;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    //region shared pref

    private String getSettingString(String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(key, defaultValue);
    }

    private int getSettingInt(String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Reads the three-state int encoding that saveSettingBoolean writes. -1 or an absent key gives
     * null, any positive value gives true, and 0 or another negative gives false. The key must
     * have been stored with putInt; a real boolean under it makes getInt throw ClassCastException.
     */
    private Boolean getSettingBoolean(String key, Boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final int val = prefs.getInt(key, -1);
        return (val == -1 ? null : val > 0);
    }

    /**
     * Reads a real boolean, unlike getSettingBoolean, which reads ints. Each key must be read with
     * the same pair it was saved with.
     */
    private boolean getSettingBool(String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Turns the JSON string written by saveSettingObject back into the given type, or returns null
     * when the key is absent.
     */
    private Object getSettingObject(String key, Type type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String serializedObject = prefs.getString(key, null);

        if (serializedObject != null) {
            Gson gson = new Gson();
            return gson.fromJson(serializedObject, type);
        } else {
            return null;
        }
    }

    /**
     * commit writes synchronously and returns whether the write reached storage. Every saver here
     * uses commit, so each call blocks the calling thread until the write ends.
     */
    private boolean saveSettingString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.edit()
                .putString(key, value)
                .commit();
    }

    private boolean saveSettingInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.edit()
                .putInt(key, value)
                .commit();
    }

    private boolean saveSettingBool(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.edit()
                .putBoolean(key, value)
                .commit();
    }

    private boolean saveSettingBoolean(String key, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Encodes null as -1, true as 1 and false as 0, so getSettingBoolean can tell a value
        // never set apart from false.
        return prefs.edit()
                .putInt(key, value == null ? -1 : (value ? 1 : 0))
                .commit();
    }

    private boolean saveSettingObject(String key, Object value) {
        Gson gson = new Gson();
        String serializedObject = gson.toJson(value);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.edit()
                .putString(key, serializedObject)
                .commit();
    }

    /**
     * Removes every key in the default preferences, not only credentials: list versions, the intro
     * flag and the time offset are reset too. Files on disk stay.
     */
    public void removeUserSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().clear().commit();
    }

    public String getSettingUsername() {
        return getSettingString(SETTING_KEY_USERNAME, null);
    }

    public boolean saveSettingUsername(String value) {
        return saveSettingString(SETTING_KEY_USERNAME, value);
    }

    public String getSettingPassword() {
        return getSettingString(SETTING_KEY_PASSWORD, null);
    }

    public boolean saveSettingPassword(String value) {
        return saveSettingString(SETTING_KEY_PASSWORD, value);
    }

    /**
     * Null when nothing was stored or null was saved; otherwise the stored true or false.
     */
    public Boolean getSettingLoginAuto() {
        return getSettingBoolean(SETTING_KEY_LOGIN_AUTO, null);
    }

    public Boolean saveSettingLoginAuto(Boolean value) {
        return saveSettingBoolean(SETTING_KEY_LOGIN_AUTO, value);
    }

    public Boolean getSettingLoginFingerprint() {
        return getSettingBoolean(SETTING_KEY_LOGIN_FINGERPRINT, null);
    }

    /**
     * Takes a primitive, so through this method the key is only ever written as 1 or 0, never as
     * the null marker.
     */
    public Boolean saveSettingLoginFingerprint(boolean value) {
        return saveSettingBoolean(SETTING_KEY_LOGIN_FINGERPRINT, value);
    }

    /**
     * Unlike the two login flags above, this one is stored as a real boolean and defaults to
     * false.
     */
    public boolean getSettingLoginKeyguard() {
        return getSettingBool(SETTING_KEY_LOGIN_KEYGUARD, false);
    }

    public boolean saveSettingLoginKeyguard(boolean value) {
        return saveSettingBool(SETTING_KEY_LOGIN_KEYGUARD, value);
    }

    public int getSettingIdAgenteSmartApp() {
        return getSettingInt(SETTING_KEY_IDAGENTESMARTAPP, 0);
    }

    public boolean saveSettingIdAgenteSmartApp(int value) {
        return saveSettingInt(SETTING_KEY_IDAGENTESMARTAPP, value);
    }

    public int getSettingIdAgente() {
        return getSettingInt(SETTING_KEY_IDAGENTE, 0);
    }

    public boolean saveSettingIdAgente(int value) {
        return saveSettingInt(SETTING_KEY_IDAGENTE, value);
    }

    public String getSettingIdAgenteEnc() {
        return getSettingString(SETTING_KEY_IDAGENTEENC, null);
    }

    public boolean saveSettingIdAgenteEnc(String value) {
        return saveSettingString(SETTING_KEY_IDAGENTEENC, value);
    }

    /**
     * Offset in milliseconds that getServerCalendar adds; an int covers roughly 24.8 days either
     * way.
     */
    public int getSettingMillisecondsOffset() {
        return getSettingInt(SETTING_KEY_MILLISECONDS_OFFSET, 0);
    }

    public boolean saveSettingMillisecondsOffset(int value) {
        return saveSettingInt(SETTING_KEY_MILLISECONDS_OFFSET, value);
    }

    public int getSettingStatoMobileToken() {
        return getSettingInt(SETTING_KEY_STATO_MOBILE_TOKEN, 0);
    }

    public boolean saveSettingStatoMobileToken(int value) {
        return saveSettingInt(SETTING_KEY_STATO_MOBILE_TOKEN, value);
    }

    public String getSettingUserToken() {
        return getSettingString(SETTING_KEY_USER_TOKEN, null);
    }

    public boolean saveSettingUserToken(String value) {
        return saveSettingString(SETTING_KEY_USER_TOKEN, value);
    }

    public String getSettingPINEnc() {
        return getSettingString(SETTING_KEY_PIN_ENC, null);
    }

    public boolean saveSettingPINEnc(String value) {
        return saveSettingString(SETTING_KEY_PIN_ENC, value);
    }

    public String getSettingMobileTokenCodiceAttivazione() {
        return getSettingString(SETTING_KEY_MOBILE_TOKEN_CODICE_ATTIVAZIONE, null);
    }

    public boolean saveSettingMobileTokenCodiceAttivazione(String value) {
        return saveSettingString(SETTING_KEY_MOBILE_TOKEN_CODICE_ATTIVAZIONE, value);
    }

    public boolean getSettingNotifiche() {
        return getSettingBool(SETTING_KEY_NOTIFICHE, false);
    }

    public boolean saveSettingNotifiche(boolean value) {
        return saveSettingBool(SETTING_KEY_NOTIFICHE, value);
    }

    //ask confirm exit

    public boolean getSettingNotAskConfirmExit() {
        return getSettingBool(SETTING_KEY_NOT_ASK_CONFIRM_EXIT, false);
    }

    /**
     * Unlike most savers, this one drops the commit result.
     */
    public void saveSettingNotAskConfirmExit(boolean value) {
        saveSettingBool(SETTING_KEY_NOT_ASK_CONFIRM_EXIT, value);
    }

    //region android back should exit

    public boolean getSettingBackShouldExit() {
        // The one boolean setting here whose default is true.
        return getSettingBool(SETTING_KEY_BACK_SHOULD_EXIT, true);
    }

    public void saveSettingBackShouldExit(boolean value) {
        saveSettingBool(SETTING_KEY_BACK_SHOULD_EXIT, value);
    }

    //endregion

    public boolean getSettingIntroShown() {
        return getSettingBool(SETTING_KEY_INTRO_SHOWN, false);
    }

    public void saveSettingIntroShown(boolean value) {
        saveSettingBool(SETTING_KEY_INTRO_SHOWN, value);
    }

    public int getSettingStatoSecurityCard() {
        return getSettingInt(SETTING_KEY_STATO_SECURITY_CARD, 0);
    }

    public void saveSettingStatoSecurityCard(int value) {
        saveSettingInt(SETTING_KEY_STATO_SECURITY_CARD, value);
    }

    //endregion

    //region comuni

    public int getSettingVersioneComuni() {
        return getSettingInt(SETTING_KEY_VERSIONE_COMUNI, 0);
    }

    public void saveSettingVersioneComuni(int value) {
        saveSettingInt(SETTING_KEY_VERSIONE_COMUNI, value);
    }

    /**
     * Reads the JSON list from internal storage. A missing file raises FileNotFoundException, an
     * IOException, so null is returned; an empty file also yields null from Gson. A malformed file
     * makes Gson throw an unchecked JsonSyntaxException, which reaches the caller.
     */
    public List<ComuneModel> getComuni() {
        List<ComuneModel> ret = null;

        File file = new File(mContext.getFilesDir(), FILE_NAME_COMUNI);

        try {
            FileReader fileReader = new FileReader(file);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ComuneModel objects and not plain maps.
            Type listType = new TypeToken<List<ComuneModel>>() {
            }.getType();
            ret = gson.fromJson(fileReader, listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void saveComuni(List<ComuneModel> comuni) {
        // A null or empty list is ignored, so any earlier file stays in place.
        if (comuni != null && !comuni.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(comuni);

            saveInternalFile(FILE_NAME_COMUNI, json);
        }
    }

    //endregion

    //region province

    public int getSettingVersioneProvince() {
        return getSettingInt(SETTING_KEY_VERSIONE_PROVINCE, 0);
    }

    public void saveSettingVersioneProvince(int value) {
        saveSettingInt(SETTING_KEY_VERSIONE_PROVINCE, value);
    }

    /**
     * Same flow as getComuni, reading the province file: null when the file is missing or empty.
     */
    public List<TWProvinciaModel> getProvince() {
        List<TWProvinciaModel> ret = null;

        File file = new File(mContext.getFilesDir(), FILE_NAME_PROVINCE);

        try {
            FileReader fileReader = new FileReader(file);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TWProvinciaModel>>() {
            }.getType();
            ret = gson.fromJson(fileReader, listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void saveProvince(List<TWProvinciaModel> province) {
        // As with comuni, a null or empty list leaves the earlier file untouched.
        if (province != null && !province.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(province);

            saveInternalFile(FILE_NAME_PROVINCE, json);
        }
    }

    //endregion

    //region nazioni

    public int getSettingVersioneNazioni() {
        return getSettingInt(SETTING_KEY_VERSIONE_NAZIONI, 0);
    }

    public void saveSettingVersioneNazioni(int value) {
        saveSettingInt(SETTING_KEY_VERSIONE_NAZIONI, value);
    }

    /**
     * Same flow as getComuni, reading the nation file.
     */
    public List<TWNazioneModel> getNazioni() {
        List<TWNazioneModel> ret = null;

        File file = new File(mContext.getFilesDir(), FILE_NAME_NAZIONI);

        try {
            FileReader fileReader = new FileReader(file);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TWNazioneModel>>() {
            }.getType();
            ret = gson.fromJson(fileReader, listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void saveNazioni(List<TWNazioneModel> nazioni) {
        if (nazioni != null && !nazioni.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(nazioni);

            saveInternalFile(FILE_NAME_NAZIONI, json);
        }
    }

    //endregion

    public void saveInternalFile(String fileName, String json) {
        // Overwrites the whole file under getFilesDir. An IOException is only logged, so callers
        // get no sign that the write failed.
        File file = new File(mContext.getFilesDir(), fileName);
        try {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(json);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //region pdf

    private String getFileName(String fiddEnc) {
        // For "abc" this yields "abc.pdf".
        return String.format("%s.pdf", fiddEnc);
    }

    private File getPdfFolder() {
        File documentsDir;

        // From KitKat on, the app-specific Documents folder on external storage is used.
        // getExternalFilesDir can return null when that storage is unavailable, which is why the
        // callers check for null. Older versions get a directory made by getDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            documentsDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            documentsDir = mContext.getDir(FOLDER_PDF, Context.MODE_WORLD_READABLE);
        }

        return documentsDir;
    }

    /**
     * Returns the absolute path of the PDF, or null when the folder is missing or not writable, or
     * when the write fails.
     */
    public String savePdf(String fiddEnc, byte[] content) {
        final File documentsDir = getPdfFolder();

        String outputPdfPath = null;
        if (documentsDir != null && documentsDir.canWrite()) {
            final File pdfFile = new File(documentsDir, getFileName(fiddEnc));
            outputPdfPath = pdfFile.getAbsolutePath();
            // An existing file is left as it is and its path is still returned, so new content for
            // the same name is not written.
            if (!pdfFile.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(pdfFile);
                    fos.write(content);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputPdfPath = null;
                }
            }
        }

        return outputPdfPath;
    }

    public File getPdfFile(String fiddEnc) {
        final File documentsDir = getPdfFolder();
        // Creates the folder when it is writable, so the lookup below has a directory to list.
        if (documentsDir != null && documentsDir.canWrite()) {
            documentsDir.mkdirs();
        }
        if (documentsDir != null && documentsDir.canRead()) {
            // PatternFilenameFilter treats the name as a regular expression matched against whole
            // file names, so the dot matches any character. The first match in listFiles order is
            // the one used.
            final File[] foundFiles = documentsDir.listFiles(new PatternFilenameFilter(getFileName(fiddEnc)));
            // listFiles returns null on an I/O error, which is treated the same as no match.
            if (foundFiles != null && foundFiles.length > 0) {
                final File file = foundFiles[0];
                if (file.canRead()) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Reads the whole file into an array sized from its length. Returns null when no readable file
     * is found or the read throws.
     */
    public byte[] getPdf(String fiddEnc) {
        File file = getPdfFile(fiddEnc);
        if (file != null) {
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                return bytes;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    //endregion

    public Date getSettingUltimaDataCodiceAttivazione() {
        // An absent key falls back to the default, which fails to parse; the ParseException is
        // logged and null is returned.
        Date date = null;
        try {
            date = format.parse(getSettingString(SETTING_KEY_DATA_RICHIESTA_CODICE_ATTIVAZIONE_TOKEN, ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public void saveSettingUltimaDataCodiceAttivazione(Date date) {
        // Stored as text in the formatter's pattern, so milliseconds are dropped.
        saveSettingString(SETTING_KEY_DATA_RICHIESTA_CODICE_ATTIVAZIONE_TOKEN, format.format(date));
    }
}
