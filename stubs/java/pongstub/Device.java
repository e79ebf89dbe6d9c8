/*
 * The host's part of running the app under Robolectric (stands in for a device): starts the
 * stand-in server, lets sounds "play" (media shadowed), starts the manifest's launcher activity,
 * starts each activity the app starts and closes each one it finishes, answers a permission
 * request as a user who allows it, runs the main looper in step with real time, and writes what
 * the screen shows (a PNG per window and the texts shown).
 */
package pongstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest answered;

    public Device() throws IOException {
        PongServer.start();
        // Every media source reports a fixed 200 ms duration with no preparation delay, whatever
        // file it names; on a device the duration comes from the media itself.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Frames come with the clock, as on a screen: endless animations don't hold the looper.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the launcher activity of the manifest, as a tap on the app's icon. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        open(intent.setClassName(launcher.packageName, launcher.name));
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for ms of real time, following the app's starts and finishes. */
    public void run(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000;
        do {
            // Each step advances the looper's clock 20 ms while the thread sleeps 20 ms, so posted
            // work runs in 20 ms batches, not at its exact time as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component is dropped here, not resolved, so an implicit intent
            // from the app opens nothing; Android would resolve it against the installed
            // activities.
            if (next.getComponent() != null) { // none: the system's permission screen, answered below
                open(next);
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            String[] permissions = request.requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top().onRequestPermissionsResult(request.requestCode, permissions, results);
            follow();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) {
            previous.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
    }

    /** Closes every activity, as the system does when the app's task is removed. */
    public void close() throws InterruptedException {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.pop().destroy();
        }
        run(200);
    }

    /** The dialog on top: the last shown of those that still show. */
    public Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (shows(dialog)) {
                top = dialog;
            }
        }
        return top;
    }

    // A window left by a closed activity is gone with it.
    private static boolean shows(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }

    /**
     * Writes screen.png (the activity's window), dialog-N.png (each dialog that shows, over the
     * screen as dimmed as its window asks) and texts.txt into dir.
     */
    public void capture(File dir) throws IOException {
        dir.mkdirs();
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), StandardCharsets.UTF_8)) {
            texts.println("[" + top().getClass().getSimpleName() + "]");
            View screen = top().getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            write(picture, new File(dir, "screen.png"));
            listTexts(screen, texts);
            int n = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (shows(dialog)) {
                    View window = dialog.getWindow().getDecorView();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                    }
                    canvas.save();
                    canvas.translate((picture.getWidth() - window.getWidth()) / 2f, (picture.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                    texts.println("[dialog-" + n + "]");
                    listTexts(window, texts);
                    write(picture, new File(dir, "dialog-" + n++ + ".png"));
                }
            }
            if (toastText() != null) {
                texts.println("[toast] " + toastText());
            }
        }
    }

    /** The text of the last toast, plain or built from a layout. */
    public String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            TextView message = toast.getView().findViewById(com.solvedex.pongmobile.R.id.tv_toast_message);
            return message.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void write(Bitmap picture, File png) throws IOException {
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void listTexts(View view, PrintWriter texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
