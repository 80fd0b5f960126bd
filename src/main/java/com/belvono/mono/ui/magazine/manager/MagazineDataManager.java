/*
 * Loads one magazine collection, turns it into the content, catalog and overlay lists a screen
 * shows, and runs the WeChat purchase for it. Call setDataCallback first to set the magazine id
 * and the receiver, then loadData; handleSuccess keeps the collection and pushes the lists through
 * MagazineDataCallback. A purchase runs createOrder, then callWechatPay. callWechatPay keeps the
 * order response and the pending prepay id. Later, checkPaid matches that id, queries the order,
 * and writes the result into the stored collection. Network replies are observed on the main
 * thread through RxJava.
 */
package com.belvono.mono.ui.magazine.manager;

import android.app.Activity;
import android.content.Context;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.OrderPayUpdateEvent;
import com.belvono.mono.model.order.OrderModel;
import com.belvono.mono.model.order.OrderResponse;
import com.belvono.mono.model.request.order.QueryOrder;
import com.belvono.mono.ui.magazine.model.MagazineAuthor;
import com.belvono.mono.ui.magazine.model.MagazineCatalogItem;
import com.belvono.mono.ui.magazine.model.MagazineContentItem;
import com.belvono.mono.ui.magazine.model.MagazineCover;
import com.belvono.mono.ui.magazine.model.OverlayCatalogItem;
import com.belvono.mono.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MagazineDataManager {
    /**
     * -1 marks no magazine. loadData and createOrder then do nothing, and checkPaid falls back to
     * the cached state.
     */
    private int magazineId;
    private MagazineDataCallback dataCallback;
    /**
     * Order from the last callWechatPay; checkPaid reads its bill_id to query the order.
     */
    public OrderResponse response;
    /**
     * Prepay id of the payment last sent to WeChat. checkPaid clears it, so each payment is
     * checked against the server at most once.
     */
    public String pendingPrePayId;
    /**
     * Collection last stored by handleSuccess; checkPaid overwrites its paid flag.
     */
    public Collection collection;

    /**
     * Receiver for the built lists, the loading state and buy-page requests.
     */
    public interface MagazineDataCallback {
        void onToggleLoading(boolean flag);

        void onBuyPageInit(String title, int page, MagazineProps magazine_props);

        void onContentReceive(List<MagazineContentItem> items);

        void onCatalogReceive(List<MagazineCatalogItem> itemList);

        void onOverlyReceive(List<OverlayCatalogItem> overlayItems);

        void showBuyPage();
    }

    public interface MagazinePayCallback {
        void onResult(boolean isPayed);
    }

    public void setDataCallback(int magazineId, MagazineDataCallback dataCallback) {
        this.magazineId = magazineId;
        this.dataCallback = dataCallback;
    }

    /**
     * Does no request for id -1. Failures are only logged, so on error the callback receives
     * nothing.
     */
    public void loadData() {
        if (magazineId == -1) {
            return;
        }

        ApiClient.init().collectionInfo(magazineId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (collection) -> handleSuccess(collection),
                        (error) -> handleError(error));
    }

    public Collection getCollection() {
        return collection;
    }

    /**
     * Reports whether the magazine is paid for. Only a prePayId equal to the pending one triggers
     * a server query. Any other id, or id -1, reports the cached collection.paid, or false when no
     * collection is loaded.
     */
    public void checkPaid(final Context context, String prePayId, final MagazinePayCallback payCallback) {
        if (magazineId == -1 || !prePayId.equals(pendingPrePayId)) {
            pendingPrePayId = null;
            if (payCallback != null && collection != null) {
                payCallback.onResult(collection.paid);
            } else if (payCallback != null) {
                payCallback.onResult(false);
            }
            return;
        }
        // Cleared before the query, so a repeated check with the same id takes the cached path.
        pendingPrePayId = null;

        ApiClient.getMagazineService().queryOrder(magazineId, new QueryOrder(response.bill_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            // Result code 0 means paid; any other code counts as not paid.
                            boolean paid = (result.r == 0) ? true : false;
                            collection.paid = paid;
                            // Broadcasts the new paid state with the collection's entities, so
                            // other listeners can refresh those items.
                            EventBus.getDefault().post(new OrderPayUpdateEvent(collection.entity_list));
                            if (payCallback != null) {
                                payCallback.onResult(paid);
                            }
                        },
                        (error) -> {
                            ToastUtil.showMessage(context, "检查支付状态失败");
                            if (payCallback != null) {
                                payCallback.onResult(false);
                            }
                        });
    }

    public void showBuyPage() {
        if (dataCallback != null) {
            dataCallback.showBuyPage();
        }
    }

    /**
     * Starts a purchase: shows loading, asks the server for an order, and hands the reply to
     * callWechatPay. A null activity or id -1 does nothing.
     */
    public void createOrder(final Activity act) {
        if (act == null || magazineId == -1) {
            return;
        }

        toggleLoading(true);

        ApiClient.getMagazineService().createOrder(magazineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (response) -> callWechatPay(act, response),
                        (error) -> {
                            error.printStackTrace();
                            toggleLoading(false);
                            ToastUtil.showMessage(act, "创建订单失败，请重试!");
                        });
    }

    private void toggleLoading(boolean flag) {
        if (dataCallback != null) {
            dataCallback.onToggleLoading(flag);
        }
    }

    /**
     * Opens WeChat payment for an order. A non-zero r means the server rejected the order: its msg
     * is shown and loading stops. Otherwise the client_order fields are copied into a PayReq and
     * sent, and the prepay id is kept for checkPaid.
     */
    public void callWechatPay(Context context, OrderResponse response) {
        this.response = response;
        if (this.response.r != 0) {
            String message = String.format("创建订单失败，%s", this.response.msg);
            ToastUtil.showMessage(context, message);
            toggleLoading(false);
            return;
        }

        OrderModel orderModel = response.client_order;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = orderModel.partnerid;
        req.prepayId = orderModel.prepayid;
        req.packageValue = orderModel.packageValue;
        req.nonceStr = orderModel.noncestr;
        req.timeStamp = orderModel.timestamp;
        req.sign = orderModel.sign;

        api.sendReq(req);
        // Stored after sendReq; checkPaid compares the id reported back from the payment with this
        // value.
        pendingPrePayId = orderModel.prepayid;
    }

    /**
     * Builds the three lists with one entry per entity that has a meow. The content list also gets
     * two header rows, cover then author, when magazine_props is present.
     */
    private void handleSuccess(Collection collection) {
        this.collection = collection;
        List<Entity> entityList = collection.entity_list;
        int size = entityList.size();
        List<MagazineCatalogItem> catalogItems = new ArrayList<>(size);
        List<OverlayCatalogItem> overlayItems = new ArrayList<>(size);
        // Two extra slots for the cover and author header rows.
        List<MagazineContentItem> contentItems = new ArrayList<>(size + 2);

        // head config
        MagazineProps props = collection.magazine_props;
        if (props != null) {
            contentItems.add(new MagazineContentItem(new MagazineCover(collection.title, props)));
            contentItems.add(new MagazineContentItem(new MagazineAuthor(props)));
        }

        // i counts every entity, including skipped ones, so catalog numbers follow list position.
        // For example, entities [meow, no meow, meow] get numbers 1 and 3.
        for (int i = 0; i < size; i++) {
            Entity entity = entityList.get(i);
            Meow meow = entity.meow;
            if (meow == null) {
                continue;
            }

            // Only the first entity is marked as the free sample.
            meow.isTryRead = (i == 0) ? true : false;
            meow.isPaied = collection.paid;
            contentItems.add(new MagazineContentItem(meow));
            catalogItems.add(new MagazineCatalogItem(i + 1,
                    meow.getMagazineMeowTitle(), meow.getMagazineMeowContentTypeText()));
            // The try-read label shows only on the first entity, and only when its content is paid
            // and the collection is not bought.
            boolean isShowTryText = false;
            if (meow.paid_content && i == 0 && !collection.paid) {
                isShowTryText = true;
            }
            overlayItems.add(new OverlayCatalogItem(meow.getMeowPicUrl(), meow.getMeowText(),
                    meow.getMagazineMeowTypeAndSummary(), isShowTryText));
        }

        if (dataCallback != null) {
            dataCallback.onContentReceive(contentItems);
            dataCallback.onCatalogReceive(catalogItems);
            dataCallback.onOverlyReceive(overlayItems);
            // content_num is passed as the page value for the buy page.
            dataCallback.onBuyPageInit(collection.title, collection.content_num, props);
        }
    }

    private void handleError(Throwable error) {
        error.printStackTrace();
    }
}
