package com.galnevex.dalravex.data.payment.repository;

import android.app.Activity;

import com.galnevex.dalravex.data.payment.model.PaymentType;

import kotlinx.coroutines.flow.Flow;

public interface PaymentRepository {
   boolean isPaymentSupported(PaymentType paymentType);

   /**
    * purchaseType defaults to 1 through the default overload below.
    */
   Flow createPaymentOrder(PaymentType paymentType, long characterId, long presetId, int purchaseType);

   Flow startPayment(Activity activity, PaymentType paymentType, String orderInfo, String orderId);

   abstract class DefaultImpls {
      /**
       * Bit 8 is purchaseType, the fourth parameter, and setting it sends 1. All other arguments
       * must always be passed.
       */
      public static Flow createPaymentOrder$default(PaymentRepository repository, PaymentType paymentType, long characterId, long presetId, int purchaseType, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createPaymentOrder");
         } else {
            if ((mask & 8) != 0) {
               purchaseType = 1;
            }

            return repository.createPaymentOrder(paymentType, characterId, presetId, purchaseType);
         }
      }
   }
}
