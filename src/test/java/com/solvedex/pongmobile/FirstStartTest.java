/*
 * Exercises the first launch of the app from its splash screen: the sync prompt, naming a player,
 * syncing by serial, downloading and installing content, and the ways the splash ends without
 * installing. answerSync launches the device and answers the prompt, after which submitName or
 * submitSerial act on whichever dialog follows. Outcomes are read back from the USER and
 * mobile_pong preference groups. failingContentServer points the app's download URL at a local
 * HttpServer for one run and restores it afterwards, so the other tests keep the normal content
 * source.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvedex.pongmobile.utils.AppStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.ZipOutputStream;

import pongstub.PongServer;

public class FirstStartTest extends PongTestBase {

    private static final String SYNC_QUESTION = "한빛에듀 유저 동기화를 하시겠습니까?";

    /**
     * Casts the current dialog to AlertDialog, so callers first confirm that it is one; with
     * NickDialog on top the cast throws ClassCastException.
     */
    private ShadowAlertDialog alert() {
        return shadowOf((AlertDialog) dialog());
    }

    /**
     * Launches the device before answering, so a test calls it once at most; the negative button
     * leads on to the name dialog and the positive one to the serial prompt, as the tests below
     * show.
     */
    private void answerSync(int button) throws InterruptedException {
        device.launch();
        waitFor("sync question", 5000, () -> dialog() instanceof AlertDialog);
        tap(((AlertDialog) dialog()).getButton(button));
    }

    /**
     * Needs the name dialog on top, because the field and the submit button are looked up on
     * whatever dialog() returns.
     */
    private void submitName(String name) throws InterruptedException {
        ((EditText) dialog().findViewById(R.id.pong_nick_et_nick)).setText(name);
        tap(dialog().findViewById(R.id.pong_nick_btn_submit));
    }

    private void submitSerial(String serial) throws InterruptedException {
        // The sync question is also an AlertDialog, so its EditText view is what tells the serial
        // prompt apart.
        waitFor("serial question", 5000, () -> dialog() instanceof AlertDialog && alert().getView() instanceof EditText);
        ((EditText) alert().getView()).setText(serial);
        tap(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void launcherStartsThroughTheApplicationAndAsksToSync() throws Exception {
        device.launch();
        // Gives the splash time to show its dialog, since the assertions below check once and do
        // not wait.
        device.run(500);
        assertTrue(RuntimeEnvironment.getApplication() instanceof PongApplication);
        assertTrue(top() instanceof PongSplashActivity);
        assertEquals(SYNC_QUESTION, alert().getMessage().toString());
    }

    @Test
    public void namingRefusesEmptyAndSymbolNamesAndStoresAGoodOne() throws Exception {
        answerSync(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dialog() instanceof NickDialog);

        // An empty name and one with a symbol are refused in turn, each with its own toast, and
        // the stored name keeps its default after both.
        submitName("");
        assertEquals("닉네임을 입력해주세요.", device.toastText());
        submitName("ab!");
        assertEquals("한글, 영문, 숫자만 입력가능합니다.", device.toastText());
        assertEquals("unknown user", prefs().getString("USER", "user_name", "unknown user"));

        submitName("민수7");
        assertEquals("민수7", prefs().getString("USER", "user_name", ""));
        // With a name stored and no content installed yet, the splash moves on to its update
        // popup.
        waitFor("update popup", 10000, () -> dialog() != null
                && dialog().findViewById(R.id.pong_splash_data_update_popup_btn) != null);
    }

    @Test
    public void syncStoresThePickedUser() throws Exception {
        answerSync(AlertDialog.BUTTON_POSITIVE);
        submitSerial("HB1000002");
        // The user list is recognised as an AlertDialog that has items rather than only a message.
        waitFor("user list", 10000, () -> dialog() instanceof AlertDialog && alert().getItems() != null);
        assertEquals("바다", alert().getItems()[0].toString());

        // Picking the entry stores both the user's name and the serial typed earlier.
        alert().clickOnItem(0);
        assertEquals("바다", prefs().getString("USER", "user_name", ""));
        assertEquals("HB1000002", prefs().getString("USER", "serial_num", ""));
    }

    @Test
    public void syncRefusesABadSerialAndReturnsWhenNoUserIsFound() throws Exception {
        answerSync(AlertDialog.BUTTON_POSITIVE);
        submitSerial("HB-1");
        // The toast is already present when tap returns, with no waitFor, so this refusal comes
        // within the tap itself.
        assertEquals("올바른 형식이 아닙니다.", device.toastText());

        // This serial passes the format check, but no user matches it, so an AlertDialog with the
        // no-user message follows.
        submitSerial("NOSUCH1");
        waitFor("no user", 10000, () -> dialog() instanceof AlertDialog
                && "등록된 유저가 없어, 동기화할 수 없습니다.".equals(String.valueOf(alert().getMessage())));
        // Confirming that message returns to the sync question and leaves no serial stored.
        tap(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(SYNC_QUESTION, alert().getMessage().toString());
        assertEquals("", prefs().getString("USER", "serial_num", ""));
    }

    @Test
    public void contentIsDownloadedInstalledAndOpensTheMap() throws Exception {
        installContent();
        Context context = RuntimeEnvironment.getApplication();
        String content = AppStorage.getContentPath(context, "mobile_pong");
        assertTrue(new File(content + "page/0/stage.json").isFile());
        assertTrue(new File(content + "page/1/data.json").isFile());
        assertTrue(new File(content + "pong_database.db").isFile());
        // Downloaded zip archives are removed from the storage root after unpacking, so none
        // remain.
        assertEquals(0, new File(AppStorage.getPath(context)).list((dir, name) -> name.endsWith(".zip")).length);
        // The installed content version is recorded as 1 under mobile_pong.
        assertEquals(1, prefs().getInt("mobile_pong", "ver", 0));
        assertEquals("업데이트가 완료되었습니다.", text(top().findViewById(R.id.pong_splash_tv_message)));

        tap(top().findViewById(R.id.pong_splash_btn_exit));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
    }

    @Test
    public void upToDateContentOpensTheMapByItself() throws Exception {
        // After one full install, a fresh Device relaunched with the stored version reaches the
        // map without the update popup or the exit button.
        installContent();
        device = new pongstub.Device();
        device.launch();
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
    }

    /**
     * Starts a named player against a content server answering version.txt with version (404 when
     * null), a probe of <v>_<part>.zip with 200 up to parts, a broken connection for part
     * brokenPart and 404 past it, and a download with download (a status, or the stand-in's zip
     * when null, or an empty zip when 0). Returns the toast the splash ends with.
     */
    private String failingContentServer(String version, int parts, int brokenPart, Integer download) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps only the last path segment, e.g. /mobile_pong/1_0.zip becomes 1_0.zip.
            String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            // Strips everything up to the last underscore and the .zip suffix to get the part
            // number: 1_0.zip gives 0, and any name without .zip gives -1.
            int part = name.endsWith(".zip") ? Integer.parseInt(name.replaceAll(".*_|\\.zip", "")) : -1;
            // Only version.txt ever starts with a body, and only when version is non-null; every
            // other request starts as 404.
            byte[] body = name.equals("version.txt") && version != null ? version.getBytes() : null;
            int status = body != null ? 200 : 404;
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // Closing the exchange without sending headers makes the client see a dropped
            // connection for this probe.
            if (head && part == brokenPart) {
                exchange.close();
                return;
            } else if (head) {
                // Example with parts 1: a HEAD for 1_0.zip gets 200 and one for 1_1.zip gets 404.
                status = part >= 0 && part < parts ? 200 : 404;
            } else if (part >= 0 && download == null) {
                // Fetches the same file from PongServer's mobile_pong path, so the download is the
                // real archive.
                body = new URL("http://127.0.0.1:" + PongServer.PORT + "/mobile_pong/" + name).openStream().readAllBytes();
                status = 200;
            } else if (part >= 0 && download == 0) {
                // Closing a ZipOutputStream with no entries writes only the end record, giving a
                // readable but empty archive.
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                new ZipOutputStream(zip).close();
                body = zip.toByteArray();
                status = 200;
            } else if (part >= 0) {
                // Any other download value is sent as the status with no body, e.g. 500.
                status = download;
            }
            // A length of -1 tells HttpExchange there is no body; HEAD replies never carry one.
            exchange.sendResponseHeaders(status, body == null || head ? -1 : body.length);
            if (body != null && !head) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The previous download URL is saved so the finally block can put it back.
        String url = System.getProperty("pong.download.url");
        System.setProperty("pong.download.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // A stored name lets the splash skip the naming dialog and go straight on to the
            // version check.
            prefs().putString("USER", "user_name", "tester");
            // The device made in startDevice is closed, and a new one is launched only after the
            // URL property points at this server.
            device.close();
            device = new pongstub.Device();
            device.launch();
            // The splash either ends at once or shows the update popup; a dialog here means the
            // version check succeeded.
            waitFor("version", 10000, () -> top() == null || top().isFinishing() || dialog() != null);
            if (dialog() != null) {
                tap(dialog().findViewById(R.id.pong_splash_data_update_popup_btn));
                waitFor("the end of the update", 20000, () -> top() == null || top().isFinishing());
            }
            // Whichever step failed, no content version is recorded.
            assertEquals(0, prefs().getInt("mobile_pong", "ver", 0));
            return device.toastText();
        } finally {
            System.setProperty("pong.download.url", url);
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void failedVersionProbeOrDownloadEndsTheSplashWithoutInstalling() throws Exception {
        String needUpdate = RuntimeEnvironment.getApplication().getString(R.string.need_update);
        // No version.txt ends with need_update; a dropped probe for part 1, a 500 download and an
        // empty archive each end with the unstable-connection toast.
        assertEquals(needUpdate, failingContentServer(null, 0, -1, null));
        String unstable = "서버와의 통신이 불안정합니다.";
        assertEquals(unstable, failingContentServer("1", 1, 1, null));
        assertEquals(unstable, failingContentServer("1", 1, -1, 500));
        assertEquals(unstable, failingContentServer("1", 1, -1, 0));
    }

    @Test
    public void noContentAndNoNetworkEndsWithNeedUpdate() throws Exception {
        prefs().putString("USER", "user_name", "tester");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection at launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        device.launch();
        device.run(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.need_update), device.toastText());
        // The toast uses its custom view, whose message text is checked at 24 pixels, within half
        // a pixel.
        assertEquals(24f, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getTextSize(), 0.5f);
        assertTrue(top() == null || top().isFinishing());
    }
}
