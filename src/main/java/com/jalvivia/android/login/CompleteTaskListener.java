package com.jalvivia.android.login;

/**
 * requestCode is the value given to the AsyncHttpsRequest constructor, passed back unchanged; it
 * is not the HTTP status.
 */
public interface CompleteTaskListener {

    public void completeTask(String responseStr, int requestCode);

}
