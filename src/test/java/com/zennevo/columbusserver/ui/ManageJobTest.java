/*
 * Walks the Manage tab's screens against the in-process server: customers with paging and period
 * tabs, reviews with paging and the no-data view, service areas, the service-time plan, the
 * services list, the work manual and the service phone. addConsultant40 adds a second consultant
 * with eleven past orders and two plans, once per server. The static helpers read lists and
 * calendars by asking their adapters for fresh views and walking the view trees for visible texts.
 * Tests that add to the server state do so under its lock and remove it again in finally blocks.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.squareup.timessquare.CalendarCellView;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.view.ColumbusAssessStarView;
import com.zennevo.columbusserver.view.TaskAssessStarView;
import com.zennevo.columbusserver.view.TitleBar;
import com.zennevo.columbusserver.view.TitleBarCenterItem;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.State;

/** The Manage tab's jobs through the real screens: customers, reviews, service areas and time, services, manual. */
public class ManageJobTest extends JobTestBase {
    /** Test data: consultant 13800000040 / 123456. */
    private static final String C40 = "13800000040";

    /**
     * Today's date shifted by days, in the yyyy-MM-dd form the server data uses; e.g. day(1) is
     * tomorrow and day(-2) two days ago.
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Consultant 40 served customers 客户1 … 客户11 at 10:00 of 2, 5, 8 … 32 days ago, has no reviews, and a plan with
     * slots 10:00 and 10:30 booked tomorrow and a day in three days with no slot offered.
     */
    private static void addConsultant40() throws Exception {
        State st = server.state();
        synchronized (server) {
            // Returns early when the consultant already exists, so several tests can call this and
            // the data is added once.
            if (st.consultantByLogin(C40) != null) {
                return;
            }
            JsonObject c = st.consultant(3).deepCopy();
            StringBuilder pwd = new StringBuilder();
            // The stored password is the lowercase hex MD5 of login name plus password, two hex
            // digits per byte, 32 characters in all.
            for (byte b : MessageDigest.getInstance("MD5").digest((C40 + "123456").getBytes(StandardCharsets.UTF_8))) {
                pwd.append(String.format("%02x", b));
            }
            c.addProperty("id", 40);
            c.addProperty("loginname", C40);
            c.addProperty("pwd", pwd.toString());
            c.add("token", null);
            st.consultants.add(c);
            for (int k = 1; k <= 11; k++) {
                // 1 - 3k gives -2, -5, …, -32 for k = 1…11, so customer k was served 3k - 1 days
                // ago.
                String t = day(1 - 3 * k) + " 10:00:00";
                // Customer ids 4001…4011 and order ids 40001…40011 follow k; the conversation test
                // relies on 客户3 being 4003.
                st.customers.add(json("{id:" + (4000 + k) + ",name:'客户" + k + "',photo:null}"));
                st.orders.add(json("{id:" + (40000 + k) + ",ordernum:'M" + (40000 + k) + "',consultantid:40,customerid:"
                        + (4000 + k) + ",ssid:2,ssname:'中医推拿',ssduring:60,ordermoney:120,orderperperson:1,ispackage:0,"
                        + "orderstate:3,advancetime:'" + t + "',servicestarttime:'" + t + "',serviceendtime:'" + t
                        + "',pushto:[],jobs:[]}"));
            }
            String place = ",address:'上海市长宁区',latitude:31.2,longitude:121.4}";
            // Twenty-four entries per day. Tomorrow's 2, 2, 1, 1 show as two locked booked slots
            // and then two offered ones ("XXxx"); the day in three days has all zeros.
            st.plans.add(json("{id:40101,consultantid:40,sdate:'" + day(1)
                    + "',times:[2,2,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]" + place));
            st.plans.add(json("{id:40103,consultantid:40,sdate:'" + day(3)
                    + "',times:[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]" + place));
        }
    }

