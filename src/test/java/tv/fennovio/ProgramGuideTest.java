/*
 * Checks the overlay's program guide against the schedule that ApiServer lays out back to back
 * from local midnight. The helper guide rebuilds the expected rows from the NORDIC table and
 * compares them as text, while programs and assertDays read the adapters directly for start times
 * and the selected day. The tests cover today's guide on start, picking yesterday with extra rows
 * written straight into the database, and browsing another channel. Two of them also check that
 * the periodic channel reload leaves the browsed day or channel in place.
 */
package tv.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.guide.ProgramAdapter;
import app.tvguide.EpgItem;
import stubs.api.ApiServer;
import tv.fennovio.player.fragment.PlayerFragment;
import tv.fennovio.storage.AppDatabase;

/** The guide of the playing channel, picking a day, browsing another channel. */
@RunWith(RobolectricTestRunner.class)
public class ProgramGuideTest {
    private static final int NAME = 2131362045;
    /** Nordic One's daily schedule in stubs/data/channels.json: title, description, minutes. */
    private static final String[][] NORDIC = {
            {"Night Lights", "Calm views of the northern sky.", "360"},
            {"Morning Fjord", "News, weather and coffee by the water.", "180"},
            {"Nordic Kitchen", "Simple recipes from the north.", "120"},
            {"Island Hopping", "A travel series across the archipelago.", "240"},
            {"Evening Saga", "Drama in a small coastal town.", "300"},
            {"Late Jazz", "Live sessions from Helsinki clubs.", "240"}};

    @Test
    public void overlayShowsTodaysGuideOfThePlayingChannelScrolledToThePlayingProgram() {
        AppDriver app = AppDriver.start();
        // The rows are compared repeatedly for up to 5 s; equality with guide(0) also fixes which
        // row carries the "  > " marker, i.e. the program on air.
        assertTrue(app.waitUntil(() -> app.rows(R.id.listEpg, NAME).equals(guide(0)), 5000));
        assertEquals("Nordic One, " + new DateTime().toString("dd MMMM"), app.text(R.id.epgHeader));
    }

