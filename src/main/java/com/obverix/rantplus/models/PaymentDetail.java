/*
 * Describes one settlement bill with its products, and sorts bills by delivery date, newest first.
 */
package com.obverix.rantplus.models;

import com.zaltavo.utils.ADUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * One delivery, return or gift bill (SettleType "0", "1", "2") in Payment's DeliveryDetail. As a
 * Comparator it orders bills newest DeliveryDate first.
 */
public class PaymentDetail implements Serializable, Comparator<PaymentDetail> {
    private String OId;
    private String DeliveryDate;
    private String SettleType;
    private String PaymentStatus;
    private String PaymentDate;
    private ArrayList<Product> ProductDetail;

    public String getOId() {
        return OId;
    }

    public String getDeliveryDate() {
        return DeliveryDate;
    }

    public String getSettleType() {
        return SettleType;
    }

    public String getPaymentStatus() {
        return PaymentStatus;
    }

    public String getPaymentDate() {
        return PaymentDate;
    }

    public ArrayList<Product> getProductDetail() {
        return ProductDetail;
    }

    @Override
    public int compare(PaymentDetail lhs, PaymentDetail rhs) {
        // Both dates are turned into timestamps through ADUtils, so the order follows the actual
        // times rather than the text.
        long ltime = ADUtils.convertDateTimeToStamp(lhs.getDeliveryDate());
        long rtime = ADUtils.convertDateTimeToStamp(rhs.getDeliveryDate());
        // The arguments are swapped to give descending order: lhs at 1000 and rhs at 2000 gives 1,
        // which puts the newer rhs first. Long.compare avoids the overflow that subtracting and
        // casting to int could hit.
        return Long.compare(rtime, ltime);
    }
}
