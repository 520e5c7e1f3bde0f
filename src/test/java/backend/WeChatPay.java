package backend;

/** WeChat Pay's server telling the backend that an order was paid: a billing service, played by tests alone. */
public class WeChatPay {

    public static void paid(Backend backend, String serialnumber) {
        backend.shop.paid(backend.store.order(serialnumber), "微信支付");
    }
}
