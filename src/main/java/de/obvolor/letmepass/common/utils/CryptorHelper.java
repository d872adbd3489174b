/*
 * Encrypts and decrypts strings for local storage with an AES-GCM key held in the Android
 * Keystore, and encrypts data for another party with an RSA public key. encryptForDatabase creates
 * the Keystore key under the shared alias on first use. Until some value has been encrypted,
 * decryptFromDatabase finds no key and throws KeyStoreException. A stored value is the Base64 IV
 * followed directly by the Base64 ciphertext, and decryptFromDatabase splits the two apart at a
 * fixed offset.
 */
package de.obvolor.letmepass.common.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class CryptorHelper {
    /**
     * Keystore alias of the AES key; both database methods must use the same alias or stored
     * values cannot be decrypted.
     */
    private static final String _alias = "pass4all";

    private static final String _keystoreIdentifier = "AndroidKeyStore";


    public static String encryptForDatabase(final String data) throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException, KeyStoreException, UnrecoverableEntryException, CertificateException,
            IOException {
        String encryptedData = null;

        if (data != null) {
            KeyStore androidKeyStore = KeyStore.getInstance(_keystoreIdentifier);
            // The Android Keystore takes no input stream; load(null) only initialises it before
            // use.
            androidKeyStore.load(null);

            SecretKey secretKey;
            // The key is generated once; later calls reuse it so earlier ciphertexts stay
            // decryptable.
            if (!androidKeyStore.containsAlias(_alias)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, _keystoreIdentifier);
                KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(_alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();
                keyGenerator.init(parameterSpec);

                secretKey = keyGenerator.generateKey();
            } else {
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) androidKeyStore.getEntry(_alias, null);
                secretKey = secretKeyEntry.getSecretKey();
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the Keystore cipher generates a fresh random one, read back with
            // getIV() for storing.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            final byte[] encryptedSourceData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // There is no separator between the two parts. The Keystore's 12-byte GCM IV encodes
            // to exactly 16 Base64 characters with no padding, which is the offset
            // decryptFromDatabase cuts at.
            encryptedData = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + Base64.encodeToString(encryptedSourceData, Base64.NO_WRAP);
        }

        return encryptedData;
    }


    public static String decryptFromDatabase(final String data) throws KeyStoreException, CertificateException,
        NoSuchAlgorithmException, IOException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        String decryptedData;

        // Null or empty input gives "" rather than null, unlike encryptForDatabase, which returns
        // null for null.
        if ((data != null) && !data.isEmpty()) {
            byte[] nonce = Base64.decode(data.substring(0, 16), Base64.NO_WRAP);
            byte[] sourceData = Base64.decode(data.substring(16), Base64.NO_WRAP);

            KeyStore androidKeyStore = KeyStore.getInstance(_keystoreIdentifier);
            androidKeyStore.load(null);
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) androidKeyStore.getEntry(_alias, null);

            if (secretKeyEntry != null) {
                SecretKey secretKey = secretKeyEntry.getSecretKey();

                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The 128-bit tag length must match the tag added during encryption; if the data
                // or IV were altered, doFinal throws AEADBadTagException, a BadPaddingException.
                GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

                decryptedData = new String(cipher.doFinal(sourceData), StandardCharsets.UTF_8);
            } else {
                throw new KeyStoreException();
            }
        } else {
            decryptedData = "";
        }

        return decryptedData;
    }

    public static String encryptData(final String publicKey, final String data) throws BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        PublicKey decodedPublicKey = null;
        if (publicKey != null && !publicKey.isEmpty()) {
            try {
                // The PEM header and footer are stripped so only the Base64 body of the X.509 key
                // is decoded.
                byte[] publicBytes = Base64.decode(publicKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", ""), Base64.NO_WRAP);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                decodedPublicKey = keyFactory.generatePublic(keySpec);
            } catch (GeneralSecurityException ex) {
                // A malformed key is only logged, leaving decodedPublicKey null when the cipher is
                // initialised below.
                ex.printStackTrace();
            }
        }

        // OAEP with SHA-512 uses 2*64+2 = 130 bytes of the RSA block, so a 2048-bit (256-byte) key
        // can encrypt at most 126 bytes of data in one call.
        Cipher encryptCipher = Cipher.getInstance("RSA/NONE/OAEPwithSHA-512andMGF1Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, decodedPublicKey);

        byte[] cipherText = encryptCipher.doFinal(data.getBytes());
        // Base64.DEFAULT inserts line breaks into long output, unlike the NO_WRAP encoding used
        // for storage.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }
}
