/*
 * Robolectric tests that drive the message screens against the shared test server held in the
 * inherited server field, whose State keeps themes, details and alerts as lists of Gson objects.
 * Each test appends its own rows to those lists, logs in, opens a screen and then polls through
 * idleUntil until list rows, visibility or a toast reach the expected value, then asserts on
 * views, started intents and server data. Row helpers read the adapter behind each
 * PullToRefreshListView, keep only items of a given bean class, and build row views fresh from the
 * adapter to click them. The two @Before methods and the @After method bracket every test: the
 * tables are deep-copied under the server lock, three read flags are cleared, and afterwards the
 * copies replace whatever the test and the app changed.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.MsgAlertListResult.MsgAlertListData;
import com.zennevo.columbusserver.bean.response.MsgCustomerListResult.MsgCustomerListData;
import com.zennevo.columbusserver.bean.response.MsgDetailResult.MsgDetailData;
import com.zennevo.columbusserver.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.State;

/** Messages: the message tab, customer conversations, one conversation, alerts, records in it, the picture viewer. */
public class MsgJobTest extends JobTestBase {

    /**
     * One snapshot per table, in the order tables() returns them; JUnit 4 makes a new instance for
     * each test, so this starts empty every time.
     */
    private final List<List<JsonObject>> saved = new ArrayList<List<JsonObject>>();

    /**
     * The order themes, details, alerts must stay fixed, because restoreServerState pairs
     * saved.get(k) with tables().get(k) by index.
     */
    private static List<List<JsonObject>> tables() {
        State s = server.state();
        return Arrays.asList(s.themes, s.details, s.alerts);
    }

    /** The main screen a log-in opens asks for no header, so the screens these tests open come next. */
    @Before
    public void agreed() {
        DataUtils.saveIfSignout("ifsignout", true);
    }

    /** Read marks and replies change the shared server: keep its conversations and alerts, start from the seed's unread ones. */
    @Before
    public void keepServerState() {
        // Locks on server, as add and the tests' own edits do, so these list changes don't
        // interleave with other code holding the same lock.
        synchronized (server) {
            for (List<JsonObject> t : tables()) {
                List<JsonObject> copy = new ArrayList<JsonObject>();
                for (JsonObject o : t) {
                    // The copy is taken before the read flag below is changed, so the snapshot
                    // keeps each row as it was when the test began.
                    copy.add(o.deepCopy());
                    int id = o.get("id").getAsInt();
                    // Rows with these ids get isread 0 in place; 601 is the alert the alert test
                    // expects first in its list with a visible marker.
                    if (id == 4005 || id == 4006 || id == 601) {
                        o.addProperty("isread", 0);
                    }
                }
                saved.add(copy);
            }
        }
    }

    /**
     * Empties each live list and refills it from the snapshot instead of swapping in the copies,
     * so the server keeps its own list objects; rows the test appended and replies the app sent
     * are dropped, and edited flags return to their snapshot values.
     */
    @After
    public void restoreServerState() {
        synchronized (server) {
            for (int k = 0; k < saved.size(); k++) {
                tables().get(k).clear();
                tables().get(k).addAll(saved.get(k));
            }
        }
    }

