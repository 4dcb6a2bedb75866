/*
 * Serialize and deserialize mirror each other: fields are joined with semicolons, ids and byte
 * arrays are written as lowercase hex, null is written as an empty field, and parsing maps empty
 * fields back to null. The version field together with the exact field count chooses the form, so
 * a context with a field too many or too few is rejected. Keys are fixed-width binary with no
 * length prefix, so writer and reader must agree on LENGTH.
 */
package oracle.apmaas.agent.runtime.handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.StringUtil;

/**
 * Reads and writes the keys and contexts that flows carry between servers. A key is 20 bytes on
 * the wire. A context is text: "2;" then the flow start, caller, request type, server, tenant and
 * both seeds, in hex, and whether the call is asynchronous; the V1 form "1;" carries the flow
 * start, caller and server only.
 */
public class PropagationContextProcessor {
    private static final String CURRENT = "2";

    private static final String V1 = "1";

    private static final String SEPARATOR = ";";

    public static ObjectId readKey(DataInputStream in) throws IOException {
        byte[] key = new byte[ObjectId.LENGTH];
        in.readFully(key);
        return new ObjectId(key);
    }

    public static void writeKey(DataOutputStream out, ObjectId key) throws IOException {
        // A null key is written as LENGTH zero bytes, so the stream stays aligned for readKey; it
        // reads back as an ObjectId, not as null.
        out.write(key != null ? key.getBytes() : new byte[ObjectId.LENGTH]);
    }

    public static String serializePropagationContext(PropagationInfo info, boolean v1) {
        StringBuilder sb = new StringBuilder(v1 ? V1 : CURRENT);
        sb.append(SEPARATOR).append(text(info.globalStartId)).append(SEPARATOR).append(text(info.callerId));
        if (v1) {
            return sb.append(SEPARATOR).append(text(info.serverId)).toString();
        }
        return sb.append(SEPARATOR).append(text(info.requestTypeId)).append(SEPARATOR).append(text(info.serverId))
            .append(SEPARATOR).append(text(info.tenantId)).append(SEPARATOR).append(text(info.instanceLocalSeedValue))
            .append(SEPARATOR).append(text(info.instanceGlobalSeedValue)).append(SEPARATOR).append(info.isAsynchronous ? 1 : 0).toString();
    }

    public static PropagationInfo deserializePropagationContext(String context) {
        // The limit of -1 keeps trailing empty fields, so a context ending in empty fields still
        // has its full count; for example "1;;;" splits into four fields, all of which parse to
        // null.
        String[] fields = context.trim().split(SEPARATOR, -1);
        PropagationInfo info = new PropagationInfo();
        if (V1.equals(fields[0]) && fields.length == 4) {
            info.isV1Compatible = true;
            info.globalStartId = id(fields[1]);
            info.callerId = id(fields[2]);
            info.serverId = id(fields[3]);
        } else if (CURRENT.equals(fields[0]) && fields.length == 9) {
            info.globalStartId = id(fields[1]);
            info.callerId = id(fields[2]);
            info.requestTypeId = id(fields[3]);
            info.serverId = id(fields[4]);
            info.tenantId = bytes(fields[5]);
            info.instanceLocalSeedValue = bytes(fields[6]);
            info.instanceGlobalSeedValue = bytes(fields[7]);
            info.isAsynchronous = "1".equals(fields[8]);
        } else {
            throw new IllegalArgumentException("Unrecognized propagation context: " + context);
        }
        return info;
    }

    private static String text(Object value) {
        // A byte array's toString does not show its content, so it needs hex here; ObjectId's
        // toString already gives hex.
        if (value instanceof byte[]) {
            return StringUtil.toHexString((byte[]) value);
        }
        return value != null ? value.toString() : "";
    }

    private static ObjectId id(String hex) {
        // A hex field must decode to exactly 20 bytes, or the ObjectId constructor throws
        // IllegalArgumentException.
        return hex.isEmpty() ? null : new ObjectId(bytes(hex));
    }

    private static byte[] bytes(String hex) {
        if (hex.isEmpty()) {
            return null;
        }
        // Two hex digits make one byte; an odd trailing digit is ignored, and a non-hex digit
        // makes parseInt throw NumberFormatException. For example "0aff" gives the bytes 10 and
        // -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
