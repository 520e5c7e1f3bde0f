package backend;

/** WeChat Pay's server telling the backend that the newest order was paid: a billing service, played by tests alone. */
public class WeChatPay {

    public static void paid(Backend backend) {
        backend.shop.paid(backend.store.orders.get(backend.store.orders.size() - 1), "微信支付");
    }
}
