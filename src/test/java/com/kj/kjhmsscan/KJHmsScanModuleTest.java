/*
 * Exercises KJHmsScanModule's JavaScript-facing methods under Robolectric: each test passes a
 * fastjson options object and a callback that adds every reply to the shared replies queue, and
 * reply() takes the next one or fails after ten seconds. Code images are drawn with
 * ScanUtil.buildBitmap and written as PNG files in a temporary folder, so the decoding tests read
 * real files by path. For start, the scan.frame system property names the image the scan screen
 * sees, and PluginHost.handOnScreenResult runs that screen and feeds its result back through
 * onActivityResult. tearDown clears the property, and the last test checks Tool's JSON conversion
 * without the module.
 */
package com.kj.kjhmsscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KJHmsScanModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test object for each test, so each test starts with an empty queue, and
     * replies come out in the order the callbacks were made.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private Activity activity;
    private KJHmsScanModule module;

    @Before
    public void setUp() {
        // handOnScreenResult looks for the started screen on this activity's shadow, so the screen
        // start launches must be started from this same activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new KJHmsScanModule();
        // Set before any call, as the uni-app host would, so the module's context is this
        // activity.
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so a frame left set would put a code in view
        // for any later start call.
        System.clearProperty("scan.frame");
    }

    private JSONObject reply() throws InterruptedException {
        // Waits instead of polling once because the callback need not come before the call
        // returns; a timeout gives null and fails with "no reply".
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        return (JSONObject) reply;
    }

    private static Bitmap code(String content, int scanType) throws Exception {
        // Default options give black modules on white with the encoder's own margin and no logo;
        // 300 by 300 is the smallest size the image gets.
        return ScanUtil.buildBitmap(content, scanType, 300, 300, new HmsBuildBitmapOption.Creator().create());
    }

    private String file(Bitmap bitmap) throws Exception {
        // newFile fails if code.png already exists in the folder, so a test can call file() only
        // once; no test here calls it twice.
        File file = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private JSONObject decode(String filePath, JSONArray scanTypes) throws InterruptedException {
        // The tests pass null for scanTypes to leave the allowed types unset; the one reply to
        // this call is awaited before returning.
        module.decodeForImage(new JSONObject().fluentPut("filePath", filePath).fluentPut("scanTypes", scanTypes), replies::add);
        return reply();
    }

    @Test
    public void startRepliesWithTheCodeInViewThroughOnActivityResult() throws Exception {
        // The scan screen decodes the file named by scan.frame as what is in view, here a QR code
        // holding hello.
        System.setProperty("scan.frame", file(code("hello", HmsScan.QRCODE_SCAN_TYPE)));
        module.start(JSON.parseObject("{\"scanTypes\":[\"QR_CODE\"],\"viewType\":1}"), replies::add);

        // Runs the screen that start launched and passes its request code, result code and result
        // intent to onActivityResult, which produces the reply read below.
        PluginHost.handOnScreenResult(activity, module);

        JSONObject result = reply().getJSONObject("result");
        assertEquals("hello", result.getString("scanResult"));
        assertEquals("QR_CODE", result.getString("scanType"));
    }

    @Test
    public void startErrorsAndCancelledScans() throws Exception {
        // These options carry viewType as the string "1" and no scanTypes; the test expects an
        // error reply for them.
        module.start(JSON.parseObject("{\"viewType\":\"1\"}"), replies::add);
        assertTrue(reply().containsKey("error"));

        // A cancelled screen with no result intent must produce no callback; the one-second poll
        // returning null shows none came.
        module.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(replies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void decodeForImageRepliesWithTheFirstCode() throws Exception {
        // In this Wi-Fi text S gives the SSID, T the encryption and P the password, which the
        // parserDic checks below expect.
        JSONObject result = decode(file(code("WIFI:S:home;T:WPA;P:secret;;", HmsScan.QRCODE_SCAN_TYPE)), null)
                .getJSONObject("result");
        assertEquals("WIFI:S:home;T:WPA;P:secret;;", result.getString("scanResult"));
        assertEquals("QR_CODE", result.getString("scanType"));
        JSONObject other = result.getJSONObject("other");
        // The decoder reports three or four points for a QR code, its finder centres and maybe an
        // alignment point, so at least three is required rather than four.
        assertTrue(other.getJSONArray("cornerPoints").size() >= 3);
        JSONObject parserDic = other.getJSONObject("parserDic");
        assertEquals("WIFI_CONNECT_INFO", parserDic.getString("sceneType"));
        assertEquals("home", parserDic.getString("ssidNumber"));
        assertEquals("secret", parserDic.getString("password"));
        assertEquals(HmsScan.WiFiConnectionInfo.WPA_MODE_TYPE, (int) parserDic.getInteger("cipherMode"));

        // A path to no file must come back as an error reply, since the caller only sees
        // callbacks; a thrown exception would fail the test.
        assertTrue(decode(folder.getRoot() + "/missing.png", null).containsKey("error"));
    }

    @Test
    public void multiDecodeForImageRepliesWithEveryCode() throws Exception {
        // 600 by 300 holds the two 300 by 300 codes side by side, QR on the left and EAN-13 on the
        // right, with no overlap.
        Bitmap both = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawBitmap(code("hello", HmsScan.QRCODE_SCAN_TYPE), 0, 0, null);
        // Thirteen digits whose last is the check digit: the first twelve weighted 1, 3, 1, 3 and
        // so on sum to 83, and 10 − 3 = 7; a wrong check digit would make the encoder refuse the
        // text.
        canvas.drawBitmap(code("5901234123457", HmsScan.EAN13_SCAN_TYPE), 300, 0, null);
        module.multiDecodeForImage(new JSONObject().fluentPut("filePath", file(both)), replies::add);

        JSONArray result = reply().getJSONArray("result");
        // The two results may come in either order, so each scanType is searched for in the whole
        // JSON text.
        assertEquals(2, result.size());
        assertTrue(result.toJSONString().contains("\"scanType\":\"QR_CODE\""));
        assertTrue(result.toJSONString().contains("\"scanType\":\"EAN_13\""));

        module.multiDecodeForImage(new JSONObject().fluentPut("filePath", folder.getRoot() + "/missing.png"), replies::add);
        assertTrue(reply().containsKey("error"));
    }

    @Test
    public void generateCodeWritesAnImageThatDecodesBack() throws Exception {
        // A folder that does not exist yet; the first generateCode call must create it, or the
        // listing at the end would find no folder.
        String savePath = folder.getRoot() + "/codes";
        module.generateCode(JSON.parseObject("{\"content\":\"hello\",\"scanType\":\"QR_CODE\",\"width\":300,\"height\":300,"
                + "\"format\":\"png\",\"color\":\"#0000ff\",\"savePath\":\"" + savePath + "\"}"), replies::add);
        String filePath = reply().getString("filePath");
        // The file name is the module's choice; only the folder and the .png ending are checked.
        assertTrue(filePath.startsWith(savePath + "/") && filePath.endsWith(".png"));

        Bitmap image = BitmapFactory.decodeFile(filePath);
        assertEquals(300, image.getWidth());
        // #0000ff is opaque Color.BLUE. If the module keeps ZXing's default quiet zone of four
        // modules, hello fits a 21-module code, 29 modules across; 300 / 29 gives 10 px per module
        // and (300 − 290) / 2 = 5 px of padding, so pixel (50, 50) falls in module (4, 4), the
        // dark top-left corner of the first finder pattern.
        assertEquals(Color.BLUE, image.getPixel(50, 50));
        assertEquals("hello", decode(filePath, null).getJSONObject("result").getString("scanResult"));

        // blue-ish is not a colour string, so this call must end in an error reply; width and
        // height are left out as well.
        module.generateCode(JSON.parseObject("{\"content\":\"hello\",\"scanType\":\"QR_CODE\",\"format\":\"png\","
                + "\"color\":\"blue-ish\",\"savePath\":\"" + savePath + "\"}"), replies::add);
        assertTrue(reply().containsKey("error"));
        module.generateCode(JSON.parseObject("{\"content\":\"hello\",\"scanType\":\"QR_CODE\",\"savePath\":\"" + savePath + "\"}"), replies::add);
        assertTrue(reply().containsKey("error"));
        // Only the first call wrote a file, so the two failed calls must leave nothing behind in
        // savePath.
        assertEquals(1, new File(savePath).list().length);
    }

    @Test
    public void scanTypeNamesLimitWhatIsRead() throws Exception {
        String qr = file(code("hello", HmsScan.QRCODE_SCAN_TYPE));
        // An unknown scan type name maps to 0.
        assertEquals(0, module.StringToint("QR"));
        // With only EAN_13 allowed the QR code is not read, and the reply is an empty result
        // rather than an error.
        assertTrue(decode(qr, JSONArray.parseArray("[\"EAN_13\"]")).getJSONObject("result").isEmpty());
        // The unknown name QR adds nothing, and QR_CODE alone makes the code readable.
        assertEquals("hello", decode(qr, JSONArray.parseArray("[\"QR\",\"QR_CODE\"]"))
                .getJSONObject("result").getString("scanResult"));

        JSONArray sixteen = new JSONArray();
        for (int i = 0; i < 16; i++) {
            sixteen.add("EAN_13");
        }
        // The test expects sixteen EAN_13 entries to let the QR code be read, unlike the single
        // EAN_13 entry above.
        assertEquals("hello", decode(qr, sixteen).getJSONObject("result").getString("scanResult"));
    }

    @Test
    public void parserDicHoldsTheFieldsOfEachForm() throws Exception {
        // Each case holds the code's text, the expected sceneType, one parserDic key and that
        // key's value; a null key marks plain text, whose sceneType reads null and whose parserDic
        // holds one entry.
        String[][] cases = {
                {"https://example.com/a", "URL", "linkValue", "https://example.com/a"},
                {"SMSTO:+15551234:hi there", "SMS", "msgContent", "hi there"},
                {"tel:+15551234", "TEL_PHONE_NUMBER", "telPhoneNumber", "+15551234"},
                {"mailto:a@example.com?subject=Hi&body=Yo", "EMAIL_CONTENT", "subjectInfo", "Hi"},
                {"geo:48.5,2.25", "LOCATION_COORDINATE", "latitude", "48.5"},
                {"MECARD:N:Doe,Jo;ORG:Acme;URL:https://acme.example;;", "CONTACT_DETAIL", "company", "Acme"},
                {"BEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Home\nDTSTART:20261224T180000Z\nEND:VEVENT", "EVENT_INFO", "placeInfo", "Home"},
                {"@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQT64235789\nDCAD\nDAGMain St\nDAIAnytown\nDCGUSA\n",
                        "DRIVER_INFO", "certificateNumber", "T64235789"},
                {"plain words", null, null, null},
        };
        // 0x1fff sets the thirteen bits 1 << 0 to 1 << 12, so every scan type in HmsScan is
        // allowed.
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0x1fff).create();
        for (String[] c : cases) {
            // Decodes without the module, so Tool.HmsScanToJSONObject is checked on its own, using
            // the first code found.
            HmsScan[] scans = ScanUtil.decodeWithBitmap(activity, code(c[0], HmsScan.QRCODE_SCAN_TYPE), options);
            JSONObject parserDic = Tool.HmsScanToJSONObject(scans[0]).getJSONObject("other").getJSONObject("parserDic");
            // The code's text is the failure message, which names the failing case.
            assertEquals(c[0], c[1], parserDic.getString("sceneType"));
            if (c[2] != null) {
                assertEquals(c[0], c[3], parserDic.getString(c[2]));
            } else {
                assertEquals(c[0], 1, parserDic.size());
            }
        }
    }
}
