/*
 * Drives the rehab-log questionnaire screens under Robolectric against the test server. The first
 * test opens the log screen for customer 101 and walks from the category list to the paper list to
 * the question page. It then checks the minimum- and maximum-selection messages on submit and
 * reads the stored archive record back from server state to compare the answers JSON. The second
 * test opens a question page for a paper id the server lacks and checks the toast and the empty
 * page. The helpers read and tap list rows and find views by their exact text.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** 诊疗日志 → 康复日志: a questionnaire of category group 4 is answered and stored for the customer. */
public class RehabLogJobTest extends JobTestBase {

    /**
     * Builds a new row view for each adapter position with getView(i, null, list), so every row is
     * read, including ones not laid out; each row must hold a TextView under id.
     */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The freshly built row view is passed as the clicked view and the position doubles as the row
     * id; idling the main looper then runs work posted by the click.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first in child order, returning the first view whose text equals exactly; null when
     * none matches, so the chained performClick calls below fail with a NullPointerException if a
     * label is missing.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void answersOfAKneePaperAreStoredForTheCustomer() throws Exception {
        logIn("13800000001", "123456");
        ZhenLiaoRiZhiActivity log = Robolectric.buildActivity(ZhenLiaoRiZhiActivity.class,
                new android.content.Intent().putExtra("user_id", 101)).setup().get();
        log.findViewById(R.id.ly_kangfuriz).performClick();
        EvaluationListActivity categories = next(log, EvaluationListActivity.class);
        final ListView list = (ListView) categories.findViewById(R.id.listview);
        idleUntil("the categories", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        assertEquals(Arrays.asList("骨关节康复", "老年综合评估"), texts(list, R.id.item_evaluation_title));
        click(list, 0);
        EvaluationList2Activity papers = next(categories, EvaluationList2Activity.class);
        ListView paperList = (ListView) papers.findViewById(R.id.listview);
        assertEquals(Arrays.asList("膝关节功能评分", "跌倒风险评估"), texts(paperList, R.id.item_evaluation_title));
        // Lowering the second question's max_select to 2 before the paper is fetched lets the
        // over-limit message be reached with three choices; the finally block restores 4 even when
        // the wait fails.
        JsonObject actions = server.state().papers.get(0).getAsJsonArray("questions").get(1).getAsJsonObject();
        actions.addProperty("max_select", 2);
        click(paperList, 0);
        final ListActivity paper = next(papers, ListActivity.class);
        try {
            idleUntil("the questions", new Callable<Boolean>() {
                public Boolean call() {
                    return ((LinearLayout) paper.findViewById(R.id.content)).getChildCount() == 3;
                }
            });
        } finally {
            actions.addProperty("max_select", 4);
        }
        View content = paper.findViewById(R.id.content);
        paper.findViewById(R.id.submit).performClick();
        // Nothing has been answered yet, so submit stops at question 1's minimum.
        assertEquals("第1题至少选择1项", ShadowToast.getTextOfLatestToast());
        byText(content, "轻度疼痛").performClick();
        byText(content, "独立行走").performClick();
        View other = byText(content, "其他");
        other.performClick();
        // The free-text field for "其他" is the sibling right after the option in the same parent,
        // and clicking the option makes it visible.
        ViewGroup options = (ViewGroup) other.getParent();
        EditText otherText = (EditText) options.getChildAt(options.indexOfChild(other) + 1);
        assertEquals(View.VISIBLE, otherText.getVisibility());
        otherText.setText("扶拐杖可走十分钟");
        // The third question takes free text, and its first segment child is the EditText.
        ViewGroup third = (ViewGroup) ((ViewGroup) content).getChildAt(2).findViewById(R.id.segment_content);
        ((EditText) third.getChildAt(0)).setText("晨起关节僵硬");
        byText(content, "下蹲").performClick();
        paper.findViewById(R.id.submit).performClick();
        assertEquals("第2题最多选择2项", ShadowToast.getTextOfLatestToast());
        byText(content, "下蹲").performClick();
        // Records created by the submission get ids from this value upward, and datatype 1 picks
        // the questionnaire record among them.
        int before = server.state().nextId;
        paper.findViewById(R.id.submit).performClick();
        idleUntil("the submission", new Callable<Boolean>() {
            public Boolean call() {
                return paper.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject record = null;
        for (JsonObject r : server.state().archives) {
            if (r.get("id").getAsInt() >= before && r.get("datatype").getAsInt() == 1) record = r;
        }
        assertEquals(101, record.get("belonger_id").getAsInt());
        assertEquals(1, record.get("creator_id").getAsInt());
        JsonObject stored = JsonParser.parseString(record.get("content").getAsString()).getAsJsonObject();
        // Question 8012 carries two options, the second with text_expand from the "其他" field, and
        // question 8013 stores its text as text_answer.
        assertEquals("[{\"id\":8011,\"options\":[{\"id\":80112}]},"
                + "{\"id\":8012,\"options\":[{\"id\":80121},{\"id\":80124,\"text_expand\":\"扶拐杖可走十分钟\"}]},"
                + "{\"id\":8013,\"text_answer\":\"晨起关节僵硬\"}]", stored.get("answers").toString());
    }

    @Test
    public void anUnknownPaperShowsTheServersMessageAndNoSubmitButton() throws Exception {
        logIn("13800000001", "123456");
        // The page is opened directly with paper id 999, which the server has no paper for, so its
        // reply is a failure message.
        final ListActivity paper = Robolectric.buildActivity(ListActivity.class, new android.content.Intent()
                .putExtra("id", 999).putExtra("title", "量表").putExtra("user_id", 101).putExtra("navpath", "4-71"))
                .setup().get();
        idleUntil("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("量表不存在", ShadowToast.getTextOfLatestToast());
        // A failed load leaves the submit button hidden and adds no question views.
        assertFalse(paper.findViewById(R.id.submit).isShown());
        assertEquals(0, ((LinearLayout) paper.findViewById(R.id.content)).getChildCount());
    }
}
