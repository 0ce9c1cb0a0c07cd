/*
 * Holds the order list reply. Unlike most beans here, the list is a top-level field, not under
 * result, and each order has course fields, an id, the paid amount as a double, a creation time
 * and a pay type.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class Order extends BaseResponseData implements Serializable {
    public ArrayList<OrderInfo> myOrderList;

    public class OrderInfo implements Serializable {
        public String courseId;
        public String courseName;
        public String courseCover;
        public String orderId;
        public double payJe;
        public String createTime;
        public int payType;
    }
}
