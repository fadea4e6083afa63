package it.daldelin.trenkpluslib.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The passcodes of the mobile token: time-based one-time codes that the server checks by making
 * the same code for its own time.
 */
public class MobileTokenUtils {
    /**
     * A passcode holds for one step of the server's clock.
     */
    public static final long PASSO_MILLIS = 30000;

    /**
     * The server's time now, in milliseconds since 1970, from the offset saved at login.
     */
    public static long newTimestamp(int millisecondsOffset) {
        return System.currentTimeMillis() + millisecondsOffset;
    }

    public static String NewPasscodeByPinEnc(int idAgente, String pinEnc, String userToken, int millisecondsOffset) {
        return NewPasscodeByPinEnc(idAgente, pinEnc, userToken, millisecondsOffset, null);
    }

    /**
     * Six digits: HMAC-SHA1, keyed with the user token and the PIN hash, over the number of the
     * current 30-second step of the server's time and idAgente, and over ultimeCifre (the last
     * digits of a workflow) when given, so a code made for one document signs no other. The
     * digits are taken from the HMAC as in RFC 4226.
     */
    public static String NewPasscodeByPinEnc(int idAgente, String pinEnc, String userToken, int millisecondsOffset, String ultimeCifre) {
        long passo = newTimestamp(millisecondsOffset) / PASSO_MILLIS;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((userToken + ":" + pinEnc).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            mac.update(ByteBuffer.allocate(12).putLong(passo).putInt(idAgente).array());
            if (ultimeCifre != null)
                mac.update(ultimeCifre.getBytes(StandardCharsets.UTF_8));
            byte[] hmac = mac.doFinal();
            int inizio = hmac[hmac.length - 1] & 0x0f;
            int numero = ((hmac[inizio] & 0x7f) << 24) | ((hmac[inizio + 1] & 0xff) << 16)
                    | ((hmac[inizio + 2] & 0xff) << 8) | (hmac[inizio + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", numero % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
