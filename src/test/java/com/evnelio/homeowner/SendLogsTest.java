/*
 * Robolectric tests of uploading logs to FTP. startFtpServer runs a MockFtpServer FakeFtpServer on
 * a free local port, with a /SetAppLogs folder and a password-less log-uploader account, and
 * writes its address to the ACTIVATOR_SHARED preferences. Two tests start the upload as a device
 * page would, by calling SETAPP_sendLogs on the WebView's Android JavaScript interface. The other
 * two call UploadLogsToFtpWorker.enqueue directly, once against a stopped server and once against
 * a server that now demands a password. uploadResult polls WorkManager until the worker finishes,
 * and zipText unpacks the uploaded archive to find logged lines.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.ui.WebViewActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoWebViewActivity;
import com.evnelio.setapp_lib.UploadLogsToFtpWorker;
import com.evnelio.setapp_lib.WebViewManager;
import device.StandInDevice;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    private Application app;
    /**
     * The running server, or null when none was started or a test stopped it itself, so tearDown
     * stops a server at most once.
     */
    private FakeFtpServer ftp;

    @Before
    public void setUp() throws Exception {
        app = AppFlow.pointAtStandIn();
        // WorkManager starts through a content provider, which Robolectric doesn't create: the
        // test gives it one that runs the work at once, on an in-memory database.
        Executor now = Runnable::run;
        // setDelegate makes WorkManager.getInstance(app) return this instance, so the work the app
        // enqueues and the lookup in uploadResult use the same manager.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(now).build(), new WorkManagerTaskExecutor(now), true));
    }

    @After
    public void tearDown() {
        if (ftp != null) {
            ftp.stop();
        }
    }

    /** An FTP server on 127.0.0.1 (free port) with the uploader's account; the app's setting points at it. */
    private UnixFakeFileSystem startFtpServer() {
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/SetAppLogs"));
        // The account's home is /. With no password required, the uploader logs in with the empty
        // password.
        UserAccount uploader = new UserAccount("log-uploader", "", "/");
        uploader.setPasswordRequiredForLogin(false);
        ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        ftp.setFileSystem(files);
        ftp.addUserAccount(uploader);
        ftp.start();
        // commit writes synchronously, so the address is stored before any test triggers the
        // upload.
        app.getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE).edit()
                .putString("LOG_FTP_SERVER", "127.0.0.1:" + ftp.getServerControlPort()).commit();
        return files;
    }

    /** How the queued upload ended. */
    private WorkInfo.State uploadResult() throws Exception {
        WorkInfo.State state = null;
        // Polls at most 100 times, running the looper 50 ms each time (about 5 s in all), until
        // the state is finished: SUCCEEDED, FAILED or CANCELLED. If the limit is reached, the
        // last, possibly unfinished state is returned.
        for (int i = 0; i < 100 && (state == null || !state.isFinished()); i++) {
            AppFlow.runLooperFor(50);
            // Takes the first WorkInfo tagged with the worker's class name; if none is tagged,
            // get(0) throws.
            state = WorkManager.getInstance(app).getWorkInfosByTag(UploadLogsToFtpWorker.class.getName()).get().get(0).getState();
        }
        return state;
    }

    /** The text of the zip's files under the folder. */
    private static String zipText(byte[] zip, String folder) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Appends the decompressed text of every non-directory entry whose name starts with
            // folder, in archive order. readAllBytes stops at the end of the current entry.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().startsWith(folder) && !entry.isDirectory()) {
                    text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void chargerPageSendsTheZippedLogsToTheFtpServer() throws Exception {
        UnixFakeFileSystem files = startFtpServer();
        // This logged line is what the uploaded archive must later contain under RegularLogs/.
        AppLogger.debug("charger SN123 joined the network");

        AppFlow.pointAtDevice(StandInDevice.evCharger(ChargerSetupTest.CHARGER_ID, ChargerSetupTest.PART_NUMBER));
        // The charger's setup page (as the wizard opens it) asks the app to send its logs.
        SelreRoWebViewActivity web = AppFlow.start(SelreRoWebViewActivity.class, new Intent()
                .putExtra("WEB_VIEW_URL", "/web/v1/myse/evsa-setup").putExtra("evsa_serial", "SN123"));
        // The page is the first child of main_layout. Its Android JavaScript interface is the
        // object the page's script calls.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.main_layout)).getChildAt(0);
        ((WebViewManager.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).SETAPP_sendLogs();

        assertEquals(WorkInfo.State.SUCCEEDED, uploadResult());
        List<String> uploaded = files.listNames("/SetAppLogs");
        assertEquals(1, uploaded.size());
        // The name must be the evsa_serial value SN123, an underscore, digits in groups of 4, 2
        // and 2, then three dot-separated pairs, ending in .zip.
        assertTrue(uploaded.get(0).matches("SN123_\\d{4}-\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.zip"));
        FileEntry zip = (FileEntry) files.getEntry("/SetAppLogs/" + uploaded.get(0));
        byte[] bytes = new byte[(int) zip.getSize()];
        // Reads the stored archive's bytes so zipText can unpack them.
        zip.createInputStream().read(bytes);
        assertTrue(zipText(bytes, "RegularLogs/").contains("charger SN123 joined the network"));
    }

    @Test
    public void inverterPageSendsTheLogsUnderTheScannedInvertersSerial() throws Exception {
        UnixFakeFileSystem files = startFtpServer();
        // Camera, location and Wi-Fi state permissions are granted before the inverter tool is
        // opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);

        // nosite@example.com scans the inverter and opens its status page, which asks to send the logs
        WebViewActivity web = AppFlow.start(WebViewActivity.class, InverterToolsTest.openTool(R.id.waiv_inverter_status,
                StandInDevice.inverter(InverterToolsTest.INVERTER_ID, InverterToolsTest.PART_NUMBER)));
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.main_layout)).getChildAt(0);
        ((WebViewManager.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).SETAPP_sendLogs();

        assertEquals(WorkInfo.State.SUCCEEDED, uploadResult());
        List<String> uploaded = files.listNames("/SetAppLogs");
        assertEquals(1, uploaded.size());
        // Only the prefix is checked: InverterToolsTest's serial followed by an underscore. On
        // failure the assertion message shows the actual name.
        assertTrue(uploaded.get(0), uploaded.get(0).startsWith(InverterToolsTest.SERIAL + "_"));
    }

    @Test
    public void uploadFailsWhenTheFtpServerIsDown() throws Exception {
        startFtpServer();
        // The address in LOG_FTP_SERVER now points at a port nothing listens on, and clearing ftp
        // keeps tearDown from stopping the server a second time.
        ftp.stop();
        ftp = null;

        // Queued directly with null as the second argument, with no web page involved.
        UploadLogsToFtpWorker.enqueue(app, null);

        assertEquals(WorkInfo.State.FAILED, uploadResult());
    }

    @Test
    public void uploadFailsWhenTheFtpServerRefusesTheUploader() throws Exception {
        startFtpServer();
        // The uploader account now requires the password another, so the worker's login is
        // expected to be refused and the work to end FAILED.
        ftp.getUserAccount("log-uploader").setPasswordRequiredForLogin(true);
        ftp.getUserAccount("log-uploader").setPassword("another");
        AppLogger.debug("a line to send");

        UploadLogsToFtpWorker.enqueue(app, null);

        assertEquals(WorkInfo.State.FAILED, uploadResult());
    }
}
