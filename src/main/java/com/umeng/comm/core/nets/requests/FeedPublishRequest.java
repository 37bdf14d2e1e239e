/*
 * Builds the POST to v1/feed/ that publishes a FeedItem. prepareParams copies the text, type,
 * optional location and custom field. It then decodes and compresses each image into a binary
 * parameter and adds the topic and mentioned-user id lists. A null feed leaves the parameters
 * unset.
 */
package com.umeng.comm.core.nets.requests;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.imageloader.utils.BitmapDecoder;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.RequestParams;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.utils.BitmapUtils;
import com.umeng.comm.core.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送发布feed请求的数据
 * 
 */
public class FeedPublishRequest extends Request<FeedItemResponse> {

    FeedItem feed;

    public FeedPublishRequest(FeedItem feed, Listeners.FetchListener<FeedItemResponse> listener) {
        super(Request.HttpMethod.POST, "v1/feed/", listener);
        this.feed = feed;
    }

    private BitmapDecoder createDecoder(String path) {
        BitmapDecoder decoder = new PathBitmapDecoder(this, path);
        return decoder;
    }

    /**
     * 发布Feed时根据图片的url({@link ImageItem#originImageUrl})读取并压缩图片，
     * 并将图片的二进制数据添加到请求参数中
     */
    private void compressImages() {
        // 包含图片
        if (feed.imageUrls.size() > 0) {
            long startTime = System.currentTimeMillis();
            List<ImageItem> images = feed.imageUrls;
            for (ImageItem item : images) {
                Uri loca = Uri.parse(item.originImageUrl);
                String path = loca.getPath();
                BitmapDecoder decoder = createDecoder(path);
                // Decodes with the bounds 800 and 1024, and bitmapToBytes receives
                // Constants.BITMAP_BYTES_LIMIT; an image that yields no bytes is left out of the
                // request.
                Bitmap bmp = decoder.decodeBitmap(800, 1024);
                byte[] bmpBytes = BitmapUtils.bitmapToBytes(bmp, Constants.BITMAP_BYTES_LIMIT);
                if (bmpBytes.length > 0) {
                    params.put("images", new RequestParams.FileParam(path, bmpBytes));
                }
                // Recycled right after its bytes are taken, freeing the pixels before the next
                // image is decoded.
                recycleBitmap(bmp);
            }
            long endTime = System.currentTimeMillis();
            // Integer division gives whole seconds, so 1500 ms logs as 1 s.
            Log.d(TAG, "### 图片压缩耗时 : " + (endTime - startTime) / 1000 + " s");
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void addTopicIds() {
        List<Topic> topics = feed.topics;
        if (topics != null && topics.size() > 0) {
            List<String> topicIds = new ArrayList<String>();
            for (Topic topic : topics) {
                topicIds.add(topic.id);
            }
            // Put as a List, so that HttpRequestClient.addParams sends one topic_ids part per id.
            params.put("topic_ids", topicIds);
        }
    }

    private void addFriendIds() {
        List<CommUser> atFriends = feed.atFriends;
        if (atFriends != null && atFriends.size() > 0) {
            List<String> friendIds = new ArrayList<String>();
            for (CommUser user : atFriends) {
                friendIds.add(user.id);
            }
            params.put("related_uids", friendIds);
        }
    }

    @Override
    protected void prepareParams() {
        if (feed == null) {
            Log.d(TAG, "@@@ 2 mFeed == null ");
        } else {
            params.put("content", feed.text);
            params.put("type", feed.type);
            // Latitude, longitude and address are sent together, and only when there is both a
            // location and a non-empty address.
            if (feed.location != null && !TextUtils.isEmpty(feed.locationAddr)) {
                params.put("lat", feed.location.getLatitude());
                params.put("lng", feed.location.getLongitude());
                params.put("location", feed.locationAddr);
            }

            if (!TextUtils.isEmpty(feed.customField)) {
                params.put("custom", feed.customField);
            }

            // 当前用户为管理员时，以权限作为type参数
            CommUser.Permisson permisson = CommConfig.getConfig().loginedUser.permisson;
            // For an admin, type is put again with the permission's name after the feed's own
            // type.
            if (permisson == CommUser.Permisson.ADMIN) {
                params.put("type", permisson.toString());
            }
            // 压缩图片，并将二进制数据添加到请求
            compressImages();
            addTopicIds();
            addFriendIds();
        }
    }
}
