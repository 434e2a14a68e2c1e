package com.jalvivia.android.login;

/**
 * response_code is the value given to the AsyncHttpsRequest constructor, passed back unchanged; it
 * is not the HTTP status.
 */
public interface CompleteTaskListener {

    public void completeTask(String responseStr, int response_code);

}
