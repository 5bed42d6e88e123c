package com.zenlaren;

import com.zenlaren.Activity.zbMainActivity;

/**
 * Native和Java通信类
 */
public class zbNativeHelper {

    private static String LOG_TAG = "zbNativeHelper";

    /**
     * Native与Jvave通信时 Native系列 事件Id
     */
    public static int NATIVE_EVENT_START_CHAECK_PACKAGE_UPDATE = 1001; // 开始检查包更新
    /**
     * These values must match the ids the native side passes to EventHandler. An id with no branch
     * there, such as the package-update one above, is ignored.
     */
    public static int NATIVE_EVENT_USER_LOGIN = 1002; // 用户登陆
    public static int NATIVE_EVENT_USER_PAY = 1003;   // 用户支付
    public static int NATIVE_EVENT_EXIT_GAME = 1004;   // 退出游戏
    public static int NATIVE_EVENT_USER_DATA = 1005;   // 提交用户游戏数据
    public static int NATIVE_EVENT_OPEN_URL = 1009;   // 打开url
    public static int NATIVE_EVENT_GAMEOPTION = 1016;   // 游戏选项
    public static int NATIVE_EVENT_APPREVIEW = 1015;   // 应用评价

    /**
     * Java与native通信时，native的调用接口函数
     *
     * @param event_id
     * @param event_info
     */
    public static native void CallJavaBack(String event_id, String event_info);

    /**
     * 设置渠道号
     *
     * @param channelName
     */
    public static native void SetChannelName(String channelName);

    /**
     * ota 检测更新
     */
    public static native void StartPackageUpdate();

    /**
     * ota 检测更新完成后调用
     *
     * @param result 检测结果
     */
    public static native void FinishPackageUpgrade(int result);

    /**
     * 设置游戏的版本号
     *
     * @param versionName
     */
    public static native void SetVersionName(String versionName);

    /**
     * 设置登陆状态
     *
     * @param isLogined
     */
    public static native void SetLoginState(boolean isLogined);

    /**
     * java 通知退出game
     */
    public static native void ExitGame();

    /**
     * java 通知游戏客户端SetInitPhoneInfo
     */
    public static native void SetInitPhoneInfo(String phoneId, String appInsId);

    public static native void DoPause();

    public static native void DoResume();

    /**
     * 显示悬浮球
     *
     * @param bShow
     * @param cmd
     */
    public static native void ShowFloatIcon(boolean bShow, int cmd);

    /**
     * 分享结果返回
     *
     * @param funcid 预定义sdk的id
     * @param result 分享结果
     */
    public static native void SetShareResult(int funcid, int result);

    /**
     * 支付结果调用
     *
     * @param result 0：失败，1：成功
     */
    public static native void SetPayOrderState(int result);

    /**
     * 设置登陆数据
     *
     * @param userId
     * @param otherParam
     * @param tokenId
     */
    public static native void SetLoginUserData(String userId, String otherParam, String tokenId);

    /**
     * 设置支付订单Id
     * @param gameOrderId
     * @param orderInfo
     */
    public static native void SetPayOrderInfo(String gameOrderId,String orderInfo);

    /**
     * 检测到java回调调用
     *
     * @param nEventId
     * @param sEventInfo
     * @param sEventResult
     */
    public static void EventHandler(int nEventId, String sEventInfo, String sEventResult) {
        // Each branch reads msInstance when the event arrives. If it is still null, the call
        // throws NullPointerException, so the activity must be set before native code sends
        // events.
        if (nEventId == zbNativeHelper.NATIVE_EVENT_USER_LOGIN) {
            // Login and URL events forward only sEventInfo; sEventResult is dropped for them.
            zbMainActivity.msInstance.login(sEventInfo);
        } else if (nEventId == zbNativeHelper.NATIVE_EVENT_USER_PAY) {
            zbMainActivity.msInstance.startPayGame(sEventInfo, sEventResult);
        } else if (nEventId == zbNativeHelper.NATIVE_EVENT_EXIT_GAME) {
            zbMainActivity.msInstance.exitGame();
        } else if (nEventId == zbNativeHelper.NATIVE_EVENT_USER_DATA) {
            zbMainActivity.msInstance.submmitGameData(sEventInfo, sEventResult);
        } else if (nEventId == zbNativeHelper.NATIVE_EVENT_OPEN_URL) {
            zbMainActivity.msInstance.openUrl(sEventInfo);
        } else if (nEventId == zbNativeHelper.NATIVE_EVENT_GAMEOPTION) {
            zbMainActivity.msInstance.gameOption(sEventInfo, sEventResult);
        }else if (nEventId == zbNativeHelper.NATIVE_EVENT_APPREVIEW) {
            zbMainActivity.msInstance.appReview();
        }
    }
}
