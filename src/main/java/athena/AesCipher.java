/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using one
 * caller-supplied key and the fixed IV from Constants for both directions. The constructor builds
 * both ciphers once, and each method then runs a single doFinal on the whole input. Any failure is
 * logged rather than thrown, so callers get null and must check for it.
 */
package athena;

import android.util.Log;

import com.transsion.athena.config.data.model.Constants;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private Cipher decryptCipher;
    private Cipher encryptCipher;

    /**
     * Separate cipher instances are kept for each direction so the two modes never share state. If
     * getInstance or init throws, for example because the key length is not a valid AES size, the
     * exception is only logged and that cipher stays null.
     */
    public AesCipher(byte[] aesKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(Constants.AES_IV));
            SecretKeySpec secretKeySpec2 = new SecretKeySpec(aesKey, "AES");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec2,
                    new IvParameterSpec(Constants.AES_IV));
        } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The string is encoded as UTF-8 before encryption, so decryptBytes followed by new
     * String(bytes, "UTF-8") returns the original text.
     */
    public byte[] encryptString(String value) {
        if (this.encryptCipher != null) {
            try {
                return this.encryptCipher.doFinal(value.getBytes("UTF-8"));
            } catch (Exception e) {
                AthenaInfo.logger.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public byte[] encryptBytes(byte[] value) {
        if (this.encryptCipher != null) {
            try {
                return this.encryptCipher.doFinal(value);
            } catch (Exception e) {
                AthenaInfo.logger.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * The input must be a whole ciphertext produced with the same key and IV. Bad padding or a
     * length that is not a multiple of the block size makes doFinal throw, which is logged here
     * and yields null.
     */
    public byte[] decryptBytes(byte[] value) {
        if (this.decryptCipher != null) {
            try {
                return this.decryptCipher.doFinal(value);
            } catch (Exception e) {
                AthenaInfo.logger.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