    /**
     * The text is parsed by Gson's JsonParser, which reads leniently, so callers write unquoted
     * keys and single-quoted strings; a value containing a single quote would end its string
     * early.
     */
    private static void add(List<JsonObject> table, String json) {
        synchronized (server) {
            table.add(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /**
     * Adds a details row with who 1, duration 0 and isread 1; for example addMessage(9201, 9101,
     * 0, "咨询1", "2020-01-11 10:00:00") gives theme 9101 a single plain message.
     */
    private static void addMessage(int id, int themeid, int detailtype, String content, String addtime) {
        add(server.state().details, "{id:" + id + ",themeid:" + themeid + ",who:1,detailtype:" + detailtype + ",content:'"
                + content + "',duration:0,addtime:'" + addtime + "',isread:1}");
    }

    /** Record messages for the questionnaire (502), the measurements (503) and the ECG (504) of 张大爷. */
    private static void addRecordMessages() {
        // k = 2, 3, 4 gives message ids 9502 to 9504 on theme 301, pointing at records 502 to 504
        // and timed 09:02 to 09:04; the content is a JSON string held inside the single-quoted
        // value.
        for (int k = 2; k <= 4; k++) {
            addMessage(9500 + k, 301, 6, "{\"recordid\":50" + k + ",\"descript\":\"档案50" + k + "\"}", "2020-01-01 09:0" + k + ":00");
        }
    }

    /**
     * The view under the id is the pull-to-refresh wrapper; rows and clicks go to the ListView it
     * wraps.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** List positions of the rows holding items of the class. */
    private static List<Integer> rows(ListView lv, Class<?> cls) {
        // Counts through the adapter rather than the visible children, so rows that are not on
        // screen are included too.
        List<Integer> l = new ArrayList<Integer>();
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (cls.isInstance(lv.getAdapter().getItem(p))) {
                l.add(p);
            }
        }
        return l;
    }

    /**
     * Passes idleUntil a condition that holds once exactly n items of the class are in the
     * adapter; more or fewer keeps it false.
     */
    private static void waitRows(final ListView lv, final Class<?> cls, final int n) throws Exception {
        idleUntil(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv, cls).size() == n;
            }
        });
    }

    /** Scrolls the last row of the class to the top, so the load-more footer below it comes into view. */
    private static void scrollToEnd(ListView lv, Class<?> cls) {
        List<Integer> l = rows(lv, cls);
        // Fails with an index error if no item of the class is present yet, so callers wait for
        // the first page before scrolling.
        lv.setSelection(l.get(l.size() - 1));
    }

    /** The text of the load-more footer below the rows of the class. */
    private static String footer(ListView lv, Class<?> cls) {
        List<Integer> l = rows(lv, cls);
        // Takes the position right after the last item of the class as the footer, so it assumes
        // the footer follows the rows directly.
        return ((TextView) row(lv, l.get(l.size() - 1) + 1).findViewById(R.id.item_more_txt)).getText().toString();
    }

    /** A pull on the list: the library calls its refresh listener, the screen, when the drag ends. */
    @SuppressWarnings("unchecked")
    private static void pull(Activity activity, int id) {
        // Calls onRefresh on the activity directly instead of dragging, so the activity must
        // implement the library's OnRefreshListener or the cast fails.
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(id);
        ((PullToRefreshBase.OnRefreshListener<ListView>) activity).onRefresh(ptr);
    }

    /**
     * Builds a new view for the position with no view to recycle, so it is not the view on screen,
     * but its listeners act on the same adapter item.
     */
    private static View row(ListView lv, int p) {
        return lv.getAdapter().getView(p, null, lv);
    }

    /**
     * Compares with the name as receiver, so an item whose customername is null is simply skipped.
     */
    private static int customerRow(ListView lv, String name) {
        for (int p : rows(lv, MsgCustomerListData.class)) {
            if (name.equals(((MsgCustomerListData) lv.getAdapter().getItem(p)).customername)) {
                return p;
            }
        }
        // -1 means no such customer yet; openConversation waits for a non-negative result before
        // using it.
        return -1;
    }

    private static MsgDetailData message(ListView lv, int p) {
        return (MsgDetailData) lv.getAdapter().getItem(p);
    }

    /** The first message of the type whose content holds the text. */
    private static int messageRow(ListView lv, int detailtype, String text) {
        for (int p : rows(lv, MsgDetailData.class)) {
            // Matches on detailtype and a substring of content, such as 6 with "502" to find the
            // message for record 502.
            if (message(lv, p).detailtype == detailtype && message(lv, p).content.contains(text)) {
                return p;
            }
        }
        return -1;
    }

    /** Opens 张大爷's conversation from the customer list. */
    private static MsgDetailActivity openConversation(MsgCustomerActivity customers) throws Exception {
        // Waits for 张大爷's row, clicks it, takes the detail screen that click starts, then waits
        // until at least one message has loaded.
        final ListView lv = list(customers, R.id.msg_list);
        idleUntil("张大爷's row", new Callable<Boolean>() {
            public Boolean call() {
                return customerRow(lv, "张大爷") >= 0;
            }
        });
        int p = customerRow(lv, "张大爷");
        // performItemClick goes through the list's item-click listener, which is how the screen
        // learns which conversation to open.
        lv.performItemClick(row(lv, p), p, lv.getAdapter().getItemId(p));
        MsgDetailActivity detail = next(customers, MsgDetailActivity.class);
        final ListView messages = list(detail, R.id.msg_detail_list);
        idleUntil("the messages", new Callable<Boolean>() {
            public Boolean call() {
                return rows(messages, MsgDetailData.class).size() > 0;
            }
        });
        return detail;
    }

    /**
     * Passes idleUntil a condition on the view's current visibility, so a marker set after a
     * server reply is seen once it arrives.
     */
    private static void waitVisibility(final View view, final int visibility) throws Exception {
        idleUntil("visibility " + visibility, new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /**
     * Walks the view tree depth-first, so checked texts are collected in layout order; the
     * questionnaire assertion depends on that order.
     */
    private static void checkedTexts(View view, List<String> out) {
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            out.add(((CompoundButton) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                checkedTexts(((ViewGroup) view).getChildAt(k), out);
            }
        }
    }

    /**
     * Both red markers appear after the message tab loads; once all alerts are marked read on the
     * server, leaving and reopening the tab hides the alert marker only.
     */
    @Test
    public void messageTabMarksUnreadCustomerMessagesAndAlertsAndOpensBothLists() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        main.findViewById(R.id.main_msg).performClick();
        View customerRed = main.findViewById(R.id.msg_customer_img_red);
        View alertRed = main.findViewById(R.id.msg_alert_red);
        waitVisibility(customerRed, View.VISIBLE);
        waitVisibility(alertRed, View.VISIBLE);

        // Changes the server's alert rows directly under its lock; restoreServerState puts the
        // flags back after the test.
        synchronized (server) {
            for (JsonObject alert : server.state().alerts) {
                alert.addProperty("isread", 1);
            }
        }
        // Switching to the task tab and back makes the message tab load again, so the new read
        // flags can take effect.
        main.findViewById(R.id.main_task).performClick();
        main.findViewById(R.id.main_msg).performClick();
        waitVisibility(alertRed, View.GONE);
        assertEquals(View.VISIBLE, customerRed.getVisibility());

        // Clears intents started earlier so each getNextStartedActivity below returns the intent
        // from the click just before it.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.msg_ll_customer).performClick();
        assertEquals(MsgCustomerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.msg_ll_alert).performClick();
        assertEquals(MsgAlertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds ten themes, ids 9101 to 9110 for customer 104, each with one message dated 2020-01-11
     * to 2020-01-20.
     */
    @Test
    public void customerConversationsPageRefreshAndLoseTheirMarkOnceRead() throws Exception {
        for (int k = 1; k <= 10; k++) {
            add(server.state().themes, "{id:" + (9100 + k) + ",consultantid:1,customerid:104,type:0,score:5}");
            addMessage(9200 + k, 9100 + k, 0, "咨询" + k, "2020-01-" + (10 + k) + " 10:00:00");
        }
        logIn("13800000001", "123456");
        MsgCustomerActivity customers = Robolectric.buildActivity(MsgCustomerActivity.class).setup().get();
        final ListView lv = list(customers, R.id.msg_list);
        // The first page shows 10 conversations; scrolling to the footer loads the rest, 12 in
        // all, after which the footer reports no more data.
        waitRows(lv, MsgCustomerListData.class, 10);
        scrollToEnd(lv, MsgCustomerListData.class);
        waitRows(lv, MsgCustomerListData.class, 12);
        assertEquals("没有更多数据", footer(lv, MsgCustomerListData.class));
        int p = customerRow(lv, "张大爷");
        assertEquals(View.VISIBLE, row(lv, p).findViewById(R.id.msg_customer_img_red).getVisibility());
        assertEquals(View.GONE, row(lv, customerRow(lv, "刘奶奶")).findViewById(R.id.msg_customer_img_red).getVisibility());

        MsgDetailActivity detail = openConversation(customers);
        // The detail screen is started with 张大爷's theme 301 and customer 101 in its intent.
        assertEquals(301, detail.getIntent().getIntExtra("key_theme_id", 0));
        assertEquals(101, detail.getIntent().getIntExtra("key_customer_id", 0));

        // After the conversation has been opened, a pull reloads the list; the condition waits
        // until 张大爷's row reports isread 0, and its marker is then hidden.
        pull(customers, R.id.msg_list);
        idleUntil("the refreshed rows", new Callable<Boolean>() {
            public Boolean call() {
                int p = customerRow(lv, "张大爷");
                return p >= 0 && ((MsgCustomerListData) lv.getAdapter().getItem(p)).isread == 0;
            }
        });
        assertEquals(View.GONE, row(lv, customerRow(lv, "张大爷")).findViewById(R.id.msg_customer_img_red).getVisibility());
    }

    /**
     * Conversation 301 holds 6 seed messages, so 6 older ones make 12: the first page shows 10 and
     * a pull fetches the 2 oldest, putting "更早的消息1" first.
     */
    @Test
    public void conversationPagesInEarlierMessagesSendsRepliesAndOpensPicturesAndAudio() throws Exception {
        for (int k = 1; k <= 6; k++) {
            addMessage(9300 + k, 301, 0, "更早的消息" + k, "2020-01-01 10:0" + k + ":00");
        }
        logIn("13800000001", "123456");
        MsgDetailActivity detail = openConversation(Robolectric.buildActivity(MsgCustomerActivity.class).setup().get());
        ListView lv = list(detail, R.id.msg_detail_list);
        waitRows(lv, MsgDetailData.class, 10);
        pull(detail, R.id.msg_detail_list);
        waitRows(lv, MsgDetailData.class, 12);
        assertEquals("更早的消息1", message(lv, rows(lv, MsgDetailData.class).get(0)).content);

        EditText edit = (EditText) detail.findViewById(R.id.msg_detail_edit);
        // Text of only spaces is refused with a toast and nothing is added, so the row count stays
        // at 12 until the real reply.
        edit.setText("  ");
        detail.findViewById(R.id.msg_detail_btn_send).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        edit.setText("好的，下午两点见。");
        detail.findViewById(R.id.msg_detail_btn_send).performClick();
        // The reply shows as the 13th row with who 2, and the input is cleared.
        waitRows(lv, MsgDetailData.class, 13);
        MsgDetailData last = message(lv, rows(lv, MsgDetailData.class).get(12));
        assertEquals("好的，下午两点见。", last.content);
        assertEquals(2, last.who);
        assertEquals("", edit.getText().toString());
        // On the server the reply is the 13th details row of theme 301, appended after the 12 it
        // had.
        synchronized (server) {
            List<String> thread = new ArrayList<String>();
            for (JsonObject d : server.state().details) {
                if (d.get("themeid").getAsInt() == 301) {
                    thread.add(d.get("content").getAsString());
                }
            }
            assertEquals(13, thread.size());
            assertEquals("好的，下午两点见。", thread.get(12));
        }

        // Clicking a picture message opens the viewer with the full and small picture URLs from
        // the server's files path.
        row(lv, messageRow(lv, 1, "msg_knee")).performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("url").endsWith("/files/msg_knee.jpg"));
        assertTrue(photo.getStringExtra("url_small").endsWith("/files/msg_knee_small.jpg"));

        int p = messageRow(lv, 2, "msg_voice1");
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 8000 ms
        // is the clip length it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(message(lv, p).content), new ShadowMediaPlayer.MediaInfo(8000, 0));
        View audio = row(lv, p);
        audio.performClick();
        // The player view keeps its MediaPlayer in the private field mMediaPlayer, read by
        // reflection; it is set while playing and null after the second tap.
        Field player = audio.findViewById(R.id.msg_detail_customer_player).getClass().getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(audio.findViewById(R.id.msg_detail_customer_player))).isPlaying());
        audio.performClick();
        assertNull(player.get(audio.findViewById(R.id.msg_detail_customer_player)));

        // a picture from the gallery is uploaded, then sent as a picture message pointing at the upload
        detail.findViewById(R.id.msg_detail_btn_photo).performClick();
        // The photo button opens a popup window; choosing its photo entry starts a picking
        // activity whose result is faked below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
        // A small file in the cache dir stands for the picked picture; its text lets the upload be
        // checked byte for byte afterwards.
        File picture = new File(detail.getCacheDir(), "reply.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("picture bytes".getBytes("UTF-8"));
        out.close();
        // Answers the picking activity with RESULT_OK and the file's URI, which starts the upload
        // and then the picture message.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitRows(lv, MsgDetailData.class, 14);
        MsgDetailData sent = message(lv, rows(lv, MsgDetailData.class).get(13));
        assertEquals(1, sent.detailtype);
        // The sent message has type 1 and its content is a URL on the server that returns the
        // uploaded bytes.
        assertEquals("picture bytes", new Scanner(new URL(sent.content).openStream(), "UTF-8").nextLine());
    }

    /**
     * Ten read alerts dated 2020-01-11 to 2020-01-20 are added; the first page holds 10 rows, and
     * scrolling brings 13 in all, ending with the oldest added alert and a no-more-data footer.
     */
    @Test
    public void alertsPageAndMarkTheUnreadOnes() throws Exception {
        for (int k = 1; k <= 10; k++) {
            add(server.state().alerts, "{id:" + (9400 + k) + ",consultantid:1,addtime:'2020-01-" + (10 + k)
                    + " 09:00:00',content:'历史提醒" + k + "',isread:1}");
        }
        logIn("13800000001", "123456");
        MsgAlertActivity alerts = Robolectric.buildActivity(MsgAlertActivity.class).setup().get();
        ListView lv = list(alerts, R.id.msg_list);
        waitRows(lv, MsgAlertListData.class, 10);
        // Alert 601, made unread in keepServerState, comes first with its marker shown, while the
        // row after it has none.
        int first = rows(lv, MsgAlertListData.class).get(0);
        assertEquals(601, ((MsgAlertListData) lv.getAdapter().getItem(first)).id);
        assertEquals(View.VISIBLE, row(lv, first).findViewById(R.id.msg_alert_img_red).getVisibility());
        assertEquals(View.GONE, row(lv, first + 1).findViewById(R.id.msg_alert_img_red).getVisibility());
        scrollToEnd(lv, MsgAlertListData.class);
        waitRows(lv, MsgAlertListData.class, 13);
        assertEquals("历史提醒1", ((MsgAlertListData) lv.getAdapter().getItem(rows(lv, MsgAlertListData.class).get(12))).content);
        assertEquals("没有更多数据", footer(lv, MsgAlertListData.class));
    }

    /**
     * A record message opens a screen chosen by the record it points at; an unknown record only
     * shows the server's error toast.
     */
    @Test
    public void recordMessagesOpenTheArchiveRecordByItsKind() throws Exception {
        addRecordMessages();
        // Record 599 has a message but no record behind it, so opening it fails on the server.
        addMessage(9509, 301, 6, "{\"recordid\":599,\"descript\":\"已删除的档案\"}", "2020-01-01 09:09:00");
        logIn("13800000001", "123456");
        MsgDetailActivity detail = openConversation(Robolectric.buildActivity(MsgCustomerActivity.class).setup().get());
        ListView lv = list(detail, R.id.msg_detail_list);
        // 6 seed messages plus the 4 added here make 10.
        waitRows(lv, MsgDetailData.class, 10);

        row(lv, messageRow(lv, 6, "599")).performClick();
        idleUntil("the server's answer", new Callable<Boolean>() {
            public Boolean call() {
                return "档案不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing is started after the error toast.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Record 501 is not added here, so its message comes from the seed conversation.
        row(lv, messageRow(lv, 6, "501")).performClick();
        RecordContextActivity2 record = next(detail, RecordContextActivity2.class);
        assertTrue(visibleTexts(record).containsAll(Arrays.asList("康复记录", "训练照片",
                "膝关节术后第三周，屈曲角度90度，肿胀减轻，建议继续股四头肌训练。")));

        row(lv, messageRow(lv, 6, "502")).performClick();
        ListActivity2 paper = next(detail, ListActivity2.class);
        assertTrue(visibleTexts(paper).containsAll(Arrays.asList("测试结果", "总分16分，功能恢复良好",
                "1.目前膝关节疼痛程度", "晨起关节僵硬约十分钟。")));
        List<String> checked = new ArrayList<String>();
        // Walks the whole window, so every checked option on the questionnaire screen is
        // collected.
        checkedTexts(paper.getWindow().getDecorView(), checked);
        assertEquals(Arrays.asList("轻度疼痛", "独立行走", "其他"), checked);
        assertEquals(1, ((ViewGroup) paper.findViewById(R.id.ly_photo)).getChildCount());

        row(lv, messageRow(lv, 6, "503")).performClick();
        // The measurements load after the screen opens, so the test waits for their texts instead
        // of reading them at once.
        final QingTiJianDataInfoActivity2 signs = next(detail, QingTiJianDataInfoActivity2.class);
        idleUntil("the measurements", new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(signs).containsAll(Arrays.asList("血压", "收缩压", "132", "mmHg"));
            }
        });

        // For the ECG record the data screen starts the ECG screen itself and then finishes, so
        // the test takes both in turn.
        row(lv, messageRow(lv, 6, "504")).performClick();
        QingTiJianDataInfoActivity2 ecgRecord = next(detail, QingTiJianDataInfoActivity2.class);
        ECGDetailsActivity ecg = next(ecgRecord, ECGDetailsActivity.class);
        assertTrue(visibleTexts(ecg).contains("Aerotel"));
        assertEquals(54, ((SeekBar) ecg.findViewById(R.id.seekbar)).getMax()); // 60 values a lead, 55 drawn
        assertTrue(ecgRecord.isFinishing());
    }

    /**
     * Opens the questionnaire record's first photo, waits for both images and for the loading view
     * to hide, then saves the picture from the long-click popup.
     */
    @Test
    public void pictureViewerShowsTheThumbnailAndThePictureAndSavesIt() throws Exception {
        addRecordMessages();
        logIn("13800000001", "123456");
        MsgDetailActivity detail = openConversation(Robolectric.buildActivity(MsgCustomerActivity.class).setup().get());
        ListView lv = list(detail, R.id.msg_detail_list);
        // 6 seed messages plus 3 record messages make 9.
        waitRows(lv, MsgDetailData.class, 9);
        row(lv, messageRow(lv, 6, "502")).performClick();
        ListActivity2 paper = next(detail, ListActivity2.class);
        ((ViewGroup) paper.findViewById(R.id.ly_photo)).getChildAt(0).performClick();
        PhotoViewActivity photo = next(paper, PhotoViewActivity.class);
        final ImageView small = (ImageView) photo.findViewById(R.id.imagesmall);
        final ImageView big = (ImageView) photo.findViewById(R.id.image);
        idleUntil("the thumbnail and the picture", new Callable<Boolean>() {
            public Boolean call() {
                return small.getDrawable() != null && big.getDrawable() != null;
            }
        });
        // The loading view is hidden only once the images are in place; waiting for it avoids a
        // long click while still loading.
        waitVisibility(photo.findViewById(R.id.loading), View.GONE);

        photo.findViewById(R.id.fl_view).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.save_picture).performClick();
        idleUntil("the picture to be saved", new Callable<Boolean>() {
            public Boolean call() {
                return "已保存至相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A file under download_test in external storage with a non-zero length shows that the
        // save wrote data.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "download_test").listFiles();
        assertTrue(saved != null && saved.length > 0 && saved[0].length() > 0);
    }

    /**
     * Reflection looks only at the runtime class of the view under the id, where the private field
     * mMediaPlayer is declared.
     */
    private static MediaPlayer player(View row, int id) throws Exception {
        Field f = row.findViewById(id).getClass().getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(row.findViewById(id));
    }

    /**
     * Two clips dated 2099 sort after the seed messages; each playable one is released at its end,
     * and one whose source fails leaves no player after either tap.
     */
    @Test
    public void voiceClipsReleaseTheirPlayerAtTheEndAndAnUnreachableOneCanBeTappedAgain() throws Exception {
        // Both clips point at the server's files path; lost_voice is made to fail through
        // ShadowMediaPlayer below.
        String reply = server.url() + "/files/reply_voice.wav", lost = server.url() + "/files/lost_voice.wav";
        add(server.state().details, "{id:9601,themeid:301,who:2,detailtype:2,content:'" + reply
                + "',duration:3,addtime:'2099-01-01 09:00:00',isread:1}");
        add(server.state().details, "{id:9602,themeid:301,who:2,detailtype:2,content:'" + lost
                + "',duration:3,addtime:'2099-01-01 09:01:00',isread:1}");
        logIn("13800000001", "123456");
        MsgDetailActivity detail = openConversation(Robolectric.buildActivity(MsgCustomerActivity.class).setup().get());
        ListView lv = list(detail, R.id.msg_detail_list);
        // 6 seed messages plus the two clips make 8.
        waitRows(lv, MsgDetailData.class, 8);

        // the customer's clip and the consultant's clip play to their end
        int[][] clips = {{messageRow(lv, 2, "msg_voice1"), R.id.msg_detail_customer_player},
                {messageRow(lv, 2, "reply_voice"), R.id.msg_detail_columbus_player}};
        for (int[] clip : clips) {
            // Each clip is given 3000 ms, so idling the main looper for 4 seconds below runs it
            // past its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(message(lv, clip[0]).content), new ShadowMediaPlayer.MediaInfo(3000, 0));
            View audio = row(lv, clip[0]);
            audio.performClick();
            MediaPlayer played = player(audio, clip[1]);
            assertTrue(played.isPlaying());
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            // END means the player was released when playback completed.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        }

        // a clip the player can't open keeps no player, and a second tap only stops it
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), new IOException("unreachable"));
        // The IOException registered for lost_voice is raised when that source is opened, so the
        // first tap leaves no player and the second tap has none to use.
        View audio = row(lv, messageRow(lv, 2, "lost_voice"));
        audio.performClick();
        assertNull(player(audio, R.id.msg_detail_columbus_player));
        audio.performClick();
        assertNull(player(audio, R.id.msg_detail_columbus_player));
    }

    /**
     * A record message with empty content opens nothing and starts no activity.
     */
    @Test
    public void aRecordMessageWithoutRecordContentOpensNothing() throws Exception {
        // Dated 2099 so it sorts last; 6 seed messages plus this one make 7.
        addMessage(9511, 301, 6, "", "2099-01-01 09:00:00");
        logIn("13800000001", "123456");
        MsgDetailActivity detail = openConversation(Robolectric.buildActivity(MsgCustomerActivity.class).setup().get());
        ListView lv = list(detail, R.id.msg_detail_list);
        waitRows(lv, MsgDetailData.class, 7);
        List<Integer> r = rows(lv, MsgDetailData.class);
        int last = r.get(r.size() - 1);
        assertEquals(9511, message(lv, last).id);
        row(lv, last).performClick();
        // Runs a second of queued main-thread work so any activity the click would start has had
        // the time to be started before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
