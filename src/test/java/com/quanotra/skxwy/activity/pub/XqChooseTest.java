/*
 * A single test of the project chooser. It stores a user, sets a project-list reply with two
 * projects, opens the chooser for type "AppWyOB" and taps the first row. It then checks that the
 * stored choice for that type is the tapped project and that the chooser closes.
 */
package com.quanotra.skxwy.activity.pub;

import android.content.Intent;
import android.widget.ListView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing the project a module works on. */
@RunWith(RobolectricTestRunner.class)
public class XqChooseTest {

    @Test
    public void theTappedRowIsTheProjectThatIsStored() throws Exception {
        // try-with-resources closes the run even when an assertion fails.
        try (AppRun run = new AppRun()) {
            AppRun.laterLaunch();
            User user = new User();
            user.setTokenId("t-1");
            user.save();
            run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                    + "{\"xqId\":\"x-y\",\"xqName\":\"阳光小区\",\"xqFLetter\":\"ygxq\"},"
                    + "{\"xqId\":\"x-b\",\"xqName\":\"北辰花园\",\"xqFLetter\":\"bchy\"}]}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqChooseActivity.class)
                    .putExtra("type", "AppWyOB");
            XqChooseActivity choose = AppRun.open(XqChooseActivity.class, intent);
            AppRun.request(choose, "/rest/wy/user/getMgrXqList");

            ListView rows = choose.findViewById(R.id.lv_xq);
            // Position 0 holds the reply's second project, so the rows are not in reply order; its
            // xqFLetter comes first alphabetically.
            rows.performItemClick(null, 0, 0);

            // The choice is looked up by its type column, so each module keeps its own chosen
            // project.
            AssestChoose chosen = DataSupport.where("type=?", "AppWyOB").findFirst(AssestChoose.class);
            assertEquals("北辰花园", chosen.getXqName());
            assertEquals("x-b", chosen.getXqId());
            assertTrue(choose.isFinishing());
        }
    }
}
