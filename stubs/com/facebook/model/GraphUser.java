// Stand-in for the Facebook SDK 3.x Graph user (never handed out here).
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
