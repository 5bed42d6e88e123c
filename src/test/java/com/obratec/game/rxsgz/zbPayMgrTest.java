/*
 * Robolectric tests of the purchase flow. Events 1003 (buy) and 1016 (queryPurchase, deleteOrder)
 * drive zbPayMgr against BillingClient, while zbPayInfoMgr keeps a player's orders as one JSON
 * object per line in payinfos/<player>.txt. Most tests pick player p1 first, because the records
 * file is named after the player, and then check the native calls and the file. The later tests
 * call zbPayInfoMgr or zbPayMgr directly to pin down uniqueness, expiry, where reading stops,
 * order matching and failure answers.
 */
package com.obratec.game.rxsgz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zenlaren.Activity.zbMainActivity;
import com.zenlaren.zbNativeHelper;
import com.zenlaren.zbPayInfo;
import com.zenlaren.zbPayInfoMgr;
import com.zenlaren.zbPayMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zbconsole.ShadowzbNativeHelper;

@RunWith(RobolectricTestRunner.class)
public class zbPayMgrTest {

    /**
     * Milliseconds per day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    private final List<String> calls = ShadowzbNativeHelper.calls;
    private zbMainActivity activity;
    private File records;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(zbMainActivity.class).setup().get();
        // Only the path is set here; tests that need existing records write this file before
        // picking the player.
        records = new File(activity.getFilesDir(), "payinfos/p1.txt");
    }

    /** The native game picks player p1, then the calls it gets back are counted from here. */
    private void playAsP1() {
        // Event 1005, type "3", with "p1;x;5" makes p1 the player, whose name the records file
        // takes.
        zbNativeHelper.EventHandler(1005, "3", "p1;x;5");
        calls.clear();
    }

    private static String record(String gameOrderId, long purchaseTm) {
        // One record per line. For example, record("ord-9", 0) gives gameOrderId ord-9,
        // purchaseToken t-ord-9, orderId GPA.1, price 1 and purchaseTm 0, ending in a newline.
        return "{\"gameOrderId\":\"" + gameOrderId + "\",\"goodsId\":\"gem_100\",\"purchaseToken\":\"t-" + gameOrderId
                + "\",\"orderId\":\"GPA.1\",\"price\":\"1\",\"purchaseTm\":" + purchaseTm + "}\n";
    }

