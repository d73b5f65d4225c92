// Stand-in for the push SDK's wire protocol (a format of this project's own): the frames PushClient and the
// stand-in server (standin.StandInServer) exchange over TCP.
package com.didi.sdk.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame is [u8 type][u16 n][n strings, modified UTF-8][i32 length][payload bytes].
 * HELLO (client, first): appId, role, phone, token. CONNECTED (server's answer): retCode, subCode.
 * MESSAGE (server): key, and the message's payload.
 */
public final class PushFrame {
    public static final int HELLO = 1;
    public static final int CONNECTED = 2;
    public static final int MESSAGE = 3;
    private static final int MAX_PAYLOAD = 16 << 20;

    public final int type;
    public final String[] fields;
    public final byte[] payload;

    public PushFrame(int type, byte[] payload, String... fields) {
        this.type = type;
        this.payload = payload == null ? new byte[0] : payload;
        this.fields = fields;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeShort(fields.length);
            for (String field : fields) {
                out.writeUTF(field == null ? "" : field);
            }
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    public static PushFrame readFrom(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        String[] fields = new String[in.readUnsignedShort()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = in.readUTF();
        }
        int length = in.readInt();
        if (length < 0 || length > MAX_PAYLOAD) {
            throw new IOException("bad push frame length " + length);
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return new PushFrame(type, payload, fields);
    }
}
