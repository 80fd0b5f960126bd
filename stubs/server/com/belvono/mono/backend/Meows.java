package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Meows ("meows": Meow fields plus source p|g|c, user_id and, for g meows, group_id). A meow is
 * named by its source letter and id, as in /{p|g|c}/meow/{id}/.
 */
final class Meows {
    private Meows() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/{source:p|g|c}/meow/{meow_id}", Auth.OPTIONAL, Meows::meow);
    }

    /**
     * Meow, as seen by the caller. A meow the store does not hold is answered {r: 1}, which the
     * app reads as "deleted"; a deleted one keeps meow_status "D".
     */
    static Object meow(Call call) {
        String source = call.param("source");
        int meowId = call.intParam("meow_id");
        for (JsonObject meow : call.store().list("meows")) {
            if (source.equals(Store.str(meow, "source")) && Store.num(meow, "id", -1) == meowId) {
                return Views.meow(call.store(), meow, call.user());
            }
        }
        return MonoBackend.result(1);
    }
}
