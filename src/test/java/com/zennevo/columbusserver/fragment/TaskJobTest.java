/*
 * Every test drives the real screens: it logs in through the login screen, taps tabs and rows,
 * scrolls lists and drags them with synthetic touches. It then polls with idleUntil until the
 * screen, or the backend's state, shows the expected result. Reads and writes of that state are
 * always wrapped in synchronized (server). The backend is started only once, so orders one test
 * adds can still be there for the next. The adding blocks therefore check for a known order number
 * first. The helpers find pager pages by their FragmentPagerAdapter tags and unwrap
 * HeaderViewListAdapter to read the rows' data objects.
 */
package com.zennevo.columbusserver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.QiangDanResult;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.ui.AddReportActivity;
import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.ui.MainActivity;
import com.zennevo.columbusserver.ui.MsgDetailActivity;
import com.zennevo.columbusserver.ui.UpdataServiceTimeActivity;
import com.zennevo.columbusserver.ui.ZhenLiaoRiZhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.State;

/**
 * The task tab against the backend replacement: current order, order lists, grab pool, re-scheduling a package's
 * sessions and the online tasks. Consultants 13800000004 / 05 and their orders (seed.json) serve these tests only.
 */
public class TaskJobTest extends JobTestBase {

    /**
     * Walks the whole life of one order: it is shown, it is refused a wrong begin code, it is
     * started, it is ended, and the next order moves into the slot.
     */
    @Test
    public void currentOrderStartsAndEndsWithTheCustomersCodes() throws Exception {
        final MainActivity main = logIn("13800000004");
        final View cur = page(main, R.id.task_offline_pager, 0);
        idleUntil("the current order", shows(cur, R.id.offline_cur_txt_goodsid, "S20240021"));
        assertEquals("孙先生", text(cur, R.id.offline_cur_txt_user));
        assertEquals("上门康复理疗", text(cur, R.id.offline_cur_txt_type));
        assertEquals(day(0, "MM月dd日") + " 09:00", text(cur, R.id.offline_cur_txt_time));
        assertEquals("上海市徐汇区宜山路200号", text(cur, R.id.offline_cur_txt_adress));

        // Tapping this button starts the log activity at once, so its intent is read without
        // waiting. Extra user_id 104 is expected to be this order's customer.
        cur.findViewById(R.id.bt_remember).performClick();
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(ZhenLiaoRiZhiActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(104, log.getIntExtra("user_id", 0));

        ((EditText) cur.findViewById(R.id.offline_cur_txt_begin_code)).setText("2112");
        // 2112 is the code that ends this order, not the one that starts it. The server rejects it
        // with the toast awaited below, and the status stays at not started.
        cur.findViewById(R.id.offline_cur_btn_begin_code).performClick();
        idleUntil("the server's message", toastIs("开始码错误"));
        assertEquals("未开始", text(cur, R.id.offline_cur_txt_status));

        ((EditText) cur.findViewById(R.id.offline_cur_txt_begin_code)).setText("2111");
        cur.findViewById(R.id.offline_cur_btn_begin_code).performClick();
        // A timer text of 000分 shows that the counter began right after the accepted begin code.
        idleUntil("the timer", shows(cur, R.id.offline_cur_txt_started_time, "000分"));
        assertEquals("已开始", text(cur, R.id.offline_cur_txt_status));
        // Server order state 2 follows an accepted begin code here, and state 3 follows the end
        // code further down.
        assertEquals(2, server.orderState("S20240021"));

        ((EditText) cur.findViewById(R.id.offline_cur_txt_end_code)).setText("2112");
        cur.findViewById(R.id.offline_cur_btn_end_code).performClick();
        idleUntil("the end", toastIs("服务已完成"));
        assertEquals(3, server.orderState("S20240021"));
        // the package is next up now; its "more service" opens its sessions
        idleUntil("the next order", shows(cur, R.id.offline_cur_txt_goodsid, "P20240022"));
        // The intent is read straight after the click; ordernum carries the package's number into
        // the sessions screen.
        cur.findViewById(R.id.tv_more_service).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdataServiceTimeActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("P20240022", more.getStringExtra("ordernum"));

        // The finished tab loads its rows from the server, so the ended order only appears once
        // that reply has been handled.
        final ListView finished = openList(main, "已完成");
        idleUntil("the finished order", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).contains("S20240021");
            }
        });
    }

    @Test
    public void paidOnlineOrderPaysTheRestFromTheWalletBeforeEnding() throws Exception {
        MainActivity main = logIn("13800000005");
        final View cur = page(main, R.id.task_offline_pager, 0);
        // in service since the seed: the counter runs from the server's start time
        idleUntil("the order in service", shows(cur, R.id.offline_cur_txt_status, "已开始"));
        assertEquals("S20240031", text(cur, R.id.offline_cur_txt_goodsid));
        // The 60元 cash amount is shown in a row that is visible only for this kind of order.
        assertEquals("60元", text(cur, R.id.xianjinzhifu));
        assertTrue(cur.findViewById(R.id.ly_xianjinzhifu).isShown());

        ((EditText) cur.findViewById(R.id.offline_cur_txt_end_code)).setText("3112");
        cur.findViewById(R.id.offline_cur_btn_end_code).performClick();
        // Ending this order does not reach the server at once. It opens a confirming popup first,
        // and that is why the order state is still 2 until btn_off is tapped.
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("您线下已经收取客户现金60元，确认从您的账号为客户支付60元",
                text(ask.getContentView(), R.id.id_text_view));
        assertEquals(2, server.orderState("S20240031"));
        ask.getContentView().findViewById(R.id.btn_off).performClick();
        idleUntil("the end", toastIs("服务已完成"));
        assertEquals(3, server.orderState("S20240031"));
        synchronized (server) {
            assertEquals(0, server.state().order("S20240031").get("topayoffline").getAsInt());
            // Spelled out as a sum, the expected balance comes to 140.
            assertEquals(100 - 60 + 100, server.state().consultant(5).get("balance").getAsInt());
        }
        // Once the only order has ended, the current tab falls back to its no-data view.
        idleUntil("the empty current tab", new Callable<Boolean>() {
            public Boolean call() {
                return cur.findViewById(R.id.no_data_view).isShown();
            }
        });
    }

    @Test
    public void listsPageByTenAndRefreshOnPullDown() throws Exception {
        synchronized (server) {
            State state = server.state();
            // Eleven copies, S20249001 to S20249011, make the finished list longer than one page
            // of ten. The check skips the adding when an earlier test already did it.
            if (state.order("S20249001") == null) {
                for (int k = 1; k <= 11; k++) {
                    state.orders.add(finishedOrder("S2024" + (9000 + k), 9000 + k));
                }
            }
        }
        MainActivity main = logIn("13800000004");
        final ListView finished = openList(main, "已完成");
        idleUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).size() > 0;
            }
        });
        assertEquals(10, orders(finished).size());
        // count(4, 3) is read after the first page is in, so it includes the copies. Any total
        // above ten needs the second page to be reached.
        final int all = count(4, 3);
        // pull up: the list reaches its end and asks for the next page
        finished.setSelection(finished.getCount() - 1 - finished.getFooterViewsCount());
        idleUntil("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).size() == all;
            }
        });

        synchronized (server) {
            // Added at the head of the server's list, with an end time of tomorrow. The refreshed
            // first page must show it first while still holding ten rows.
            server.state().orders.add(0, finishedOrder("S20249099", 9099));
            server.state().order("S20249099").addProperty("serviceendtime", day(1, "yyyy-MM-dd") + " 00:00:00");
        }
        pullDown(finished);
        idleUntil("the refreshed first page", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).size() == 10 && orders(finished).get(0).equals("S20249099");
            }
        });
    }

    @Test
    public void aFooterBoundAgainWhileItsPageLoadsAsksForThatPageOnce() throws Exception {
        synchronized (server) {
            if (server.state().order("S20249001") == null) {
                for (int k = 1; k <= 11; k++) {
                    server.state().orders.add(finishedOrder("S2024" + (9000 + k), 9000 + k));
                }
            }
        }
        MainActivity main = logIn("13800000004");
        final ListView finished = openList(main, "已完成");
        idleUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).size() == 10;
            }
        });
        final int all = count(4, 3);
        // the load-more footer is bound, then bound again by a layout before the next page is in
        ListAdapter more = (ListAdapter) dataAdapter(finished);
        more.getView(more.getCount() - 1, null, finished);
        more.getView(more.getCount() - 1, null, finished);
        idleUntil("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return orders(finished).size() >= all;
            }
        });
        // After the second page is in, 300 ms of real time plus one second of looper time let any
        // second request for the same page arrive. The row count must still equal all, meaning no
        // rows were appended twice.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(all, orders(finished).size());
    }

    @Test
    public void emptyNotStartedListShowsItsNoDataView() throws Exception {
        MainActivity main = logIn("13800000005");
        final ListView notStarted = openList(main, "未开始");
        idleUntil("the no-data view", new Callable<Boolean>() {
            public Boolean call() {
                // Looks for the hint among the siblings of the pull-to-refresh view, which is
                // where the empty list's hint is placed.
                return find((View) pullToRefresh(notStarted).getParent(), "暂无数据，点击刷新") != null;
            }
        });
        assertEquals(0, orders(notStarted).size());
    }

    @Test
    public void grabbedOrderLeavesThePoolForNotStarted() throws Exception {
        MainActivity main = logIn("13800000004");
        final ListView pool = grabList(main);
        View row = row(pool, "S20240023");
        ((TextView) row.findViewById(R.id.offline_cur_btn_dial)).performClick();
        idleUntil("the grab reply", new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // A grab that succeeds is reported in a popup, not a toast, so the latest popup's
                // text is polled.
                return p != null && "抢单成功，请按预约时间上门服务".equals(text(p.getContentView(), R.id.tv_context));
            }
        });
        synchronized (server) {
            // Consultant 4 is the one logged in, so the order now belongs to them on the server.
            assertEquals(4, server.state().order("S20240023").get("consultantid").getAsInt());
        }
        idleUntil("the refreshed pool", new Callable<Boolean>() {
            public Boolean call() {
                // Passes either when the pool still has rows and none is the grabbed order, or
                // when the pool is empty and shows its empty-pool hint instead.
                return grabbed(pool).size() > 0 ? !grabbed(pool).contains("S20240023")
                        : find((View) pullToRefresh(pool).getParent(), "当前没有可抢订单，点击刷新试试") != null;
            }
        });
        // the page was loaded beside the pool before the grab: pull down brings the order in
        final ListView notStarted = openList(main, "未开始");
        pullDown(notStarted);
        idleUntil("the order under not started", new Callable<Boolean>() {
            public Boolean call() {
                return orders(notStarted).contains("S20240023");
            }
        });
    }

    @Test
    public void orderAnotherConsultantTookFirstShowsTheServersMessage() throws Exception {
        MainActivity main = logIn("13800000004");
        final ListView pool = grabList(main);
        View row = row(pool, "S20240024");
        // The order is given to consultant 6 on the server only after its row is on screen. The
        // app's pool therefore still offers an order that has already been taken.
        synchronized (server) {
            JsonObject order = server.state().order("S20240024");
            order.addProperty("consultantid", 6);
            order.addProperty("orderstate", 1);
        }
        ((TextView) row.findViewById(R.id.offline_cur_btn_dial)).performClick();
        idleUntil("the server's message", toastIs("手慢了，该订单已被抢走"));
        idleUntil("the refreshed pool", new Callable<Boolean>() {
            public Boolean call() {
                return !grabbed(pool).contains("S20240024");
            }
        });
        synchronized (server) {
            assertEquals(6, server.state().order("S20240024").get("consultantid").getAsInt());
        }
    }

    @Test
    public void grabPoolPagesByItsPageSizeAndKeepsItsRowsAtItsEnd() throws Exception {
        synchronized (server) {
            // 101 orders wait for consultant 6: a full page of 100 and one more
            int waiting = 0;
            // Counts the orders that consultant 6 can grab: state 0, no consultant yet, and a
            // pushto list that is either empty or names 6.
            for (JsonObject o : server.state().orders) {
                JsonArray to = o.has("pushto") ? o.getAsJsonArray("pushto") : new JsonArray();
                if (o.get("orderstate").getAsInt() == 0 && o.get("consultantid").getAsInt() == 0
                        && (to.size() == 0 || to.contains(new JsonPrimitive(6)))) {
                    waiting++;
                }
            }
            // Tops the pool up to 101 by copying S20240023. For example, if 3 orders were waiting,
            // k runs from 3 to 100 and adds 98 copies, ending at S20249400.
            for (int k = waiting; k < 101; k++) {
                JsonObject o = server.state().order("S20240023").deepCopy();
                o.addProperty("id", 9300 + k);
                o.addProperty("ordernum", "S2024" + (9300 + k));
                o.addProperty("consultantid", 0);
                o.addProperty("orderstate", 0);
                // Overwrites the first entry of the copied pushto array, so S20240023 must carry a
                // non-empty pushto.
                o.getAsJsonArray("pushto").set(0, new JsonPrimitive(6));
                server.state().orders.add(o);
            }
        }
        // 13800000006 is assumed here to log in as consultant 6, the consultant the pool above was
        // sized for.
        MainActivity main = logIn("13800000006");
        final ListView pool = openList(main, "抢单");
        idleUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return grabbed(pool).size() > 0;
            }
        });
        assertEquals(100, grabbed(pool).size());
        pool.setSelection(pool.getCount() - 1 - pool.getFooterViewsCount());
        idleUntil("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return grabbed(pool).size() == 101;
            }
        });

        // page one again; another consultant takes an order, so the next page is empty
        pullDown(pool);
        idleUntil("the refreshed first page", new Callable<Boolean>() {
            public Boolean call() {
                return grabbed(pool).size() == 100;
            }
        });
        synchronized (server) {
            // S20249400, the copy added when k is 100, goes to another consultant. That leaves 100
            // grabbable orders, a single full page, so the request for page two comes back empty.
            server.state().order("S20249400").addProperty("consultantid", 4);
            server.state().order("S20249400").addProperty("orderstate", 1);
        }
        pool.setSelection(pool.getCount() - 1 - pool.getFooterViewsCount());
        idleUntil("the end of the pool", new Callable<Boolean>() {
            public Boolean call() {
                return find(pool, "没有更多数据") != null;
            }
        });
        // An empty next page adds no rows and leaves the first page's 100 in place.
        assertEquals(100, grabbed(pool).size());
    }

    @Test
    public void alarmRingsAgainWhenTheScreenComesBackAndEndsWithIt() throws Exception {
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Gives the default alarm sound a 60-second length so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alarm),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // EMULATE makes calls in the wrong player state behave the way the real player
                // would, instead of throwing. Each player created is recorded so its state can be
                // checked below.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                players.add(shadow);
            }
        });
        synchronized (server) {
            if (server.state().order("S20249500") == null) {
                // in service for two hours of its thirty minutes
                JsonObject o = server.state().order("S20240031").deepCopy();
                o.addProperty("id", 9500);
                o.addProperty("ordernum", "S20249500");
                o.addProperty("consultantid", 6);
                o.addProperty("orderstate", 2);
                o.addProperty("servicestarttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));
                server.state().orders.add(o);
            }
        }
        // The login screen is built by hand here, rather than through logIn(name), because the
        // test needs the ActivityController to drive the main screen's lifecycle.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13800000006", "123456");
        idleUntil("the main screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        final View cur = page(screen.get(), R.id.task_offline_pager, 0);
        idleUntil("the alarm", new Callable<Boolean>() {
            public Boolean call() {
                // The first player created is expected to be the alarm for the overdue order,
                // started by the current-order page.
                return !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });

        // the consultant leaves the app and comes back: the screen reloads and the counter ticks at once
        screen.pause().stop().restart().resume();
        idleUntil("the tick after the reload", new Callable<Boolean>() {
            public Boolean call() {
                return text(cur, R.id.offline_cur_txt_started_time).length() > 0;
            }
        });
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        idleUntilRequestsEnd(); // the screen closes once its reloads have come back
        screen.pause().stop().destroy();
        // Destroying the main screen must release the alarm's player, which moves it to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void packageSessionTakesAFreeHalfHourOfAnotherDay() throws Exception {
        MainActivity main = logIn("13800000004");
        ListView notStarted = openList(main, "未开始");
        row(notStarted, "P20240022").findViewById(R.id.tv_more_service).performClick();
        UpdataServiceTimeActivity sessions = next(main, UpdataServiceTimeActivity.class);
        final ListView list = (ListView) sessions.findViewById(R.id.listview);
        idleUntil("the sessions", new Callable<Boolean>() {
            public Boolean call() {
                // The package has three sessions. The third row shows that no time has been set
                // for it yet.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("未设置服务时间", text(rowAt(list, 2), R.id.tv_date));

        // 11:30 tomorrow overlaps the booked 12:00: the server says why
        pickSlot(sessions, list, 3, "11:30");
        idleUntil("the server's message", toastIs("该时间已被预约，请选择其他时间"));

        // Slot 6 of tomorrow's grid is 13:00, which is free, so the server accepts it.
        pickSlot(sessions, list, 6, "13:00");
        final String expected = day(1, "MM月dd日") + " 13:00";
        idleUntil("the new time", new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(rowAt(list, 2), R.id.tv_date));
            }
        });
        synchronized (server) {
            // The third session is index 2 of the order's jobs array, and its time is stored as a
            // full date-time string.
            assertEquals(day(1, "yyyy-MM-dd") + " 13:00:00", server.state().order("P20240022")
                    .getAsJsonArray("jobs").get(2).getAsJsonObject().get("jobadvancetime").getAsString());
        }
    }

    @Test
    public void onlineTasksOpenTheConsultAndStoreAReport() throws Exception {
        MainActivity main = logIn("13800000004");
        // The online and offline task fragments are found by their tags. Only the tapped one may
        // be visible.
        main.findViewById(R.id.task_radio_online).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Fragment online = main.getSupportFragmentManager().findFragmentByTag("task_online");
        assertTrue(online.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("task_offline").isVisible());

        final ListView consults = (ListView) ((PullToRefreshListView) page(main, R.id.task_online_pager, 0)
                .findViewById(R.id.frag_list)).getRefreshableView();
        View consult = row(consults, "请问腰椎术后多久可以做康复训练？");
        // click passes the row's adapter position, so the list's item listener sees the same
        // position a tap would give.
        click(consults, consult);
        MsgDetailActivity talk = next(main, MsgDetailActivity.class);
        assertEquals(305, talk.getIntent().getIntExtra("key_theme_id", 0));
        // The extras carry the theme and customer ids of the tapped consult into the message
        // screen.
        assertEquals(104, talk.getIntent().getIntExtra("key_customer_id", 0));

        final ListView reports = openList(main, R.id.task_online_indicator, R.id.task_online_pager, "健康报告");
        click(reports, row(reports, "康复方案制定"));
        AddReportActivity add = next(main, AddReportActivity.class);
        // Submitting a report marks the server's report 1303 as done, which is checked after the
        // toast appears.
        add.findViewById(R.id.add_report_btn).performClick();
        idleUntil("the stored report", toastIs("报告添加成功"));
        synchronized (server) {
            for (JsonObject report : server.state().reports) {
                if (report.get("id").getAsInt() == 1303) {
                    assertEquals(1, report.get("done").getAsInt());
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity logIn(String name) throws Exception {
        return logIn(name, "123456");
    }

    /** The view of page position of the view pager pagerId (pages are tagged by FragmentPagerAdapter). */
    private static View page(final MainActivity main, final int pagerId, final int position) throws Exception {
        // Pages are made lazily, so this waits until the fragment exists and has built its view.
        final String tag = "android:switcher:" + pagerId + ":" + position;
        idleUntil("page " + tag, new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static ListView openList(MainActivity main, String tab) throws Exception {
        return openList(main, R.id.task_offline_indicator, R.id.task_offline_pager, tab);
    }

    /** Taps the tab of the indicator and returns the list of its page. */
    private static ListView openList(MainActivity main, int indicatorId, int pagerId, String tab) throws Exception {
        TextView label = find(main.findViewById(indicatorId), tab);
        label.performClick();
        // Reads the position the tab click selected, which also tells which page tag to look up.
        int position = ((android.support.v4.view.ViewPager) main.findViewById(pagerId)).getCurrentItem();
        View page = page(main, pagerId, position);
        // Pages hold their list under one of two ids, and either is accepted.
        int id = page.findViewById(R.id.frag_list) != null ? R.id.frag_list : R.id.listview;
        return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
    }

    private static ListView grabList(MainActivity main) throws Exception {
        final ListView pool = openList(main, "抢单");
        idleUntil("the pool", new Callable<Boolean>() {
            public Boolean call() {
                return grabbed(pool).contains("S20240023") || grabbed(pool).contains("S20240024");
            }
        });
        return pool;
    }

    private static Object dataAdapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView that has headers or footers wraps its adapter. Unwrapping keeps the positions
        // aligned with the data rows, without the load-more row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Order numbers of the order rows the list holds. */
    private static List<String> orders(ListView list) {
        List<String> nums = new ArrayList<String>();
        ListAdapter a = (ListAdapter) dataAdapter(list);
        for (int k = 0; k < a.getCount(); k++) {
            // Rows that are not order data, such as placeholders, are skipped. The returned list
            // is therefore what the tests count as loaded orders.
            if (a.getItem(k) instanceof TaskListResult.TaskListResultData) {
                nums.add(((TaskListResult.TaskListResultData) a.getItem(k)).ordernum);
            }
        }
        return nums;
    }

    private static List<String> grabbed(ListView list) {
        List<String> nums = new ArrayList<String>();
        ListAdapter a = (ListAdapter) dataAdapter(list);
        for (int k = 0; k < a.getCount(); k++) {
            if (a.getItem(k) instanceof QiangDanResult.QiangDanData) {
                nums.add(((QiangDanResult.QiangDanData) a.getItem(k)).ordernum);
            }
        }
        return nums;
    }

    /** Waits for a row showing text, scrolling the list to lay its rows out, and returns that row. */
    private static View row(final ListView list, final String text) throws Exception {
        final View[] found = new View[1];
        idleUntil("a row showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Stops at the first match. Each step scrolls to that position so that its row
                // exists as a child view.
                for (int pos = 0; pos < list.getCount() && found[0] == null; pos++) {
                    View row = rowAt(list, pos);
                    found[0] = find(row, text) != null ? row : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static View rowAt(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getChildAt counts from the first visible row. For example, position 12 with first
        // visible 10 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // Scrolls to the top first, since a pull only refreshes when the list is already at its
        // top.
        rowAt(list, 0);
        PullToRefreshListView ptr = pullToRefresh(list);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger goes down at y 10 and moves in 10-pixel steps
        // to 600 before lifting, a drag of 590 pixels.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 10) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static PullToRefreshListView pullToRefresh(View list) {
        View v = list;
        // The list must sit inside a PullToRefreshListView, because the walk up through the
        // parents has no other stop.
        while (!(v instanceof PullToRefreshListView)) {
            v = (View) v.getParent();
        }
        return (PullToRefreshListView) v;
    }

    private static void click(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the slot picker for the third session, turns to tomorrow and taps the slot. */
    private static void pickSlot(UpdataServiceTimeActivity sessions, ListView list, int slot, String label)
            throws Exception {
        // Tapping the third session's row opens the slot picker, and the right arrow turns it to
        // the next day.
        click(list, rowAt(list, 2));
        View picker = sessions.findViewById(R.id.timetablayout);
        assertTrue(picker.isShown());
        picker.findViewById(R.id.tv_arrow_time_right).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        GridView slots = (GridView) picker.findViewById(R.id.gv_time);
        View cell = slots.getChildAt(slot);
        // Checks the cell's label before tapping it, so a change in the slot grid fails here with
        // the label shown.
        assertEquals(label, text(cell, R.id.tv_time));
        slots.performItemClick(cell, slot, slots.getItemIdAtPosition(slot));
    }

    private static JsonObject finishedOrder(String ordernum, int id) {
        // Copies S20240005 and gives the copy to consultant 4. Only id, number and consultant are
        // changed, and every other field keeps the seed's values.
        JsonObject o = server.state().order("S20240005").deepCopy();
        o.addProperty("id", id);
        o.addProperty("ordernum", ordernum);
        o.addProperty("consultantid", 4);
        return o;
    }

    /**
     * The server-side count that the list is expected to match after all its pages have loaded.
     */
    private static int count(int consultantid, int orderstate) {
        synchronized (server) {
            int n = 0;
            for (JsonObject o : server.state().orders) {
                if (o.get("consultantid").getAsInt() == consultantid && o.get("orderstate").getAsInt() == orderstate) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Today moved by offset days on the local clock, then formatted. For example, day(1,
     * "yyyy-MM-dd") gives tomorrow's date.
     */
    private static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        };
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The shown text view under root whose text is text, or null. */
    private static TextView find(View root, String text) {
        // Hidden views and everything under them are skipped, so only text a person could see is
        // matched.
        if (root == null || !root.isShown()) {
            return null;
        }
        // Matches the whole text exactly, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView found = find(((ViewGroup) root).getChildAt(k), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
