/*
 * Runs the app under Robolectric against Earphone objects placed for the scan and checks what is
 * sent to them and what the screens show. Each test makes the host ready, places one or more
 * earphones, starts from the launcher and waits until the expected earphone has received a frame,
 * which marks the app as connected. Frames the app sends are read back from the earphone's
 * received list, and screens through the AppDriver helpers, including drawing views into bitmaps
 * to read pixel colours under native graphics.
 */
package jp.co.obtator.vieshair;

import static jp.co.obtator.vieshair.AppDriver.click;
import static jp.co.obtator.vieshair.AppDriver.draw;
import static jp.co.obtator.vieshair.AppDriver.selectTab;
import static jp.co.obtator.vieshair.AppDriver.shownDialog;
import static jp.co.obtator.vieshair.AppDriver.touch;
import static jp.co.obtator.vieshair.AppDriver.visibleTexts;
import static jp.co.obtator.vieshair.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import earphone.Earphone;
import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.define.data.LEDColor;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.view.TriangleButton;
import jp.co.obtator.vieshair.view.VerticalSeekBar;

/**
 * The jobs that talk to the earphone, with the stand-in as the earphone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {
    /**
     * Upper bound, in real time, for the scan and connection to end in a first frame at the
     * earphone.
     */
    private static final long CONNECT_MS = 6000;

    /**
     * The earphone a test expects the app to pick; waitForStatus watches it.
     */
    private Earphone earphone;

    @Before
    public void setUp() {
        AppDriver.hostReady();
    }

    /** Places one earphone, starts the app from the launcher and waits until it shows the status. */
    private Activity connected() throws Exception {
        earphone = new Earphone("00:11:22:33:44:55", -60).place();
        Activity main = AppDriver.launch();
        waitForStatus();
        return main;
    }

    private void waitForStatus() {
        // The first frame an earphone receives marks it as picked; the extra 200 ms lets its
        // answer reach the screens.
        waitUntil("the status", CONNECT_MS, () -> earphone.received.size() > 0);
        AppDriver.idle(200);
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void connectsToTheStrongestEarphoneAndShowsItsStatusOnEveryTab() throws Exception {
        // Signal strengths -90 and -40 with no saved address: the app must pick the -40 one.
        Earphone weak = new Earphone("00:11:22:33:44:01", -90).place();
        earphone = new Earphone("00:11:22:33:44:02", -40);
        earphone.ledColor = 0x02;
        // The EQ of the preset Open Vocal: 95, 500, 3K Hz; 4, 11, 8.
        System.arraycopy(new byte[]{0x01, 0x04, 0x07}, 0, earphone.freqs, 0, 3);
        System.arraycopy(new byte[]{0x04, 0x0B, 0x08}, 0, earphone.gains, 0, 3);
        earphone.place();
        Activity main = AppDriver.launch();
        waitForStatus();

        assertTrue(weak.received.isEmpty());
        // Picking is checked three ways: the weak one heard nothing, the strong one got the
        // two-byte first frame, and its address was saved as the last connected device.
        assertArrayEquals(new byte[]{(byte) 0xE0, 0}, earphone.received.get(0));
        assertEquals(earphone.address, PreferenceUtils.getString(main, PreferenceUtils.KEY_LAST_CONNECTED_DEVICE, null));

        TriangleButton blue = main.findViewById(R.id.fragment_led_color_btn_blue);
        // The earphone's LED code 0x02 shows as the blue button drawn in its on colour, sampled a
        // third of the way in from the top-left corner.
        assertEquals(color(main, R.color.blue_on), draw(blue).getPixel(blue.getWidth() / 3, blue.getHeight() / 3));

        selectTab(main, 1);
        // The EQ set above matches a preset, so the tab names it and labels the buttons and bars
        // from the earphone's values.
        assertEquals("Open Vocal", ((TextView) main.findViewById(R.id.eq_setting_freq_preset_name_item_tv)).getText().toString());
        assertEquals("3KHz", ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq3)).getText().toString());
        assertEquals(11, ((VerticalSeekBar) main.findViewById(R.id.eq_setting_freq_btn_gain2)).getCustomProgress());

        selectTab(main, 2);
        touch(main.findViewById(R.id.fragment_pairing_btn_pairing), 10, 10);
        // The second received frame is the pairing request, after which the status shows
        // paring_text3.
        waitUntil("the pairing reply", 3000, () -> earphone.received.size() > 1);
        AppDriver.idle(100);
        assertEquals(main.getString(R.string.paring_text3),
                ((TextView) main.findViewById(R.id.fragment_pairing_txt_paring_status)).getText().toString());

        selectTab(main, 3);
        click(main.findViewById(R.id.setting_view_firmware_update_tv));
        // With no version set, the earphone's default version reads as 1.0.3 in the dialog.
        assertTrue(visibleTexts(shownDialog(main).getView()).contains("Firmware version 1.0.3"));
    }

    @Test
    public void theLastConnectedEarphoneGoesBeforeAStrongerOne() throws Exception {
        // The saved address names the weaker earphone; the app must still pick it over the one at
        // -40.
        PreferenceUtils.writeString(AppDriver.app(), PreferenceUtils.KEY_LAST_CONNECTED_DEVICE, "00:11:22:33:44:01");
        Earphone last = new Earphone("00:11:22:33:44:01", -90).place();
        earphone = new Earphone("00:11:22:33:44:02", -40).place();
        AppDriver.launch();
        AppDriver.idle(200);
        waitUntil("the last earphone's status", CONNECT_MS, () -> last.received.size() > 0);
        assertTrue(earphone.received.isEmpty());
    }

    @Test
    public void eachHalfOfTheTriangleButtonsSetsItsLedColour() throws Exception {
        Activity main = connected();
        View buttons = main.findViewById(R.id.fragment_led_color_btn_view);
        // The buttons take touches once their fade-in has been drawn to its end.
        draw(buttons);
        // 600 ms of real and looper time lets the fade-in run between the two draws.
        AppDriver.idle(600);
        draw(buttons);

        // Each row: button id, which half, LED code expected in the frame, colour expected at the
        // touched point.
        int[][] halves = {
                {R.id.fragment_led_color_btn_red_white, 0, 0x00, R.color.red_on},
                {R.id.fragment_led_color_btn_red_white, 1, 0x04, R.color.white_on},
                {R.id.fragment_led_color_btn_black_yellow, 0, 0x05, R.color.off},
                {R.id.fragment_led_color_btn_black_yellow, 1, 0x03, R.color.yellow_on},
                {R.id.fragment_led_color_btn_blue, 0, 0x02, R.color.blue_on},
                {R.id.fragment_led_color_btn_green, 0, 0x01, R.color.green_on}};
        for (int[] half : halves) {
            TriangleButton button = main.findViewById(half[0]);
            // Half 0 is hit at a third of width and height, half 1 at two thirds; on a 300 by 300
            // button that is (100, 100) or (200, 200).
            float x = button.getWidth() * (half[1] == 0 ? 1 : 2) / 3f;
            float y = button.getHeight() * (half[1] == 0 ? 1 : 2) / 3f;
            int before = earphone.received.size();
            touch(button, x, y);
            // Waits for a new frame rather than a fixed time, then checks it carries the row's
            // code.
            waitUntil("Led_Set", 3000, () -> earphone.received.size() > before);
            assertArrayEquals(new byte[]{(byte) 0xE1, 1, (byte) half[2]}, earphone.lastReceived());
            AppDriver.idle(100);
            // After the redraw the same point must show the colour for that code.
            assertEquals(color(main, half[3]), draw(button).getPixel((int) x, (int) y));
        }
    }

    @Test
    public void frequencyGainAndPresetChangesSendTheEq() throws Exception {
        Activity main = connected();
        selectTab(main, 1);

        click(main.findViewById(R.id.eq_setting_freq_btn_freq2));
        ListView freqs = shownDialog(main).getView().findViewById(R.id.fragment_freq_list_dialog_lv);
        // Row 3 of the frequency list; only the second frequency code of the sent EQ changes, to
        // 0x06, shown as 2KHz.
        freqs.performItemClick(freqs.getChildAt(3), 3, 3);
        AppDriver.idle(200);
        assertArrayEquals(new byte[]{(byte) 0xE2, 6, 0x01, 0x06, 0x08, 0x06, 0x06, 0x06}, earphone.lastReceived());
        assertEquals("2KHz", ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq2)).getText().toString());

        VerticalSeekBar gain3 = main.findViewById(R.id.eq_setting_freq_btn_gain3);
        // Pressing at half height and releasing at the bottom edge maps to value 0 through the
        // bar's touch mapping, so the last gain byte becomes 0.
        touch(gain3, MotionEvent.ACTION_DOWN, 5, gain3.getHeight() / 2f);
        touch(gain3, MotionEvent.ACTION_UP, 5, gain3.getHeight());
        AppDriver.idle(200);
        assertEquals(0, gain3.getCustomProgress());
        assertArrayEquals(new byte[]{(byte) 0xE2, 6, 0x01, 0x06, 0x08, 0x06, 0x06, 0x00}, earphone.lastReceived());

        TextView presetName = main.findViewById(R.id.eq_setting_freq_preset_name_item_tv);
        click(presetName);
        // The preset list opens in a popup window, not a dialog fragment; the looper idle lets it
        // lay out its rows before one is picked.
        ListView presets = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // Frames sent from here on belong to the preset change alone.
        int before = earphone.received.size();
        presets.performItemClick(presets.getChildAt(2), 2, 2); // Open Vocal: 95, 500, 3K Hz; 4, 11, 8
        AppDriver.idle(200);
        // Each gain set on the way is sent with the preset's frequencies, never with the old ones.
        for (byte[] frame : earphone.received.subList(before, earphone.received.size())) {
            assertArrayEquals(new byte[]{0x01, 0x04, 0x07}, Arrays.copyOfRange(frame, 2, 5));
        }
        assertEquals("Open Vocal", presetName.getText().toString());
        assertEquals(Arrays.asList("95Hz", "500Hz", "3KHz"), Arrays.asList(
                ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq1)).getText().toString(),
                ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq2)).getText().toString(),
                ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq3)).getText().toString()));
        // The last frame carries the whole preset: its three frequency codes and then its three
        // gains.
        assertArrayEquals(new byte[]{(byte) 0xE2, 6, 0x01, 0x04, 0x07, 0x04, 0x0B, 0x08}, earphone.lastReceived());
    }

    /**
     * Records each result as the name plus done or failed, in the order they arrive, so the list
     * shows both the order and how many results each command got.
     */
    private static BLEWriteData command(List<String> results, String name) {
        BLEWriteData command = new BLEWriteData();
        command.writeDataCallback = new WriteDataCallback() {
            @Override
            public void onError() {
                results.add(name + " failed");
            }

            @Override
            public void onSuccess() {
                results.add(name + " done");
            }
        };
        return command;
    }

    @Test
    public void everyCommandGetsOneResultAndAFailedWriteHoldsUpNoOther() throws Exception {
        connected();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphone.address))
                .getBluetoothGatts();
        // The last GATT client made for the address is the live connection, since each connect
        // replaces the earlier one.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BleApi api = new BleApiImpl();
        List<String> results = new ArrayList<>();

        // Every write now fails at the GATT level, so red must end in failure.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        api.ledSet(LEDColor.Red.value, command(results, "red"));
        // 1.2 s for red's failure to come back before writes succeed again.
        AppDriver.idle(1200);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);

        // Two taps in a row: the second waits for the first one's answer.
        api.ledSet(LEDColor.White.value, command(results, "white"));
        api.ledSet(LEDColor.Blue.value, command(results, "blue"));
        AppDriver.idle(2500);
        // Exactly one result each, in order; the earphone ends with the blue code 0x02, so the
        // later command was not lost behind the earlier ones.
        assertEquals(Arrays.asList("red failed", "white done", "blue done"), results);
        assertEquals(0x02, earphone.ledColor);
    }

    @Test
    public void thePairingButtonMovesThePairingOnUntilComplete() throws Exception {
        Activity main = connected();
        selectTab(main, 2);
        View button = main.findViewById(R.id.fragment_pairing_btn_pairing);
        TextView status = main.findViewById(R.id.fragment_pairing_txt_paring_status);
        View complete = main.findViewById(R.id.fragment_pairing_img_pairing);
        // The status text stays hidden until the first press.
        assertEquals(View.INVISIBLE, status.getVisibility());

        touch(button, 10, 10);
        waitUntil("pairing", 3000, () -> status.getText().toString().equals(main.getString(R.string.paring_text3)));
        // The first press sends the two-byte pairing frame and shows paring_text3 without the
        // complete image.
        assertArrayEquals(new byte[]{(byte) 0xE3, 0}, earphone.lastReceived());
        assertEquals(View.INVISIBLE, complete.getVisibility());

        touch(button, 10, 10);
        // The second press moves on to paring_text4 and shows the complete image.
        waitUntil("pairing complete", 3000, () -> status.getText().toString().equals(main.getString(R.string.paring_text4)));
        assertEquals(View.VISIBLE, complete.getVisibility());
    }

    private Fragment openFirmwareDialog(Activity main) {
        selectTab(main, 3);
        click(main.findViewById(R.id.setting_view_firmware_update_tv));
        // The firmware item opens a dialog fragment, so shownDialog finds it right after the
        // click.
        return shownDialog(main);
    }

    @Test
    public void theFirmwareIsUpdatedFromTheBundledFile() throws Exception {
        Activity main = connected();
        Fragment dialog = openFirmwareDialog(main);
        // The offered version is the bundled file's, 1.0.4, formatted into the version string.
        assertTrue(visibleTexts(dialog.getView()).contains(
                String.format(main.getString(R.string.setting_firmware_update_version), "1.0.4")));

        click(dialog.getView().findViewById(R.id.fragment_update_firmware_done_btn));
        String complete = main.getString(R.string.setting_firmware_update_complete);
        // Up to 10 s in real time for the whole transfer to reach the complete text, with the
        // progress at 100.0 %.
        waitUntil("the update", 10000, () -> visibleTexts(dialog.getView()).contains(complete));
        assertTrue(visibleTexts(dialog.getView()).contains("100.0 %"));
        // After the area the earphone takes on the new patch number 4.
        waitUntil("the end of the area", 2000, () -> earphone.version[2] == 4);
        // The bytes the earphone flashed must equal the program area read from the same file.
        assertArrayEquals(programArea(main), earphone.flashed.toByteArray());
    }

    /** The data bytes of the bundled file's program area, the lines from 002000 to 03C000. */
    private static byte[] programArea(Activity main) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(main.getResources().openRawResource(R.raw.vieshair)));
        boolean inArea = false;
        for (String line; (line = reader.readLine()) != null; ) {
            // S2 records carry a 3-byte address in characters 4 to 9; the area starts at the line
            // whose address is 002000, stays on for the following S2 lines, and ends at the line
            // for 03C000, which is left out, as is any non-S2 line. E.g. S2 lines at 002000,
            // 002010 and 03C000 give the first two.
            inArea = line.startsWith("S2") && (inArea || line.startsWith("002000", 4)) && !line.startsWith("03C000", 4);
            // Characters 2 and 3 hold the record's byte count in hex; bytes are read as hex pairs
            // from character 10, right after the address.
            for (int i = 10; inArea && i < 4 + Integer.parseInt(line.substring(2, 4), 16) * 2; i += 2) {
                data.write(Integer.parseInt(line.substring(i, i + 2), 16));
            }
        }
        return data.toByteArray();
    }

    @Test
    public void anUpToDateEarphoneNeedsNoUpdate() throws Exception {
        earphone = new Earphone("00:11:22:33:44:55", -60);
        // Patch 4 matches the bundled 1.0.4, so the dialog says no update is needed and shows no
        // done text.
        earphone.version[2] = 4;
        earphone.place();
        Activity main = AppDriver.launch();
        waitForStatus();
        Fragment dialog = openFirmwareDialog(main);
        List<String> texts = visibleTexts(dialog.getView());
        assertTrue(texts.contains(main.getString(R.string.setting_firmware_update_not_need)));
        assertTrue(!texts.contains(main.getString(R.string.setting_firmware_done)));

        int before = earphone.received.size();
        click(dialog.getView().findViewById(R.id.fragment_update_firmware_done_btn));
        AppDriver.idle(300);
        // Pressing the button then sends nothing to the earphone.
        assertEquals(before, earphone.received.size());
    }
}
