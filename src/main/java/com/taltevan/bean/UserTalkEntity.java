/*
 * Serializable record of one user comment on an information item. It holds author details, the
 * comment text, the chosen label, comment and display times, and a support count. deepCopy clones
 * the record through serialization.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserTalkEntity implements Serializable {
    //System.Serializable服务器数据返回类型


    private static final long serialVersionUID = 6464085227599894377L;

    private String InfoID = "";

    private String UserTalkID = "";

    private String AppUserID = "";

    private String NickName = "";

    /**
     * Public like SupportCount, so it can be set directly as well as through the accessors. It
     * defaults to 1.
     */
    public Integer Sex = 1;

    private String HeadPic = "";

    private String Comment = "";

    private String SelectedLabel = "";

    private String CommentTime = "";

    private String ShowTime = "";

    public Integer SupportCount = 0;

    /**
     * The topic-id accessors read and write InfoID, so the topic id and the item id are one stored
     * value.
     */
    public String getTopicID() {
        return this.InfoID;
    }

    public void setTopicID(String TopicID) {
        this.InfoID = TopicID;
    }

    /**
     * Reads UserTalkID; setTopicTalkID writes that same field.
     */
    public String getTopicTalkID() {
        return this.UserTalkID;
    }

    public void setTopicTalkID(String TopicTalkID) {
        this.UserTalkID = TopicTalkID;
    }

    public String getAppUserID() {
        return this.AppUserID;
    }

    public void setAppUserID(String AppUserID) {
        this.AppUserID = AppUserID;
    }

    public String getNickName() {
        return this.NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public Integer getSex() {
        return this.Sex;
    }

    public void setSex(Integer Sex) {
        this.Sex = Sex;
    }

    public String getHeadPic() {
        return this.HeadPic;
    }

    public void setHeadPic(String HeadPic) {
        this.HeadPic = HeadPic;
    }

    public String getComment() {
        return this.Comment;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public String getSelectedLabel() {
        return this.SelectedLabel;
    }

    public void setSelectedLabel(String SelectedLabel) {
        this.SelectedLabel = SelectedLabel;
    }

    public String getCommentTime() {
        return this.CommentTime;
    }

    public void setCommentTime(String CommentTime) {
        this.CommentTime = CommentTime;
    }

    public String getShowTime() {
        return this.ShowTime;
    }

    public void setShowTime(String ShowTime) {
        this.ShowTime = ShowTime;
    }


    public Integer getSupportCount() {
        return this.SupportCount;
    }

    public void setSupportCount(Integer SupportCount) {
        this.SupportCount = SupportCount;
    }

    /**
     * 深拷贝
     *
     * @return
     * @throws Exception
     */
    public Object deepCopy() throws Exception {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        bos = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(bos);
        // Writes the record to an in-memory buffer and reads it back as a new instance, typed
        // Object. Any serialization failure is thrown to the caller.
        oos.writeObject(this);

        bis = new ByteArrayInputStream(bos.toByteArray());
        ois = new ObjectInputStream(bis);

        return ois.readObject();

    }

}
