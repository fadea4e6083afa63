/*
 * Keeps the Mobile Token activation state and turns it into the activity for the current step. The
 * state is stored through DataManager as one of the five integer constants, and the same stored
 * settings feed passcode generation. initialize must run with a login response first, because it
 * saves the server clock offset and the encoded PIN that getPascode later checks and uses. Every
 * passcode method goes through getPascode, which checks the stored agent id, user token and PIN
 * hash before delegating to MobileTokenUtils.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.content.Intent;

import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.trenkpluslib.utils.HashUtils;
import it.daldelin.trenkpluslib.utils.MobileTokenUtils;
import it.daldelin.worker.ui.mobiletoken.MobileTokenCodiceAttivazioneActivity;
import it.daldelin.worker.ui.mobiletoken.MobileTokenGenerazioneActivity;
import it.daldelin.worker.ui.mobiletoken.MobileTokenPINActivity;
import it.daldelin.worker.ui.mobiletoken.MobileTokenPasswordActivity;

import java.util.Calendar;

/**
 * Manager principale per il recupero dell'intent per il flusso di attivazione dell'applicazione
 */
public class MobileTokenManager {
    /**
     * The values are ordered steps of activation, and the range checks in getIntentAttivazione and
     * canActivateTokenActive and the decrement in rollback all rely on this order.
     */
    public static final int STATO_NON_DISPONIBILE = 0;
    public static final int STATO_DOC_ARCHIVIATO = 1;
    public static final int STATO_CODICE_RICEVUTO = 2;
    public static final int STATO_SCELTA_PIN = 3;
    public static final int STATO_ATTIVO = 4;

    private final DataManager dataManager;
    private final Context context;

    /**
     * get always builds a fresh instance, so nothing is cached between calls.
     */
    private MobileTokenManager(Context c) {
        this.context = c;
        this.dataManager = DataManager.get(context);
    }

    public static MobileTokenManager get(Context c) {
        return new MobileTokenManager(c);
    }

    public static void initialize(Context context, TWRispostaLoginModel detail) {
        if(detail != null) {
            // Server time minus device time in milliseconds: a server 1500 ms ahead of the phone
            // gives 1500, so passcodes can follow the server clock.
            long offset = detail.ServerDateTime.getTime() - Calendar.getInstance().getTime().getTime();
            DataManager dm = DataManager.get(context);
            dm.saveSettingMillisecondsOffset( (int) offset );
            String usertoken = dm.getSettingUserToken();
            if (usertoken == null || usertoken.length() <= 0) {
            }
            // Each non-null login response overwrites the stored PIN hash with the server's value.
            dm.saveSettingPINEnc(detail.PinEnc);
        }
    }

    /**
     * Hashes the typed PIN with SHA1 so getPascode can compare it with the stored hash; a wrong
     * PIN raises IllegalArgumentException.
     */
    public static String newPasscode(Context context, String strPin) throws IllegalArgumentException {
        String PINEnc = HashUtils.SHA1(strPin);
        return getPascode(context, PINEnc, null);
    }

    /**
     * Like the plain variant, but the last digits of idWorkFlow are mixed into the passcode; a
     * non-positive id yields null digits and so falls back to the plain variant.
     */
    public static String newPasscode(Context context, String strPin, int idWorkFlow) throws IllegalArgumentException {
        String PINEnc = HashUtils.SHA1(strPin);
        String ultime_cifre = getUltimeCifre(idWorkFlow);
        return getPascode(context, PINEnc, ultime_cifre);
    }

    /**
     * Passes the stored hash itself, so getPascode compares two values read through the same
     * getter and only its presence checks normally decide the outcome.
     */
    public static String newPasscodeEnc(Context context) throws IllegalArgumentException {
        String PINEnc = DataManager.get(context).getSettingPINEnc();
        return getPascode(context, PINEnc, null);
    }

    public static String newPasscodeEnc(Context context, int idWorkFlow) throws IllegalArgumentException {
        String PINEnc = DataManager.get(context).getSettingPINEnc();
        String ultime_cifre = getUltimeCifre(idWorkFlow);
        return getPascode(context, PINEnc, ultime_cifre);
    }

