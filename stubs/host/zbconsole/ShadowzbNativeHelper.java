// Stand-in for the native game (libzenlaren, its C++/Lua side, is not rebuilt): a Robolectric
// shadow that receives the native calls of com.zenlaren.zbNativeHelper. Each call prints one line,
// "native: Name(arg1, arg2)", and is kept in calls for tests to read.
package zbconsole;

import com.zenlaren.zbNativeHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(zbNativeHelper.class)
public class ShadowzbNativeHelper {

    public static final List<String> calls = new ArrayList<>();

    private static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        line.append(')');
        synchronized (calls) {
            calls.add(line.toString());
        }
        System.out.println("native: " + line);
    }

    @Implementation
    public static void CallJavaBack(String event_id, String event_info) {
        call("CallJavaBack", event_id, event_info);
    }

    @Implementation
    public static void SetChannelName(String channelName) {
        call("SetChannelName", channelName);
    }

    @Implementation
    public static void SetLoginState(boolean isLogined) {
        call("SetLoginState", isLogined);
    }

    @Implementation
    public static void SetInitPhoneInfo(String phoneId, String appInsId) {
        call("SetInitPhoneInfo", phoneId, appInsId);
    }

    @Implementation
    public static void SetPayOrderState(int result) {
        call("SetPayOrderState", result);
    }

    @Implementation
    public static void SetLoginUserData(String userId, String otherParam, String tokenId) {
        call("SetLoginUserData", userId, otherParam, tokenId);
    }

    @Implementation
    public static void SetPayOrderInfo(String gameOrderId, String orderInfo) {
        call("SetPayOrderInfo", gameOrderId, orderInfo);
    }
}
