package com.belvono.mono.util;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.request.CheckGroupJoinRequest;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckGroupJoinUtil {

    public static void checkJoinWithGroup(final List<Group> groupList,
                                          final CheckJoinWithGroupListener listener) {
        // Collects the group ids for one batch request, then pairs each response with groupList by
        // position.
        Observable.from(groupList)
                .subscribeOn(Schedulers.io())
                .filter(group -> group != null)
                .map(group -> group.id)
                .toList()
                .flatMap(groupIds -> ApiClient.init().batchCheckGroupJoin(new CheckGroupJoinRequest(groupIds)))
                .flatMap(responseList -> Observable.from(responseList))
                .zipWith(groupList, (groupJoinStateResponse, group) -> {
                    // Only ever sets the flag to 1 and never clears it.
                    if (groupJoinStateResponse.hasJoined()) {
                        group.has_joined = 1;
                    }
                    return group;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResponse, new ErrorHandlerProxy(
                        throwable -> listener.onResponse(groupList)));
    }

    public static void checkJoinWithEntity(final List<Entity> entityList,
                                           final CheckJoinWithEntityListener listener) {
        Observable.from(entityList)
                .subscribeOn(Schedulers.io())
                .filter(entity -> entity.isGroup())
                .map(entity -> entity.group)
                .filter(group -> group != null)
                .map(group -> group.id)
                .toList()
                .flatMap(groupIds -> ApiClient.init().batchCheckGroupJoin(new CheckGroupJoinRequest(groupIds)))
                .flatMap(groupJoinStateResponses -> Observable.from(groupJoinStateResponses))
                // Each response pairs with the group entity it was asked for, and the whole list,
                // other entities included, is returned.
                .zipWith(Observable.from(entityList).filter(entity -> entity.isGroup() && entity.group != null),
                        (groupJoinStateResponse, entity) -> {
                    if (groupJoinStateResponse.hasJoined()) {
                        entity.group.has_joined = 1;
                    }
                    return entity;
                })
                .toList()
                .map(groupEntities -> entityList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResponse, new ErrorHandlerProxy(
                        throwable -> listener.onResponse(entityList)));
    }

    public interface CheckJoinWithGroupListener {
        void onResponse(List<Group> groupList);
    }

    public interface CheckJoinWithEntityListener {
        void onResponse(List<Entity> entityList);
    }
}
