/*
 * Splits a raw frame into a type byte at index 0 and a 4-byte payload at indices 1 to 4.
 * getHeaderSize gives the fixed header size of 7. Parse failures are logged, and getPayload never
 * returns null.
 */
package packet;

import app.util.LogUtil;

import java.util.Arrays;

public class Packet {

        public int packetType = -1;
        public static int getHeaderSize() {return 7;
        }
        public byte[] payload;

        public Packet(byte[] data) {
            try {
                // The type is a signed byte, so 0xFF reads as -1, the same as an unparsed packet.
                // A null or empty array leaves type -1 and payload null. Arrays of 1 to 4 bytes
                // get a zero-padded payload.
                this.packetType = data[0];
                this.payload = Arrays.copyOfRange(data, 1, 5);
                Arrays.copyOfRange(data, 5, 7);
            } catch (Exception e) {
                LogUtil.logError(e, LogUtil.newBuilder("Failed to parse packet "), "c.h.a.a.z.a");
            }
        }

        public byte[] getPayload() {
            byte[] payload = this.payload;
            if (payload != null) {
                return payload;
            }
            return new byte[0];
        }
}
