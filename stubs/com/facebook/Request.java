// Stand-in for the Facebook SDK 3.x Graph request: nothing is sent; executeAsync() answers on the
// main thread with an error Response (no session is ever open).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private Callback callback;
    private GraphUserCallback userCallback;
    private GraphUserListCallback listCallback;

    /**
     * Only the callback is kept; the Facebook SDK would use the session, path, parameters and
     * method to build the Graph call.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.userCallback = callback;
        return request;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
        request.listCallback = callback;
        return request;
    }

    /**
     * Unlike the SDK, nothing is sent: every callback gets an error Response, with a null user or
     * list.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = new Response(new FacebookRequestError("session is not open"));
                if (callback != null) {
                    callback.onCompleted(response);
                }
                if (userCallback != null) {
                    userCallback.onCompleted(null, response);
                }
                if (listCallback != null) {
                    listCallback.onCompleted(null, response);
                }
            }
        });
    }
}
