// Stand-in for the payment SDKs (Alipay for platform 1, WeChat for 2; billing, not reachable here):
// takes an order's pay info and answers a result code (9000 paid, 8000 waiting, 6001 user cancelled,
// 4000 failed). By default nobody pays: after half a second it answers 6001. Only a test may hand it
// another Answerer.
package paysdk;

import android.content.Context;

public class PayGateway {

    public interface Answerer {
        int answer(int platformType, String orderInfo);
    }

    private static final Answerer UNPAID = new Answerer() {
        @Override
        public int answer(int platformType, String orderInfo) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 6001;
        }
    };

    private static volatile Answerer sAnswerer = UNPAID;

    /**
     * null brings back the default (unpaid) answer.
     */
    public static void setAnswerer(Answerer answerer) {
        sAnswerer = answerer == null ? UNPAID : answerer;
    }

    /**
     * Blocks until answered, so call it off the UI thread.
     */
    public static int pay(Context context, int platformType, String orderInfo) {
        return sAnswerer.answer(platformType, orderInfo);
    }
}
