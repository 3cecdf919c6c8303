package app.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tvguide.EpgItem;
import app.util.Clock;
import tv.fennovio.R;

@RunWith(RobolectricTestRunner.class)
public class GuideAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void indexOfTimeCountsTheStartNotTheEndAndFallsBackToTheFirstRow() {
        ProgramAdapter programs = new ProgramAdapter(context, v -> { });
        programs.setPrograms(true, Arrays.asList(item(100, 200), item(200, 300), item(300, 400)));
        assertEquals(1, programs.indexOfTime(200));
        assertEquals(1, programs.indexOfTime(299));
        assertEquals(2, programs.indexOfTime(300));
        assertEquals(0, programs.indexOfTime(400));
    }

    @Test
    public void indexOfDateFindsTheDayHoldingTheTimeAndFallsBackToTheFirstRow() {
        DateAdapter dates = new DateAdapter(context, v -> { });
        DateTime first = new DateTime(2030, 1, 10, 0, 0);
        dates.setItems(Arrays.asList(first, first.plusDays(1), first.plusDays(2)));
        assertEquals(1, dates.indexOfDate(first.plusDays(1).getMillis()));
        assertEquals(1, dates.indexOfDate(first.plusDays(2).getMillis() - 1));
        assertEquals(2, dates.indexOfDate(first.plusDays(2).getMillis()));
        assertEquals(0, dates.indexOfDate(first.plusDays(3).getMillis()));
    }

    @Test
    public void iconIsLiveOnAirAndArchiveForTheLastWeekOfAnArchivedChannel() {
        long now = Clock.nowSeconds();
        long day = 86400;
        ProgramAdapter programs = new ProgramAdapter(context, v -> { });
        programs.setPrograms(true, Arrays.asList(item(now - 60, now + 60), item(now - 2 * day, now - 2 * day + 60),
                item(now - 8 * day, now - 8 * day + 60), item(now + 60, now + 120)));
        assertEquals("live archive none none ", icons(programs));
        programs.setPrograms(false, new ArrayList<>(programs.getItems().subList(0, 2)));
        assertEquals("live none ", icons(programs));
    }

    private String icons(ProgramAdapter programs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < programs.getItemCount(); i++) {
            ProgramHolder holder = (ProgramHolder) programs.onCreateViewHolder(new FrameLayout(context), 0);
            programs.bindItem(holder, i);
            ImageView icon = holder.getRecordIcon();
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            out.append(icon.getVisibility() != View.VISIBLE ? "none" : res == R.drawable.ic_live ? "live"
                    : res == R.drawable.ic_archive ? "archive" : "?").append(' ');
        }
        return out.toString();
    }

    private static EpgItem item(long started, long ended) {
        return new EpgItem(started, ended, "title", null);
    }
}
