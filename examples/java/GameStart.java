// The start: launches the app as Android does (PermissionGrantActivity, the user grants what it
// asks, then the activity it started), then runs a file of calls, one a line, as the game's C#
// scripts would through Unity's AndroidJavaClass. Run: mvn test -Dtest=GameStart -Dcalls=FILE
//   full.Class.method arg...         a public static method, by name and argument count
//   full.Class.field.method arg...   a method called through a static field (Unity's GetStatic)
// Arguments: int, long, float, boolean, String ("quoted" with spaces, "" empty), @path for a
// byte[] read from that file, and currentActivity for a Context/Activity (Unity's currentActivity).
// After each call it plays Android's part: starts the activities the app started. A line
// "answer ok|cancel [uri]" is a system app (album, crop) answering the newest request for a result;
// "wait N" lets N seconds pass on the device (alarms go off; the notifications shown are printed).
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tencent.imsdk.android.tools.PermissionGrantActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * A quoted run becomes one word without its quotes, so "" gives an empty word; anything else
     * splits on white space. Example: a.B.m "x y" 3 gives [a.B.m, x y, 3].
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        // Launched before the calls file is read, so currentActivity and the game activity exist
        // for the first call.
        Activity game = launch();
        String calls = System.getProperty("calls", "examples/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("answer ")) {
                    // Split on single spaces: words[1] is ok or cancel, and words[2] is an
                    // optional uri.
                    answer(line.split(" "));
                    continue;
                }
                if (line.startsWith("wait ")) {
                    // The text after "wait " is the number of seconds.
                    waitSeconds(Integer.parseInt(line.substring(5).trim()));
                    continue;
                }
                System.out.println("= " + show(call(line)));
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            // Tasks the call posted to the main thread (runOnUiThread, Handler.post) run first, so
            // the activities they start are seen below.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            android();
        }
        System.out.println("game activity " + game.getClass().getName() + " finishing=" + game.isFinishing());
    }

    /**
     * Controllers in start order. launch adds the game activity first, so index 0 is always the
     * game.
     */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    /** Android's part after a call: starts the activities the app started (an intent for a live
     *  SINGLE_TOP activity goes to its onNewIntent) and destroys the ones that finished. */
    static void android() {
        Intent next;
        // Repeats until nothing is left, so activities started while another is being set up are
        // started here too.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = next.getComponent() != null ? next.getComponent().getClassName() : null;
            ActivityController<? extends Activity> live = null;
            // If several live instances have the class, the one started last is used.
            for (ActivityController<? extends Activity> c : running) {
                if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()) live = c;
            }
            // An intent with no component is only printed and never started.
            if (name == null) {
                System.out.println("android: to another app " + next);
                continue;
            }
            System.out.println("android: " + (live != null && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? "new intent to " : "start ") + name + " " + next.getExtras());
            // A live instance gets the intent only when SINGLE_TOP is set. Otherwise a second
            // instance is built beside it.
            if (live != null && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                live.newIntent(next);
            } else {
                try {
                    // setup takes the new activity through create, start and resume.
                    running.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup());
                } catch (ClassNotFoundException e) {
                    System.out.println("android: no such activity");
                }
            }
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        // Walks a copy, because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                running.remove(c);
                System.out.println("android: destroyed " + c.get().getClass().getName());
            }
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** "answer ok|cancel [uri]": the system app's answer to the newest request for a result. */
    static void answer(String[] words) {
        // The newest activity is the fallback. The last activity in start order that has a pending
        // request for a result takes the answer.
        Activity top = running.get(running.size() - 1).get();
        for (ActivityController<? extends Activity> c : running) {
            if (shadowOf(c.get()).peekNextStartedActivityForResult() != null) top = c.get();
        }
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        Intent data = words.length > 2 ? new Intent().setData(android.net.Uri.parse(words[2])) : words[1].equals("ok") ? new Intent() : null;
        System.out.println("android: answer " + request.intent.getAction() + " with " + words[1] + " " + data);
        // Any word other than "ok" counts as cancel.
        shadowOf(top).receiveResult(request.intent, words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        android();
    }

    /** "wait N": the device's clock runs N seconds; the alarms due go off; shows the notifications. */
    static void waitSeconds(int seconds) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The product is a long, so a large N cannot overflow int. For example, 3000000 seconds is
        // 3e9 ms. An alarm due exactly N seconds from now fires.
        long until = System.currentTimeMillis() + seconds * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Walks a copy, so an alarm set while another fires waits for a later wait.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= until) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs the broadcasts the fired alarms posted before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Prints every notification now posted, including ones shown by earlier waits.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("android: notification shown: " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    /** Launches the app from its launcher and returns the game activity it starts. */
    static Activity launch() throws Exception {
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // the app's /proc entries are this JVM's
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher is never added to running, so android() never pauses or destroys it.
        PermissionGrantActivity launcher = Robolectric.buildActivity(PermissionGrantActivity.class, main).setup().get();
        System.out.println("launch " + launcher.getClass().getName());
        // A warning dialog, if one is showing, is accepted with its positive button.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        if (warning != null && warning.isShowing()) {
            System.out.println("dialog: " + shadowOf(warning).getMessage() + " -> OK");
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Everything the launcher last asked for is granted, and its callback is called directly
        // with all results GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        if (request != null) {
            System.out.println("asked for " + Arrays.toString(request.requestedPermissions) + " -> granted");
            shadowOf(launcher.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // The first activity the launcher started is taken to be the game activity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started " + next.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        running.add(Robolectric.buildActivity(type, next).setup());
        // Emptied so that the first android() call does not start these a second time.
        while (shadowOf(launcher.getApplication()).getNextStartedActivity() != null) {
            // the launcher's own requests, already answered above
        }
        Activity game = running.get(0).get();
        // Runs what the game activity posted during setup before currentActivity is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("UnityPlayer.currentActivity = " + UnityPlayer.currentActivity.getClass().getName());
        return game;
    }

    /** Calls one line of the calls file, as the game's C# would. */
    static Object call(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // The first word is the target. The rest are its arguments, in order.
        String target = words.remove(0);
        // Split at the last dot. Example: a.b.C.m gives owner a.b.C and method m.
        String name = target.substring(target.lastIndexOf('.') + 1);
        String owner = target.substring(0, target.lastIndexOf('.'));
        Object receiver = null;
        Class<?> type;
        try {
            type = Class.forName(owner);
        } catch (ClassNotFoundException e) {
            // When the owner is not a class, its last segment is a static field. Example:
            // a.b.C.f.m reads C.f and looks up m on the runtime class of its value.
            Field field = Class.forName(owner.substring(0, owner.lastIndexOf('.')))
                    .getDeclaredField(owner.substring(owner.lastIndexOf('.') + 1));
            field.setAccessible(true);
            receiver = field.get(null);
            type = receiver.getClass();
        }
        // Only methods declared on the class itself are searched, not inherited ones. The first
        // public one matching name and argument count wins. Instance methods qualify only when
        // there is a receiver.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == words.size()
                    && Modifier.isPublic(method.getModifiers()) && (receiver != null || Modifier.isStatic(method.getModifiers()))) {
                Class<?>[] params = method.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = convert(words.get(i), params[i]);
                }
                return method.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(target + " with " + words.size() + " arguments");
    }

    private static Object convert(String word, Class<?> param) throws Exception {
        // Parse errors propagate and end the run. Boolean.parseBoolean gives false for anything
        // but "true", ignoring case.
        if (param == int.class) return Integer.parseInt(word);
        if (param == long.class) return Long.parseLong(word);
        if (param == float.class) return Float.parseFloat(word);
        if (param == boolean.class) return Boolean.parseBoolean(word);
        // The first character, the @, is dropped. Example: @shot.png reads shot.png.
        if (param == byte[].class) return Files.readAllBytes(Paths.get(word.substring(1)));
        // Only for parameters an Activity can be passed to (Activity, Context, Object). Every
        // other type is passed the word as a String.
        if (param.isAssignableFrom(Activity.class) && word.equals("currentActivity")) return UnityPlayer.currentActivity;
        return word;
    }

    private static String show(Object result) {
        // Arrays of bytes are shown by length only.
        if (result instanceof byte[]) return ((byte[]) result).length + " bytes";
        if (result instanceof Object[]) return Arrays.toString((Object[]) result);
        return String.valueOf(result);
    }
}
