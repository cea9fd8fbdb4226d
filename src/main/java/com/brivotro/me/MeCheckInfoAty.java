/*
 * Shows and submits a depot's verification details. onCreate reads the MeInfoData passed in and
 * checks its checkStatus string. Approved and pending lock every input, while unreviewed and
 * rejected leave the form editable. In three of the four states it fetches the stored details to
 * fill the form. Tapping either photo records which one in flag and opens an album/camera chooser.
 * onActivityResult routes the album, camera and crop results through MLPhotoUtil, and a crop
 * result stores its path in the list that flag selects. The submit button checks the five text
 * fields before requestAuthenticateDepot sends them with both image lists, posts a sticky event of
 * type 20 and closes the screen.
 */
package com.brivotro.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.IEvent;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLStrUtil;
import cn.ml.base.utils.photo.MLPhotoUtil;
import cn.ml.base.widget.citypop.MLCityPop;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.AuthenticatData;
import com.brivotro.model.MeInfoData;
import com.brivotro.model.PhotoPathData;
import com.brivotro.services.MeService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCheckInfoAty extends BaseAct {

    @ViewInject(R.id.check_btn)
    private Button mCheck;

    @ViewInject(R.id.company_tv_right)
    private EditText mTvCompany;

    @ViewInject(R.id.man_tv_right)
    private EditText mTvMan;

    @ViewInject(R.id.phone_tv_right)
    private EditText mTvPhone;

    @ViewInject(R.id.et_add_detail)
    private EditText addDetail;

    @ViewInject(R.id.check_iv_business)
    private ImageView mBusiness;

    @ViewInject(R.id.check_iv_doorPhoto)
    private ImageView mDoorPhoto;

    @ViewInject(R.id.tv_select_place)
    private TextView selectPlace;

    private MeInfoData data;
    /**
     * Names the image the next crop result belongs to: "business" or "door" after a photo tap,
     * empty before any tap. While it is empty, onActivityResult drops crop results.
     */
    private String flag = "";
    /**
     * Each list holds at most one path, because onActivityResult clears it before adding. An empty
     * list means no new photo was picked, and it is sent that way on submit.
     */
    private List<String> imagesDoor = new ArrayList<>();
    private List<String> imagesBusiness = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_check_info);
        ViewUtils.inject(this);

        // The activity needs a MeInfoData extra. Its checkStatus is compared with four fixed
        // strings; a status matching none keeps the layout's default state and fetches nothing.
        data = (MeInfoData) getIntentData();

        // Approved: submit is hidden and every input is disabled, so the fetched details are shown
        // read-only.
        if (data.checkStatus.equals("审核通过")) {
            mCheck.setVisibility(View.GONE);
            mTvCompany.setEnabled(false);
            mTvMan.setEnabled(false);
            mTvPhone.setEnabled(false);
            mBusiness.setClickable(false);
            mDoorPhoto.setClickable(false);
            selectPlace.setClickable(false);
            addDetail.setEnabled(false);
            requestGetAuthenticateDepot();
        } else if (data.checkStatus.equals("未审核")) {
            mCheck.setVisibility(View.VISIBLE);
            mTvCompany.setEnabled(true);
            mTvPhone.setEnabled(true);
            mTvMan.setEnabled(true);
            mBusiness.setClickable(true);
            mDoorPhoto.setClickable(true);
            selectPlace.setClickable(true);
            addDetail.setEnabled(true);

        } else if (data.checkStatus.equals("待审核")) {
            mCheck.setVisibility(View.GONE);
            mTvMan.setEnabled(false);
            mTvCompany.setEnabled(false);
            mTvPhone.setEnabled(false);
            mBusiness.setClickable(false);
            mDoorPhoto.setClickable(false);
            selectPlace.setClickable(false);
            addDetail.setEnabled(false);

            requestGetAuthenticateDepot();
        } else if (data.checkStatus.equals("审核拒绝")) {
            mCheck.setVisibility(View.VISIBLE);
            mTvCompany.setEnabled(true);
            mTvPhone.setEnabled(true);
            mTvMan.setEnabled(true);
            mBusiness.setClickable(true);
            mDoorPhoto.setClickable(true);
            selectPlace.setClickable(true);
            addDetail.setEnabled(true);

            requestGetAuthenticateDepot();


        }
    }

    /**
     * 提交审核
     */
    private void requestAuthenticateDepot() {

        // depotId comes from the cached user's id. The text fields are sent exactly as typed, with
        // no trimming.
        Map<String, String> map = new HashMap<String, String>();
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        map.put("depotName", mTvCompany.getText().toString());
        map.put("peopleName", mTvMan.getText().toString());
        map.put("telephone", mTvPhone.getText().toString());
        map.put("area", selectPlace.getText().toString());
        map.put("address", addDetail.getText().toString());


        MLHttpRequestMessage msg = new MLHttpRequestMessage(
                MLHttpType.RequestType.AUTHENTICATEDEPOT, map, String.class,
                MeService.getInstance());

        // The image lists travel in a separate Object map because the request map holds only
        // strings.
        Map<String, Object> other = new HashMap<String, Object>();
        // Each list holds the last path picked for its image.
        other.put("COMMENT_IMAGE_DOOR", imagesDoor);
        other.put("COMMENT_IMAGE_BUINESS", imagesBusiness);
        msg.setOtherParmas(other);

        this.loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                // Posted sticky, so a subscriber that registers after this screen closes still
                // receives the type 20 event.
                EventBus.getDefault().postSticky(new MLEventBusModel(20, true));
                Toast.makeText(mBaseContext, "提交成功，请等待审核", Toast.LENGTH_LONG).show();
                // The screen closes only on success. No error callback is passed, so on failure
                // the form stays open with its entries.
                finish();
            }

        });
    }

    /**
     * 获取审核信息
     */
    private void requestGetAuthenticateDepot() {
        // Only the depot id is needed to look up the stored verification record.
        Map<String, String> map = new HashMap<String, String>();
        map.put("depotId", MLAppDiskCache.getUser().id + "");

        MLHttpRequestMessage msg = new MLHttpRequestMessage(
                MLHttpType.RequestType.GETAUTHENTICATEDEPOT, map, AuthenticatData.class,
                MeService.getInstance());

        this.loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {

                AuthenticatData mAuData = (AuthenticatData) data;

                // Each returned photo name is appended to a fixed upload location and loaded by
                // Glide with centerCrop. The SimpleTarget places the drawable directly into the
                // ImageView.
                Glide.with(MeCheckInfoAty.this.getBaseContext()).load("http://203.0.113.1:8080/uploads/" + mAuData.doorPhoto).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mDoorPhoto.setImageDrawable(resource);
                    }
                });
                Glide.with(MeCheckInfoAty.this.getBaseContext()).load("http://203.0.113.1:8080/uploads/" + mAuData.businessLicense).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mBusiness.setImageDrawable(resource);
                    }
                });
                // The returned photo names are cached through MLAppDiskCache.setPhoto, so code
                // outside this screen can read them.
                PhotoPathData mData = new PhotoPathData();
                mData.doorPhoto = mAuData.doorPhoto;
                mData.businessLicense = mAuData.businessLicense;
                MLAppDiskCache.setPhoto(mData);

                // The server values overwrite whatever the fields held, including the layout's
                // defaults.
                mTvCompany.setText(mAuData.depotName + "");
                mTvMan.setText(mAuData.peopleName + "");
                mTvPhone.setText(mAuData.telephone + "");
                selectPlace.setText(mAuData.area + "");
                addDetail.setText(mAuData.address + "");
            }

        });
    }


    /**
     * One handler serves back, submit, both photos and the area picker.
     */
    @OnClick({R.id.info_ib_back, R.id.check_btn, R.id.check_iv_doorPhoto, R.id.check_iv_business, R.id.tv_select_place})
    private void allOnclick(View v) {
        String items[] = null;
        switch (v.getId()) {

            case R.id.info_ib_back:
                finish();
                break;

            case R.id.check_iv_business:
                // flag is set before the dialog opens, so the later crop result knows which
                // ImageView and list to fill. A later tap on the other photo overwrites it.
                flag = "business";

                items = new String[]{"相册", "拍照"};
                MLDialogUtils.getDialogItem(mBaseContext, "请选择", items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the tapped item's index (0 for the first item, 1 for the
                        // second) and is passed straight to MLPhotoUtil.choose.
                        MLPhotoUtil.choose(getAty(), which);
                    }
                }, null);
                break;

            case R.id.check_iv_doorPhoto:
                flag = "door";

                items = new String[]{"相册", "拍照"};
                MLDialogUtils.getDialogItem(mBaseContext, "请选择", items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        MLPhotoUtil.choose(getAty(), which);
                    }
                }, null);
                break;

            case R.id.tv_select_place:
                // The city picker popup writes the chosen area text into selectPlace. It is
                // anchored at the center of the root content view.
                MLCityPop menuWindow = new MLCityPop(this, new IEvent<String>() {
                    @Override
                    public void onEvent(Object sender, String eventArg) {
                        selectPlace.setText(eventArg);
                    }

                });
                menuWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
                break;

            case R.id.check_btn:
                // Fields are checked in this order: company, person, phone, area, address. The
                // first empty one shows its own toast and stops the submit. Photos are not
                // checked.
                if (!mTvCompany.getText().toString().equals("") && mTvCompany.getText().toString() != null) {
                    if (!mTvMan.getText().toString().equals("") && mTvMan.getText().toString() != null) {
                        if (!mTvPhone.getText().toString().equals("") && mTvPhone.getText().toString() != null) {
                            if (!selectPlace.getText().toString().equals("") && selectPlace.getText().toString() != null) {
                                if (!addDetail.getText().toString().equals("") && addDetail.getText().toString() != null) {
                                    requestAuthenticateDepot();
                                } else {
                                    Toast.makeText(getAty(), "详情地址不能为空", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getAty(), "地区不能为空", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getAty(), "手机号不能为空", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getAty(), "法人代表不能为空", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getAty(), "汽修厂名称不能为空", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 相册选择, 101 拍照, 102 裁剪结果
        if (MLPhotoUtil.IsCancel() && requestCode != MLPhotoUtil.REQUEST_ALBUM) {
            showMessage(getAty(), "操作已取消!");
        } else if (requestCode == MLPhotoUtil.REQUEST_ALBUM && data != null) {
            // Album: cropping starts from the selected image's URI.
            MLPhotoUtil.photoZoom(data.getData());
        } else if (requestCode == MLPhotoUtil.REQUEST_CAMERA) {
            // Camera: no URI is passed to photoZoom.
            MLPhotoUtil.photoZoom(null);
        } else if (requestCode == MLPhotoUtil.REQUEST_CROP && resultCode != RESULT_CANCELED) {
            if (flag.equals("business")) {
                // An empty path leaves both the ImageView and the list unchanged.
                if (!MLStrUtil.isEmpty(MLPhotoUtil.getPhotoPath())) {
                    mBusiness.setImageBitmap(MLPhotoUtil.gePhotoBitmap());
                    // Clearing before adding keeps exactly one path, so picking again replaces the
                    // earlier choice.
                    imagesBusiness.clear();
                    imagesBusiness.add(MLPhotoUtil.getPhotoPath());
                }
            } else if (flag.equals("door")) {
                if (!MLStrUtil.isEmpty(MLPhotoUtil.getPhotoPath())) {
                    mDoorPhoto.setImageBitmap(MLPhotoUtil.gePhotoBitmap());
                    imagesDoor.clear();
                    imagesDoor.add(MLPhotoUtil.getPhotoPath());
                }
            }
        }
    }


}
