// Host examples: the parts whose caller is an SDK core that is not here. Firebase delivers a new
// token and a message to the game's services, the IMSDK core sets and deletes push tags through
// FirebasePush, and a client drives the web view service. Run: mvn test -Dtest=HostExamples
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.push.firebase.FirebasePush;
import com.tencent.imsdk.android.push.firebase.IMSDKFirebaseInstanceIDService;
import com.tencent.pandora.webview.WebViewEventListener;
import com.tencent.pandora.webview.WebViewService;
import com.tencent.pandora.webview.WebViewServiceConnector;
import com.tencent.tmgp.cf.AFFirebaseMessagingService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, so the plug-ins' Android calls work on the JVM; GameStart.launch first
 * brings up the launcher and the game activity, whose instance every section below uses as its
 * context.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExamples {
    @Test
    public void run() throws Exception {
        Activity game = GameStart.launch();

        System.out.println("> Firebase: token refresh");
        // Lets the work the launch posted to the main looper run before the Firebase services are
        // driven.
        shadowOf(Looper.getMainLooper()).idle();
        // The service is created and onTokenRefresh is called on it directly, as Firebase would
        // call it; the token is then read back from FirebaseInstanceId to show what the app would
        // now see.
        Robolectric.buildService(IMSDKFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        System.out.println("token " + FirebaseInstanceId.getInstance().getToken());
        System.out.println("> Firebase: message received");
        Bundle data = new Bundle();
        data.putString("title", "Season pass");
        // The message carries only a data bundle with a "title" key, handed to the game's
        // messaging service as if Firebase had delivered it.
        Robolectric.buildService(AFFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        FirebasePush push = new FirebasePush(game);
        // Prints each result as JSON; any exception from toJSONString is printed instead of
        // failing the run.
        IMSDKResultListener<IMSDKResult> print = new IMSDKResultListener<IMSDKResult>() {
            @Override
            public void onResult(IMSDKResult result) {
                try {
                    System.out.println("= " + result.toJSONString());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        };
        System.out.println("> IMSDK: setTags [news, season_3]");
        push.setTags(Arrays.asList("news", "season_3"), print);
        System.out.println("> IMSDK: setTags [bad tag!]");
        // A tag holding a space and a '!', to show what setTags answers for such a name.
        push.setTags(Collections.singletonList("bad tag!"), print);
        System.out.println("> IMSDK: deleteTags [news]");
        push.deleteTags(Collections.singletonList("news"), print);
        System.out.println("> IMSDK: setTags []");
        // An empty list, the edge case of setting no tags.
        push.setTags(Collections.<String>emptyList(), print);

        System.out.println("> web view service client");
        Application app = game.getApplication();
        WebViewService service = Robolectric.buildService(WebViewService.class).create().get();
        // Registers the service's binder with the shadow application, so a bindService for this
        // component connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebViewService.class), service.onBind(null));
        WebViewServiceConnector client = new WebViewServiceConnector(game);
        client.setListener(new WebViewEventListener() {
            public void onWebViewLoaded() { System.out.println("listener: page loaded"); }
            public void onWebViewMessage(String m) { System.out.println("listener: message " + m); }
            public void onLowMemory() { System.out.println("listener: low memory"); }
            public void onBackPress(boolean down) { System.out.println("listener: back " + down); }
        });
        // initialize, setInfo and showUrl all run before the main looper idles, and isBound is
        // printed before and after that idle to show whether these calls waited for the
        // connection.
        client.initialize();
        client.setInfo("{\"openid\":\"u1\"}");
        client.showUrl(800, 600, 0, 0, "http://127.0.0.1/page1", "#ffffff", true);
        System.out.println("queued before the service is bound: bound=" + client.isBound());
        // Runs the posted connection callback and whatever the client queued for it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("bound=" + client.isBound() + " shown=" + service.isShow());
        client.writeMessage("{\"k\":1}");
        client.close();
        // close and uninitiated may post work; idling after each lets it finish before the bound
        // state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        client.uninitiated();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after uninitiated: bound=" + client.isBound());
    }
}
