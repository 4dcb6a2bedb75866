/*
 * Wraps a fixed-length byte array as a value. The constructor checks the length and copies the
 * array, getBytes returns a copy, and equality and hash follow the bytes, so ids can key maps. Its
 * text form is lowercase hex, which PropagationContextProcessor writes and parses back.
 */
package oracle.apmaas.common.agentToEngine.base;

import java.util.Arrays;

import oracle.apmaas.common.utility.StringUtil;
import oracle.apmaas.common.utility.security.CryptoProvider;

/**
 * A 20-byte identifier, the SHA-1 digest of the text that names the thing it identifies.
 */
public final class ObjectId {
    public static final int LENGTH = 20;

    public static final ObjectId UNKNOWN_OPERATION_ID = new ObjectId(new byte[LENGTH]);

    private final byte[] m_bytes;

    public ObjectId(byte[] bytes) {
        if (bytes == null || bytes.length != LENGTH) {
            throw new IllegalArgumentException("An ObjectId has " + LENGTH + " bytes");
        }
        // Copying on the way in and on the way out keeps an id from changing after it has been
        // used as a map key.
        m_bytes = bytes.clone();
    }

    public static ObjectId getObjectId(String name) {
        // A SHA-1 digest is 20 bytes, matching LENGTH.
        return new ObjectId(CryptoProvider.digestWithSHA1(StringUtil.getUTF8Bytes(name)));
    }

    public byte[] getBytes() {
        return m_bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectId && Arrays.equals(m_bytes, ((ObjectId) other).m_bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m_bytes);
    }

    @Override
    public String toString() {
        return StringUtil.toHexString(m_bytes);
    }
}
