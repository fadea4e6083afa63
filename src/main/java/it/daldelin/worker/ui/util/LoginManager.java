/*
 * Drives user login and logout through TrenkPlusClient and keeps the logged-in user in the static
 * currentUser. get builds the API 23 subclass where available. startAuthentication reads the
 * stored credentials and settings and picks autologin, device-credential, password-only or the
 * classic prompt. The credential paths pass a username and password to login, which sends the
 * request, saves the response through DataManager, rebuilds currentUser and hands over to
 * endLoginFlow. endLoginFlow starts push registration on success, shows the server error on
 * failure and reports through Callbacks. Prompts are built here as AlertDialogs unless a
 * UIDelegate is supplied.
 */
package it.daldelin.worker.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWUserModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDisconnectModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.gcm.RegistrationIntentService;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;

/**
 * Gestisce le informazioni relativa all'utente loggato
 */
public class LoginManager {
    
    /**
     * Server error code that endLoginFlow treats as a changed password, clearing the stored one.
     */
    private static final int ERROR_PASSWORD_CHANGED = 150;
    static final String LOG_TAG = LoginManager.class.getSimpleName();
    /**
     * Alias under which LoginManagerM creates and looks up its keystore key.
     */
    static final String KEY_SIMPLY_LOGIN = "simply_login";
    /**
     * Fixed input that tryEncrypt encrypts only to prove the key is usable; the resulting
     * ciphertext is not kept.
     */
    static final byte[] SECRET_BYTE_ARRAY = new byte[] { 1, 2, 3, 4, 5, 6 };
    /**
     * Seconds after the user authenticates on the device during which the keystore key can be used
     * without asking again.
     */
    static final int AUTHENTICATION_DURATION_SECONDS = 30;
    /**
     * Shared by all instances and replaced only by createCurrentUser; null means nobody is logged
     * in, which isLogged relies on and logoutFromDevice restores.
     */
    public static TWUserModel currentUser;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final String LOGIN_DEBUG = "LOGIN_MANAGER";
    public static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 801;
    /**
     * Login path being attempted; login copies it when the request starts, so the callback reports
     * the mode that triggered that request.
     */
    private LoginMode mode;
    /**
     * When true, login shows a blocking progress dialog, unless fingerprint login is enabled in
     * settings.
     */
    public boolean showUI;
    /**
     * Starts true and is refreshed by startPushService on each successful login, before
     * onLoginResult receives it.
     */
    private boolean hasPlayServices = true;
    private final DataManager mDataManager;
    private final Callbacks mCallbacks;
    private UIDelegate mUIDelegate;
    /**
     * Left null here; only LoginManagerM assigns it.
     */
    FingerprintManager mFingerprintManager = null;
    final KeyguardManager mKeyguardManager;
    final Activity mActivity;

