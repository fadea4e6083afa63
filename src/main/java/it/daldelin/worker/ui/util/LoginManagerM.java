/*
 * Supplies the keystore-backed device-credential check that LoginManager leaves as no-ops, and is
 * used on API 23 and later. tryCreateKey generates an AES key under KEY_SIMPLY_LOGIN that works
 * only within AUTHENTICATION_DURATION_SECONDS of the user authenticating on the device. tryEncrypt
 * then shows that such an authentication happened recently by encrypting fixed bytes with that
 * key. When it fails for lack of authentication, showAuthenticationScreen opens the system
 * confirm-credentials screen, whose result returns to the activity under
 * REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS.
 */
package it.daldelin.worker.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;

import it.daldelin.trenkpluslib.log.LogcatLogger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LoginManagerM extends LoginManager{
    /**
     * Assigned only by createKey.
     */
    private KeyStore mKeyStore;

    public LoginManagerM(Activity activity, Callbacks callbacks) {
        super(activity, callbacks);
        // Only this subclass fetches the fingerprint service, so the inherited field stays null
        // below API 23.
        mFingerprintManager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected boolean tryEncrypt() {

        boolean ok = true;
        try {
            KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, here with null parameters, before keys can be read
            // from it.
            keystore.load(null);
            // Expects the key made by tryCreateKey or createKey; the transformation below uses the
            // same CBC mode and PKCS7 padding that key was built with.
            SecretKey preExistingKey = (SecretKey) keystore.getKey(KEY_SIMPLY_LOGIN, null);

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, preExistingKey);
            // Succeeds only if the user authenticated within the key's validity window; the output
            // itself is discarded.
            byte[] encrypedBytes = cipher.doFinal(SECRET_BYTE_ARRAY);

            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

            LogcatLogger.getInstance().log(LOG_TAG, "Encrypst SUCCESS");
        } catch (UserNotAuthenticatedException e) {
            // The system screen is opened and false returned; success is known only from the
            // activity result, after which the login must be retried.
            showAuthenticationScreen();
            ok = false;
        } catch (KeyPermanentlyInvalidatedException e) {
            LogcatLogger.getInstance().log(LOG_TAG, "Keys are invalidated after created. Ricrea\n" + e.getMessage());
            // An invalidated key is only logged; no replacement key is created here.
            ok = false;
        } catch (BadPaddingException | IllegalBlockSizeException | KeyStoreException |
                CertificateException | UnrecoverableKeyException | IOException
                | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected boolean tryCreateKey() {
        boolean ok = true;
        try {
            KeyGenerator keyGenerator = null;

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Generating through the AndroidKeyStore provider keeps the key inside the device
            // keystore.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Block mode and padding must match the transformation tryEncrypt requests. Requiring
            // user authentication with a validity duration lets the key work for
            // AUTHENTICATION_DURATION_SECONDS after each device authentication.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_SIMPLY_LOGIN,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_DURATION_SECONDS)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();

            keyGenerator.init(spec);

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException |
                CertificateException | IOException e) {

            e.printStackTrace();

            ok = false;
        }

        return ok;
    }

    /**
     * Builds the same key as tryCreateKey, but keeps the keystore in mKeyStore and, instead of
     * returning false, logs each failure and rethrows it as a RuntimeException.
     */
    private void createKey() {

        try {

            // Get the reference to the key store

            mKeyStore = KeyStore.getInstance("AndroidKeyStore");

            // Key store must be loaded before it can be accessed

            mKeyStore.load(null);



            KeyGenerator keyGen;


            keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGen.init(new KeyGenParameterSpec.Builder(KEY_SIMPLY_LOGIN, KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_DURATION_SECONDS)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }



            keyGen.generateKey();



        } catch (NoSuchAlgorithmException |

                InvalidAlgorithmParameterException

                | CertificateException | IOException exc) {
            Log.e("FINGERPRINT_MANAGER",exc.getMessage());
            throw new RuntimeException(exc);



        } catch (KeyStoreException exc) {
            Log.e("FINGERPRINT_MANAGER",exc.getMessage());
            throw new RuntimeException(exc);



        } catch (NoSuchProviderException exc) {
            Log.e("FINGERPRINT_MANAGER",exc.getMessage());
            throw new RuntimeException(exc);
        }

    }



    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void showAuthenticationScreen() {
        // Create the Confirm Credentials screen. You can customize the title and description. Or
        // we will provide a generic one for you if you leave it null
        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent("Trenkwalder", null);
        // The intent is null when no secure lock screen is set, and then nothing is started.
        if (intent != null) {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

}
