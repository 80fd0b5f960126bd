package com.belvono.mono.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.share.builder.MeowShareObjectBuilder;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * Sharing a meow from the share button of its card. The share sheet copies the link, hands
 * title and link to other apps, and builds the poster picture and the texts for WeChat, Weibo and
 * QQ, which are not installed here (WeChat says so, QQ cancels, Weibo takes the message and
 * answers nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShareMeowTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static Activity shareSheet(Activity list) {
        Acting.tap(Acting.card(list, "用旧报纸做的灯笼。").findViewById(R.id.btn_share));
        return Screens.next(list);
    }

    @Test
    public void sharesAMeowFromItsCard() {
        Acting.signIn(Acting.SHITOU);
        Activity list = Acting.discussions();
        String link = Screens.backend().root() + "/g/meow/1205/";

        Activity sheet = shareSheet(list);
        assertTrue(Screens.texts(sheet.getWindow().getDecorView()).containsAll(
                Arrays.asList("微信好友", "朋友圈", "QQ", "微博", "复制链接", "更多")));
        sheet.findViewById(R.id.share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(sheet.isFinishing());

        // "More" hands the title and the link to the apps that take text.
        sheet = shareSheet(list);
        sheet.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("纸灯笼 " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sheet.isFinishing());

        sheet = shareSheet(list);
        sheet.findViewById(R.id.share_wechat).performClick();
        Acting.waitForTip("未安装微信客户端，请先安装");
        assertTrue(sheet.isFinishing());

        // Weibo gets the title, the text and the link, with the card's poster as its picture.
        sheet = shareSheet(list);
        sheet.findViewById(R.id.share_weibo).performClick();
        assertTrue(sheet.isFinishing());
        WeiboMultiMessage message = MeowShareObjectBuilder.getBuilder().getMessageForWeibo();
        assertEquals("「纸灯笼」用旧报纸做的灯笼。: " + link + " (来自@MONO猫弄)", message.textObject.text);
        assertNotNull(message.imageObject);

        // QQ gets the poster as a picture file, which is removed once QQ answers (cancelled here).
        sheet = shareSheet(list);
        View qq = sheet.findViewById(R.id.share_qq_or_qzone);
        qq.performClick();
        Acting.waitForTip("分享已取消");
        File pictures = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "mono");
        assertTrue(pictures.isDirectory());
        assertEquals(0, pictures.list().length);
        Screens.waitUntil(sheet::isFinishing);

        // No share was accepted, so none is reported.
        assertEquals(0, Acting.stored("stats", s -> s.toString().contains("share_content")).size());
    }
}
