package payment;

import org.json.JSONObject;

/**
 * Stand-in for the WeChat Pay service, which is not rebuilt here: no order is ever paid.
 */
public class WechatPay {

    public static String pay(String orderInfo) {
        return "{\"service\":\"wechat\",\"paid\":false,\"order\":" + JSONObject.quote(orderInfo) + "}";
    }
}
