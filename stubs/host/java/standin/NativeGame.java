// Stand-in for the native game's side of JNI: the shadows of ListenerTargetCPP and
// NetworkStateChangedListener record each call here and print it with its arguments.
package standin;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeGame {

    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, List<Object> args) {
            this.name = name;
            this.args = args;
        }

        public Object arg(int index) {
            return args.get(index);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                text.append(i > 0 ? ", " : "").append(describe(args.get(i)));
            }
            return text.append(')').toString();
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    static void record(String name, Object... args) {
        List<Object> list = new ArrayList<Object>();
        Collections.addAll(list, args);
        Call call = new Call(name, list);
        calls.add(call);
        System.out.println("native game <- " + call);
    }

    public static List<Call> named(String name) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    static String describe(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<String>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (value instanceof IGRemoteProduct) {
            IGRemoteProduct product = (IGRemoteProduct) value;
            return product.getProductId() + " " + product.getExpectedPriceInCents() + " " + product.getCurrencyCode();
        }
        if (value instanceof IGRestorablePayment) {
            IGRestorablePayment payment = (IGRestorablePayment) value;
            return "restorable session " + payment.getSessionId() + " " + payment.getReceiptAsJSON();
        }
        if (value instanceof IGPayment) {
            IGPayment payment = (IGPayment) value;
            return "payment " + payment.getProductIdentifier() + " world " + payment.getWorldIdentifier()
                    + " market " + payment.getMarketIdentifier() + " player " + payment.getPlayerId();
        }
        return String.valueOf(value);
    }
}
