package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * The frames waiting for the link thread. ConnectionManager saves each request here (the zero
 * short in front of its command becomes the body length, so a frame is a two-byte length and
 * the body, as MenuScreen.readPacket reads them back), and the link thread loads all of them in
 * one go. The HTTP link (type 1) has no connection to tell one client from another, so its load
 * starts with streamSource, the session number the server gave (751, or ObjectReader.source).
 */
public class PacketIO {
    public static int streamSource;
    private static ByteArrayOutputStream frames;

    static {
        Static.regClass(30);
        cinitclone();
    }

    public static synchronized void save(byte[] packet) {
        int length = packet.length - 2;
        packet[0] = (byte) (length >> 8);
        packet[1] = (byte) length;
        frames.write(packet, 0, packet.length);
    }

    public static synchronized byte[] load(byte linkType) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (linkType == 1) {
            data.write(streamSource >> 24);
            data.write(streamSource >> 16);
            data.write(streamSource >> 8);
            data.write(streamSource);
        }
        byte[] queued = frames.toByteArray();
        data.write(queued, 0, queued.length);
        frames.reset();
        return data.toByteArray();
    }

    public static synchronized void reset() {
        frames.reset();
    }

    public static void cinitclone() {
        streamSource = 0;
        frames = new ByteArrayOutputStream();
    }

    public static void clears() {
        streamSource = 0;
        frames = null;
    }
}
