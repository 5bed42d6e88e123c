// The start: runs zbMainActivity under Robolectric as Android launches it, then plays the native
// game's side from standard input, a line at a time (see README.md). An optional argument names a
// file that is copied to files/gamedmp/luaLog.txt before the activity is created.
package zbconsole;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.zenlaren.Activity.zbMainActivity;
import com.zenlaren.zbNativeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class zbConsole {

    private zbMainActivity activity;
    private IntentForResult waiting = null;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("zbconsole.log", args[0]);
        }
        Result result = new JUnitCore().run(zbConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String log = System.getProperty("zbconsole.log");
        if (log != null) {
            File luaLog = new File(files, "gamedmp/luaLog.txt");
            luaLog.getParentFile().mkdirs();
            Files.copy(Paths.get(log), luaLog.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("files: " + files);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity = Robolectric.buildActivity(zbMainActivity.class).setup().get();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(Thread::isDaemon);
        printStarted();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            printStarted();
        }
        // The log upload that the activity started in the background is let finish.
        for (Thread thread : started) {
            thread.join(10000);
        }
    }

    private void handle(String line) {
        if (line.equals("back")) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (line.equals("clipboard")) {
            ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
            System.out.println(clip == null ? "" : clip.getItemAt(0).getText());
        } else if (line.startsWith("result ")) {
            String[] words = line.split(" +");
            Intent data = new Intent();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
            }
            if (waiting == null) {
                System.out.println("no activity waits for a result");
            } else {
                shadowOf(activity).receiveResult(waiting.intent, Integer.parseInt(words[1]), data);
            }
        } else if (!line.isEmpty()) {
            String[] parts = line.split(" ", 3);
            zbNativeHelper.EventHandler(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "",
                    parts.length > 2 ? parts[2] : "");
        }
    }

    private void printStarted() {
        // Robolectric hands the started activities back newest first; they are printed in order.
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        for (IntentForResult next : started) {
            if (next.requestCode >= 0) {
                System.out.println("started for result " + next.requestCode + ": " + next.intent);
                waiting = next;
            } else {
                System.out.println("started: " + next.intent);
            }
        }
    }
}
