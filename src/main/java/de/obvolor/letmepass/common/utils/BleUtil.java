/*
 * Pulls the device name out of a raw BLE advertisement payload. The payload is a run of AD
 * structures, each made of a length byte, a type byte and length-1 data bytes.
 */
package de.obvolor.letmepass.common.utils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class BleUtil {

    private static final String TAG = BleUtil.class.getSimpleName();

    public static String parseAdvertisement(byte[] advertisedData) {
        if (advertisedData == null) {
            return null;
        }

        String name = null;
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // Each structure needs at least a length byte and a type byte, so fewer than three
            // remaining bytes ends the scan. The length byte is signed, so zero and any length
            // above 127 also stop it.
            while (buffer.remaining() > 2) {
                int length = buffer.get();
                if (length <= 0) {
                    break;
                }

                byte type = buffer.get();
                switch (type) {
                    // complete local name
                    case 0x09:
                        // The length counts the type byte, so the name takes length-1 bytes; e.g.
                        // 05 09 'a' 'b' 'c' 'd' gives length 4 and "abcd". A later name structure
                        // overwrites an earlier one.
                        length -= 1;
                        byte[] nameBytes = new byte[length];
                        buffer.get(nameBytes);

                        name = new String(nameBytes, StandardCharsets.UTF_8);
                        break;
                    default:
                        // skip the payload of any other AD structure
                        buffer.get(new byte[length - 1]);
                        break;
                }
            }
        } catch (BufferUnderflowException e) {
            // A length running past the end discards any name already found.
            return null;
        }

        return name;
    }
}