    /**
     * Package-private so that outside callers go through get, which picks the class for the
     * running API level.
     */
    LoginManager(Activity activity, Callbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
        mDataManager = DataManager.get(mActivity);
        mKeyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Returns LoginManagerM on API 23 and later, so tryEncrypt, tryCreateKey and
     * showAuthenticationScreen use the keystore; otherwise they stay no-ops returning false.
     */
    public static LoginManager get(Activity activity, Callbacks callbacks) {
        if (isAndroidM()) {
            return new LoginManagerM(activity, callbacks);
        } else {
            return new LoginManager(activity, callbacks);
        }
    }

    public static LoginManager get(Activity activity, Callbacks callbacks, UIDelegate uiDelegate) {
        LoginManager manager = get(activity, callbacks);
        // The delegate is attached after construction; an instance obtained from the two-argument
        // get has none and shows its own AlertDialogs.
        manager.mUIDelegate = uiDelegate;
        return manager;
    }

    private static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * esegue il login usando un'istanza nuova di TrenkPlusClient.
     */
    public static void fastLogin(Context context, final String username, final String password, final Callbacks callbacks, final DataManager dataManager) {
        // Unlike login, this path saves no username or password, ignores mode and showUI, shows no
        // progress dialog and reports gcmSupported as true without checking Play Services.
        String deviceId = DataManager.getDeviceID(context);
        String idAgenteSmartApp = String.valueOf(dataManager.getSettingIdAgenteSmartApp());
        final LoginMode loginMode = LoginMode.Fast;

        new TrenkPlusClient(context, new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                boolean ok = response.isOk();
                TWRispostaLoginModel rispostaLogin = null;
                if (ok) {
                    rispostaLogin = (TWRispostaLoginModel) response.response;
                    // currentUser is built from values already in DataManager plus the name and
                    // type from the response, so it reflects previously stored credentials rather
                    // than the username passed in.
                    createCurrentUser(dataManager, rispostaLogin);
                }
                // Callbacks may be null; the login still updates currentUser.
                if (callbacks != null)
                    callbacks.onLoginResult(ok, loginMode, rispostaLogin, true);
            }
        }).request(TrenkPlusAPI.login(username, password, deviceId, idAgenteSmartApp));
    }

    /**
     * Uses a throwaway instance with no callbacks only to reach the private startPushService.
     */
    public static void startPushService(Activity activity) {
        (new LoginManager(activity, null)).startPushService();
    }

    private static void storeUserInformations(Context context, DataManager dataManager, String username, String password, int idAgenteSmartApp, TWRispostaLoginModel rispostaLogin) {
        // Must run before createCurrentUser, which reads these same settings back.
        dataManager.saveSettingUsername(username);
        dataManager.saveSettingPassword(password);
        dataManager.saveSettingIdAgente(rispostaLogin.IdAgente);
        dataManager.saveSettingIdAgenteEnc(rispostaLogin.IdAgenteString);
        // A zero or negative registration id leaves the previously saved one in place.
        if (idAgenteSmartApp > 0)
            dataManager.saveSettingIdAgenteSmartApp(idAgenteSmartApp);

        //se lo stato del token dal server è maggiore di 0 e lo stato del mobile token è 0, assumo che è attivato
        if (rispostaLogin.OTPStato > 0 && dataManager.getSettingStatoMobileToken() == MobileTokenManager.STATO_NON_DISPONIBILE) {
            dataManager.saveSettingStatoMobileToken(MobileTokenManager.STATO_DOC_ARCHIVIATO);
        }

        //se lo stato del mobile token è da attivare e non ho il campo codice attivazione,
        //imposto lo stato del mobile token come con codice richiesto
        if (rispostaLogin.OTPStato == 3 &&
                TextUtils.isEmpty(dataManager.getSettingMobileTokenCodiceAttivazione())) {
            // Runs after the check above. For example, with OTPStato 3, no saved activation code
            // and a stored state of STATO_NON_DISPONIBILE, the state first becomes
            // STATO_DOC_ARCHIVIATO and then ends as STATO_CODICE_RICEVUTO.
            dataManager.saveSettingStatoMobileToken(MobileTokenManager.STATO_CODICE_RICEVUTO);
        }

        MobileTokenManager.initialize(context, rispostaLogin);

        dataManager.saveSettingStatoSecurityCard(rispostaLogin.StatoSecurityCard);
    }

    private static void createCurrentUser(DataManager dataManager) {
        // Each call replaces currentUser with a new object built only from stored settings;
        // earlier fields such as CognomeNome are not carried over.
        currentUser = new TWUserModel();
        currentUser.username = dataManager.getSettingUsername();
        currentUser.password = dataManager.getSettingPassword();
        currentUser.idAgente = dataManager.getSettingIdAgente();
        currentUser.idAgenteEnc = dataManager.getSettingIdAgenteEnc();
        currentUser.idAgenteSmart = dataManager.getSettingIdAgenteSmartApp();
    }

    private static void createCurrentUser(DataManager dataManager, TWRispostaLoginModel rispostaLoginModel) {
        // The one-argument overload runs first because it replaces currentUser; setting the name
        // and type before it would lose them.
        createCurrentUser(dataManager);
        currentUser.CognomeNome = rispostaLoginModel.CognomeNome;
        currentUser.TipoAgente = rispostaLoginModel.TipoAgente;
    }

    public static boolean isLogged() {
        // True after a successful login or fastLogin, until logoutFromDevice clears the user.
        return currentUser != null;
    }

    public void startAuthentication() {
        // Honours the autologin setting; only the private overload called with true bypasses it.
        startAuthentication(false);
    }

    private void startAuthentication(boolean ignoreAutologin) {
        String username = this.mDataManager.getSettingUsername();
        String password = this.mDataManager.getSettingPassword();

        boolean fingerprintIsOn = false;
        boolean keyguardIsOn = mDataManager.getSettingLoginKeyguard();

        // Both stored values must be non-empty. Otherwise, for example after error 150 cleared the
        // password, the user gets the classic username and password prompt.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

            Boolean autologin = mDataManager.getSettingLoginAuto();
            // A missing autologin setting is saved as true here and no login starts, so the
            // autologin branch is taken on a later call.
            if (autologin == null) {
                mDataManager.saveSettingLoginAuto(true);
            } else {

                // With autologin on, the stored credentials go straight to the server with no
                // prompt.
                if (mDataManager.getSettingLoginAuto() && !ignoreAutologin) {
                    this.mode = LoginMode.Autologin;
                    login(username, password);
                } else {

                    // Device-credential login is considered only on API 23 and later with a
                    // matching setting on; in all other cases the user retypes just the password.
                    if (isAndroidM() && (fingerprintIsOn || keyguardIsOn)) {
                        if (fingerprintIsOn)
                            fingerprintLogin(username, password);
                        else
                            keyguardLogin(username, password);
                    } else {
                        passwordOnlyLogin(username);
                    }
                }
            }
        } else {
            classicLogin();
        }
    }

    public void logout() {

        TWRichiestaAggiornaTokenModel pushTokenModel = RegistrationIntentService.getPushTokenModel(mActivity);
        // Sent with no handler, so its outcome is neither awaited nor checked before the logout
        // request below.
        new TrenkPlusClient(mActivity, null).request(TrenkPlusAPI.aggiornaToken(pushTokenModel));


        new TrenkPlusClient(mActivity, new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                boolean ok = response.isOk();
                // Local data is wiped only when the server confirms the logout; onLogoutResult is
                // called in both cases.
                if (ok)
                    logoutFromDevice();
                if (mCallbacks != null) {
                    mCallbacks.onLogoutResult(ok);
                }
            }
        }).execute(TrenkPlusAPI.logout());
    }

    private void logoutFromDevice() {
        //disattivo il push nel server
        TWRichiestaDisconnectModel disconnectModel = new TWRichiestaDisconnectModel();
        // These settings are read first because removeUserSettings runs at the end of this method.
        disconnectModel.IdAgente = mDataManager.getSettingIdAgente();
        disconnectModel.UserToken = mDataManager.getSettingUserToken();
        disconnectModel.IdAgenteSmartApp = mDataManager.getSettingIdAgenteSmartApp();
        TrenkPlusClient disconnectClient = new TrenkPlusClient(mActivity, null);
        // Sent with no handler, so the local cleanup below goes ahead whatever the server answers.
        disconnectClient.execute(TrenkPlusAPI.disconnectMobileUser(disconnectModel));

        //rimuovo i cookie
        TrenkPlusClient.removeCookies();

        //resetto l'utente corrente
        currentUser = null;

        mDataManager.removeUserSettings();
    }

    public boolean canAutologin() {
        Boolean canAutologin = mDataManager.getSettingLoginAuto();
        // A null setting counts as off, but a branded build returns true regardless of the
        // setting.
        return (canAutologin != null && canAutologin) || TWApplication.isBranded();
    }

    public boolean isDeviceSecure() {
        boolean secure;
        // isDeviceSecure exists only from API 23; older versions use isKeyguardSecure instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            secure = mKeyguardManager.isDeviceSecure();
        } else {
            secure = mKeyguardManager.isKeyguardSecure();
        }

        return secure;
    }

    @SuppressLint("NewApi")
    private LoginSimplyfiedResult shouldAskForSimplyfiedLogin() {
        LoginSimplyfiedResult result = new LoginSimplyfiedResult();

        Boolean autoLogin = mDataManager.getSettingLoginAuto();
        // Only an explicit false yields canLoginSimply true with Autologin; a null or true setting
        // returns the default result with canLoginSimply false.
        if (autoLogin != null && !autoLogin) {

            result = new LoginSimplyfiedResult(LoginMode.Autologin);
        }

        return result;
    }

    public boolean autologin() {
        // Reads both credentials from settings; see the private overload for what the return value
        // means.
        String username = mDataManager.getSettingUsername();
        String password = mDataManager.getSettingPassword();
        return autologin(username, password);
    }

    /**
     * Returns true when a request is sent, not when it succeeds; the outcome arrives through
     * onLoginResult. Empty credentials return false and send nothing.
     */
    private boolean autologin(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            mode = LoginMode.Autologin;

            login(username, password);
            return true;

        }
        return false;
    }

    public boolean fingerprintLogin() {
        return false;
    }

    private boolean fingerprintLogin(String username, String password) {
        // Records Fingerprint as the mode and returns false without sending a request.
        mode = LoginMode.Fingerprint;
        return false;
    }

    public boolean keyguardLogin() {
        String username = mDataManager.getSettingUsername();
        String password = mDataManager.getSettingPassword();
        return keyguardLogin(username, password);
    }

    private boolean keyguardLogin(String username, String password) {
        // In this class tryEncrypt returns false, so a request is sent only by LoginManagerM once
        // the keystore key works. On false, the confirm-credentials screen may have been opened,
        // and keyguardLogin can be called again after its result.
        mode = LoginMode.DeviceCredential;

        if (tryEncrypt()) {
            login(username, password);
            return true;
        } else
            return false;

    }

    public boolean passwordOnlyLogin() {
        String username = mDataManager.getSettingUsername();
        return passwordOnlyLogin(username);
    }

    private boolean passwordOnlyLogin(final String username) {

        // True means a prompt was shown or delegated, not that a login happened; an empty username
        // returns false and shows nothing.
        if (!TextUtils.isEmpty(username)) {

            mode = LoginMode.PasswordOnly;

            if (mUIDelegate != null) {
                mUIDelegate.showPasswordOnlyLogin(username);
            } else {

                // Reuses the classic login layout with the username field hidden, since the name
                // comes from settings.
                View containerView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_login_classic, null);
                containerView.findViewById(R.id.editUsername).setVisibility(View.GONE);
                final EditText passwordView = (EditText) containerView.findViewById(R.id.editPassword);

                new AlertDialog.Builder(mActivity)
                        .setTitle(String.format("Inserisci la password di %s per entrare", username))
                        .setView(containerView)
                        .setPositiveButton("Entra", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String password = passwordView.getText().toString();
                                login(username, password);
                            }
                        })
                        .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("Cambia utente", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the local session and stored settings before showing the
                                // full prompt, so a different account can sign in.
                                logoutFromDevice();
                                dialog.dismiss();
                                classicLogin();
                            }
                        })
                        .create()
                        .show();
            }

            return true;
        } else return false;
    }

    private void classicLogin() {

        // Set before any prompt so that login reports Classic when the user confirms.
        mode = LoginMode.Classic;

        if (mUIDelegate != null) {
            mUIDelegate.showClassicLogin();
        } else {

            View containerView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_login_classic, null);
            final EditText usernameView = (EditText) containerView.findViewById(R.id.editUsername);
            final EditText passwordView = (EditText) containerView.findViewById(R.id.editPassword);

            new AlertDialog.Builder(mActivity)
                    .setTitle("Inserisci le credenziali per entrare")
                    .setView(containerView)
                    .setPositiveButton("Entra", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = usernameView.getText().toString();
                            String password = passwordView.getText().toString();
                            login(username, password);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Callers set mode before calling; it is captured here so later changes do not alter what this
     * request's callback reports.
     */
    public void login(final String username, final String password) {
        String deviceId = DataManager.getDeviceID(mActivity);
        String idAgenteSmartApp = String.valueOf(mDataManager.getSettingIdAgenteSmartApp());
        final LoginMode loginMode = this.mode;

        Boolean fingerprintEnabled = mDataManager.getSettingLoginFingerprint();
        // Null and false both count as fingerprint login disabled.
        boolean useFingerprint = fingerprintEnabled != null && fingerprintEnabled;

        final ProgressDialog progress;
        if (showUI && !useFingerprint)
            progress = ProgressDialog.show(mActivity, "Trenkwalder", "Caricamento", true);
        else
            progress = null;

        new TrenkPlusClient(mActivity, new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                // Dismissed before either branch, so the dialog never outlives the response.
                if (progress != null)
                    progress.dismiss();

                boolean ok = response.isOk();

                if (ok) {
                    TWRispostaLoginModel rispostaLogin = (TWRispostaLoginModel) response.response;

                    // storeUserInformations saves this registration id only if it is positive.
                    int idAgenteSmartApp = Integer.valueOf(rispostaLogin.IDRegistrazione);

                    // Saving comes before createCurrentUser because that method reads these
                    // settings back.
                    storeUserInformations(mActivity, mDataManager, username, password, idAgenteSmartApp, rispostaLogin);
                    createCurrentUser(mDataManager, rispostaLogin);

                    //se l'autolo. è null, l'utente non ha mai fatto un login e lo imposto a true
                    if (mDataManager.getSettingLoginAuto() == null)
                        mDataManager.saveSettingLoginAuto(true);

                    //se lo stato del fingerprint è null, l'utente non ha mai fatto un login e lo imposto
                    //a true, se supp. dall'hardware
                    if (mDataManager.getSettingLoginFingerprint() == null &&
                            FingerprintDialog.isHardwareSupported(mActivity)) {
                        // The fingerprint setting is initialised only on hardware that supports
                        // it; otherwise it stays null.
                        mDataManager.saveSettingLoginFingerprint(true);
                    }

                    endLoginFlow(true, loginMode, rispostaLogin);
                } else {
                    // On failure, the raw response is wrapped so that endLoginFlow can read errore
                    // and descrizione from it.
                    TWRispostaLoginModel rispostaLoginModel = new TWRispostaLoginModel(response.response);
                    endLoginFlow(false, loginMode, rispostaLoginModel);
                }
            }
        }).request(TrenkPlusAPI.login(username, password, deviceId, idAgenteSmartApp));
    }

    /**
     * Both buttons finish the flow as a success; only the positive one also turns autologin on.
     */
    private void askEnableLoginSimply(final LoginSimplyfiedResult result, final LoginMode loginMode, final TWRispostaLoginModel rispostaLogin) {
        String message;

        message = "Vuoi abilitare il login automatico?";

        new AlertDialog.Builder(mActivity)
                .setTitle("Trenkwalder")
                .setMessage(message)
                .setNegativeButton("No, grazie", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endLoginFlow(true, loginMode, rispostaLogin);
                    }
                })
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDataManager.saveSettingLoginAuto(true);

                        endLoginFlow(true, loginMode, rispostaLogin);
                    }
                })
                .create()
                .show();
    }


    private void endLoginFlow(boolean ok, LoginMode loginMode, TWRispostaLoginModel rispostaLoginModel) {
        // Does nothing when the model is null, not even a callback.
        if (rispostaLoginModel != null) {
            if (ok) {
                // Runs before the callback so that hasPlayServices is current when passed on.
                startPushService();
            } else {
                BaseActivity baseActivity = (BaseActivity) mActivity;
                if (baseActivity != null) {
                    // No alert is shown while the activity is finishing.
                    if (!baseActivity.isFinishing())
                        baseActivity.showAlert(rispostaLoginModel.descrizione);
                }

                if (rispostaLoginModel.errore == ERROR_PASSWORD_CHANGED) {
                    // Clearing the password makes the next startAuthentication see an empty
                    // password and fall back to classicLogin.
                    mDataManager.saveSettingPassword(null);
                }
            }

            if (mCallbacks != null)
                mCallbacks.onLoginResult(ok, loginMode, rispostaLoginModel, hasPlayServices);
        }
    }


    boolean tryEncrypt() {
        // Base version used below API 23: it returns false, so keyguardLogin sends no request
        // here. LoginManagerM overrides it.
        return false;
    }

    protected boolean tryCreateKey() {
        return false;
    }

    protected void showAuthenticationScreen() {
    }

    /**
     * Avvia il servizio ascolto push da GCM, se i Google Play Services sono disponibili.
     */
    private void startPushService() {
        // Kept in the field so that endLoginFlow can pass it to onLoginResult.
        hasPlayServices = checkPlayServices();

        if (hasPlayServices) {
            Intent intent = new Intent(mActivity, RegistrationIntentService.class);
            mActivity.startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Logs a message if the error can't be resolved by the user.
     */
    private boolean checkPlayServices() {
        boolean supported = true;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mActivity);
        // Any result other than SUCCESS disables push. A user-resolvable error is neither logged
        // nor offered for resolution here.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("", "Il device non supporta GCM");
            }
            supported = false;
        }

        return supported;
    }

    /**
     * The no-argument constructor gives canLoginSimply false and a null mode; the other sets it
     * true with the given mode.
     */
    class LoginSimplyfiedResult {
        boolean canLoginSimply = false;
        LoginMode loginMode;

        public LoginSimplyfiedResult() {
        }

        public LoginSimplyfiedResult(LoginMode loginMode) {
            this.canLoginSimply = true;
            this.loginMode = loginMode;
        }
    }

    public enum LoginMode {
        Classic,
        Autologin,
        PasswordOnly,
        Fingerprint,
        DeviceCredential,
        Fast
    }

    public interface UIDelegate {
        void showClassicLogin();

        void showPasswordOnlyLogin(String username);
    }

    public interface Callbacks {
        /**
         * Called from endLoginFlow and fastLogin; gcmSupported carries hasPlayServices, or true
         * from fastLogin.
         */
        void onLoginResult(boolean ok, LoginMode loginMode, TWRispostaLoginModel risposta, boolean gcmSupported);

        void onLogoutLogResult(boolean ok);

        void onLogoutResult(boolean ok);
    }
}
