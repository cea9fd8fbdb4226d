/*
 * Plays a merchant video fetched by id. The id comes from the intent data, and one request returns
 * the name, description and link. The success callback sets up a VideoView with a MediaController,
 * starts playback and fills the two text views. If playback fails, a toast is shown and the link
 * is handed to MLopenFileUtils.openFile. The left title bar button closes the screen.
 */
package com.brivotro.business;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.VideoData;
import com.brivotro.services.BusinessService;
import com.brivotro.utils.MLopenFileUtils;

import java.util.HashMap;
import java.util.Map;

public class BusinessVideoAty extends BaseAct {
    private int id;
    @ViewInject(R.id.business_video)
    private VideoView mVideoView;

    @ViewInject(R.id.video_name)
    private TextView meVideoName;
    @ViewInject(R.id.video_content)
    private TextView meVideoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_video);
        // The intent data is cast to Integer and unboxed, so the caller must pass an Integer. A
        // null would throw NullPointerException here.
        id = (Integer) getIntentData();
        // Runs after setContentView so the annotated fields can find their views in the layout.
        ViewUtils.inject(this);

        requestCompanyVideo();
    }

    private void requestCompanyVideo() {
        Map<String, Integer> map = new HashMap<>();
        // This map holds the id as an Integer value rather than a string.
        map.put("id", id);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.GETCOMPANYVIDEOBYID, map,
                VideoData.class, BusinessService.getInstance());

        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                VideoData videoData = (VideoData) obj;
                final Uri uri = Uri.parse(videoData.link);

                //使用MediaController()可以方便地控制视频的播放、停止等动作。
                mVideoView.setMediaController(new MediaController(BusinessVideoAty.this));
                mVideoView.setVideoURI(uri);
                //设置VideoView得到焦点，这样才可以响应按键。
                mVideoView.requestFocus();
                // Called right after setting the URI. VideoView holds the start request until the
                // media is prepared.
                mVideoView.start();

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Toast.makeText(getAty(), "视频无法播放，请用其他软件打开", Toast.LENGTH_LONG).show();
                        MLopenFileUtils.openFile(getAty(), uri);
                        // Returning false marks the error as not handled, so VideoView's default
                        // error handling still runs after this toast and open attempt.
                        return false;
                    }
                });

                meVideoName.setText(videoData.name);
                meVideoContent.setText(videoData.content);
            }
        });
    }

    @OnClick({R.id.groom_car_type_titlebar_tv_left})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.groom_car_type_titlebar_tv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
