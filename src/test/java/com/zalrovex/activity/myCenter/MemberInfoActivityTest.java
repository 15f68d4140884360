/*
 * Tests the member info screen. setUp logs in member "1" with PHONE, taps the avatar on the "my"
 * tab and waits for the server's name "张伟". Each change goes through MyCenterSteps.open, which
 * taps a view and builds the activity the tap started. returnResult then hands that screen's
 * result back, and afterwards the info screen, LoginUserInfo or the server's member record reflect
 * the saved value. The avatar tests play the gallery, camera and crop apps by feeding results
 * through shadowOf(...).receiveResult, then check what the server stored or the image loader
 * cached. NATIVE graphics mode makes bitmaps hold real pixels, so the colour checks can read them.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.myCenter.MyCenterSteps.open;
import static com.zalrovex.activity.myCenter.MyCenterSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrovex.R;
import com.zalrovex.activity.homePage.recommend.RecommendNewActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myInfo.MemberInfoActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicInfoActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicInfoRuleActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicManageActivity;
import com.zalrovex.activity.myCenter.myInfo.name.MemberNameChanageActivity;
import com.zalrovex.activity.myCenter.myInfo.name.NickNameChanageActivity;
import com.zalrovex.activity.myCenter.myInfo.picture.MemberPictureChangeActivity;
import com.zalrovex.activity.myCenter.myInfo.sex.MemberSexChangeActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceShareIntroduceActivity;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.server.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberInfoActivityTest
{
    private BackendServer server;

    /**
     * The screen under test, opened again in every setUp.
     */
    private MemberInfoActivity info;

    @Before
    public void setUp()
    {
        server = server();
        com.zalrovex.AppTestSupport.logIn("1", PHONE);
        MainActivity main = MyCenterSteps.myCenter();
        info = open(main, main.findViewById(R.id.memberImage), MemberInfoActivity.class);
        // The name arrives from the server asynchronously.
        waitFor(() -> "张伟".equals(text(R.id.memberName)));
    }

    private String text(int id)
    {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** Types value into the edit screen that the view of the member info opens, and saves it */
    private void edit(int id, Class<? extends Activity> type, String value)
    {
        Activity screen = open(info, info.findViewById(id), type);
        ((EditText) screen.findViewById(R.id.editValueView)).setText(value);
        click(screen.findViewById(R.id.headRightImage));
        // Finishing shows the save was accepted; a refused value leaves the screen open, as the
        // empty-name test checks.
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so without this
        // call the info screen would never see the change.
        returnResult(screen, info);
    }

    @Test
    public void nameNicknameSexAndAvatarAreSavedAndShownOnReturn()
    {
        // This record is updated in place by the saves, so reading it after the edits shows the
        // stored name.
        Map<String, Object> member = server.state().member("1");
        edit(R.id.memberName, MemberNameChanageActivity.class, "李雷");
        waitFor(() -> "李雷".equals(text(R.id.memberName)));
        edit(R.id.nickName, NickNameChanageActivity.class, "雷雷");
        waitFor(() -> "雷雷".equals(text(R.id.nickName)));
        assertEquals("李雷", member.get("NAME"));
        // The nickname is checked in the local login singleton, while the name is checked on the
        // server.
        assertEquals("雷雷", LoginUserInfo.getInstance().getLoginUserInfo().getNickName());

        MemberSexChangeActivity sex = open(info, info.findViewById(R.id.memberSex), MemberSexChangeActivity.class);
        click(sex.findViewById(R.id.sexWoman));
        returnResult(sex, info);
        waitFor(() -> "女".equals(text(R.id.memberSex)));

        // the avatar: the host's gallery gives a picture, its crop screen hands back the bitmap
        MemberPictureChangeActivity picture = open(info, info.findViewById(R.id.memberImage), MemberPictureChangeActivity.class);
        click(picture.findViewById(R.id.picButton));
        // The picture button's first start is the gallery pick.
        Intent pick = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A content URI as the gallery's answer makes the screen go on to ask for a crop.
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(picture).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app's answer: a 250 by 250 blue bitmap under the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(picture).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        click(picture.findViewById(R.id.headRightImage));
        returnResult(picture, info);
        // The upload is done once the address moves off head1.png, to a new name that starts with
        // head1_.
        waitFor(() -> !LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic().endsWith("/head1.png"));
        assertTrue(LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic().startsWith(server.baseUrl() + "/pic/head1_"));
        // the screen shows the uploaded picture, which the server keeps at that address (not the blue-grey placeholder)
        String url = LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic();
        MemoryCacheAware<String, Bitmap> shown = ImageLoader.getInstance().getMemoryCache();
        waitFor(() -> shown.keys().stream().anyMatch(k -> k.startsWith(url)));
        Bitmap avatar = shown.get(shown.keys().stream().filter(k -> k.startsWith(url)).findFirst().get());
        // Pure blue has a red channel of 0; a limit of 40 leaves some margin yet rejects any
        // colour with more red.
        assertTrue(Color.red(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)) < 40);

        CicInfoActivity cicInfo = open(info, info.findViewById(R.id.memberGradeView), CicInfoActivity.class);
        // The grade view opens CicInfoActivity, whose content text must not be empty.
        assertFalse(((TextView) cicInfo.findViewById(R.id.contentView)).getText().toString().isEmpty());
    }

    @Test
    public void theAvatarFromTheCameraIsCroppedAndUploaded() throws Exception
    {
        // Storage is marked mounted before the camera button is tapped, since the camera is told
        // to write to a file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MemberPictureChangeActivity picture = open(info, info.findViewById(R.id.memberImage), MemberPictureChangeActivity.class);
        click(picture.findViewById(R.id.camButton));
        Intent camera = shadowOf(picture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // a cancelled camera leads to no crop
        shadowOf(picture).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Null here means no crop screen was started.
        assertNull(shadowOf(picture).getNextStartedActivity());
        // the camera writes its photo where it was asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A few bytes are enough: the screen only needs a file at the EXTRA_OUTPUT path.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(picture).getNextStartedActivity();
        // The crop is asked for on the file URI of that photo.
        assertEquals(Uri.fromFile(photo), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(picture).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The temporary photo is deleted once the crop result arrives.
        assertFalse(photo.exists());
        click(picture.findViewById(R.id.headRightImage));
        returnResult(picture, info);
        waitFor(() -> !LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic().endsWith("/head1.png"));
        String url = LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic();
        // The server keeps pictures by the last path segment: ".../pic/head1_x.jpg" is looked up
        // as "head1_x.jpg".
        byte[] jpeg = server.state().pictures.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // At the centre (125, 125) of the 250-pixel crop, red above 200 and blue below 40 show
        // that the red crop was uploaded.
        assertTrue(Color.red(uploaded.getPixel(125, 125)) > 200 && Color.blue(uploaded.getPixel(125, 125)) < 40);
    }

    @Test
    public void aNicknameWithAQuoteSurvivesTheNextStart()
    {
        // The quote checks that the saved login keeps the nickname through storing and reading
        // back.
        edit(R.id.nickName, NickNameChanageActivity.class, "雷\"雷");
        waitFor(() -> "雷\"雷".equals(text(R.id.nickName)));
        // the next start reads the login back from the settings
        LoginUserInfo.getInstance().clear();
        LoginUserInfo.initInstance(info.getApplicationContext());
        assertTrue(LoginUserInfo.getInstance().isLogin());
        assertEquals("雷\"雷", LoginUserInfo.getInstance().getLoginUserInfo().getNickName());
    }

    @Test
    public void anEmptyNameIsRefusedAsMyEditTextSays()
    {
        MemberNameChanageActivity name = open(info, info.findViewById(R.id.memberName), MemberNameChanageActivity.class);
        ((EditText) name.findViewById(R.id.editValueView)).setText("  ");
        click(name.findViewById(R.id.headRightImage));
        waitForToast("内容不能为空");
        // The refused screen stays open.
        assertFalse(name.isFinishing());
    }

    @Test
    public void theCicPageOpensItsRulesWhoseLinksOpenRecommendAndTheShareIntroduction() throws Exception
    {
        // CicManageActivity is the home page's "车检卡" icon
        CicManageActivity cic = Robolectric.buildActivity(CicManageActivity.class).setup().get();
        CicInfoRuleActivity rule = open(cic, cic.findViewById(R.id.moreView), CicInfoRuleActivity.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) rule.findViewById(R.id.webView));
        // The rules page is loaded from the app's assets.
        assertEquals("file:///android_asset/cic_rule.html", web.getLastLoadedUrl());
        // The "\A" delimiter makes Scanner return the whole asset as one token.
        String html = new java.util.Scanner(rule.getAssets().open("cic_rule.html"), "UTF-8").useDelimiter("\\A").next();
        // The page calls both methods of the object registered as myObject.
        assertTrue(html.contains("myObject.toRecommend()") && html.contains("myObject.toBuy()"));
        ((CicInfoRuleActivity.MyObject) web.getJavascriptInterface("myObject")).toRecommend();
        // toRecommend starts RecommendNewActivity.
        assertEquals(RecommendNewActivity.class.getName(), shadowOf(rule).getNextStartedActivity().getComponent().getClassName());
        ((CicInfoRuleActivity.MyObject) web.getJavascriptInterface("myObject")).toBuy();
        Intent intent = shadowOf(rule).getNextStartedActivity();
        assertEquals(MyServiceShareIntroduceActivity.class.getName(), intent.getComponent().getClassName());
        // Building the share introduction from that intent checks that it sets up without
        // throwing.
        Robolectric.buildActivity(MyServiceShareIntroduceActivity.class, intent).setup();
    }
}
