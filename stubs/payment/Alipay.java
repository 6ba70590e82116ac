package payment;

import org.json.JSONObject;

/**
 * Stand-in for the Alipay service, which is not rebuilt here: no order is ever paid.
 */
public class Alipay {

    public static String pay(String orderInfo) {
        return "{\"service\":\"alipay\",\"paid\":false,\"order\":" + JSONObject.quote(orderInfo) + "}";
    }
}
