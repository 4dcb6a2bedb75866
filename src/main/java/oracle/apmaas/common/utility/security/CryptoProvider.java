/*
 * Computes the SHA-1 digest of a byte array, turning the checked missing-algorithm exception into
 * an unchecked IllegalStateException.
 */
package oracle.apmaas.common.utility.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoProvider {
    public static byte[] digestWithSHA1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
