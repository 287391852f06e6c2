package com.ralsadex.settings.feedback;

/**
 * Reply of the feedback request; data is the encrypted payload, replaced by its plain text.
 */
public class FeedbackInfo {
    public int status;
    public String data;
    public String msg;
}