    private static JsonObject json(String s) {
        // Gson's parseString is lenient, so the unquoted keys and single-quoted strings here
        // parse.
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** Logs in through the login screen and returns the main screen (the agreement it opens is passed over). */
    private static MainActivity logIn(String name) throws Exception {
        addConsultant40();
        // Drains every started activity, the agreement among them, so that next later sees only
        // what the test starts.
        MainActivity main = logIn(name, "123456");
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Logs in and taps a row of the Manage tab. */
    private static <T extends Activity> T open(String name, int row, Class<T> cls) throws Exception {
        MainActivity main = logIn(name);
        main.findViewById(row).performClick();
        return next(main, cls);
    }

    /** The texts shown in a view tree, whether attached or not. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Hidden subtrees add nothing. Only a view's own visibility is checked, so views not
        // attached to a window can be read too.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, so the list holds only what is written, in depth-first child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The rows (not headers or footers) of a list, as the adapter draws them. */
    private static List<View> rows(ListView list) {
        List<View> out = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        // Each row is drawn anew with no view to reuse; positions whose item is null, as headers
        // and footers are, are left out.
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            if (adapter.getItem(p) != null) {
                out.add(adapter.getView(p, null, list));
            }
        }
        return out;
    }

    private static List<String> firstTexts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list)) {
            // Takes the first visible text of each row, such as a customer's name; a row without
            // one would throw.
            out.add(texts(row).get(0));
        }
        return out;
    }

    private static List<String> names(String prefix, int from, int to) {
        List<String> out = new ArrayList<String>();
        for (int k = from; k <= to; k++) {
            out.add(prefix + k);
        }
        return out;
    }

    private static String get(String url) throws Exception {
        // A plain GET against the in-process server, read whole as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ my customers

    private static PullToRefreshListView customerPage(MyCustomerActivity activity, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the page
        // must already exist, or getView fails.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_customer_pager + ":" + position).getView();
        return (PullToRefreshListView) page.findViewById(R.id.frag_list);
    }

    private static boolean pullUpOn(PullToRefreshListView list) {
        // The wrapper's first child is the library list. Mode.BOTH means pull-up loading is still
        // on, so false means there is no further page.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.getChildAt(0)).getMode() == Mode.BOTH;
    }

    /** Scrolls to the end of the list and drags it up past the footer, as a finger would. */
    private static void pullUp(PullToRefreshListView list) throws Exception {
        View pull = list.getChildAt(0);
        ListView rows = list.getRefreshableView();
        // Jumps to the last row and idles, so layout brings the list to its end before the drag.
        rows.setSelection(rows.getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the bottom and moves up 10 px per step for 60 steps, 600 px in all,
        // with rising event times, then lifts.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 5;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 60; k++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, x, y - 10 * k, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    @Test
    public void myCustomersListsEachPeriodPagedAndACustomerOpensTheConversation() throws Exception {
        final MyCustomerActivity customers = open(C40, R.id.manage_ll_customer, MyCustomerActivity.class);
        final PullToRefreshListView all = customerPage(customers, 0);
        idleUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return rows(all.getRefreshableView()).size() > 0;
            }
        });
        // Ten customers per page: 客户1…客户10 come first, most recently served first.
        assertEquals(names("客户", 1, 10), firstTexts(all.getRefreshableView()));
        // A row shows the name, then the service time as month and day cut from the yyyy-MM-dd
        // string plus the hour, then the service name.
        assertEquals(Arrays.asList("客户1", day(-2).substring(5, 7) + "月" + day(-2).substring(8) + "日 10:00", "中医推拿"),
                texts(rows(all.getRefreshableView()).get(0)));
        // More pages remain, so pull-up is on; once the second page brings 客户11, it turns off.
        assertTrue(pullUpOn(all));
        pullUp(all);
        idleUntil("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return rows(all.getRefreshableView()).size() == 11;
            }
        });
        assertEquals(names("客户", 1, 11), firstTexts(all.getRefreshableView()));
        assertFalse(pullUpOn(all));

        // Customers served 2, 5, 8, 11 and 14 days ago fall within 15 days (five). Those up to 29
        // days ago fall within 30 (ten), which leaves out the one at 32.
        String[] tabs = {"15天内", "30天内"};
        int[] last = {5, 10};
        for (int i = 0; i < 2; i++) {
            View indicator = customers.findViewById(R.id.my_customer_indicator);
            clickText(indicator, tabs[i]);
            final PullToRefreshListView period = customerPage(customers, i + 1);
            idleUntil(tabs[i], new Callable<Boolean>() {
                public Boolean call() {
                    return rows(period.getRefreshableView()).size() > 0;
                }
            });
            assertEquals(names("客户", 1, last[i]), firstTexts(period.getRefreshableView()));
        }

        ListView list = all.getRefreshableView();
        // The position passed to performItemClick counts header views, so this is the third
        // customer, 客户3 with id 4003.
        int position = list.getHeaderViewsCount() + 2;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MsgDetailActivity2 talk = next(customers, MsgDetailActivity2.class);
        assertTrue(visibleTexts(talk).contains("客户3"));
        assertEquals(4003, talk.getIntent().getIntExtra("key_customer_id", 0));
        assertEquals(40, talk.getIntent().getIntExtra("key_columbus_id", 0));
    }

    private static void clickText(View root, String text) {
        // Clicks every TextView in the tree whose text matches, not only the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    // ------------------------------------------------------------------ my reviews

    @Test
    public void myReviewsShowStarsTextsAndPricesAndNoReviewsShowsTheNoDataView() throws Exception {
        // Consultant 13800000001 has three reviews in the server data.
        MyAssessActivity reviews = open("13800000001", R.id.manage_ll_assess, MyAssessActivity.class);
        final PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.frag_list);
        idleUntil("the reviews", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list.getRefreshableView()).size() > 0;
            }
        });
        List<View> rows = rows(list.getRefreshableView());
        assertEquals(3, rows.size());
        String[][] expected = {{"陈阿姨", "准时到达。", "康复护理套餐", "480元*1人次"},
                {"张大爷", "手法专业，很耐心。", "中医推拿", "120元/60分钟*1人次"},
                {"孙先生", "这家伙很懒,没有留言。", "上门康复理疗", "150元/60分钟*1人次"}};
        float[] stars = {4.5f, 5f, 4f};
        for (int i = 0; i < 3; i++) {
            assertTrue(texts(rows.get(i)).containsAll(Arrays.asList(expected[i])));
            assertEquals(stars[i], ((RatingBar) rows.get(i).findViewById(R.id.assess_view_star)).getRating(), 0.01f);
        }
        // With all three reviews on one page, pull-up stays off and the no-data view stays hidden.
        assertFalse(pullUpOn(list));
        assertFalse(visibleTexts(reviews).contains("暂无评价"));

        // Clears the stored app data before logging in as consultant 40, who has no reviews.
        clearStoredData();
        final MyAssessActivity none = open(C40, R.id.manage_ll_assess, MyAssessActivity.class);
        idleUntil("the no-data view", new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(none).contains("暂无评价");
            }
        });
    }

    private static List<Integer> levels(ViewGroup starView) {
        // The star view's first child holds one ImageView per star, and each drawable's level
        // tells which image it shows.
        ViewGroup stars = (ViewGroup) starView.getChildAt(0);
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; i < stars.getChildCount(); i++) {
            l.add(((ImageView) stars.getChildAt(i)).getDrawable().getLevel());
        }
        return l;
    }

    /** Review stars: the consultant's view lights 0 full, 2 part, 1 empty; the task's view 1 lit, 0 unlit. */
    @Test
    public void starViewsLightTheStarsTheScoreCovers() {
        ColumbusAssessStarView columbus = new ColumbusAssessStarView(RuntimeEnvironment.getApplication());
        // 2.5 gives two full stars (level 0), one part star (2) and two empty (1); 5 makes all
        // five full.
        columbus.setScore(2.5f);
        assertEquals(Arrays.asList(0, 0, 2, 1, 1), levels(columbus));
        columbus.setScore(5);
        assertEquals(Arrays.asList(0, 0, 0, 0, 0), levels(columbus));
        TaskAssessStarView task = new TaskAssessStarView(RuntimeEnvironment.getApplication());
        // The task view has only lit (1) and unlit (0) stars, lit up to the score.
        task.setScore(3);
        assertEquals(Arrays.asList(1, 1, 1, 0, 0), levels(task));
        task.setScore(1);
        assertEquals(Arrays.asList(1, 0, 0, 0, 0), levels(task));
    }

    @Test
    public void aTitleSetTwiceBeforeTheBarIsLaidOutShowsOnce() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar bar = new TitleBar(screen);
        screen.setContentView(bar);
        TitleBarCenterItem first = new TitleBarCenterItem(screen), second = new TitleBarCenterItem(screen);
        first.setText("我的评价");
        second.setText("服务时间");
        // Both titles are set before any layout pass.
        bar.setTitleBar(true, first);
        bar.setTitleBar(true, second);
        ShadowLooper.idleMainLooper();
        // The bar keeps two children, with the later title at index 1, so the second call replaced
        // the first title instead of adding to it.
        assertEquals(2, bar.getChildCount());
        assertEquals(second, bar.getChildAt(1));
    }

    @Test
    public void aReviewPageThatFailedIsLoadedByTheNextPullAndAnEmptyPageKeepsTheRows() throws Exception {
        // twenty reviews of consultant 40: two full pages
        List<JsonObject> added = new ArrayList<JsonObject>();
        for (int k = 0; k < 20; k++) {
            // Minutes 10 to 29 keep each assesstime distinct; twenty reviews fill two pages of
            // ten.
            added.add(json("{id:" + (40200 + k) + ",consultantid:40,customerid:4001,ordernum:'M40001',assesstime:'2020-01-01 10:"
                    + (10 + k) + ":00',score:5,assessinfo:'好" + k + "'}"));
        }
        addConsultant40();
        synchronized (server) {
            server.state().reviews.addAll(added);
        }
        try {
            final MyAssessActivity reviews = open(C40, R.id.manage_ll_assess, MyAssessActivity.class);
            final PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.frag_list);
            idleUntil("the first page", new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list.getRefreshableView()).size() == 10;
                }
            });
            // The pull made while the network is down fails; idleUntilRequestsEnd waits for that
            // request to end before the network comes back.
            networkDown(true);
            try {
                pullUp(list);
                idleUntilRequestsEnd();
            } finally {
                networkDown(false);
            }
            // The next pull asks for the second page again and gets it.
            pullUp(list);
            idleUntil("the second page", new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list.getRefreshableView()).size() == 20;
                }
            });
            // A third pull gets an empty page: the twenty rows stay, and the no-data view is not
            // shown.
            pullUp(list);
            idleUntilRequestsEnd();
            assertEquals(20, rows(list.getRefreshableView()).size());
            assertFalse(visibleTexts(reviews).contains("暂无评价"));
        } finally {
            // Removes the added reviews so that later tests see the original data.
            synchronized (server) {
                server.state().reviews.removeAll(added);
            }
        }
    }

    // ------------------------------------------------------------------ service area

    /** Adds a place through the search screen; returns the search result rows' texts. */
    private static List<String> addArea(final ServiceAreaActivity areas, String place) throws Exception {
        areas.findViewById(R.id.service_area_btn_submit).performClick();
        // Robolectric records started activities without launching them. The search screen is
        // therefore built by hand from the recorded intent, and its result is handed back with
        // receiveResult.
        IntentForResult asked = shadowOf(areas).getNextStartedActivityForResult();
        assertEquals(SelServiceAreaActivity.class.getName(), asked.intent.getComponent().getClassName());
        SelServiceAreaActivity search = Robolectric.buildActivity(SelServiceAreaActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.sel_area_edit_suggest)).setText(place);
        final ListView results = (ListView) search.findViewById(R.id.sel_area_list);
        // Setting the text starts the search; this polls until results arrive.
        idleUntil("the search", new Callable<Boolean>() {
            public Boolean call() {
                return results.getCount() > 0;
            }
        });
        // The first result's texts are read before tapping it, since tapping finishes the screen.
        List<String> found = texts(rows(results).get(0));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(areas).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return found;
    }

    private static List<List<String>> areaRows(ServiceAreaActivity areas) {
        List<List<String>> out = new ArrayList<List<String>>();
        for (View row : rows((ListView) areas.findViewById(R.id.service_area_listview))) {
            out.add(texts(row));
        }
        return out;
    }

    private static void longPress(ServiceAreaActivity areas, int position, int action) {
        ListView list = (ListView) areas.findViewById(R.id.service_area_listview);
        // Calls the long-click listener directly with a freshly drawn row, then clicks the chosen
        // action in the dialog that opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position,
                position);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    @Test
    public void serviceAreasAreSearchedInTheCityAddedMadeDefaultDeletedAndKept() throws Exception {
        ServiceAreaActivity areas = open("13800000001", R.id.manage_ll_area, ServiceAreaActivity.class);
        // A search result shows the place and its full name within the city, and the area list
        // keeps the full name.
        assertEquals(Arrays.asList("徐家汇", "上海市徐家汇"), addArea(areas, "徐家汇"));
        addArea(areas, "陆家嘴");
        // Adding 徐家汇 a second time leaves it listed once.
        addArea(areas, "徐家汇");
        assertEquals(Arrays.asList(Arrays.asList("上海市徐家汇"), Arrays.asList("上海市陆家嘴")), areaRows(areas));

        // Making the second area the default moves it to the top, with the "默认" mark.
        longPress(areas, 1, R.id.area_set_default);
        assertEquals(Arrays.asList(Arrays.asList("上海市陆家嘴", "默认"), Arrays.asList("上海市徐家汇")), areaRows(areas));
        longPress(areas, 1, R.id.area_set_del);
        assertEquals(Arrays.asList(Arrays.asList("上海市陆家嘴", "默认")), areaRows(areas));

        // A fresh screen shows the same single default area, so the change outlasts the screen.
        ServiceAreaActivity again = Robolectric.buildActivity(ServiceAreaActivity.class).setup().get();
        assertEquals(Arrays.asList(Arrays.asList("上海市陆家嘴", "默认")), areaRows(again));
    }

    // ------------------------------------------------------------------ service time

    /** The calendar cell of the day `days` from today, drawn as the calendar draws it. */
    private static CalendarCellView cell(ServiceTimeActivity plan, int days) {
        com.squareup.timessquare.CalendarPickerView calendar =
                (com.squareup.timessquare.CalendarPickerView) plan.findViewById(R.id.service_cal_time);
        Calendar today = Calendar.getInstance(), day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Counts months from the current one to the day; e.g. from December to the next January
        // gives 12 + 0 - 11 = 1. The code uses that count as the calendar adapter's position.
        int month = (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH)
                - today.get(Calendar.MONTH);
        return findCell(calendar.getAdapter().getView(month, null, calendar), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    private static CalendarCellView findCell(View view, String dayOfMonth) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            // Only cells of the drawn month count, because days of neighbouring months shown in
            // the grid repeat the same numbers.
            return cell.isCurrentMonth() && dayOfMonth.equals(cell.getDayOfMonthTextView().getText().toString()) ? cell : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarCellView found = findCell(((ViewGroup) view).getChildAt(i), dayOfMonth);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean marked(ServiceTimeActivity plan, int days) {
        for (int state : cell(plan, days).getDrawableState()) {
            // A day with offered slots carries the highlighted state.
            if (state == com.squareup.timessquare.R.attr.tsquare_state_highlighted) {
                return true;
            }
        }
        return false;
    }

    private static CheckBox slot(ServiceTimeActivity plan, int index) {
        int[] groups = {R.id.service_time_ll_1, R.id.service_time_ll_2, R.id.service_time_ll_3, R.id.service_time_ll_4,
                R.id.service_time_ll_5, R.id.service_time_ll_6};
        // Six rows of four boxes; e.g. slot 5 is child 1 of the second row.
        return (CheckBox) ((ViewGroup) plan.findViewById(groups[index / 4])).getChildAt(index % 4);
    }

    /** The 24 half-hour slot boxes: "x" ticked, "-" not, upper case when locked. */
    private static String slots(ServiceTimeActivity plan) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            String s = slot(plan, i).isChecked() ? "x" : "-";
            // Disabled boxes print in upper case, so tomorrow's plan reads "XXxx" followed by
            // dashes.
            b.append(slot(plan, i).isEnabled() ? s : s.toUpperCase());
        }
        return b.toString();
    }

    private static String times(int consultantid, String sdate) {
        synchronized (server) {
            for (JsonObject p : server.state().plans) {
                if (p.get("consultantid").getAsInt() == consultantid && sdate.equals(p.get("sdate").getAsString())) {
                    // Returns the stored array as JSON text, or null when the consultant has no
                    // plan that day.
                    return p.get("times").toString();
                }
            }
        }
        return null;
    }

    private static ServiceTimeActivity openPlan() throws Exception {
        final ServiceTimeActivity plan = open(C40, R.id.manage_ll_time, ServiceTimeActivity.class);
        idleUntil("the plan", new Callable<Boolean>() {
            public Boolean call() {
                // Tomorrow has offered slots, so its mark shows that the plan has loaded.
                return marked(plan, 1);
            }
        });
        return plan;
    }

    private static void submit(ServiceTimeActivity plan) throws Exception {
        // Resets the toasts so that an earlier one cannot end the wait below.
        ShadowToast.reset();
        plan.findViewById(R.id.service_time_btn_submit).performClick();
        idleUntil("the save", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("设置服务时间成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceTimeMarksDaysWithOfferedSlotsAndSavesTheTickedSlots() throws Exception {
        final ServiceTimeActivity plan = openPlan();
        // Day 3 has a plan with nothing offered and day 5 has no plan, so neither is marked.
        assertFalse(marked(plan, 3));
        assertFalse(marked(plan, 5));

        cell(plan, 5).performClick();
        assertEquals("------------------------", slots(plan));
        slot(plan, 4).performClick();
        slot(plan, 5).performClick();
        // The location row asks the service-area screen for a place, and the result is handed back
        // by hand.
        plan.findViewById(R.id.service_time_ll_loc).performClick();
        IntentForResult asked = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(ServiceAreaActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(plan).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SelServiceAreaActivity.KEY_SEL_AREA, "上海市徐汇区虹桥路1号")
                .putExtra(SelServiceAreaActivity.KEY_SEL_LAT, 31.19).putExtra(SelServiceAreaActivity.KEY_SEL_LON, 121.44));
        assertEquals("服务位置：上海市徐汇区虹桥路1号", ((TextView) plan.findViewById(R.id.service_time_txt_loc)).getText().toString());
        submit(plan);
        // Ticking slots 4 and 5 stores ones at those indexes for day 5.
        assertEquals("[0,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]", times(40, day(5)));
        idleUntil("the new day to be marked", new Callable<Boolean>() {
            public Boolean call() {
                return marked(plan, 5);
            }
        });
        cell(plan, 5).performClick();
        assertEquals("----xx------------------", slots(plan));
        // Unticking both and saving leaves nothing offered, so the day loses its mark.
        slot(plan, 4).performClick();
        slot(plan, 5).performClick();
        submit(plan);
        idleUntil("the emptied day to be unmarked", new Callable<Boolean>() {
            public Boolean call() {
                return !marked(plan, 5);
            }
        });
    }

    @Test
    public void bookedSlotsStayLockedWithTheDaysLocation() throws Exception {
        ServiceTimeActivity plan = openPlan();
        cell(plan, 1).performClick();
        // Tomorrow's two booked slots are ticked and locked, and its location comes from the
        // stored plan.
        assertEquals("XXxx--------------------", slots(plan));
        assertEquals("服务位置：上海市长宁区", ((TextView) plan.findViewById(R.id.service_time_txt_loc)).getText().toString());

        plan.findViewById(R.id.service_time_ll_loc).performClick();
        // A day with bookings refuses a location change and starts no screen.
        assertEquals("今日已有预约，不能修改服务中心位置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(plan).getNextStartedActivity());

        CheckBox all = (CheckBox) plan.findViewById(R.id.service_time_sel_all);
        // Select-all ticks every unlocked slot; clearing it again unticks them but keeps the
        // booked ones.
        all.performClick();
        assertEquals("XXxxxxxxxxxxxxxxxxxxxxxx", slots(plan));
        all.performClick();
        assertEquals("XX----------------------", slots(plan));
        submit(plan);
        // Saving keeps the 2s of the booked slots and drops the offered ones.
        assertEquals("[2,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]", times(40, day(1)));
    }

    @Test
    public void aDayWithoutAnAddressAsksForOneInsteadOfTakingTheLastViewedDays() throws Exception {
        ServiceTimeActivity plan = openPlan();
        cell(plan, 1).performClick();
        assertEquals("服务位置：上海市长宁区", ((TextView) plan.findViewById(R.id.service_time_txt_loc)).getText().toString());
        // Day 7 has no plan and does not take tomorrow's address.
        cell(plan, 7).performClick();
        assertEquals("请设置服务中心位置", ((TextView) plan.findViewById(R.id.service_time_txt_loc)).getText().toString());
        slot(plan, 4).performClick();
        ShadowToast.reset();
        plan.findViewById(R.id.service_time_btn_submit).performClick();
        assertEquals("请设置服务中心位置", ShadowToast.getTextOfLatestToast());
        // Waits for every request to end, then finds no plan stored for day 7.
        idleUntilRequestsEnd();
        assertNull(times(40, day(7)));
    }

    // ------------------------------------------------------------------ my services, work manual, service phone

    @Test
    public void myServicesListsTheOfferedServicesAndTheTitleButtonOpensCertification() throws Exception {
        MyServiceActivity services = open("13800000001", R.id.manage_ll_service, MyServiceActivity.class);
        final ListView list = (ListView) services.findViewById(R.id.service_list);
        idleUntil("the services", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        List<String> shown = new ArrayList<String>();
        for (View row : rows(list)) {
            shown.addAll(texts(row));
        }
        // Lines in 【】 head the therapy services and the packages. Each service line shows name and
        // price, with a duration where it has one.
        assertEquals(Arrays.asList("【康复理疗】", "上门康复理疗       150元/60分钟", "中医推拿       120元/60分钟",
                "健康评估       100元/30分钟", "【套餐服务】", "康复护理套餐       480元", "居家养老套餐       300元"), shown);

        services.findViewById(R.id.title_right_area).performClick();
        Intent browser = shadowOf(services).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The title button opens the server's certification page in a browser, and fetching that
        // page shows the account as certified.
        assertTrue(browser.getDataString().startsWith(server.url() + "/columbus/web-consultant/authandserviceapply/"));
        String page = get(browser.getDataString());
        assertTrue(page, page.contains("账号：13800000001") && page.contains("认证状态：已认证"));
    }

    @Test
    public void workManualLoadsItsPageAndTheServicePhoneRowDials() throws Exception {
        MainActivity main = logIn("13800000001");
        main.findViewById(R.id.manage_work_info).performClick();
        AdverActivity manual = next(main, AdverActivity.class);
        // The manual screen loads the server's workbook page in its WebView.
        String url = shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "/columbus/protoinfo/workbook.do", url);
        assertTrue(get(url).contains("<h2>工作手册</h2>"));

        main.findViewById(R.id.manage_service_phone).performClick();
        // The service phone row starts a dial intent for the number rather than placing the call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }
}
