package jp.co.obtator.vieshair.ble.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.obtator.vieshair.ble.model.ScanResult;

public class BleUtils {
    // Advertising data types that list service UUIDs.
    private static final int AD_INCOMPLETE_16_BIT_UUIDS = 0x02;
    private static final int AD_COMPLETE_16_BIT_UUIDS = 0x03;
    private static final int AD_INCOMPLETE_128_BIT_UUIDS = 0x06;
    private static final int AD_COMPLETE_128_BIT_UUIDS = 0x07;
    /**
     * A 16-bit UUID fills the first group. For example, 0x180d gives
     * 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private static final String BASE_UUID_FORMAT = "%08x-0000-1000-8000-00805f9b34fb";

    private BleUtils() {
    }

    /**
     * The service UUIDs listed in the advertising data: 16-bit ones on the Bluetooth base UUID,
     * and 128-bit ones. Each field is a length byte, a type byte and length - 1 data bytes, all
     * little-endian.
     */
    public static List<UUID> extractUUIDs(byte[] scanRecord) {
        // A null record throws. An empty one gives an empty list.
        List<UUID> uuids = new ArrayList<>();
        int offset = 0;
        // A field needs at least its length and type bytes, so a lone final byte is ignored.
        while (offset < scanRecord.length - 1) {
            int length = scanRecord[offset] & 0xFF;
            // A zero length ends the significant data, so the zero padding after it is skipped.
            if (length == 0) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            // The length counts the type byte but not itself. With length 3 at offset 0, the type
            // is at 1, the data at 2 and 3, and the next field at 4. A field longer than the
            // record is cut at its end.
            int end = Math.min(offset + 1 + length, scanRecord.length);
            int position = offset + 2;
            if (type == AD_INCOMPLETE_16_BIT_UUIDS || type == AD_COMPLETE_16_BIT_UUIDS) {
                // A leftover single byte is dropped.
                for (; position + 2 <= end; position += 2) {
                    // Little-endian: the bytes 0x0d 0x18 give 0x180d.
                    int shortUuid = (scanRecord[position] & 0xFF) | ((scanRecord[position + 1] & 0xFF) << 8);
                    uuids.add(UUID.fromString(String.format(BASE_UUID_FORMAT, shortUuid)));
                }
            } else if (type == AD_INCOMPLETE_128_BIT_UUIDS || type == AD_COMPLETE_128_BIT_UUIDS) {
                for (; position + 16 <= end; position += 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(scanRecord, position, 16).order(ByteOrder.LITTLE_ENDIAN);
                    // The first eight bytes are the low half of the UUID, so they are read before
                    // the high half.
                    long leastSignificant = buffer.getLong();
                    uuids.add(new UUID(buffer.getLong(), leastSignificant));
                }
            }
            offset = end;
        }
        return uuids;
    }

    /**
     * The result of the device at that address, or null when it is not among them.
     */
    public static ScanResult getLastConnectedDevice(List<ScanResult> results, String address) {
        // Addresses are compared ignoring case, and the first match wins. A null address matches
        // nothing.
        for (ScanResult result : results) {
            if (result.getDevice().getAddress().equalsIgnoreCase(address)) {
                return result;
            }
        }
        return null;
    }

    /**
     * The result with the strongest signal, or null for no results.
     */
    public static ScanResult getMaxRssi(List<ScanResult> results) {
        ScanResult strongest = null;
        for (ScanResult result : results) {
            // Strictly greater: on a tie the earlier result is kept.
            if (strongest == null || result.getRssi() > strongest.getRssi()) {
                strongest = result;
            }
        }
        return strongest;
    }
}
