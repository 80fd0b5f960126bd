package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Q9, explore v1: a column (collection) page, its header and the meows it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ColumnsContentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheColumnAndItsMeows() {
        Acting.signIn("1002");
        Activity screen = Acting.open(from -> ColumnsContentActivity.launchCollectionContentActivity(from, 9331));
        ListView list = screen.findViewById(R.id.collection_content_list);
        // The header and the column's two meows.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        assertEquals("海边的黄昏", ((Meow) list.getAdapter().getItem(1)).title);
        assertEquals("街角的旧书店", ((Meow) list.getAdapter().getItem(2)).title);
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("看见远方"));
        assertTrue(texts.toString(), texts.contains("共2篇内容"));
        assertTrue(texts.toString(), texts.contains("海边的黄昏"));
    }
}
