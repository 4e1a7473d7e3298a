package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's PacketByteBuf: bytes written at one end, read at the other. */
public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayInputStream toRead;

    public class_2540() {
        this(new byte[0]);
    }

    public class_2540(byte[] bytes) {
        toRead = new ByteArrayInputStream(bytes);
    }

    public byte[] toByteArray() {
        return written.toByteArray();
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // A two-byte big-endian length comes first here, whereas Minecraft's PacketByteBuf writes
        // a VarInt length.
        written.write(bytes.length >>> 8);
        written.write(bytes.length);
        written.writeBytes(bytes);
    }

    public String readString() {
        byte[] bytes = new byte[toRead.read() << 8 | toRead.read()];
        toRead.read(bytes, 0, bytes.length);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
