/*
 * Performs the blocking HTTP work for service classes: form-encoded POST of a request's
 * parameters, multipart image upload, and unwrapping of the shared response envelope.
 * getCommentResponse calls post, then result checks the outer state and inner code and returns the
 * inner res object. Its data field is then turned into a String, Boolean, model or list. Transport
 * failures become MLHttpException with a fixed message, envelope errors carry the server's msg,
 * and JSON errors become MLParserException. Every call waits on the network, so it must not run on
 * the Android main thread.
 */
package cn.bc.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bc.http.APIConstants;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.http.ZMParserResponse;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

/**
 * 各业务服务的基类：POST 表单、上传图片、解析返回
 * 返回格式 {"state":1,"msg":..,"res":{"code":40000,"msg":..,"data":..}}
 */
public class BaseHttpService {

    /**
     * Applied to both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Success code expected inside res; getCommentResponse also returns it as the result when data
     * is null.
     */
    private static final int CODE_OK = 40000;

    /**
     * 把请求参数 POST 到 API_URL + 请求类型名，返回应答文本
     */
    public String post(MLHttpRequestMessage httpMessage, Class cls) throws MLHttpException {
        // Parameters become key=value pairs joined by &, each side URL-encoded as UTF-8, in the
        // map's iteration order; for example {name: "a b", id: "7"} can give "name=a+b&id=7".
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : httpMessage.getStringParams().entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // The endpoint is API_URL followed by the enum constant's name, so renaming a
            // RequestType constant changes the URL it posts to.
            HttpURLConnection conn = open(APIConstants.API_URL + httpMessage.getHttpType().name());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (IOException e) {
            // Every IO failure, including a non-200 status raised by read, reaches the caller with
            // this same generic message.
            throw new MLHttpException("网络连接失败，请稍后重试");
        }
    }

    /**
     * 上传图片（multipart，每个文件一段，名为 file），返回服务器保存的文件名
     */
    public List<String> postAttach(String url, List<String> filePaths) throws MLHttpException {
        // An empty list is rejected before any connection is opened.
        if (filePaths.isEmpty()) {
            throw new MLHttpException("请选择图片");
        }
        // The millisecond timestamp makes the boundary differ from call to call.
        String boundary = "----MLBoundary" + System.currentTimeMillis();
        String ret;
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            for (String path : filePaths) {
                File file = new File(path);
                // The content type is guessed from the file name's extension; unknown extensions
                // fall back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // Each part is "--boundary", a Content-Disposition header with field name file and
                // the file's name, a Content-Type header, a blank line, then the raw bytes and
                // CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by "--" closes the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            ret = read(conn);
        } catch (IOException e) {
            throw new MLHttpException("图片上传失败");
        }
        try {
            // result may throw MLHttpException with the server's msg. Otherwise res.data must be a
            // JSON array of strings, one per uploaded file; a missing or non-array data is a
            // JSONException, reported as an upload failure.
            JSONArray data = result(ret).getJSONArray("data");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < data.length(); i++) {
                names.add(data.getString(i));
            }
            return names;
        } catch (JSONException e) {
            throw new MLHttpException("图片上传失败");
        }
    }

    /**
     * 解析返回：data 为空时返回 40000；列表用 parserListResponse；
     * 结果类 String 返回文本，Boolean 返回布尔值，其它按模型解析
     */
    public <T> Object getCommentResponse(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        String ret = post(httpMessage, httpMessage.getClsResult());
        Class cls = httpMessage.getClsResult();
        try {
            JSONObject res = result(ret);
            // isNull is true for a missing key and for JSON null, and either case yields the
            // Integer 40000 instead of a parsed object.
            if (res.isNull("data")) {
                return CODE_OK;
            }
            Object data = res.get("data");
            // A list is parsed only when the request was flagged with setResList and data really
            // is an array. An unflagged array falls through to the checks below.
            if (httpMessage.isResList() && data instanceof JSONArray) {
                return ZMParserResponse.parserListResponse(MLHttpType.ResponseType.JSON, data.toString(), cls);
            }
            if (cls == null || cls == String.class) {
                // With no result class, or String, a JSON string is returned as it is, and an
                // object or array as its JSON text.
                return data instanceof String ? data : data.toString();
            }
            if (cls == Boolean.class) {
                // Reads data again as a boolean; org.json also accepts the strings "true" and
                // "false", and anything else throws JSONException.
                return res.getBoolean("data");
            }
            // Any other class is parsed by Gson, which fills only @Expose fields.
            return ZMParserResponse.parserResponse(MLHttpType.ResponseType.JSON, data.toString(), cls);
        } catch (JSONException e) {
            throw new MLParserException(e.getMessage());
        }
    }

    /**
     * state!=1 或 code!=40000 时抛出带服务器提示的异常，否则返回 res
     */
    private JSONObject result(String ret) throws JSONException, MLHttpException {
        // Checks run in this order: malformed JSON or a missing state, res or code throws
        // JSONException; state other than 1 throws with the outer msg; code other than 40000
        // throws with the inner msg.
        JSONObject jb = new JSONObject(ret);
        if (jb.getInt("state") != 1) {
            throw new MLHttpException(jb.optString("msg"));
        }
        JSONObject res = jb.getJSONObject("res");
        if (res.getInt("code") != CODE_OK) {
            throw new MLHttpException(res.optString("msg"));
        }
        return res;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        // doOutput together with POST makes getOutputStream send a request body.
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private String read(HttpURLConnection conn) throws IOException {
        try {
            // A non-200 status is turned into an IOException so callers treat it as a network
            // failure; the finally block disconnects on every path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
