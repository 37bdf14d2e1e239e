/*
 * Builds the POST to v1/feed/comment that adds a comment. setComment must be called before the
 * request is prepared, since prepareParams reads the comment's feed id, text and creator id.
 */
package com.umeng.comm.core.nets.requests;

import android.text.TextUtils;

import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Comment的添加请求数据类
 *
 */
public class CommentRequest extends Request<SimpleResponse> {
    private Comment comment;
    
    public CommentRequest() {
        super(Request.HttpMethod.POST, "v1/feed/comment");
    }
    
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    protected void prepareParams() {
        super.prepareParams();
        params.put("feed_id", comment.feedId);
        params.put("content", comment.text);
        params.put("cid", comment.creator.id);
        // custom and reply_uid are sent only when present; a reply user with an empty id counts as
        // absent.
        if(!TextUtils.isEmpty(comment.customField)){
            params.put("custom", comment.customField);
        }
        if(comment.replyUser != null && !TextUtils.isEmpty(comment.replyUser.id)) {
            params.put("reply_uid", comment.replyUser.id);
        }
    }
}
