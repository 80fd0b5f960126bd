/*
 * Checks the server for special updates when asked and passes the result to registered listeners.
 * A caller gets the shared instance, adds a listener, then calls update. The check runs only for a
 * non-anonymous user and only when no check is already in flight, which isUpdating tracks. A
 * successful parse hands the model to every listener. A failed request, a non-200 or empty body,
 * or unparseable JSON reports failure to each listener instead.
 */
package com.belvono.mono.ui.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.SpecialUpdate;
import com.belvono.mono.persistence.AppUserContext;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SpecialUpdateManager {
    /**
     * Lazily created shared instance. The constructor is public too, so other instances can exist,
     * each with its own listener set.
     */
    private static SpecialUpdateManager manager = null;
    private Set<UpdateListener> mListeners;
    /**
     * True from the start of a request until either callback runs. update checks it so overlapping
     * calls do not send a second request.
     */
    private boolean isUpdating;
    public static SpecialUpdateManager instance(){
        if(manager == null){
            manager = new SpecialUpdateManager();
        }
        return manager;
    }

    public interface UpdateListener{
        void onSpecialUpdated(SpecialUpdate specialUpdate);
        void onSpecialUpdateFailed();
    }

    public SpecialUpdateManager(){
        mListeners = new HashSet<UpdateListener>();
    }

    public void addListener(UpdateListener listener){
        if(listener != null){
            mListeners.add(listener);
        }
    }

    /**
     * Removes every element equal to the listener. The contains check skips the scan when the
     * listener is absent.
     */
    public void removeListener(UpdateListener listener){
        if(listener != null && mListeners.contains(listener)){
            for(Iterator<UpdateListener> iterator = mListeners.iterator();iterator.hasNext();){
                UpdateListener li = iterator.next();
                if(li.equals(listener)){
                    iterator.remove();
                }
            }
        }
    }
    public void update(){
        if(!AppUserContext.sharedContext().isAnonymityUser() && !isUpdating){
            request();
        }
    }

    private void request(){
        isUpdating = true;
        final String url = "/special/check_special_update/";
        ApiClient.sharedClient().get(url,null,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isUpdating = false;
                requestFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                isUpdating = false;
                // A success callback with an empty body, or with a status other than 200, is
                // handled as a failure.
                if(!TextUtils.isEmpty(responseString) && statusCode == 200){
                    requestSuccess(responseString);
                }else{
                    requestFailed();
                }
            }
        });
    }

    private void requestSuccess(String response){
        // Rechecked because the user may have become anonymous while the request was out. In that
        // case no listener hears either outcome.
        if(!AppUserContext.sharedContext().isAnonymityUser()) {
            Gson gson = new Gson();
            SpecialUpdate updateModel = null;
            try {
                updateModel = gson.fromJson(response, SpecialUpdate.class);
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON is reported as a failure below.
            }
            // Null covers both a JSON syntax error and a body that parses to null.
            if (updateModel == null) {
                requestFailed();
            } else {
                notifyListenersUpdateCompleted(updateModel);
            }
        }
    }

    private void requestFailed(){
        notifyListenersUpdateFailed();
    }

    private void notifyListenersUpdateCompleted(SpecialUpdate specialUpdate){
        if(specialUpdate != null){
            for(UpdateListener listener:mListeners){
                listener.onSpecialUpdated(specialUpdate);
            }
        }
    }

    private void notifyListenersUpdateFailed(){
        if(!mListeners.isEmpty()){
            for (UpdateListener listener:mListeners){
                listener.onSpecialUpdateFailed();
            }
        }
    }
}