    private static zbPayInfo info(String gameOrderId, String goodsId, String orderId, long purchaseTm) {
        // Only the four fields the tests match on are set; the rest keep zbPayInfo's defaults.
        zbPayInfo pi = new zbPayInfo();
        pi.gameOrderId = gameOrderId;
        pi.goodsId = goodsId;
        pi.orderId = orderId;
        pi.purchaseTm = purchaseTm;
        return pi;
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(records.toPath()));
    }

    @Test
    public void playerRecordsAreReadFromTheirFile() throws Exception {
        // Written before the player is picked, so the existing record is loaded along with that
        // player.
        Files.write(records.toPath(), record("ord-9", 0).getBytes());
        playAsP1();
        // Without this call BillingClient answers USER_CANCELED and nothing is bought.
        BillingClient.setNextPurchasePaid();
        zbNativeHelper.EventHandler(1003, "1", "ord-1;0.99;gem_100");
        // The old line stays first and unchanged, with the new order after it.
        assertTrue(saved().startsWith(record("ord-9", 0)));
        assertTrue(saved().contains("ord-1"));
    }

    @Test
    public void paidPurchaseIsRecordedAndReported() throws Exception {
        playAsP1();
        BillingClient.setNextPurchasePaid();
        // The data is gameOrderId;price;goodsId.
        zbNativeHelper.EventHandler(1003, "1", "ord-1;0.99;gem_100");
        JSONObject pi = new JSONObject(saved().trim());
        assertTrue(pi.getString("orderId").startsWith("GPA."));
        // The second argument joins purchaseToken, goodsId, orderId and price, each followed by
        // "|". For example, token abc and order GPA.order-1 give "abc|gem_100|GPA.order-1|0.99|".
        assertEquals(List.of("SetPayOrderInfo(ord-1, " + pi.getString("purchaseToken") + "|gem_100|"
                + pi.getString("orderId") + "|0.99|)", "SetPayOrderState(1)"), calls);
    }

    @Test
    public void unpaidOrUnsoldPurchaseFails() throws Exception {
        playAsP1();
        // Neither order is paid, and "nothing" is not in the catalog, so each ends with state 0
        // and no order info.
        zbNativeHelper.EventHandler(1003, "1", "ord-1;0.99;gem_100");
        zbNativeHelper.EventHandler(1003, "1", "ord-3;1;nothing");
        assertEquals(List.of("SetPayOrderState(0)", "SetPayOrderState(0)"), calls);
        // Deleting an id that no record has leaves one record in the file: ord-1, recorded
        // although unpaid, with an empty orderId.
        zbNativeHelper.EventHandler(1016, "deleteOrder", "none");
        JSONObject pending = new JSONObject(saved().trim());
        assertEquals("ord-1", pending.getString("gameOrderId"));
        assertEquals("", pending.getString("orderId"));
    }

    @Test
    public void restoreAcknowledgesOwnedSubscriptionsWhileInAppItemsWereConsumed() {
        playAsP1();
        zbNativeHelper.EventHandler(1016, "queryPurchase", "");
        // With nothing owned, restoring reports state 0 twice.
        assertEquals(List.of("SetPayOrderState(0)", "SetPayOrderState(0)"), calls);
        calls.clear();
        BillingClient.setNextPurchasePaid();
        zbNativeHelper.EventHandler(1003, "1", "ord-1;0.99;gem_100");
        BillingClient.setNextPurchasePaid();
        zbNativeHelper.EventHandler(1003, "2", "ord-2;4.99;vip_month");
        // Index 2: gem_100's purchase gave SetPayOrderInfo and SetPayOrderState(1) at indexes 0
        // and 1, so the next call is vip_month's order info.
        String subscription = calls.get(2);
        assertTrue(subscription, subscription.startsWith("SetPayOrderInfo(ord-2, ") && subscription.contains("|vip_month|"));
        calls.clear();
        zbNativeHelper.EventHandler(1016, "queryPurchase", "");
        // The consumed gem_100 is no longer owned and gives state 0. The subscription is still
        // owned, so it is reported again with the same info and then state 1.
        assertEquals(List.of("SetPayOrderState(0)", subscription, "SetPayOrderState(1)"), calls);
    }

    @Test
    public void deleteOrderRewritesTheFileWithoutIt() throws Exception {
        Files.write(records.toPath(), (record("ord-8", 0) + record("ord-9", 0)).getBytes());
        playAsP1();
        zbNativeHelper.EventHandler(1016, "deleteOrder", "ord-8");
        // Only ord-9's line is left, byte for byte.
        assertEquals(record("ord-9", 0), saved());
    }

    @Test
    public void recordsAreUniqueByGameOrderIdAndKeptFiveDays() throws Exception {
        zbPayInfoMgr mgr = new zbPayInfoMgr(activity);
        mgr.setUserId("p1");
        // The test clock is set to day 10, so record ages are measured from 864,000,000 ms.
        SystemClock.setCurrentTimeMillis(10 * DAY);
        mgr.insertPayInfo(info("ord-1", "gem_100", "GPA.1", 10 * DAY - 1000));
        // This has the same gameOrderId as the previous insert; the test expects the first record
        // (gem_100, GPA.1) to be kept, not replaced.
        mgr.insertPayInfo(info("ord-1", "gem_500", "GPA.2", 10 * DAY));
        // This record is exactly five days old (day 10 minus day 5). It is still counted in memory
        // but is gone after the save and reload, while ord-1, only 1000 ms old, survives.
        mgr.insertPayInfo(info("ord-2", "gem_100", "GPA.3", 5 * DAY));
        assertEquals(2, mgr.payInfos.size());
        mgr.savePayInfos();
        mgr.readLocalPayInfos();
        assertEquals(1, mgr.payInfos.size());
        zbPayInfo pi = mgr.payInfos.get(0);
        assertEquals("ord-1 gem_100 GPA.1 " + (10 * DAY - 1000), pi.gameOrderId + " " + pi.goodsId + " " + pi.orderId + " " + pi.purchaseTm);
    }

    @Test
    public void aMalformedLineEndsTheRead() throws Exception {
        // The middle line isn't JSON; reading stops there, so ord-2, which comes after it, is
        // lost.
        Files.write(records.toPath(), (record("ord-1", 0) + "not json\n" + record("ord-2", 0)).getBytes());
        zbPayInfoMgr mgr = new zbPayInfoMgr(activity);
        mgr.setUserId("p1");
        mgr.readLocalPayInfos();
        assertEquals(1, mgr.payInfos.size());
        assertEquals("ord-1", mgr.payInfos.get(0).gameOrderId);
    }

    @Test
    public void purchaseMatchesTheClosestEarlierPendingRecord() {
        zbPayInfoMgr mgr = new zbPayInfoMgr(activity);
        mgr.insertPayInfo(info("a", "gem_100", "", 7000));
        mgr.insertPayInfo(info("b", "gem_100", "", 9000));
        mgr.insertPayInfo(info("c", "gem_100", "GPA.1", 9500));
        // At 10000 the pending gem_100 records are a (7000) and b (9000), since c already has an
        // orderId and d is another good. b, the latest before the purchase, is expected.
        mgr.insertPayInfo(info("d", "gem_500", "", 9900));
        assertEquals("b", mgr.getPayInfoByGoodIdAndOrderIdNul("gem_100", 10000).gameOrderId);
        mgr.insertPayInfo(info("e", "gem_100", "", 8000));
        // At 5000 every pending gem_100 record is later than the purchase, and the test expects e,
        // the one inserted last.
        assertEquals("e", mgr.getPayInfoByGoodIdAndOrderIdNul("gem_100", 5000).gameOrderId);
    }

    @Test
    public void alreadyOwnedQueriesAgainAndAConsumeWithoutRecordFails() {
        zbPayMgr mgr = new zbPayMgr(activity);
        calls.clear();
        // ITEM_ALREADY_OWNED with no purchase list leads to two calls with state 0.
        mgr.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(List.of("SetPayOrderState(0)", "SetPayOrderState(0)"), calls);
        calls.clear();
        // An OK consume answer for a token that no record holds still reports failure.
        mgr.onConsumeResponse(new BillingResult(BillingClient.BillingResponseCode.OK), "unknown");
        assertEquals(List.of("SetPayOrderState(0)"), calls);
    }
}
