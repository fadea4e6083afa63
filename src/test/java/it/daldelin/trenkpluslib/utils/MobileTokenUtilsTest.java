package it.daldelin.trenkpluslib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MobileTokenUtilsTest {
    private static final String PIN_ENC = HashUtils.SHA1("12345");

    /**
     * The offset that puts the server's clock at the given time.
     */
    private static int offsetPer(long ora) {
        return (int) (ora - System.currentTimeMillis());
    }

    @Test
    public void thePasscodeHoldsForOneThirtySecondStepOfTheServerTime() {
        // Well inside a step, five minutes from now, so the few milliseconds between the calls
        // cannot cross into the next one.
        long passo = System.currentTimeMillis() / MobileTokenUtils.PASSO_MILLIS + 10;
        long inizio = passo * MobileTokenUtils.PASSO_MILLIS;
        String codice = MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(inizio + 2000));

        assertTrue(codice.matches("\\d{6}"));
        assertEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(inizio + 27000)));
        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(inizio + 32000)));
        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(inizio - 3000)));
    }

    @Test
    public void thePasscodeDependsOnTokenPinAgentAndDocument() {
        long meta = (System.currentTimeMillis() / MobileTokenUtils.PASSO_MILLIS + 10) * MobileTokenUtils.PASSO_MILLIS + 15000;
        String codice = MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(meta));

        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, HashUtils.SHA1("54321"), "token-utente", offsetPer(meta)));
        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "altro-token", offsetPer(meta)));
        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(8, PIN_ENC, "token-utente", offsetPer(meta)));
        assertNotEquals(codice, MobileTokenUtils.NewPasscodeByPinEnc(7, PIN_ENC, "token-utente", offsetPer(meta), "1234"));
        // The PIN travels as its SHA-1 in lowercase hex, as the server keeps it.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.SHA1("abc"));
    }
}
