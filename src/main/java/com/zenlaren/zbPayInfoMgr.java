/*
 * Keeps an in-memory list of purchase records for one user and mirrors it to a per-user file with
 * one JSON object per line under the app's files directory. The constructor creates the directory,
 * setUserId picks the file name, and readLocalPayInfos then loads it, so setUserId must run before
 * any read or save. Inserts skip duplicate game order ids, and deletes and saves rewrite the whole
 * file. getPayInfoByGoodIdAndOrderIdNul lets the billing code match a finished store purchase back
 * to the pending record made when the purchase began.
 */
package com.zenlaren;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class zbPayInfoMgr {

    /**
     * Every lookup scans this list in order; readLocalPayInfos replaces its contents with the
     * file's records.
     */
    public ArrayList<zbPayInfo> payInfos = null;
    private String mUserId = "";
    private String mPayInfoPath = "";
    private String mPayInfoFileName = "";
    private Activity mMainActivity = null;

    public zbPayInfoMgr(Activity activity) {
        mMainActivity = activity;
        init();
    }

    /**
     * The file name is the user id plus ".txt", so each user gets a separate record file; with an
     * empty id the name is just ".txt".
     */
    public void setUserId(String sUserId) {
        mUserId = sUserId;
        mPayInfoFileName = mUserId+".txt";
    }

    private void init() {
        payInfos = new ArrayList<zbPayInfo>();
        // The path ends in a slash so the file name can be appended directly.
        mPayInfoPath = mMainActivity.getFilesDir().getAbsolutePath()+"/payinfos/";
        File f = new File(mPayInfoPath);
        if(!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Compares by game order id only, which makes the game order id the key that keeps the list
     * unique.
     */
    private boolean containsOrder(String gameOrderId) {
        for (zbPayInfo pi : payInfos) {
            if (pi.gameOrderId.equals(gameOrderId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A repeated game order id is dropped silently, and the first record kept for that id wins;
     * this also removes duplicate lines when the file is read.
     */
    public void insertPayInfo(zbPayInfo payInfo) {
        if(containsOrder(payInfo.gameOrderId)) {
            return ;
        }

        payInfos.add(payInfo);
    }

    public void deletePayInfoByGameOrderId(String gameOrderId) {
        for(zbPayInfo pi : payInfos) {
            if (pi.gameOrderId.equals(gameOrderId)) {
                // Removing during a for-each is followed at once by break, so the iterator is
                // never advanced after the list changes; only the first match is removed.
                payInfos.remove(pi);
                break;
            }
        }

        // The file is rewritten even when nothing matched, which also drops records older than
        // five days.
        savePayInfos();
    }

    public void readLocalPayInfos() {
        payInfos.clear();

        // This relies on setUserId having set the file name; a missing file leaves the list empty.
        String filename = mPayInfoPath + mPayInfoFileName;
        File f = new File(filename);
        if(f.isFile() && f.exists()) {
            try {
                FileInputStream in = new FileInputStream(f);
                InputStreamReader inreader = new InputStreamReader(in);
                BufferedReader bufreader = new BufferedReader(inreader);
                String lineTxt = null;
                while ((lineTxt = bufreader.readLine()) != null) {
                    // Each line must be a full JSON object with all six keys; a bad line throws,
                    // the catch below ends the read, and records already loaded stay in the list.
                    JSONObject dataobject = new JSONObject(lineTxt);
                    String orderId = dataobject.getString("orderId");
                    String purchaseToken = dataobject.getString("purchaseToken");
                    String gameOrderId = dataobject.getString("gameOrderId");
                    String goodId = dataobject.getString("goodsId");
                    String price = dataobject.getString("price");
                    // purchaseTm is read as a string and parsed, which accepts the numeric value
                    // written by savePayInfos, because JSONObject.getString converts numbers to
                    // text.
                    long lPurchaseTime = Long.parseLong(dataobject.getString("purchaseTm"));

                    zbPayInfo pi = new zbPayInfo();
                    pi.purchaseToken = purchaseToken;
                    pi.gameOrderId = gameOrderId;
                    pi.goodsId = goodId;
                    pi.orderId = orderId;
                    pi.price = price;
                    pi.purchaseTm = lPurchaseTime;

                    insertPayInfo(pi);
                }
                inreader.close();
                bufreader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the whole file from the list; the list itself is not pruned.
     */
    public void savePayInfos() {
        try {
            String filename = mPayInfoPath + mPayInfoFileName;
            File f = new File(filename);
            if(!f.exists()) {
                f.createNewFile();
            }

            FileWriter fw = new FileWriter(f);
            BufferedWriter bw = new BufferedWriter(fw);

            // Only records from the last five days are written: 86400000 ms per day times 5 is
            // 432,000,000 ms, which still fits in an int. A record with purchaseTm 0 is never
            // written.
            for (zbPayInfo pi : payInfos) {
                // 只保存5天内的订单
                if((System.currentTimeMillis() - pi.purchaseTm) < 86400000*5) {
                    JSONObject dataobject = new JSONObject();
                    dataobject.put("gameOrderId", pi.gameOrderId);
                    dataobject.put("goodsId", pi.goodsId);
                    dataobject.put("purchaseToken", pi.purchaseToken);
                    dataobject.put("orderId", pi.orderId);
                    dataobject.put("price", pi.price);
                    dataobject.put("purchaseTm", pi.purchaseTm);
                    bw.write(dataobject.toString());
                    bw.newLine();
                }
            }
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public zbPayInfo getPayInfoByToken(String token) {
        for(zbPayInfo pi : payInfos) {
            if(pi.purchaseToken.equals(token)) {
                return pi;
            }
        }

        return null;
    }

    /**
     * Finds the pending record for a finished purchase: a record with the same product id whose
     * store order id is still empty, and whose start time is the latest one before the purchase
     * time.
     */
    public zbPayInfo getPayInfoByGoodIdAndOrderIdNul(String goodsId, long lTime) {
        zbPayInfo pi = null;
        List<zbPayInfo> result = new ArrayList<>();
        // The list is walked backwards, so result holds the most recently inserted matches first.
        for (int i = payInfos.size() - 1; i >= 0; i--) {
            zbPayInfo payInfo = payInfos.get(i);
            if (payInfo != null && payInfo.orderId.equals("") && payInfo.goodsId.equals(goodsId)) {
                result.add(payInfo);
            }
        }

        // 取交易时间之前最接近的一条记录
        long lDistance = lTime;
        // For example, with lTime 10000 and records at 9000 and 9500, the gaps are 1000 and 500,
        // so the record at 9500 is chosen. Starting lDistance at lTime means a record with time 0
        // is never picked here.
        for(zbPayInfo p : result) {
            if(p.purchaseTm < lTime) {
                long lTmpDis = lTime - p.purchaseTm;
                if(lTmpDis < lDistance) {
                    lDistance = lTmpDis;
                    pi = p;
                }
            }
        }

        // If no record is earlier than lTime, for example because the device clock changed, the
        // most recently inserted match is used instead; with no matches the result is null.
        if(pi == null && result.size()>0) {
            pi = result.get(0);
        }

        return pi;
    }
}
