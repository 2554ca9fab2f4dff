/*
 * Unit tests for BleUtils.extractUUIDs, which turns a raw advertising record into the service
 * UUIDs it lists, in record order. One record mixes flag, 16-bit list, manufacturer and 128-bit
 * fields with trailing zero padding; the other has a field whose length byte runs past the end of
 * the array.
 */
package jp.co.obtator.vieshair.ble.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

/**
 * The scan keeps only devices whose advertising data lists the earphone's service.
 */
public class BleUtilsTest {

    @Test
    public void serviceUuidsAreReadFrom16And128BitListsAndOtherFieldsAreSkipped() {
        // Each field is a length byte that counts its type byte plus data, so 5 means type plus
        // two 16-bit UUIDs and 17 means type plus sixteen bytes.
        byte[] record = {
                2, 0x01, 0x06,                                   // flags
                5, 0x03, (byte) 0xDE, (byte) 0xBA, 0x0F, 0x18,   // 16-bit UUIDs: BADE, 180F
                3, (byte) 0xFF, 0x12, 0x34,                      // manufacturer data
                17, 0x07,                                        // one 128-bit UUID, little-endian
                0x10, 0x0F, 0x0E, 0x0D, 0x0C, 0x0B, 0x0A, 0x09,
                0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01,
                0, 0, 0};                                        // padding
        // 16-bit values are placed into the standard Bluetooth base UUID, and the 128-bit bytes
        // are reversed, so the last byte 0x01 leads the UUID.
        assertEquals(Arrays.asList(
                UUID.fromString("0000bade-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("01020304-0506-0708-090a-0b0c0d0e0f10")),
                BleUtils.extractUUIDs(record));
    }

    @Test
    public void aFieldLongerThanTheRecordGivesOnlyWhatIsThere() {
        // Length 9 claims eight data bytes, but only DE BA 0F follow: DE BA gives BADE, and the
        // lone 0F is half a UUID and adds nothing.
        byte[] record = {9, 0x03, (byte) 0xDE, (byte) 0xBA, 0x0F};
        assertEquals(Collections.singletonList(UUID.fromString("0000bade-0000-1000-8000-00805f9b34fb")),
                BleUtils.extractUUIDs(record));
    }
}