    /**
     * Requires a stored PIN hash, a positive agent id and a non-null user token; if any is missing
     * it throws before the PIN is even compared. A null ultime_cifre selects the overload without
     * workflow digits.
     */
    private static String getPascode(Context context, String PINEnc, String ultime_cifre) {
        MobileTokenManager mt = MobileTokenManager.get(context);
        String pin = mt.dataManager.getSettingPINEnc();
        int idAgente = mt.dataManager.getSettingIdAgente();
        String usertoken = mt.dataManager.getSettingUserToken();
        if(pin == null || idAgente <= 0 || usertoken == null){
            throw new IllegalArgumentException("Errore interno nella firma digitale. " +
                    "E' necessario riattivare il serivzio Mobile Token");
        }
        if(!pin.equals(PINEnc)){
            throw new IllegalArgumentException("Il PIN inserito non è corretto");
        }
        int milliseconds_offset = mt.dataManager.getSettingMillisecondsOffset();
        return (null == ultime_cifre) ?
                MobileTokenUtils.NewPasscodeByPinEnc(idAgente, PINEnc, usertoken, milliseconds_offset) :
                MobileTokenUtils.NewPasscodeByPinEnc(idAgente, PINEnc, usertoken, milliseconds_offset, ultime_cifre);
    }

    public Intent getIntent() {
        int statoOtp = dataManager.getSettingStatoMobileToken();
        return getIntent(statoOtp);
    }

    /**
     * State 0 and any unknown value give null, so callers must handle a null intent.
     */
    private Intent getIntent( int statoOtp ){
        Intent intent = null;

        switch (statoOtp) {
            case STATO_DOC_ARCHIVIATO:
                intent = new Intent(context, MobileTokenPasswordActivity.class);
                break;
            case STATO_CODICE_RICEVUTO:
                intent = new Intent(context, MobileTokenCodiceAttivazioneActivity.class);
                break;
            case STATO_SCELTA_PIN:
                intent = new Intent(context, MobileTokenPINActivity.class);
                break;
            case STATO_ATTIVO:
                intent = new Intent(context, MobileTokenGenerazioneActivity.class);
                break;
            default:
                intent = null;
                break;
        }

        return intent;
    }

    public Intent getIntentAttivazione() {
        int statoOtp = dataManager.getSettingStatoMobileToken();
        return getIntentAttivazione(statoOtp);
    }

    /**
     * Only the intermediate states 1 to 3 lead to a screen; an active token (4) or state 0 yields
     * null.
     */
    private Intent getIntentAttivazione(int statoOtp) {
        if (statoOtp >= STATO_DOC_ARCHIVIATO && statoOtp <= STATO_SCELTA_PIN) {
            return getIntent( statoOtp );
        }
        return null;
    }

    public boolean isMobileTokenActive(){
        int res = dataManager.getSettingStatoMobileToken();
        return res == STATO_ATTIVO;
    }

    public static boolean isMobileTokenActive(Context c){
        return DataManager.get(c).getSettingStatoMobileToken() == STATO_ATTIVO;
    }

    /**
     * True for states 1, 2 and 3, that is, activation begun but not finished.
     */
    public static boolean canActivateTokenActive(Context c){
        int statoOTP = DataManager.get(c).getSettingStatoMobileToken();
        return ( ( statoOTP > STATO_NON_DISPONIBILE ) && ( statoOTP < STATO_ATTIVO ) );
    }

    /**
     * Steps back one state but never below STATO_DOC_ARCHIVIATO: 3 becomes 2 and 2 becomes 1,
     * while 1 and 0 stay as they are. The received activation code is cleared in every case.
     */
    public static void rollback(Context context){
        int statoOTP = DataManager.get(context).getSettingStatoMobileToken();
        if (statoOTP > STATO_DOC_ARCHIVIATO) {
            DataManager.get(context).saveSettingStatoMobileToken(statoOTP-1);
        }
        DataManager.get(context).saveSettingMobileTokenCodiceAttivazione(null);
    }

    /**
     * Keeps at most the last four digits, so 123456 gives "3456"; zero or a negative id gives
     * null.
     */
    private static String getUltimeCifre(int idWorkFlow){
        if(idWorkFlow > 0){
            String idStmp = String.valueOf(idWorkFlow);
            // An id of fewer than four digits is taken whole.
            return idStmp.substring(Math.max(0, idStmp.length() - 4));
        }
        return null;
    }
}