    @Test
    public void pickingYesterdayShowsItsProgramsAndTodayStartsTwoHoursEarly() {
        // Both the JDK and the Joda defaults are switched, because guide formats with the JDK zone
        // and assertDays and the header checks use Joda; the finally block restores both so later
        // tests keep the host zone.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the app adds the lead in zones up to UTC+2
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            AppDriver app = AppDriver.start();
            assertTrue(app.waitUntil(() -> app.rows(R.id.listEpg, NAME).equals(guide(0)), 5000));
            app.pump(400);
            // Epoch seconds of UTC midnight; yesterday is exactly 86400 s earlier, which holds
            // only because UTC has no DST shift.
            long today = new DateTime().withTimeAtStartOfDay().getMillis() / 1000;
            long yesterday = today - 86400;
            // programs the server does not have: 23:00 the day before yesterday and 23:00 yesterday
            AppDatabase.Companion.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO programs (channelId, started, ended, title, timestamp) VALUES ('1', " + (yesterday - 3600)
                            + ", " + yesterday + ", 'Late A', " + System.currentTimeMillis() + "), ('1', "
                            + (today - 3600) + ", " + today + ", 'Late B', " + System.currentTimeMillis() + ")");

            // The key sequence must end with yesterday selected, as assertDays(app, -1) checks;
            // the wait accepts the change once the first program starts before today's midnight.
            app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.press(KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(app.waitUntil(() -> !programs(app).isEmpty() && programs(app).get(0).getStarted() < today, 5000));
            assertEquals("Nordic One, " + new DateTime().minusDays(1).toString("dd MMMM"), app.text(R.id.epgHeader));
            assertDays(app, -1);
            // Late A lies in the day before yesterday and must not show; Late B, which overlaps
            // Late Jazz and which the server never sent, must follow it as an archived row.
            assertEquals(guide(-1) + "    23:00 Late B  [archive]\n", app.rows(R.id.listEpg, NAME));

            app.press(KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(app.waitUntil(() -> !programs(app).isEmpty() && programs(app).get(0).getStarted() > yesterday, 5000));
            assertDays(app, 0);
            assertEquals(today - 3600, programs(app).get(0).getStarted()); // not yesterday's 20:00 Late Jazz
            // Today's own schedule then follows from midnight, so Late B at 23:00 is the only
            // program inside a two-hour lead from 22:00, while Late Jazz at 20:00 falls outside
            // it.
            assertEquals(today, programs(app).get(1).getStarted());

            // the periodic channel reload (DataUpdater) leaves the browsed day and its programs
            app.press(KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(app.waitUntil(() -> !programs(app).isEmpty() && programs(app).get(0).getStarted() < today, 5000));
            // The count sums every path that starts with "channels", so any such request made
            // after updatePlayback satisfies the wait.
            int asked = ApiServer.sharedRequestCount("channels");
            PlayerFragment.updatePlayback(app.fragment(), false);
            assertTrue(app.waitUntil(() -> ApiServer.sharedRequestCount("channels") > asked, 5000));
            app.pump(1500);
            assertDays(app, -1);
            assertEquals(guide(-1) + "    23:00 Late B  [archive]\n", app.rows(R.id.listEpg, NAME));
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void browsingAnotherChannelShowsItsGuideWithoutChangingWhatPlaysAndKeepsTheFirstStored() {
        AppDriver app = AppDriver.start();
        app.pump(400);
        // Taken before browsing so the assertion after Down can prove the playing stream did not
        // change.
        String playing = app.streamUri();
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The browsed channel is recognised by four programs, the last titled "Evening News",
        // which the first channel's six-program schedule never matches.
        assertTrue(app.waitUntil(() -> programs(app).size() == 4 && programs(app).get(3).getTitle().equals("Evening News"), 5000));
        assertEquals("City News, " + new DateTime().toString("dd MMMM"), app.text(R.id.epgHeader));
        assertEquals(playing, app.streamUri());
        // The title still names the playing channel, while the header names the browsed one.
        assertTrue(app.text(R.id.title_epg).startsWith("Nordic One: "));

        // With the equality below, an unchanged count for the first channel's program path proves
        // that its guide came from storage rather than from a new request.
        int asked = ApiServer.sharedRequestCount("channels/1/program");
        app.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(app.waitUntil(() -> app.rows(R.id.listEpg, NAME).equals(guide(0)), 5000));
        assertEquals("stored guide reused", asked, ApiServer.sharedRequestCount("channels/1/program"));

        // after the periodic channel reload, a day picked still belongs to the browsed channel
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(app.waitUntil(() -> app.text(R.id.epgHeader).startsWith("City News"), 5000));
        int reloads = ApiServer.sharedRequestCount("channels");
        PlayerFragment.updatePlayback(app.fragment(), false);
        assertTrue(app.waitUntil(() -> ApiServer.sharedRequestCount("channels") > reloads, 5000));
        app.pump(1500);
        // The same two Right presses and Up as in the test above pick yesterday; the header must
        // still name City News, so the reload did not switch the guide back to the playing
        // channel.
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.press(KeyEvent.KEYCODE_DPAD_UP);
        app.pump(1000);
        assertEquals("City News, " + new DateTime().minusDays(1).toString("dd MMMM"), app.text(R.id.epgHeader));
    }

    private static List<EpgItem> programs(AppDriver app) {
        // Reads the items the guide's adapter holds, whose getStarted values are epoch seconds,
        // comparable with today and yesterday above.
        return ((ProgramAdapter) ((RecyclerView) app.find(R.id.listEpg)).getAdapter()).getItems();
    }

    /** The day column: 7 days back to tomorrow (the rows in view of them), the given day selected. */
    private static void assertDays(AppDriver app, int selected) {
        StringBuilder days = new StringBuilder();
        // Nine lines for days -7 through +1, where only the selected one is marked; for selected
        // -1 that is yesterday's line.
        for (int d = -7; d <= 1; d++) {
            days.append(d == selected ? "  > " : "    ").append(new DateTime().plusDays(d).toString("EE dd.MM")).append('\n');
        }
        String shown = app.rows(R.id.listDate, 2131361886);
        // Only the rows in view are read, so the check is that they contain the marker and form
        // one contiguous piece of the nine expected lines.
        assertTrue(shown, shown.contains("  > ") && days.toString().contains(shown));
        // Whatever is in view, the adapter must hold all nine days.
        assertEquals(9, ((RecyclerView) app.find(R.id.listDate)).getAdapter().getItemCount());
    }

    /** Nordic One's rows of a day (0 today): live and selected on air (else the first row), archived before. */
    private static String guide(int day) {
        long now = System.currentTimeMillis() / 1000;
        // Each row runs from start to the next row's start in epoch seconds, and the last row is
        // stretched to the next local midnight. For example, at 07:30 today Morning Fjord (06:00
        // to 09:00) is live and marked, the row before it is archived and the rows after it are
        // plain.
        long start = LocalDate.now().plusDays(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long midnight = LocalDate.now().plusDays(day + 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < NORDIC.length; k++) {
            long end = k == NORDIC.length - 1 ? midnight : start + Long.parseLong(NORDIC[k][2]) * 60;
            boolean live = start <= now && now <= end;
            // On any other day nothing is live (yesterday's rows are all archived), so the marker
            // goes to the first row.
            out.append(live || (day != 0 && k == 0) ? "  > " : "    ")
                    .append(new SimpleDateFormat("H:mm").format(new Date(start * 1000))).append(' ')
                    .append(NORDIC[k][0]).append(' ').append(NORDIC[k][1])
                    .append(live ? "  [live]" : start <= now ? "  [archive]" : "").append('\n');
            start = end;
        }
        return out.toString();
    }
}
