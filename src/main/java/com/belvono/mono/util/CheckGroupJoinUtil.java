/*
 * Asks the server in one batch request which groups the user has joined, and sets has_joined to 1
 * in place on those group objects. Both methods collect group ids on the IO scheduler, post them
 * with batchCheckGroupJoin, and then pair each response with a group by position using zipWith, so
 * the answers must come back in request order. The listener receives the list on the main thread,
 * or the original list back if anything fails.
 */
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

    /**
     * Null groups are left out of the id list sent to the server.
     */
    public static void checkJoinWithGroup(final List<Group> groupList,
                                          final CheckJoinWithGroupListener listener) {
        Observable.from(groupList)
                .subscribeOn(Schedulers.io())
                .filter(group -> group != null)
                .map(group -> group.id)
                .toList()
                .flatMap(groupIds -> ApiClient.init().batchCheckGroupJoin(new CheckGroupJoinRequest(groupIds)))
                .flatMap(responseList -> Observable.from(responseList))
                .zipWith(groupList, (groupJoinStateResponse, group) -> {
                    // zipWith stops at the shorter side. Only a joined answer writes, so a
                    // not-joined answer leaves has_joined as it was and never resets a 1 to 0.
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

    /**
     * Example: for entities [post, groupA, groupB], the ids of A and B are sent, the two answers
     * update A and B, and the listener receives all three entities.
     */
    public static void checkJoinWithEntity(final List<Entity> entityList,
                                           final CheckJoinWithEntityListener listener) {
        // The ids are asked for and the answers paired from this one selection, so each response
        // pairs with the group entity it was asked for.
        Observable<Entity> groupEntities = Observable.from(entityList)
                .filter(entity -> entity.isGroup() && entity.group != null);
        groupEntities
                .subscribeOn(Schedulers.io())
                .map(entity -> entity.group.id)
                .toList()
                .flatMap(groupIds -> ApiClient.init().batchCheckGroupJoin(new CheckGroupJoinRequest(groupIds)))
                .flatMap(groupJoinStateResponses -> Observable.from(groupJoinStateResponses))
                // The whole list, other entities included, is returned.
                .zipWith(groupEntities, (groupJoinStateResponse, entity) -> {
                    if (groupJoinStateResponse.hasJoined()) {
                        entity.group.has_joined = 1;
                    }
                    return entity;
                })
                .toList()
                .map(checkedGroupEntities -> entityList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResponse, new ErrorHandlerProxy(
                        throwable -> listener.onResponse(entityList)));
    }

    /**
     * Called once on the main thread, with the checked list or, after a failure, with the list
     * that was passed in.
     */
    public interface CheckJoinWithGroupListener {
        void onResponse(List<Group> groupList);
    }

    /**
     * Same contract as the group listener, for the entity list.
     */
    public interface CheckJoinWithEntityListener {
        void onResponse(List<Entity> entityList);
    }
}
