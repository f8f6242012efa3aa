// Stand-in for Google Play services wallet (com.google.android.gms.wallet.PaymentsClient): an offline Google Pay that charges nothing.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    /** The service's answer to isReadyToPay; null answers as an offline service does. Only tests set it. */
    public static volatile Task<Boolean> readyToPayAnswer;
    /** The service's answer to loadPaymentData; null answers as an offline service does. Only tests set it. */
    public static volatile Task<PaymentData> paymentDataAnswer;

    PaymentsClient() {}

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Task<Boolean> answer = readyToPayAnswer;
        return answer != null ? answer : offline();
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Task<PaymentData> answer = paymentDataAnswer;
        return answer != null ? answer : offline();
    }

    private static <T> Task<T> offline() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "Network unavailable")));
    }
}
