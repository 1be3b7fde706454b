/*
 * Drives the app's real screens under Robolectric against the test server from the base class. It
 * covers the finance summary and its paged settlement history, the paged class list, a content
 * class and a live class with their chats, voice playback and barrage, the live class status poll,
 * and paying a scanned charge order from the wallet. The helpers log in, tap tabs and rows, and
 * fake pull gestures; tests then wait on conditions over the views before asserting. Expected
 * figures are computed from the same server state the screens read. Rows a test adds or fields it
 * changes are set inside synchronized (server) blocks and undone in finally, so the seeded
 * fixtures other tests count on keep their values.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.vellanex.columbus.lession.MyQavControl;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.CashHistoryAdapter;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.bean.response.ImGroupResponse;
import com.zennevo.columbusserver.bean.response.SalaryHistoryResult;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.view.BarrageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** My finance, the classes (content and live) and paying a charge order for a guest, through the real screens. */
public class FinanceClassPayJobTest extends JobTestBase {

    /**
     * Logs in with the fixed test account and checks that the first activity MainActivity starts
     * is SetHeaderActivity. getNextStartedActivity takes that intent off the shadow's queue of
     * started activities, so it is not mistaken later for a screen a tap opened.
     */
    private static MainActivity logIn() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // the cooperation agreement MainActivity opens until it is accepted
        assertEquals(SetHeaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** Taps a tab of the main screen, then a row of its page. */
    private static void open(final MainActivity main, int tab, final int row) throws Exception {
        // The row lives on the tab's page, which is shown only after the tab switches. Clicking
        // before isShown turns true would hit a hidden view.
        main.findViewById(tab).performClick();
        idleUntil("the tab", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(row).isShown();
            }
        });
        main.findViewById(row).performClick();
    }

    /** A finger dragging the pull-to-refresh view down (refresh) or up (next page) and letting go. */
    private static void pull(final View view, final boolean down) throws Exception {
        // The touch points come from the view's size. With no layout yet, width and height are 0,
        // and every event would land at 0,0 with no drag distance.
        idleUntil("the layout", new Callable<Boolean>() {
            public Boolean call() {
                return view.getHeight() > 0;
            }
        });
        // Every event shares down time t. Ten moves 10 ms apart each go a tenth further, and the
        // up at t+110 is at the full 600 px. Pulling up, the fourth move is at y - 240.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, d = down ? 600 : -600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y + d * k / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + d, 0));
    }

    /** Scrolls the list to its end and pulls up for the next page. */
    private static void pullUp(final ListView list) throws Exception {
        // setSelection only asks for the scroll. The wait makes sure the last row is really laid
        // out before the pull, since a pull up only loads more at the end of the list.
        list.setSelection(list.getCount() - 1);
        idleUntil("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        // The list's grandparent is the PullToRefreshBase that owns the gesture, as the cast in
        // pullUpToTheEnd shows.
        pull((View) list.getParent().getParent(), false);
    }

    /** Pulls up for the next page and waits for the pull to end. */
    private static void pullUpToTheEnd(ListView list) throws Exception {
        // The pull view is fetched before pullUp so that the same instance can be watched for the
        // refresh to start and end.
        final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) list.getParent().getParent();
        pullUp(list);
        // Without this check, a gesture that started no load would pass the wait below at once and
        // hide the failure.
        assertTrue(pull.isRefreshing());
        idleUntil("the pull to end", new Callable<Boolean>() {
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }

    /** Pulls up for the next page with the network down. */
    private static void failedPullUp(ListView list) throws Exception {
        // The finally turns the network back on even when an assertion inside fails, so later
        // tests still reach the server.
        networkDown(true);
        try {
            pullUpToTheEnd(list);
        } finally {
            networkDown(false);
        }
    }

    /** Taps the shown row holding the text. */
    private static void tapRow(final ListView list, final String text) throws Exception {
        // row searches only the child views the list has laid out, not every adapter item, so the
        // text must be on a row currently on screen.
        idleUntil("the row " + text, new Callable<Boolean>() {
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        View row = row(list, text);
        // getPositionForView gives the adapter position of the child. Passing it and its item id
        // makes the click reach the list's item click listener as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View row(ListView list, String text) {
        for (int k = 0; k < list.getChildCount(); k++) {
            if (texts(list.getChildAt(k)).contains(text)) return list.getChildAt(k);
        }
        return null;
    }

    /**
     * Depth-first walk that collects the text of every TextView in the subtree, EditTexts
     * included. A row matches when any one of these texts equals the search string exactly.
     */
    private static List<String> texts(View view) {
        List<String> l = new ArrayList<String>();
        if (view instanceof TextView) l.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) l.addAll(texts(((ViewGroup) view).getChildAt(k)));
        }
        return l;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonObject me() {
        return server.state().consultant(1);
    }

    /**
     * Sums price over the consultant's settlements whose createtime sorts at or after since. Plain
     * string comparison works because the times are zero-padded and start with the year. With
     * since "", every time qualifies, which gives the all-time total. Prices 30 and 1 within the
     * period give 31.
     */
    private static int earned(int consultant, String since) {
        int n = 0;
        for (JsonObject s : server.state().salaries) {
            if (s.get("consultantid").getAsInt() == consultant && s.get("createtime").getAsString().compareTo(since) >= 0) {
                n += s.get("price").getAsInt();
            }
        }
        return n;
    }

    /** What my finance should show: today, month, balance, all, month rank, overall rank. */
    private static List<String> finance() {
        // The lock keeps the server state from changing between the several earned calls that
        // build one summary.
        synchronized (server) {
            // The first eight characters of a yyyy-MM-dd date are "yyyy-MM-"; adding "01" gives
            // the first day of the month.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()), month = today.substring(0, 8) + "01";
            int monthsort = 1, allsort = 1;
            for (JsonObject c : server.state().consultants) {
                int id = c.get("id").getAsInt();
                // A rank is 1 plus the number of other consultants who earned strictly more, so
                // ties share a rank. Two richer consultants and one equal give rank 3.
                if (id != 1 && earned(id, month) > earned(1, month)) monthsort++;
                if (id != 1 && earned(id, "") > earned(1, "")) allsort++;
            }
            return Arrays.asList(earned(1, today) + "元", earned(1, month) + "元", me().get("balance").getAsInt() + "元",
                    earned(1, "") + "元", "" + monthsort, "" + allsort);
        }
    }

    private static List<String> shown(MyFinance f) {
        List<String> l = new ArrayList<String>();
        // The ids are read in the same order that finance() returns its figures, so equals
        // compares each screen field with its expected value.
        for (int id : new int[]{R.id.finance_txt_day, R.id.finance_txt_month, R.id.finance_txt_available,
                R.id.finance_txt_all, R.id.finance_txt_level_month, R.id.finance_txt_level_all}) {
            l.add(((TextView) f.findViewById(id)).getText().toString());
        }
        return l;
    }

    @Test
    public void myFinanceShowsEarningsRefreshesOnPullAndPagesTheSettlements() throws Exception {
        MainActivity main = logIn();
        open(main, R.id.main_manage, R.id.manage_caiwu);
        final MyFinance finance = next(main, MyFinance.class);
        idleUntil("the summary", new Callable<Boolean>() {
            public Boolean call() {
                return shown(finance).equals(finance());
            }
        });
        // Kept to prove below that the refresh changed what is shown, and did not just leave
        // figures that already matched.
        final List<String> before = shown(finance);
        // eleven settlements of the test: one now, ten a year back (fifteen rows in all: two pages)
        List<JsonObject> added = new ArrayList<JsonObject>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int k = 0; k <= 10; k++) {
            // The row with k == 0 is now and priced 30, so today's and this month's totals both
            // rise by 30. The others are k*40 days back: 40 to 400 days. The L keeps 40 * 86400000
            // = 3,456,000,000 from overflowing an int.
            added.add(json("{\"id\":" + (9900 + k) + ",\"consultantid\":1,\"price\":" + (k == 0 ? 30 : 1) + ",\"type\":1,"
                    + "\"memo\":\"测试\",\"createtime\":\"" + f.format(new Date(System.currentTimeMillis() - k * 40L * 86400000)) + "\"}"));
        }
        synchronized (server) {
            server.state().salaries.addAll(added);
        }
        try {
            // Pulling down the scroll view makes the screen reload its summary from the server,
            // which now holds the added rows.
            pull((View) finance.findViewById(R.id.finance_scrollview), true);
            idleUntil("the refreshed summary", new Callable<Boolean>() {
                public Boolean call() {
                    return shown(finance).equals(finance());
                }
            });
            // This holds because today's earnings went up by at least 30.
            assertNotEquals(before, shown(finance));

            finance.findViewById(R.id.text_right).performClick();
            CashoutHistoryActivity history = next(finance, CashoutHistoryActivity.class);
            final ListView list = (ListView) history.findViewById(android.R.id.list);
            final CashHistoryAdapter rows = (CashHistoryAdapter) list.getAdapter();
            idleUntil("the first page", new Callable<Boolean>() {
                public Boolean call() {
                    // Pages hold ten rows, so fifteen rows make a full first page and a second
                    // page of five.
                    return rows.getCount() == 10;
                }
            });
            // a later page that failed is asked for again by the next pull
            failedPullUp(list);
            // The failed request added no rows and did not move the page counter on, so the next
            // pull asks for the same second page.
            assertEquals(10, rows.getCount());
            pullUp(list);
            idleUntil("the second page", new Callable<Boolean>() {
                public Boolean call() {
                    return rows.getCount() == 15;
                }
            });
            List<Integer> ids = new ArrayList<Integer>();
            for (int k = 0; k < rows.getCount(); k++) {
                SalaryHistoryResult.SalaryHistoryBean row = (SalaryHistoryResult.SalaryHistoryBean) rows.getItem(k);
                // Each row's id may appear only once, so a page fetched twice or rows that overlap
                // fail here.
                assertFalse(ids.contains(row.id));
                // The rows must come newest first across both pages. Equal times are allowed.
                assertTrue(k == 0 || row.createtime.compareTo(((SalaryHistoryResult.SalaryHistoryBean) rows.getItem(k - 1)).createtime) <= 0);
                ids.add(row.id);
            }
            // These are ids the server already held before the test, plus the oldest added row.
            // Finding all of them shows the second page really came in.
            assertTrue(ids.containsAll(Arrays.asList(901, 902, 903, 904, 9910)));
        } finally {
            synchronized (server) {
                // removeAll matches by JsonObject equality, so it takes out exactly the added rows
                // and leaves the seeded ones.
                server.state().salaries.removeAll(added);
            }
        }
    }

    @Test
    public void classPagesThatFailOrComeBackEmptyKeepTheRowsAndAreAskedForAgain() throws Exception {
        // eighteen classes of the test: twenty in all, exactly one page
        List<JsonObject> added = new ArrayList<JsonObject>();
        // Nineteen classes are built, but only the first eighteen go to the server. The last is
        // held back to become a second page later. Each createtime is one less than the one
        // before, so the order is fixed.
        for (int k = 0; k < 19; k++) {
            added.add(json("{\"id\":" + (7950 + k) + ",\"title\":\"测试课堂" + k + "\",\"description\":\"\",\"type\":1,\"status\":1,"
                    + "\"capacity\":10,\"createtime\":" + (1600000000000L - k) + ",\"im_theme_id\":0,\"onlinenumber\":0,"
                    + "\"smallclasses\":[{\"id\":" + (79500 + k) + ",\"classroom_id\":" + (7950 + k) + ",\"consultant_id\":1,\"status\":2}]}"));
        }
        synchronized (server) {
            server.state().classrooms.addAll(added.subList(0, 18));
        }
        try {
            MainActivity main = logIn();
            open(main, R.id.main_finance, R.id.ly_small_class);
            SmallClass classes = next(main, SmallClass.class);
            final ListView list = (ListView) classes.findViewById(android.R.id.list);
            idleUntil("the first page", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 20;
                }
            });
            // The failed next page must show the timeout toast and keep the twenty rows already
            // listed.
            failedPullUp(list);
            assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
            // With the network up, the next page now comes back empty. The count must stay at
            // twenty, the list must stay shown, and the empty-list prompt must not replace it.
            pullUpToTheEnd(list);
            assertEquals(20, list.getCount());
            assertTrue(list.isShown());
            assertFalse(visibleTexts(classes).contains("暂无课程，点击刷新"));

            synchronized (server) {
                // Adding the held-back class makes the page that just came back empty have one
                // row. The count reaching 21 proves an empty page is asked for again.
                server.state().classrooms.add(added.get(18));
            }
            pullUp(list);
            idleUntil("the second page", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 21;
                }
            });
        } finally {
            synchronized (server) {
                server.state().classrooms.removeAll(added);
            }
        }
    }

    @Test
    public void payTappedWhenTheOrderCouldNotBeFetchedDoesNothing() throws Exception {
        networkDown(true);
        try {
            // The screen is built straight from an intent carrying the order code, with the
            // network down, so the order is never fetched.
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("code", "QR20240001")).setup().get();
            idleUntilRequestsEnd();
            ((EditText) pay.findViewById(R.id.password)).setText("654321");
            pay.findViewById(R.id.bt_yes).performClick();
            // With no order loaded, tapping pay with a password must leave the screen open.
            assertFalse(pay.isFinishing());
        } finally {
            networkDown(false);
        }
    }

    @Test
    public void classesArePagedAndAContentClassShowsItsDetailsAndChat() throws Exception {
        List<JsonObject> added = new ArrayList<JsonObject>();
        // Nineteen added classes and the seeded ones fill exactly one page of twenty, plus a
        // second page of one.
        for (int k = 0; k < 19; k++) {
            added.add(json("{\"id\":" + (7900 + k) + ",\"title\":\"测试课堂" + k + "\",\"description\":\"\",\"type\":1,\"status\":1,"
                    + "\"capacity\":10,\"createtime\":" + (1700000000000L - k) + ",\"im_theme_id\":0,\"onlinenumber\":0,"
                    + "\"smallclasses\":[{\"id\":" + (79000 + k) + ",\"classroom_id\":" + (7900 + k) + ",\"consultant_id\":1,\"status\":2}]}"));
        }
        synchronized (server) {
            server.state().classrooms.addAll(added);
        }
        JsonObject sent = null;
        try {
            MainActivity main = logIn();
            open(main, R.id.main_finance, R.id.ly_small_class);
            SmallClass classes = next(main, SmallClass.class);
            final ListView list = (ListView) classes.findViewById(android.R.id.list);
            idleUntil("the first page", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 20;
                }
            });
            pullUp(list);
            idleUntil("the second page", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 21;
                }
            });
            // A pull down starts a refresh only when the list sits at its very top, so the wait
            // also requires the first row's top edge to be at 0.
            list.setSelection(0);
            idleUntil("the top of the list", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
                }
            });
            pull((View) list.getParent().getParent(), true);
            // A refresh drops the second page and loads from the first page again, so the count
            // goes back to twenty.
            idleUntil("the list to start again from the first page", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 20;
                }
            });
            tapRow(list, "膝关节术后康复训练");

            final SmallClass_ContextActivity content = next(classes, SmallClass_ContextActivity.class);
            // The content class screen must show its title, its content line and its online count
            // out of its capacity.
            assertTrue(visibleTexts(content).containsAll(Arrays.asList("膝关节术后康复训练", "图文课程：术后居家训练要点", "在线23/100")));
            final ListView chat = (ListView) content.findViewById(R.id.class_msg_list);
            idleUntil("the chat", new Callable<Boolean>() {
                public Boolean call() {
                    return chat.getAdapter().getCount() == 4;
                }
            });
            ((EditText) content.findViewById(R.id.et_send)).setText("每天练三组，每组十次。");
            content.findViewById(R.id.btn_send).performClick();
            // Both must happen: the server's reply adds the sent message as a fifth chat row, and
            // the input is cleared.
            idleUntil("the send's reply and the sent message in the chat", new Callable<Boolean>() {
                public Boolean call() {
                    return chat.getAdapter().getCount() == 5
                            && ((EditText) content.findViewById(R.id.et_send)).getText().length() == 0;
                }
            });
            // The last group message the server stored is the one just sent. It must go to the
            // class's chat group and carry the typed text.
            sent = server.state().groupmsgs.get(server.state().groupmsgs.size() - 1);
            assertEquals(5701, sent.get("groupId").getAsInt());
            assertEquals("每天练三组，每组十次。", sent.getAsJsonObject("messageContent").get("text").getAsString());
            assertEquals("", ((EditText) content.findViewById(R.id.et_send)).getText().toString());
        } finally {
            synchronized (server) {
                server.state().classrooms.removeAll(added);
                // Only the sent message is removed, so the chat's seeded messages stay for other
                // tests.
                server.state().groupmsgs.remove(sent);
            }
        }
    }

    @Test
    public void aLiveClassStartsJoinsTheRoomShowsTheChatAndTheBarrageAndEnds() throws Exception {
        // The live class is taken from the server fixture by position. The id check guards against
        // the fixture order changing.
        JsonObject live = server.state().classrooms.get(1).getAsJsonArray("smallclasses").get(0).getAsJsonObject();
        assertEquals(7021, live.get("id").getAsInt());
        try {
            MainActivity main = logIn();
            open(main, R.id.main_finance, R.id.ly_small_class);
            SmallClass classes = next(main, SmallClass.class);
            tapRow((ListView) classes.findViewById(android.R.id.list), "老年人防跌倒直播课");

            final SmallClass_LiveClass room = next(classes, SmallClass_LiveClass.class);
            // The end button becomes enabled once the class has started. The server must then have
            // status 1, and the screen must show its live label.
            idleUntil("the class to start", new Callable<Boolean>() {
                public Boolean call() {
                    return room.findViewById(R.id.btn_end_class).isEnabled();
                }
            });
            assertEquals(1, live.get("status").getAsInt());
            assertEquals("直播中", ((TextView) room.findViewById(R.id.class_live_state)).getText().toString());
            final ListView chat = (ListView) room.findViewById(R.id.class_msg_list);
            idleUntil("the chat", new Callable<Boolean>() {
                public Boolean call() {
                    return chat.getAdapter().getCount() == 1;
                }
            });
            assertTrue(texts(chat).contains("几点开始直播？"));

            room.findViewById(R.id.btn_full_screen).performClick();
            AVVideoFullScreenActivity full = next(room, AVVideoFullScreenActivity.class);
            // each text message slides across the video once, as a text the barrage adds and drops again
            final List<String> slid = new ArrayList<String>();
            ((ViewGroup) full.findViewById(R.id.barrageView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    slid.add(((TextView) child).getText().toString());
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            idleUntil("the message to slide over the video", new Callable<Boolean>() {
                public Boolean call() {
                    return slid.contains("几点开始直播？");
                }
            });
            full.finish();

            // Ending the class must set the server status to 2, toast its end and change the state
            // label.
            room.findViewById(R.id.btn_end_class).performClick();
            idleUntil("the end", new Callable<Boolean>() {
                public Boolean call() {
                    return "直播已结束".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(2, live.get("status").getAsInt());
            assertEquals("已结束", ((TextView) room.findViewById(R.id.class_live_state)).getText().toString());
        } finally {
            synchronized (server) {
                // The live class is left at status 0, the value the other live tests start from.
                live.addProperty("status", 0);
            }
        }
    }

    /** The player the chat's adapter plays voice messages with. */
    private static MediaPlayer player(ListView chat) throws Exception {
        // Reads the adapter's private field by reflection. If the field is renamed,
        // getDeclaredField throws.
        Field f = chat.getAdapter().getClass().getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(chat.getAdapter());
    }

    /** Taps the voice row to play, to stop and to play again; returns the first tap's player. */
    private static MediaPlayer playStopPlay(ListView chat, int position, int preparation) throws Exception {
        String url = ((ImGroupResponse.GroupMsgBean) chat.getAdapter().getItem(position)).messageContent.url;
        // Registers the clip with Robolectric's media shadow: 8000 ms long, with the given delay
        // before preparation completes. A delay of 1000 stands for a slow network; 0 prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, preparation));
        View voice = chat.getAdapter().getView(position, null, chat);
        // Robolectric's clock only moves when the test moves it. If the tap prepared the clip on
        // the calling thread and waited, uptimeMillis would have advanced.
        long tapped = SystemClock.uptimeMillis();
        voice.performClick();
        // the tap returns at once: the clip is prepared in the background
        assertEquals(tapped, SystemClock.uptimeMillis());
        // The first player is captured before the later taps, which may replace the adapter's
        // field with a new player.
        final MediaPlayer first = player(chat);
        idleUntil("the clip to play", new Callable<Boolean>() {
            public Boolean call() {
                return first.isPlaying();
            }
        });
        // The second tap must stop the playing clip, and the third starts it again. The caller
        // then checks that the first player was released.
        voice.performClick();
        assertFalse(first.isPlaying());
        voice.performClick();
        return first;
    }

    /** Closes a screen that polls its chat, and lets a reply already on its way come in. */
    private static void close(Activity screen) throws Exception {
        // Destroying the screen stops its chat polling. The sleep lets a request already sent get
        // its reply, and idling for a second runs whatever that reply posts to the main thread.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String leftText(ListView chat, int position) {
        // A fresh row view is built from the adapter for the position, so the text is read even
        // when that row is off screen.
        return ((TextView) chat.getAdapter().getView(position, null, chat).findViewById(R.id.tv_left_content)).getText().toString();
    }

    @Test
    public void aContentClassChatShowsATextWithoutContentAndPlaysVoiceInTheBackground() throws Exception {
        // A text message with messageType 0 and no messageContent. The chat must show it with
        // empty text rather than fail.
        JsonObject empty = json("{\"groupId\":5701,\"messageId\":901,\"fromType\":1,\"fromId\":101,\"fromName\":\"张大爷\","
                + "\"messageType\":0,\"messageTime\":1717000500000}");
        synchronized (server) {
            server.state().groupmsgs.add(empty);
        }
        try {
            MainActivity main = logIn();
            open(main, R.id.main_finance, R.id.ly_small_class);
            SmallClass classes = next(main, SmallClass.class);
            tapRow((ListView) classes.findViewById(android.R.id.list), "膝关节术后康复训练");
            SmallClass_ContextActivity content = next(classes, SmallClass_ContextActivity.class);
            final ListView chat = (ListView) content.findViewById(R.id.class_msg_list);
            idleUntil("the chat", new Callable<Boolean>() {
                public Boolean call() {
                    // The chat's four seeded messages plus the one without content make five. That
                    // message is the last row, and the voice message is at position 3.
                    return chat.getAdapter().getCount() == 5;
                }
            });
            assertEquals("", leftText(chat, 4));
            // the voice message (12") is tapped on a slow network: the player of the first play is released
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playStopPlay(chat, 3, 1000)).getState());
            close(content);
        } finally {
            synchronized (server) {
                server.state().groupmsgs.remove(empty);
            }
        }
    }

    @Test
    public void aLiveClassChatShowsATextWithoutContentPlaysVoiceAndItsFullScreenStopsPollingWhenClosed() throws Exception {
        // The same fixture live class as in the other live test, with two messages added to its
        // chat group: one with no content and one voice clip served by the test server.
        final JsonObject live = server.state().classrooms.get(1).getAsJsonArray("smallclasses").get(0).getAsJsonObject();
        List<JsonObject> added = Arrays.asList(
                json("{\"groupId\":5702,\"messageId\":902,\"fromType\":1,\"fromId\":102,\"fromName\":\"陈阿姨\","
                        + "\"messageType\":0,\"messageTime\":1717100200000}"),
                json("{\"groupId\":5702,\"messageId\":903,\"fromType\":1,\"fromId\":102,\"fromName\":\"陈阿姨\",\"messageType\":2,"
                        + "\"messageTime\":1717100300000,\"messageContent\":{\"url\":\"" + server.url() + "/files/class_voice1.wav\",\"duration\":\"12\"}}"));
        synchronized (server) {
            server.state().groupmsgs.addAll(added);
        }
        try {
            MainActivity main = logIn();
            open(main, R.id.main_finance, R.id.ly_small_class);
            SmallClass classes = next(main, SmallClass.class);
            tapRow((ListView) classes.findViewById(android.R.id.list), "老年人防跌倒直播课");
            final SmallClass_LiveClass room = next(classes, SmallClass_LiveClass.class);
            final ListView chat = (ListView) room.findViewById(R.id.class_msg_list);
            idleUntil("the class to start and the chat", new Callable<Boolean>() {
                public Boolean call() {
                    // One seeded message plus the two added make three rows. The row without
                    // content is at position 1, and the voice clip at position 2.
                    return room.findViewById(R.id.btn_end_class).isEnabled() && chat.getAdapter().getCount() == 3;
                }
            });
            assertEquals("", leftText(chat, 1));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playStopPlay(chat, 2, 0)).getState());

            // the barrage passes over the text without content; once closed, the screen polls no more
            room.findViewById(R.id.btn_full_screen).performClick();
            // The start intent is taken from the room and built with a controller, so the full
            // screen's pause, stop and destroy can be driven by the test.
            Intent intent = shadowOf(room).getNextStartedActivity();
            ActivityController<AVVideoFullScreenActivity> screen = Robolectric.buildActivity(AVVideoFullScreenActivity.class, intent).setup();
            AVVideoFullScreenActivity full = screen.get();
            BarrageView barrage = (BarrageView) full.findViewById(R.id.barrageView);
            // Two seconds of looper time let the barrage poll and show messages, including the one
            // without content, before the screen is closed.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            screen.pause().stop().destroy();
            final int[] polls = {0};
            // After destroy, the source is swapped for one that counts its calls. Any further poll
            // would raise the count.
            barrage.setBarrageSource(new BarrageView.BarrageSource() {
                public String getBarrage() {
                    polls[0]++;
                    return null;
                }
            });
            // Twenty rounds of a 20 ms sleep and 100 ms of looper time. The first ten leave room
            // for a reply already on its way to arrive. From the eleventh round on, the full
            // screen's handler must hold no message 0.
            for (int k = 0; k < 20; k++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // after a reply already on its way has come in, no further poll is due
                assertTrue(k < 10 || !full.handler.hasMessages(0));
            }
            assertEquals(0, polls[0]);
            close(room);
            // Leaving the room must end the class on the server, setting status 2.
            idleUntil("the class to be ended on leaving", new Callable<Boolean>() {
                public Boolean call() {
                    return live.get("status").getAsInt() == 2;
                }
            });
        } finally {
            synchronized (server) {
                live.addProperty("status", 0);
                server.state().groupmsgs.removeAll(added);
            }
        }
    }

    /** The status poll of a class the consultant waits on goes on after a failed request, and a stop ends it. */
    @Test
    public void theClassStatusPollOutlivesAFailedRequestAndStopsWithTheClass() throws Exception {
        JsonObject live = server.state().classrooms.get(1).getAsJsonArray("smallclasses").get(0).getAsJsonObject();
        logIn();
        // A local class object is built to hand to the control. Its id and classroom id match the
        // fixture live class, but its status is set only on this object.
        final ClassroomResponse.Smallclasses waited = new ClassroomResponse().new Smallclasses();
        waited.id = 7021;
        waited.classroom_id = 702;
        waited.status = 2;
        MyQavControl control = MyQavControl.getMyQavControl(RuntimeEnvironment.getApplication());
        control.setSmallclass(waited, null);
        final List<Integer> shown = new ArrayList<Integer>();
        // The handler records each message what the control sends to the UI. A 1 is taken as the
        // class being seen live.
        control.setUIHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                shown.add(msg.what);
            }
        });
        // URL_HOST4 is a static field shared by all tests. The saved value is put back in finally
        // even if an assertion fails.
        String host = UrlFactory.URL_HOST4;
        try {
            synchronized (server) {
                live.addProperty("status", 1);
            }
            // the first poll's request fails
            UrlFactory.URL_HOST4 = server.url() + "/unreachable";
            control.startMyQav();
            idleUntil("the failed poll", new Callable<Boolean>() {
                public Boolean call() {
                    return classLogs() == 1;
                }
            });
            UrlFactory.URL_HOST4 = host;
            idleUntil("the class to be seen live", new Callable<Boolean>() {
                public Boolean call() {
                    return shown.contains(1);
                }
            });
            // left before the delayed sign-in: no signature is fetched
            control.stopMyQav();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(1, classLogs());
        } finally {
            UrlFactory.URL_HOST4 = host;
            synchronized (server) {
                live.addProperty("status", 0);
            }
        }
    }

    /** Log lines of the class requests' replies: failures and signatures. */
    private static int classLogs() {
        // Counts the "mylog" entries that begin with either prefix. The first prefix ends in two
        // spaces, so it must match exactly.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mylog")) {
            if (item.msg.startsWith("msg  ") || item.msg.startsWith("QVSigResponse")) {
                n++;
            }
        }
        return n;
    }

    /** The NV21 frame a camera gives of the QR code: luminance plane, then neutral colour. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full luminance plane followed by interleaved colour at half size. For 240
        // that is 57,600 + 28,800 = 86,400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // The value 128 makes the colour bytes neutral. The luminance loop below then overwrites
        // the first size*size bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules, where get is true, become luminance 0 and light ones 255. The
                // matrix is indexed x, y while the frame is row-major.
                nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private static PayActivity scan(String code) throws Exception {
        MainActivity main = logIn();
        open(main, R.id.main_manage, R.id.pay_for_guest);
        ScanningCodeActivity scanning = next(main, ScanningCodeActivity.class);
        // A uniform grey frame holds no code. decodeFrame must return false and start no activity
        // before the real frame is tried.
        byte[] blank = new byte[240 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 200);
        assertFalse(scanning.decodeFrame(blank, 240, 240));
        assertNull(shadowOf(scanning).peekNextStartedActivity());
        // The frame carrying the code must decode and open the pay screen for that code.
        assertTrue(scanning.decodeFrame(frame(code, 240), 240, 240));
        return next(scanning, PayActivity.class);
    }

    private static void payWith(final PayActivity pay, String password) throws Exception {
        // Resetting first means the wait below ends only on the toast this payment attempt shows,
        // not an earlier one.
        ShadowToast.reset();
        ((EditText) pay.findViewById(R.id.password)).setText(password);
        pay.findViewById(R.id.bt_yes).performClick();
        idleUntil("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void aScannedChargeOrderIsPaidFromTheWalletWithTheRightPayPasswordOnly() throws Exception {
        // The first fixture charge must be the unpaid order with this code. The balance is saved
        // so it can be checked and restored.
        JsonObject order = server.state().charges.get(0);
        assertEquals("QR20240001", order.get("code").getAsString());
        final int balance = me().get("balance").getAsInt();
        try {
            final PayActivity pay = scan("QR20240001");
            idleUntil("the order", new Callable<Boolean>() {
                public Boolean call() {
                    return "100元".equals(((TextView) pay.findViewById(R.id.total)).getText().toString());
                }
            });
            // The loaded order must show its guest's name and phone number.
            assertTrue(visibleTexts(pay).containsAll(Arrays.asList("陈阿姨", "13900000102")));

            payWith(pay, "");
            assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
            // The login password is not the pay password. The order must stay unpaid, the balance
            // unchanged, and the screen open.
            payWith(pay, "123456");
            assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
            assertEquals(0, order.get("paid").getAsInt());
            assertEquals(balance, me().get("balance").getAsInt());
            assertFalse(pay.isFinishing());

            payWith(pay, "654321");
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, order.get("paid").getAsInt());
            // A successful payment takes the order's total of 100 from the wallet and closes the
            // screen.
            assertEquals(balance - 100, me().get("balance").getAsInt());
            assertTrue(pay.isFinishing());
        } finally {
            synchronized (server) {
                // Resetting paid and the balance lets the order be paid again in other tests.
                order.addProperty("paid", 0);
                me().addProperty("balance", balance);
            }
        }
    }

    @Test
    public void aPaidChargeOrderShowsTheServersMessageAndCloses() throws Exception {
        // This code belongs to a fixture order the server reports as already paid. The screen must
        // show the server's message and close.
        final PayActivity pay = scan("QR20240002");
        idleUntil("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        assertEquals("该订单已支付", ShadowToast.getTextOfLatestToast());
        // The order's guest name must not be filled in from the reply that reports the order as
        // paid.
        assertFalse(visibleTexts(pay).contains("刘奶奶"));
    }
}
