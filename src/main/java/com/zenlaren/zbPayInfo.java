/*
 * A plain record of one purchase: the game's order id, store product id, price, store order id,
 * purchase token and time. The constructor sets every string to empty and the time to zero.
 */
package com.zenlaren;

public class zbPayInfo {

    public String gameOrderId; // 游戏给的交易订单号，游戏的界面传入的订单号
    public String goodsId; // iap的物品id
    public String price;   // 价格
    public String orderId; // IAP本身的交易id
    public String purchaseToken; // 消费的token
    public long purchaseTm; // 交易时间

    public zbPayInfo() {
        gameOrderId = "";
        goodsId = "";
        price = "";
        orderId = "";
        purchaseToken = "";
        purchaseTm = 0;
    }

}
