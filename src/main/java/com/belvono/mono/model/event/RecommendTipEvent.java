/*
 * Carries one Entity in mTipEntity, set by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Entity;

public class RecommendTipEvent {

    public Entity mTipEntity;

    public RecommendTipEvent(Entity tipEntity) {
        mTipEntity = tipEntity;
    }

}
