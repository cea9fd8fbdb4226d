/*
 * Calls the app's HTTP helper, its user disk cache and its image-file cleaner directly, with no
 * activity on screen. send hooks a message's success and error callbacks to the two slots of
 * answer, passes the message to MLHttpRequestUtils.loadData and then calls settle(), and only
 * after that do the tests read the slots. The first test sends two login messages, and since send
 * never clears a slot, the test clears one itself between them. The last two tests check that a
 * user survives a rebuilt cache and that cleanDir removes the oldest file.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivotro.model.CategoryData;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.CmService;
import com.brivotro.services.ShopService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bc.base.APP;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.utils.MLStrUtil;
import cn.ml.base.widget.photoGallery.FileCacheManager;

public class FrameworkTest extends AppTestBase {

    /**
     * Slot 0 keeps the last success payload and slot 1 the last error payload. JUnit makes a new
     * instance for each test, so the slots start empty in every test but keep their values from
     * one send to the next within a test.
     */
    private final Object[] answer = new Object[2];

    private void send(MLHttpRequestMessage msg) {
        msg.setHttpResultSuccess(new IHttpResultSuccess() {
            public void success(MLHttpType.RequestType type, Object obj) {
                answer[0] = obj;
            }
        });
        msg.setHttpResultError(new IHttpResultError() {
            public void error(MLHttpType.RequestType type, Object obj) {
                answer[1] = obj;
            }
        });
        MLHttpRequestUtils.loadData(RuntimeEnvironment.getApplication(), null, msg);
        settle();
    }

    private MLHttpRequestMessage login(String pwd) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", "13800000001");
        // The password goes out as MLStrUtil.MD5 of the typed text, so the right and wrong
        // passwords differ only in that hash.
        map.put("password", MLStrUtil.MD5(pwd));
        // UserInfoData.class is the type the answer is parsed into, which is why the test can cast
        // answer[0] to UserInfoData.
        return new MLHttpRequestMessage(MLHttpType.RequestType.USERLOGIN, map, UserInfoData.class,
                CmService.getInstance());
    }

    @Test
    public void loginAnswersTheUserAndAWrongPasswordTheServersMessage() {
        send(login("123456"));
        UserInfoData user = (UserInfoData) answer[0];
        assertEquals(1, user.id);
        assertEquals("u1", user.hxLoginId);
        assertNull(answer[1]);

        // Without clearing slot 0, the assertNull below would still see the first login's user and
        // could not show that the wrong password gave no success.
        answer[0] = null;
        send(login("654321"));
        assertNull(answer[0]);
        assertEquals("用户名或密码错误", ((MLHttpError) answer[1]).errorMessage);
    }

    @Test
    public void aListRequestParsesAList() {
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.CATEGORYDATALIST,
                new HashMap<String, String>(), CategoryData.class, ShopService.getInstance());
        // With setResList(true) the answer arrives as a List of CategoryData instead of one
        // object, so answer[0] is cast to List.
        msg.setResList(true);
        send(msg);
        List<?> list = (List<?>) answer[0];
        assertFalse(list.isEmpty());
        assertTrue(list.get(0) instanceof CategoryData);
        assertFalse(((CategoryData) list.get(0)).name.isEmpty());
    }

    @Test
    public void theCacheKeepsAUserForANewApp() {
        cacheUser("13800000001", "123456");
        // a restart: the cache is built anew over the same files
        APP.aCache = null;
        ((APP) RuntimeEnvironment.getApplication()).onCreate();
        // The cache reference was nulled and onCreate ran again, so these values could only come
        // back from the files on disk.
        assertEquals("13800000001", MLAppDiskCache.getUser().phone);
        assertEquals("123456", MLAppDiskCache.getUser().pwd);
    }

    @Test
    public void cleanDirDeletesTheOldestPast30MB() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imgs");
        // The directory does not exist yet, so this call must return without throwing, or the test
        // fails here.
        FileCacheManager.cleanDir(dir); // not made yet: nothing to clean
        dir.mkdirs();
        byte[] mb = new byte[1024 * 1024];
        List<File> files = new ArrayList<File>();
        // Four files of 8 MB each come to 32 MB, which is past 30 MB. Deleting the oldest one
        // leaves 24 MB, so one deletion is enough.
        for (int i = 0; i < 4; i++) {
            File f = new File(dir, "f" + i);
            FileOutputStream out = new FileOutputStream(f);
            for (int k = 0; k < 8; k++) {
                out.write(mb);
            }
            out.close();
            // The modification times are 1,000,000 ms times (i + 1), which makes f0 the oldest and
            // f3 the newest. That is why only f0 is expected to go.
            f.setLastModified(1000000L * (i + 1));
            files.add(f);
        }
        FileCacheManager.cleanDir(dir);
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists() && files.get(2).exists() && files.get(3).exists());
    }
}
