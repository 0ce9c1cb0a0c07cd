/*
 * Holds an order reply with its id and the product price as a double.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

public class OrderInfo extends BaseResponseData {
    public OrderInfoData result;

    public class OrderInfoData {
        public String orderId;
        public double productPrice;
    }
}
