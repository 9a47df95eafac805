/*
 * Holds a topic's id, wspcode and name as plain mutable fields. With no constructor declared, they
 * start as 0, 0 and null until set.
 */
package com.ei.android.domain;

public class Topic {

    private int topicId;
    private int wspcode;
    private String topicName;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getWspcode() {
        return wspcode;
    }

    public void setWspcode(int wspcode) {
        this.wspcode = wspcode;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
