/*
 * Drives the health-check collection screens under Robolectric and checks how each device family's
 * bytes become value rows and uploaded signs. Classic devices get their bytes through the input
 * feeder of the shadowed RFCOMM socket. BLE devices get theirs through a shadowed GATT whose
 * callback the test calls itself. The ECG collector sends through the server socket kept by the
 * ListeningAdapter shadow. collect starts the screen for customer 101 at the shared address,
 * readingRows waits for the first row to fill, and upload taps upload and reads back what the
 * in-process server stored. The screen's readers run on their own threads, so the tests poll
 * rather than only idling the main looper.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zennevo.columbusserver.ui.RehabLogJobTest.click;
import static com.zennevo.columbusserver.ui.RehabLogJobTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bluetooth.BaseBluetooth;
import com.zennevo.columbusserver.view.MyECGDataView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** 诊疗日志 → 微体检: devices fed through Robolectric's Bluetooth shadows; one parser rule test per device family. */
public class HealthCheckJobTest extends JobTestBase {
    /**
     * collect, feed and the GATT helpers all address the device by this one address, and they look
     * up the device, socket and GATT connection of the screen under test through it.
     */
    private static final String MAC = "00:11:22:33:AA:01";

    /** The collection screen as the device picker starts it for customer 101. */
    private static DeviceCollectionActivity collect(String type, String height) {
        ShadowBluetoothDevice.reset(); // a fresh RFCOMM socket for this device
        // Turns on the BLE system feature of the shadowed package manager before the screen is
        // built, for the device types that connect over BLE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The device type goes in as both name and type; height stays empty except for the scales,
        // which carry it into their command.
        Intent start = new Intent().putExtra("user_id", 101).putExtra("name", type).putExtra("type", type)
                .putExtra("mac", MAC).putExtra("height", height);
        // setup runs create, start and resume, so the returned screen is resumed and its views
        // exist.
        return Robolectric.buildActivity(DeviceCollectionActivity.class, start).setup().get();
    }

    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    }

    /** A classic device sends bytes through the RFCOMM socket the screen connected. */
    private static BluetoothSocket feed(byte[] bytes) throws IOException {
        // Asks the shadow device for the socket of the app's UUID; the test relies on this being
        // the socket the screen connected, which is why collect resets the shadow device first.
        BluetoothSocket socket = device().createRfcommSocketToServiceRecord(BaseBluetooth.MY_UUID);
        // Written bytes become readable from the socket's input stream, where the screen's reader
        // picks them up on its own thread.
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        return socket;
    }

    /** A frame of len bytes holding value v at index i for each pair i, v. */
    private static byte[] frame(int len, int... pairs) {
        // Starts zero-filled, so only the listed bytes need stating; e.g. frame(5, 0, 0x80, 3, 72,
        // 4, 98) is 80 00 00 48 62 in hex. Values above 127 wrap into negative bytes through the
        // cast, matching the raw byte a device sends. An odd number of pairs runs past the array.
        byte[] f = new byte[len];
        for (int k = 0; k < pairs.length; k += 2) {
            f[pairs[k]] = (byte) pairs[k + 1];
        }
        return f;
    }

    private static UUID uuid(String shortUuid) {
        // Widens a 16-bit id into the Bluetooth base UUID, e.g. "2902" becomes
        // 00002902-0000-1000-8000-00805f9b34fb, the descriptor through which notifications are
        // switched on.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGatt gatt() {
        // Takes the last GATT opened on the device, so a second collect in the same test finds the
        // newer screen's connection.
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** A BLE device offers its service (notifications on notify, commands on write) once the screen connected. */
    private static BluetoothGattService ble(String service, String notify, String write) {
        // The notify characteristic must be added first, because notify takes the service's first
        // characteristic.
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(uuid(notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The 2902 descriptor lets the screen enable notifications on this characteristic.
        n.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        // The write characteristic is found by its UUID in acknowledge, which reads back the value
        // the screen wrote into it.
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid(write), 0, 0));
        // Offers the service to discovery and asserts that starting it succeeds; the screen's GATT
        // must already exist, so ble has to run after collect.
        shadowOf(gatt()).addDiscoverableService(s);
        assertTrue(gatt().discoverServices());
        return s;
    }

    /** The device answers a command written to it: the screen then subscribes to the readings. */
    private static byte[] acknowledge(BluetoothGattService s, String write) {
        BluetoothGattCharacteristic w = s.getCharacteristic(uuid(write));
        // Calls the screen's GATT callback directly with success, as if the device had confirmed
        // the write. The screen must already have written its command, since the returned value is
        // what it wrote.
        shadowOf(gatt()).getGattCallback().onCharacteristicWrite(gatt(), w, BluetoothGatt.GATT_SUCCESS);
        return w.getValue();
    }

    private static void notify(BluetoothGattService s, byte[] value) {
        // The first characteristic is the notify one, by the order ble adds them. Setting its
        // value and calling onCharacteristicChanged delivers one notification to the screen.
        BluetoothGattCharacteristic n = s.getCharacteristics().get(0);
        n.setValue(value);
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), n);
    }

    /** The texts of the value rows, in screen order. */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<String>();
        // Children without a tv_num view, such as ECG traces, are skipped, so the list holds only
        // value rows in layout order.
        ViewGroup all = (ViewGroup) a.findViewById(R.id.ly_all_info);
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView num = (TextView) all.getChildAt(i).findViewById(R.id.tv_num);
            if (num != null) rows.add(num.getText().toString());
        }
        return rows;
    }

    private static List<String> readingRows(final Activity a) throws Exception {
        // Only the first row is watched, on the premise that a device fills all its rows from one
        // frame; get(0) throws if the screen has no value rows.
        idleUntil("the reading", new Callable<Boolean>() {
            public Boolean call() {
                return rows(a).get(0).length() > 0;
            }
        });
        return rows(a);
    }

    /** Uploads the screen's rows; returns "code=value," of the group the server stored for customer 101. */
    private static String upload(final DeviceCollectionActivity a, String typecode) throws Exception {
        // text_right is the title-bar upload button; the screen finishes once the upload went
        // through, which is what the wait below keys on.
        a.findViewById(R.id.text_right).performClick();
        idleUntil("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // The success toast must be the latest one.
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = null;
        // Groups are scanned in stored order, so the last one matching customer 101 and the type
        // code wins. With no match, stored stays null and the loop below throws.
        for (JsonObject g : server.state().signgroups) {
            if (g.get("customerid").getAsInt() == 101 && typecode.equals(g.get("typecode").getAsString())) stored = g;
        }
        String signs = "";
        // Joins each sign code and value in stored order, each pair ending in a comma, e.g.
        // "p_spo2=98.00,p_pr=72.00,".
        for (JsonElement e : stored.getAsJsonArray("healthSignDatas")) {
            signs += e.getAsJsonObject().get("signcode").getAsString() + "=" + e.getAsJsonObject().get("value").getAsString() + ",";
        }
        return signs;
    }

    @Test
    public void aPickedOximeterIsReadAndItsReadingStoredForTheCustomer() throws Exception {
        // Goes the whole way: diagnosis log, recent devices (empty at first), all devices,
        // Bluetooth picker, collection screen, upload, and back to the recent list.
        logIn("13800000001", "123456");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A bonded device of another type checks that the picker lists bonded devices next to the
        // ones discovery finds.
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:AA:02");
        shadowOf(bonded).setName("HC-503B");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        ZhenLiaoRiZhiActivity log = Robolectric.buildActivity(ZhenLiaoRiZhiActivity.class,
                new Intent().putExtra("user_id", 101)).setup().get();
        log.findViewById(R.id.ly_qingtijian).performClick();
        QingTiJianActivity recent = next(log, QingTiJianActivity.class);
        assertEquals(0, ((ListView) recent.findViewById(R.id.listview)).getCount());
        recent.findViewById(R.id.text_right).performClick();
        OtherDeviceActivity all = next(recent, OtherDeviceActivity.class);
        ListView list = (ListView) all.findViewById(R.id.listview);
        // The all-devices list has 19 entries, and the oximeter is the third.
        assertEquals(19, list.getCount());
        assertEquals("血氧仪 HC-801B", texts(list, R.id.item_device_name).get(2));
        click(list, 2);
        SelectBluetoothDevicesActivity picker = next(all, SelectBluetoothDevicesActivity.class);
        shadowOf(device()).setName("HC-801B");
        // Discovery results arrive as ACTION_FOUND broadcasts. The bonded device is broadcast too,
        // yet it is listed once and first, ahead of the device found by scanning.
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bonded));
        ShadowLooper.idleMainLooper();
        ListView found = (ListView) picker.findViewById(R.id.listview);
        assertEquals(Arrays.asList("00:11:22:33:AA:02", MAC), texts(found, R.id.item_bluetooth_mac));
        assertEquals(Arrays.asList("HC-503B", "HC-801B"), texts(found, R.id.item_bluetooth_name));
        // Picking the second row, the HC-801B at the shared address, starts the collection screen
        // for it.
        click(found, 1);
        DeviceCollectionActivity screen = next(picker, DeviceCollectionActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(picker); // the picker has finished
        // Once the picker is destroyed, discovery must be stopped and its ACTION_FOUND receiver
        // unregistered.
        assertFalse(adapter.isDiscovering());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        BluetoothSocket socket = feed(frame(5, 0, 0x80, 3, 72, 4, 98)); // header, pulse 72, SpO2 98
        assertEquals(Arrays.asList("98.00", "72.00"), readingRows(screen));
        shadowOf(socket).getInputStreamFeeder().close(); // the oximeter hangs up: its reader ends and says so
        // The reader notices the closed stream on its own thread and posts message 1 to
        // connectHandle; this polls up to ten seconds for it before the main looper handles it.
        for (long end = System.currentTimeMillis() + 10000; !screen.connectHandle.hasMessages(1)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(screen.connectHandle.hasMessages(1));
        ShadowLooper.idleMainLooper();
        // After the hang-up the status shows "未连接", while the reading stays on screen for upload.
        assertEquals("未连接", ((TextView) screen.findViewById(R.id.link_type)).getText().toString());
        assertEquals("p_spo2=98.00,p_pr=72.00,", upload(screen, "c_spo2"));
        // The stored group also carries the picked device's display name.
        assertEquals("血氧仪 HC-801B", server.state().signgroups.get(server.state().signgroups.size() - 1)
                .get("devicename").getAsString());
        // the picked device now heads the recent list, and opens the picker for its type
        QingTiJianActivity again = Robolectric.buildActivity(QingTiJianActivity.class,
                new Intent().putExtra("user_id", 101)).setup().get();
        ListView recentList = (ListView) again.findViewById(R.id.listview);
        assertEquals(Arrays.asList("血氧仪 HC-801B"), texts(recentList, R.id.item_device_name));
        click(recentList, 0);
        Intent pick = shadowOf(again).getNextStartedActivity();
        assertEquals(SelectBluetoothDevicesActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("HC-801B", pick.getStringExtra("type"));
    }

    @Test
    public void bloodPressureMetersFillSystolicDiastolicAndRate() throws Exception {
        // HC-503B: two ASCII hex digits a value, from byte 6 ("AD" = 173)
        DeviceCollectionActivity a = collect("HC-503B", "");
        // After "AD" the pairs read 0x52 = 82 and 0x46 = 70. This family prints one decimal place
        // where the others print two.
        feed(frame(32, 6, 'A', 7, 'D', 8, '5', 9, '2', 10, '4', 11, '6'));
        assertEquals(Arrays.asList("173.0", "82.0", "70.0"), readingRows(a));
        // BT-xueyj: a 29-byte frame, values at bytes 16, 17 and 19
        a = collect("BT-xueyj", "");
        feed(frame(29, 16, 120, 17, 80, 19, 66));
        assertEquals(Arrays.asList("120.00", "80.00", "66.00"), readingRows(a));
        // BeiT-ePA-46B4 (BLE): the same offsets in one notification; a frame still measuring (zeros) is skipped
        a = collect("BeiT-ePA-46B4", "");
        BluetoothGattService s = ble("fff0", "fff4", "fff3");
        // An all-zero notification is a frame still measuring; after idling, every row is still
        // empty, so it was dropped.
        notify(s, new byte[20]);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("", "", ""), rows(a));
        notify(s, frame(20, 16, 135, 17, 85, 19, 75));
        assertEquals(Arrays.asList("135.00", "85.00", "75.00"), readingRows(a));
        // Once a complete reading has arrived, the status reads "未连接".
        assertEquals("未连接", ((TextView) a.findViewById(R.id.link_type)).getText().toString());
    }

    @Test
    public void oximeterSkipsFramesWithoutPulseAndRealignsOnTheHeader() throws Exception {
        DeviceCollectionActivity a = collect("BeiT-Xueyangyi", "");
        // The first frame has pulse 0 at byte 3 and is dropped. The stray 0x05 is skipped up to
        // the next 0x80 header, whose frame gives pulse 72 and SpO2 97.
        feed(new byte[] {(byte) 0x80, 0, 0, 0, 95, 0x05, (byte) 0x80, 0, 0, 72, 97});
        assertEquals(Arrays.asList("97.00", "72.00"), readingRows(a));
        // two readings come in before the screen draws: it shows each in turn
        final List<String> shown = new ArrayList<String>();
        // Child 1 holds SpO2, the first value row; the watcher records every text it is given, not
        // only the last.
        TextView spo2 = (TextView) ((ViewGroup) a.findViewById(R.id.ly_all_info)).getChildAt(1).findViewById(R.id.tv_num);
        spo2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                shown.add(text.toString());
            }
        });
        // Two complete frames in one write: pulse 75 with SpO2 96, then pulse 80 with SpO2 95.
        BluetoothSocket socket = feed(new byte[] {(byte) 0x80, 0, 0, 75, 96, (byte) 0x80, 0, 0, 80, 95});
        // Polls until the reader has taken every fed byte, for at most ten seconds, before idling
        // the main looper.
        for (long end = System.currentTimeMillis() + 10000; socket.getInputStream().available() > 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(200); // the reader hands on its last reading
        ShadowLooper.idleMainLooper();
        // Both SpO2 values were shown in turn, so the second reading did not replace the first
        // before it was drawn; the rows end on the last reading.
        assertEquals(Arrays.asList("96.00", "95.00"), shown);
        assertEquals(Arrays.asList("95.00", "80.00"), rows(a));
    }

    @Test
    public void glucoseMetersTurnBigEndianMgPerDlIntoMmolPerL() throws Exception {
        DeviceCollectionActivity a = collect("HC-601B", "");
        // Bytes 7 and 8 read big-endian: 0x005A = 90 mg/dL, and 90 / 18 gives 5.00 mmol/L.
        feed(frame(12, 7, 0x00, 8, 0x5A));
        assertEquals(Arrays.asList("5.00"), readingRows(a));
        a = collect("BeiT-Xuetangyi", "");
        // 0x010E = 270 mg/dL gives 15.00 mmol/L on the same scale.
        feed(frame(12, 7, 0x01, 8, 0x0E));
        assertEquals(Arrays.asList("15.00"), readingRows(a));
    }

    @Test
    public void urineAnalyserGradesEveryStripAndUploadsGravityAsSg() throws Exception {
        // Logs in first, since upload stores the readings with the server.
        logIn("13800000001", "123456");
        DeviceCollectionActivity a = collect("U102", "");
        feed(frame(8, 0, 0x5f, 1, 0x07)); // answer to the connect request
        // One 38-byte result frame. The rows follow the order of the sign codes the upload sends,
        // from p_leu to p_usg.
        BluetoothSocket socket = feed(frame(38, 7, 0x0c, 15, 10, 16, 5, 17, 6, 18, 5, 19, 4, 21, 4, 23, 4,
                25, 1, 27, 2, 29, 1, 34, '-', 35, 2));
        assertEquals(Arrays.asList("+-", "-", "+", "+4", "+2", "+1", "+4", "+4", "6.5", "+2", "1.005"), readingRows(a));
        // The byte read first from what the screen wrote to the socket is 0x4f.
        assertEquals(0x4f, shadowOf(socket).getOutputStreamSink().read());
        // Specific gravity goes up as p_usg, with the shown value 1.005.
        assertEquals("p_leu=+-,p_bld=-,p_nit=+,p_ket=+4,p_ubg=+2,p_bil=+1,p_upro=+4,p_uglu=+4,p_uph=6.5,p_vc=+2,"
                + "p_usg=1.005,", upload(a, "c_uran"));
    }

    @Test
    public void scalesAskForTheHeightAndReadTheirFrames() throws Exception {
        OtherDeviceActivity all = Robolectric.buildActivity(OtherDeviceActivity.class,
                new Intent().putExtra("user_id", 101)).setup().get();
        // Row 10 of the all-devices list is a scale, and the first tap only asks for the height in
        // a popup.
        click((ListView) all.findViewById(R.id.listview), 10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.id_edit_view)).setText("170");
        // btn_off closes the popup with 170 entered; a second tap on the row then starts the next
        // screen with that height.
        popup.getContentView().findViewById(R.id.btn_off).performClick();
        click((ListView) all.findViewById(R.id.listview), 10);
        assertEquals("170", shadowOf(all).getNextStartedActivity().getStringExtra("height"));
        // BT-Tizhongj: the height goes into the command; weight, fat, water, muscle, bone in tenths, calories whole
        DeviceCollectionActivity a = collect("BT-Tizhongj", "170");
        BluetoothGattService s = ble("1950", "2a6d", "2a6c");
        // The command is A5 00 00 19, then the height 170 = 0xAA, then a check byte 0xAA ^ 0xBC =
        // 0x16.
        assertArrayEquals(frame(6, 0, 0xA5, 3, 0x19, 4, 170, 5, 170 ^ 0xbc), acknowledge(s, "2a6c"));
        // Big-endian pairs: bytes 5-6 0x029A = 666 show as 66.60, byte 9 0xC8 = 200 as 20.00,
        // 0x01F4 = 500 as 50.00, 0x0190 = 400 as 40.00, byte 15 = 30 as 3.00, and 0x05DC = 1500 as
        // 1500.00.
        notify(s, frame(20, 0, 0x5a, 5, 0x02, 6, 0x9A, 9, 0xC8, 10, 0x01, 11, 0xF4, 12, 0x01, 13, 0x90, 15, 30,
                16, 0x05, 17, 0xDC));
        assertEquals(Arrays.asList("0.00", "66.60", "20.00", "50.00", "40.00", "3.00", "1500.00"), readingRows(a));
        // BeiT-Zhifangcheng: a 14-bit weight, byte 12 shared by fat (high nibble) and water (low nibble)
        a = collect("BeiT-Zhifangcheng", "170");
        s = ble("fff0", "fff4", "fff3");
        // This scale's command ends with the height itself, 170, after six fixed bytes.
        assertArrayEquals(frame(7, 0, 0xFD, 1, 0x53, 2, 0x40, 4, 0x40, 5, 0x99, 6, 170), acknowledge(s, "fff3"));
        // The top two bits of bytes 1-2 (0xC29A) drop away, leaving 0x029A = 666, shown as 66.60.
        // The high nibble 1 of byte 12 goes above byte 11 0x2C, giving 0x12C = 300, shown as
        // 30.00. Its low nibble 1 goes above byte 13, giving 0x1F4 = 500, shown as 50.00.
        notify(s, frame(20, 0, 0xff, 1, 0xC2, 2, 0x9A, 11, 0x2C, 12, 0x11, 13, 0xF4, 14, 0x01, 15, 0x90, 16, 30,
                17, 9, 18, 0x05, 19, 0xDC));
        assertEquals(Arrays.asList("9.00", "66.60", "30.00", "50.00", "40.00", "3.00", "1500.00"), readingRows(a));
    }

    @Test
    public void thermometerReadsTenthsAfterTheFfHeader() throws Exception {
        DeviceCollectionActivity a = collect("BeiT-Erwenqiang", "");
        BluetoothGattService s = ble("fff0", "fff4", "fff3");
        // The 0xfe frame lacks the 0xff header and is ignored. The next frame gives 0x016D = 365
        // tenths, shown as 36.50.
        notify(s, frame(3, 0, 0xfe, 1, 0x01, 2, 0x6D));
        notify(s, frame(3, 0, 0xff, 1, 0x01, 2, 0x6D));
        assertEquals(Arrays.asList("36.50"), readingRows(a));
    }

    @Test
    public void lipidMeterCollectsItsTextUntilTheEndMark() throws Exception {
        DeviceCollectionActivity a = collect("Kadike-Xuezhiyi", "");
        BluetoothGattService s = ble("fff0", "fff4", "fff3");
        notify(s, "\"CHOL:  4.52 mmol/L\"\r\nEND\r\nN\n".getBytes("US-ASCII")); // a cholesterol-only strip is not shown
        // The full strip text ends with the END line and is longer than one notification, so the
        // screen has to join the pieces before it parses them.
        byte[] text = ("\"CHOL:  4.52 mmol/L\",\"HDL CHOL:  1.21 mmol/L\",\"TRIG:  1.60 mmol/L\","
                + "\"CALC LDL:  2.58 mmol/L\"\r\nEND\r\nN\n").getBytes("US-ASCII");
        for (int off = 0; off < text.length; off += 20) { // BLE notifications carry 20 bytes
            notify(s, Arrays.copyOfRange(text, off, Math.min(off + 20, text.length)));
        }
        assertEquals(Arrays.asList("4.52", "1.21", "1.60", "2.58"), readingRows(a));
    }

    /** An FT-A901B record (header 4x 0D .. .. B3 .. .. 0D): heart rate 72, SpO2 98, pulse 130, 36.5 °C, glucose, ECG. */
    private static byte[] monitorRecord(int glucoseTenths) {
        // Bytes 14-15 0x016D = 365 tenths give 36.5. Glucose is a single byte in tenths, so 0x87 =
        // 135 gives 13.5.
        byte[] r = frame(185, 0, 0x40, 1, 0x0D, 2, 0x01, 3, 0x02, 4, 0xB3, 7, 0x0D, 11, 72, 12, 98, 13, 130, 14, 0x01,
                15, 0x6D, 18, glucoseTenths);
        // Starting at byte 19 and stepping 5 up to 139 gives 25 groups, with the four bytes after
        // each high-bits byte left at zero.
        for (int g = 19; g < 144; g += 5) {
            r[g] = (byte) 0xEA; // high bits of 25 groups of four samples: 1.5 mV, then three at 0 mV
        }
        return r;
    }

    @Test
    public void multiParameterMonitorShowsEveryRecordAndUploadsLeadI() throws Exception {
        logIn("13800000001", "123456");
        DeviceCollectionActivity a = collect("FT-A901B", "");
        // Notifications and writes share the ff61 UUID here; notify still uses the characteristic
        // added first.
        BluetoothGattService s = ble("ff60", "ff61", "ff61");
        // Recording starts before any record arrives.
        a.findViewById(R.id.start_recording).performClick();
        // The glucose row keeps 13.5, although the second record carries 0.
        for (byte[] record : Arrays.asList(monitorRecord(0x87), monitorRecord(0))) { // 13.5 mmol/L, then none
            for (int off = 0; off < record.length; off += 20) {
                notify(s, Arrays.copyOfRange(record, off, Math.min(off + 20, record.length)));
            }
        }
        assertEquals(Arrays.asList("98", "130", "36.5", "13.5", "72"), readingRows(a));
        ViewGroup all = (ViewGroup) a.findViewById(R.id.ly_all_info);
        // The ECG view is the second child of the last row group.
        String ecg = ((MyECGDataView) ((ViewGroup) all.getChildAt(all.getChildCount() - 1)).getChildAt(1)).getData();
        // Two records of 25 groups of four give 200 samples. Five leading entries come before
        // them, which the upload shows as 3.00, 5.00, 0.20, 10.00 and 25.
        assertEquals(5 + 200, ecg.split(",").length);
        // After p_hr the trace goes up as lead I: the five entries, then 1.5 followed by three 0.0
        // for each group.
        assertTrue(upload(a, "c_ecg").startsWith("p_hr=72,p_I=3.00, 5.00, 0.20, 10.00, 25,1.5,0.0,0.0,0.0,1.5,"));
    }

    /** Keeps the server socket the screen listens on; fails to listen while off. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        /**
         * Both fields are static and volatile: the screen listens on another thread while the test
         * thread polls listening, and the shadow instance is out of the test's reach. Their values
         * outlive a test, so each test using this shadow resets them first.
         */
        static volatile BluetoothServerSocket listening;
        static volatile boolean off;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            // With off set, listening fails with an IOException. Otherwise the parent shadow's
            // server socket is kept for the test.
            if (off) throw new IOException("Bluetooth is off");
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    @Test
    @Config(shadows = ListeningAdapter.class)
    public void ecgCollectorListensAgainWhenConnectIsTappedAfterAFailure() throws Exception {
        // The static fields carry over between tests, so both are reset here.
        ListeningAdapter.listening = null;
        ListeningAdapter.off = true;
        final DeviceCollectionActivity a = collect("Aerotel", "");
        final TextView state = (TextView) a.findViewById(R.id.link_type);
        // The failed listen shows up as "未连接" on the status line.
        idleUntil("the failed listen", new Callable<Boolean>() {
            public Boolean call() {
                return "未连接".equals(state.getText().toString());
            }
        });
        // Only after listening is allowed again does tapping connect make the screen listen, and
        // its status turns "连接中".
        ListeningAdapter.off = false;
        a.findViewById(R.id.link_type2).performClick(); // 连接设备
        idleUntil("the screen to listen", new Callable<Boolean>() {
            public Boolean call() {
                return ListeningAdapter.listening != null;
            }
        });
        assertEquals("连接中", state.getText().toString());
    }

    @Test
    @Config(shadows = ListeningAdapter.class)
    public void ecgCollectorFillsTheTwelveLeadsFromBlocksOf64Samples() throws Exception {
        logIn("13800000001", "123456");
        ListeningAdapter.listening = null;
        ListeningAdapter.off = false;
        final DeviceCollectionActivity a = collect("Aerotel", "");
        idleUntil("the screen to listen", new Callable<Boolean>() {
            public Boolean call() {
                return ListeningAdapter.listening != null;
            }
        });
        assertEquals("连接中", ((TextView) a.findViewById(R.id.link_type)).getText().toString());
        // only the picked collector's pairing request is answered with its PIN
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:09");
        // A pairing request from another device is broadcast first; only the picked collector's
        // request gets a PIN set.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(other).getPin());
        assertArrayEquals("39121440".getBytes(), shadowOf(device()).getPin());
        // deviceConnected makes the shadowed server socket accept the collector, and the accepted
        // socket's input feeder carries the collector's bytes.
        final OutputStream collector = shadowOf(shadowOf(ListeningAdapter.listening).deviceConnected(device()))
                .getInputStreamFeeder();
        // 60 bytes of header, 220 blocks of 64 samples (0xC0 = 1.5 mV) and 3 trailing bytes, 5 closing bytes
        new Thread() {
            // Feeds from its own thread, so the test thread can keep idling the main looper while
            // the screen's reader takes the bytes.
            public void run() {
                try {
                    collector.write(new byte[60]);
                    byte[] block = new byte[67];
                    // Each block is 64 samples of 0xC0 followed by three zero bytes.
                    Arrays.fill(block, 0, 64, (byte) 0xC0);
                    for (int m = 0; m < 220; m++) collector.write(block);
                    collector.write(new byte[5]);
                    collector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        final List<MyECGDataView> leads = new ArrayList<MyECGDataView>();
        ViewGroup all = (ViewGroup) a.findViewById(R.id.ly_all_info);
        for (int i = 0; i < all.getChildCount(); i++) {
            if (all.getChildAt(i) instanceof RelativeLayout) { // a lead: its grid under its trace
                leads.add((MyECGDataView) ((ViewGroup) all.getChildAt(i)).getChildAt(1));
            }
        }
        assertEquals(12, leads.size());
        idleUntil("the leads", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the twelfth lead ends with a fed 1.5 sample.
                return leads.get(11).getData().endsWith(",1.5");
            }
        });
        for (MyECGDataView lead : leads) {
            assertTrue(lead.getData().endsWith(",1.5") && !lead.getData().contains("-3.0"));
        }
        assertEquals(3750 + 5, leads.get(0).getData().split(",").length); // then 938 samples a lead
        assertEquals(938 + 5, leads.get(1).getData().split(",").length);
        try {
            // The screen closed its server socket once the collector connected, so accepting on it
            // fails with "Socket closed".
            ListeningAdapter.listening.accept(100);
            fail("the screen still listens after the collector connected");
        } catch (IOException e) {
            assertEquals("Socket closed", e.getMessage());
        }
        leads.get(0).stop();
        leads.get(0).setIndex(250); // seeks to the first fed sample, right after the blank chunk
        // The pattern turns each "=value," that precedes the next code or the end into a space,
        // e.g. "p_II=1.5,2.0,p_I=…" becomes "p_II p_I …". This leaves the twelve codes in upload
        // order, lead II first.
        assertEquals("p_II p_I p_III p_avR p_avL p_avF p_V1 p_V2 p_V3 p_V4 p_V5 p_V6",
                upload(a, "c_ecg").replaceAll("=[^=]*?,(?=p_|$)", " ").trim());
    }
}
