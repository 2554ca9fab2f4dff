/*
 * Tests how the model answers a request for a firmware line. A proxy presenter records each frame
 * passed to sendFwUpDataReceive, the model loads the bundled update file, and one request with sub
 * id 0 is checked.
 */
package jp.co.obtator.vieshair.mvpmodel;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.presenter.UpdateFirmwarePresenter;

/**
 * The answers to the earphone's requests for lines of the bundled firmware file.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareMVPModelImpTest {

    @Test
    public void aLineAskedForWithAnUnknownSubIdIsAnsweredWithItsAddressAndNoData() {
        List<byte[]> sent = new ArrayList<>();
        UpdateFirmwarePresenter presenter = (UpdateFirmwarePresenter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{UpdateFirmwarePresenter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendFwUpDataReceive")) {
                        // args[0] is the byte count to send, so only that prefix is copied; the
                        // copy also keeps later writes to the same array out of the record.
                        sent.add(Arrays.copyOf((byte[]) args[1], (Integer) args[0]));
                    }
                    return null;
                });
        UpdateFirmwareMVPModelImp model = new UpdateFirmwareMVPModelImp(RuntimeEnvironment.getApplication(), presenter);
        model.loadUpdateFile();

        // Line 5 of the file is the program area's first record, 16 bytes at 002000.
        model.getUpdateFWData(new FwUpSend(new byte[]{(byte) 0xF1, 4, 2, 0, 5, 0}));
        // Expected reply: sub id 3 and the three address bytes. A length of 4 shows no data bytes
        // followed.
        assertArrayEquals(new byte[]{3, 0x00, 0x20, 0x00}, sent.get(0));
    }
}
