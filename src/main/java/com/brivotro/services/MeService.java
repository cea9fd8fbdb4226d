/*
 * Sends profile requests, first uploading any attached images that the request type needs. For
 * ME_INFO_HEAD, the image list is uploaded and the first returned id goes into headPic. For
 * AUTHENTICATEDEPOT, two lists are uploaded into doorPhoto and businessLicense; if an upload
 * fails, the photos stored in MLAppDiskCache are used instead. Every branch then hands the
 * modified message to the inherited getCommentResponse.
 */
package com.brivotro.services;

import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

import java.util.List;

//我的
public class MeService extends BaseHttpService implements IWebService {


    /**
     * Created lazily by getInstance and shared afterward.
     */
    public static MeService INSTANCE;

    public static MeService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MeService();
        }
        return INSTANCE;
    }

    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        Object result = null;
        switch (httpMessage.getHttpType()) {
            // 上传头像
            case ME_INFO_HEAD:
                // Read from the other params map under COMMENT_LOGO_IMAGE; when it is absent, the
                // request goes out without a headPic entry.
                List<String> mDataImage = (List<String>) httpMessage
                        .getOtherParmas("COMMENT_LOGO_IMAGE");

                if (mDataImage != null) {
                    List<String> imageId = postAttach(
                            "http://203.0.113.10:8080/fileUpload/file/uploadImages",
                            mDataImage);
                    // Only the first returned id is used, so one picture is expected; an empty id
                    // list would make get(0) throw IndexOutOfBoundsException.
                    httpMessage.getStringParams().put("headPic",
                            imageId.get(0));
                }
                result = getCommentResponse(httpMessage);
                break;
            case AUTHENTICATEDEPOT:
                List<String> mDataImageDoor = (List<String>) httpMessage
                        .getOtherParmas("COMMENT_IMAGE_DOOR");
                List<String> mDataImageBusiness = (List<String>) httpMessage
                        .getOtherParmas("COMMENT_IMAGE_BUINESS");

                // Uploads happen only when both lists are present; if either is null, neither
                // photo parameter is set here.
                if (mDataImageDoor != null && mDataImageBusiness != null) {
                    try {
                        // If the second upload fails, doorPhoto already holds the new id, but the
                        // catch overwrites it with the cached value.
                        List<String> imageIdDoor = postAttach(
                                "http://203.0.113.10:8080/fileUpload/file/uploadImages",
                                mDataImageDoor);
                        httpMessage.getStringParams().put("doorPhoto",
                                imageIdDoor.get(0));

                        List<String> imageIdBusiness = postAttach(
                                "http://203.0.113.10:8080/fileUpload/file/uploadImages",
                                mDataImageBusiness);
                        httpMessage.getStringParams().put(
                                "businessLicense", imageIdBusiness.get(0));
                    } catch (MLHttpException e) {
                        // upload failed: fall back to the cached photos
                        if (MLAppDiskCache.getPhoto() == null || MLAppDiskCache.getPhoto().doorPhoto.equals("")
                                || MLAppDiskCache.getPhoto().businessLicense.equals("")) {
                            // Thrown when there is no cached photo or either cached value is
                            // empty, so the request is not sent without both images.
                            throw new MLHttpException("图片不能为空");
                        }
                        // Both fields come from the cache together. Only MLHttpException reaches
                        // this fallback, and other exceptions propagate.
                        httpMessage.getStringParams().put("doorPhoto",
                                MLAppDiskCache.getPhoto().doorPhoto);
                        httpMessage.getStringParams().put("businessLicense",
                                MLAppDiskCache.getPhoto().businessLicense);

                    }

                }
                result = getCommentResponse(httpMessage);
                break;

            default:
                result = getCommentResponse(httpMessage);
                break;
        }

        return result;
    }

}
