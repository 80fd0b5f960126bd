/*
 * A screen with three buttons that walks through an order-and-pay cycle against the magazine
 * service. Create requests an order and, on the main thread, stores the returned bill id and
 * client order in fields. Pay builds a PayReq from that stored order and sends it through the
 * WeChat open SDK. Query looks up the order by the stored bill id and shows the server's message.
 * Pay and Query refuse to run until Create has succeeded.
 */
package com.belvono.mono.ui.test;

import android.os.Bundle;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.order.OrderModel;
import com.belvono.mono.model.request.order.QueryOrder;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatPayTestActivity extends BaseActivity {
    /**
     * Both fields stay unset until the create response arrives; the pay and query handlers read
     * them later, so they are only assigned on the main thread.
     */
    private long bill_id;
    private OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_pay_test);
        findViewById(R.id.createButton).setOnClickListener(view -> {
            ApiClient.getMagazineService().createOrder(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // The order is stored as a whole here and read field by field in
                        // callWechatPay.
                        bill_id = response.bill_id;
                        order = response.client_order;
                    }, Throwable::printStackTrace);
        });
        findViewById(R.id.payButton).setOnClickListener(view -> {
            // Guards against tapping Pay before Create has returned; without it, callWechatPay
            // would dereference a null order.
            if (order == null) {
                ToastUtil.showMessage(this, "order 不能为空");
                return;
            }
            callWechatPay();
        });
        findViewById(R.id.queryButton).setOnClickListener(view -> {
            // The check is on order, but the request below sends bill_id, which the same create
            // response sets.
            if (order == null) {
                ToastUtil.showMessage(this, "order 不能为空");
                return;
            }
            ApiClient.getMagazineService()
                    .queryOrder(1, new QueryOrder(bill_id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        ToastUtil.showMessage(this, response.msg);
                    }, Throwable::printStackTrace);
        });
    }

    private void callWechatPay() {
        // The same app id string is used to create the API, register it and fill req.appId, so all
        // three must stay identical.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        // Every payment field is copied as received from the server-issued order; none is computed
        // on the client, so the signature covers exactly these values.
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packageValue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        api.sendReq(req);
    }
}
