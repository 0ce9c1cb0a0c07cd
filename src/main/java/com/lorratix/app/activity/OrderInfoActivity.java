/*
 * Shows one order's details and lets the user jump to the ordered course. onCreate reads the
 * Order.OrderInfo that MyOrderActivity puts into the intent under orderInfo. initView then fills
 * each text view from that object's fields, loads the cover with Glide, and wires the join row to
 * CheckUtils.toLessonVideoActivity.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.Order;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.ViewUtils;

/**
 * 订单详情界面
 *
 */
public class OrderInfoActivity extends AppCompatActivity {
    private TextView tv_orderInfo_time;
    private TextView tv_orderInfo_id;
    private TextView tv_orderInfo_phone;
    private TextView tv_orderInfo_type;
    private TextView tv_orderInfo_lessonPrice;
    private TextView tv_orderInfo_price;
    private TextView tv_orderInfo_realPrice;
    private ImageView iv_orderInfo_img;
    private RelativeLayout rl_orderInfo_join;
    private TextView tv_orderInfo_lessonName;
    private Order.OrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        // This has to be read before initView, which dereferences orderInfo for every field; a
        // launch without this extra leaves it null.
        orderInfo = (Order.OrderInfo) getIntent().getSerializableExtra("orderInfo");// 获得订单信息
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ViewUtils.titleInit(this, "订单详情");// 设置标题

        tv_orderInfo_id = (TextView) findViewById(R.id.tv_orderInfo_id);
        tv_orderInfo_id.setText(orderInfo.orderId);

        tv_orderInfo_phone = (TextView) findViewById(R.id.tv_orderInfo_phone);
        // The phone field shows the cached user name, not a value from the order; a missing cache
        // entry gives null text.
        tv_orderInfo_phone.setText(CacheUtils.getString(getApplicationContext(), "User_Name", null));

        tv_orderInfo_lessonName = (TextView) findViewById(R.id.tv_orderInfo_lessonName);
        tv_orderInfo_lessonName.setText(orderInfo.courseName);
        tv_orderInfo_lessonPrice = (TextView) findViewById(R.id.tv_orderInfo_lessonPrice);
        // The lesson price, the total price and the real price all show payJe; only the real price
        // has no currency sign.
        tv_orderInfo_lessonPrice.setText("¥" + String.valueOf(orderInfo.payJe));

        tv_orderInfo_type = (TextView) findViewById(R.id.tv_orderInfo_type);
        // payType 1 selects one payment label, and every other value, including 0, selects the
        // other.
        if (orderInfo.payType == 1) {
            tv_orderInfo_type.setText("微信支付");
        } else {
            tv_orderInfo_type.setText("支付宝支付");
        }

        tv_orderInfo_price = (TextView) findViewById(R.id.tv_orderInfo_price);
        tv_orderInfo_price.setText("¥" + String.valueOf(orderInfo.payJe));

        tv_orderInfo_realPrice = (TextView) findViewById(R.id.tv_orderInfo_realPrice);
        tv_orderInfo_realPrice.setText(String.valueOf(orderInfo.payJe));

        tv_orderInfo_time = (TextView) findViewById(R.id.tv_orderInfo_time);
        // Every "T" in createTime is replaced with a space, so an ISO-style date-time displays
        // with a space between date and time.
        tv_orderInfo_time.setText("下单时间：" + orderInfo.createTime.replace("T", " "));

        iv_orderInfo_img = (ImageView) findViewById(R.id.iv_orderInfo_img);
        // Glide ties the image load to this activity's lifecycle.
        Glide.with(this).load(orderInfo.courseCover).into(iv_orderInfo_img);

        rl_orderInfo_join = (RelativeLayout) findViewById(R.id.rl_orderInfo_join);
        rl_orderInfo_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the course using the order's courseId and courseName; the trailing 1 is
                // passed through unchanged.
                CheckUtils.toLessonVideoActivity(OrderInfoActivity.this, orderInfo.courseId, orderInfo.courseName, 1);
            }
        });
    }
}
