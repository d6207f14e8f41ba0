package com.dallator.dashboard.common;

import android.app.Activity;

import com.dallator.services.impl.ShoppingServiceImpl;
import com.dallator.services.json.impl.JSONServiceImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * Card payments at the gateway: makePayment posts an XML TRANSACTION off the main thread and posts
 * TransactionOk or TransactionFail on the default EventBus. The gateway answers with FIELDs where
 * status 1 is approved and 2 declined.
 */
public class PaymentManager {

    public static void makePayment(Activity activity, final String buttonId, final String apiKey, final String processorId,
                                   final String operationType, final String total, final String encTrack1, final String encTrack2,
                                   final String ksn, final String swiper) {
        // The gateway call blocks, so it runs on its own thread; the result arrives only as an
        // event, posted from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <TRANSACTION> <FIELDS> " +
                        field("transaction_center_id", buttonId) +
                        field("gateway_id", apiKey) +
                        field("processor_id", processorId) +
                        field("operation_type", operationType) +
                        field("total", total) +
                        field("enctrack1", encTrack1) +
                        field("enctrack2", encTrack2) +
                        field("ksn", ksn) +
                        field("swiper", swiper) +
                        "</FIELDS> </TRANSACTION> ";
                String answer = new JSONServiceImpl().postFirstAmerican(xmlRequest, ShoppingServiceImpl.GATEWAY_URL);
                String status = answerField(answer, "status");
                String referenceNumber = answerField(answer, "reference_number");
                // Approval needs status 1 and a reference number; status 1 without one, no answer
                // or any other status gives UNKNOWN, and only 2 gives DECLINED.
                EventBus.getDefault().post("1".equals(status) && referenceNumber != null ? new TransactionOk(referenceNumber)
                        : new TransactionFail("2".equals(status) ? TransactionFail.TransactionError.DECLINED
                        : TransactionFail.TransactionError.UNKNOWN));
            }
        }, "PaymentManager").start();
    }

    /**
     * One FIELD of the request, its value escaped as ShoppingServiceImpl does ("a<b" is sent as "a&lt;b").
     */
    private static String field(String key, String value) {
        return "<FIELD KEY=\"" + key + "\">" + ShoppingServiceImpl.xmlEscape(value) + "</FIELD> ";
    }

    /**
     * The trimmed text of the answer's FIELD with the given key, or null when there is none.
     */
    private static String answerField(String answer, String key) {
        if (answer == null) return null;
        // key goes into the pattern as is, so it must hold no regex metacharacters. Only the first
        // match counts; DOTALL lets a value span lines, e.g. "<FIELD KEY="status"> 1 </FIELD>"
        // gives "1".
        Matcher matcher = Pattern.compile("<FIELD\\s+KEY=\"" + key + "\">(.*?)</FIELD>", Pattern.DOTALL).matcher(answer);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    public static class TransactionOk {
        public final String reference_number;

        public TransactionOk(String reference_number) {
            this.reference_number = reference_number;
        }
    }

    public static class TransactionFail {
        public enum TransactionError {
            DECLINED,
            UNKNOWN
        }

        public final TransactionError error;

        public TransactionFail(TransactionError error) {
            this.error = error;
        }
    }
}
