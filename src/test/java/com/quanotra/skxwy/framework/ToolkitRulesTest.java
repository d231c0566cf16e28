/*
 * Checks two list helpers on plain objects. LetterComparator and SearchFilterUtil index Chinese
 * project names by pinyin initial. SimpleTreeAdapter shows FileBean rows as an expandable tree in
 * a ListView and hands leaf clicks to a listener.
 */
package com.quanotra.skxwy.framework;

import android.widget.ListView;

import com.quanotra.skxwy.adapter.SimpleTreeAdapter;
import com.quanotra.skxwy.entity.FileBean;
import com.quanotra.skxwy.framework.view.select.LetterComparator;
import com.quanotra.skxwy.framework.view.select.SearchFilterUtil;
import com.quanotra.skxwy.framework.view.select.SortLetter;
import com.quanotra.skxwy.treeview.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The letter index of the project lists and the knowledge tree. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitRulesTest {

    private static SortLetter letter(String name) {
        SortLetter s = new SortLetter();
        s.setName(name);
        return s;
    }

    @Test
    public void namesSortByPinyinLetterWithOthersLast() {
        // Only names are set, and the expected output shows the letter is derived from them: B for
        // 北 and 碧, Y for 阳, and # for a name starting with a digit.
        List<SortLetter> list = new ArrayList<>(Arrays.asList(letter("阳光小区"), letter("1号院"),
                letter("北辰花园"), letter("碧水苑")));
        Collections.sort(list, new LetterComparator());
        List<String> names = new ArrayList<>();
        for (SortLetter s : list) {
            names.add(s.getSortLetter() + s.getName());
        }
        // # sorts after every letter, although '#' comes before 'A' in character order.
        assertEquals(Arrays.asList("B北辰花园", "B碧水苑", "Y阳光小区", "#1号院"), names);
        // parseName yields the first pinyin letter of each character.
        assertEquals("ygxq", SearchFilterUtil.getInstance().parseName("阳光小区", null));
    }

    private static FileBean bean(String id, String parent, String name) {
        FileBean b = new FileBean();
        b.set_id(id);
        b.setParentId(parent);
        b.setName(name);
        return b;
    }

    @Test
    public void treeExpandsAndCollapsesAndOpensALeaf() throws Exception {
        ListView tree = new ListView(RuntimeEnvironment.getApplication());
        SimpleTreeAdapter<FileBean> adapter = new SimpleTreeAdapter<>(tree, RuntimeEnvironment.getApplication(),
                Arrays.asList(bean("1", "0", "制度"), bean("2", "1", "安全"), bean("3", "2", "消防")), 0);
        final List<String> opened = new ArrayList<>();
        adapter.setOnTreeNodeClickListener((Node node, int position) -> opened.add(node.getName()));
        tree.setAdapter(adapter);

        assertEquals(1, adapter.getCount());
        tree.performItemClick(null, 0, 0);
        assertEquals(2, adapter.getCount());
        tree.performItemClick(null, 1, 1);
        assertEquals(3, adapter.getCount());
        // Clicking the childless node 3 reaches the listener with its name.
        tree.performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList("消防"), opened);
        // Collapsing the root also hides its expanded descendants, so the count drops from 3
        // straight to 1.
        tree.performItemClick(null, 0, 0);
        assertEquals(1, adapter.getCount());
    }
}
