/*
 * Lists EPG programs in a RecyclerView. Each row shows the title with any description, a start
 * time, and an icon for live or recently started programs. setPrograms stores the recording flag
 * and then replaces the list. indexOfTime finds the program running at a given time in seconds.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.support.MiscUtilsKt;
import app.util.Clock;
import app.tvguide.EpgItem;
import tv.fennovio.FennovioApp;
import kotlin.jvm.internal.Intrinsics;

public final class ProgramAdapter extends ItemAdapter<EpgItem, ProgramHolder> {
    private boolean recordingEnabled;

    public ProgramAdapter(Context context, View.OnClickListener clickListener) {
        super(context, clickListener, null, 4);
        Intrinsics.checkNotNullParameter(clickListener, "listener");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new ProgramHolder(ItemAdapter.inflate(this, 2131492868, viewGroup, false, 4, null));
    }

    @Override
    public EpgItem createItem() {
        // Placeholder for getItem's out-of-range case, with zero start and end and an empty title.
        return new EpgItem(0L, 0L, "", null);
    }

    @Override
    public void bindItem(ProgramHolder programHolder, int index) {
        EpgItem program = this.getItems().get(index);
        // Shows the title alone when the description is null or empty; otherwise shows the title,
        // a line break and the description.
        programHolder.getNameView().setText((program.getDescription() == null || program.getDescription().length() == 0) ? program.getTitle() : (program.getTitle() + "\n" + program.getDescription()));
        long started = program.getStarted();
        String startText;
        if (started == 0L) {
            // A start of 0 shows this placeholder instead of a formatted time.
            startText = "-:--";
        } else {
            Date startDate = new Date(MiscUtilsKt.toMillis(started));
            Locale locale = FennovioApp.getDefaultLocale();
            // H:mm leaves hours unpadded, giving for example 9:05 or 21:30.
            startText = new SimpleDateFormat("H:mm", locale).format(startDate);
        }
        programHolder.getStartView().setText(startText);
        long currentTime = Clock.nowSeconds();
        // A week is 604 800 seconds, the same unit as Clock.nowSeconds() and the EPG times compared
        // below.
        long weekDuration = TimeUnit.DAYS.toSeconds(7L);
        boolean liveIconStyle = false;

        // Both bounds are inclusive, so a program ending at exactly the current second still
        // counts as live.
        boolean isLive = currentTime >= program.getStarted() && currentTime <= program.getEnded();
        int visibility;
        // the icon shows for live programs and, with recording enabled, for programs started within the last week
        if (isLive || (this.recordingEnabled && program.getStarted() <= currentTime && program.getStarted() > currentTime - weekDuration)) {
            liveIconStyle = true;
        }

        // Rows without the icon use INVISIBLE rather than GONE, so the icon keeps its space and
        // the row layout does not shift.
        visibility = View.VISIBLE;
        if (!liveIconStyle) {
            visibility = View.INVISIBLE;
        }

        programHolder.getRecordIcon().setVisibility(visibility);
        // The variable now holds a drawable resource id: live programs get one image and recent
        // recordable ones get the other.
        visibility = 2131230757;
        if (isLive) {
            visibility = 2131230755;
        }

        programHolder.getRecordIcon().setImageResource(visibility);
    }

    public final int indexOfTime(long time) {
        Object match = null;

        for (Object element : this.getItems()) {
            EpgItem epgItem = (EpgItem) element;
            boolean beforeEnd = true;
            boolean afterStart = true;
            // A program covers its start inclusive to its end exclusive; with start 100 and end
            // 200, time 200 does not match it.
            if (time < epgItem.getStarted()) {
                afterStart = false;
            } else if (time >= epgItem.getEnded()) {
                beforeEnd = false;
            }

            if (afterStart && beforeEnd) {
                match = element;
                break;
            }
        }

        EpgItem epgItem = (EpgItem) match;
        // No match returns 0, the same result as a match in the first row.
        return (epgItem == null) ? 0 : this.getItems().indexOf(epgItem);
    }

    public final void setPrograms(boolean isPlusMode, List<EpgItem> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // The flag is set before setItems because setItems calls notifyDataSetChanged, and the
        // rebound rows read recordingEnabled.
        this.recordingEnabled = isPlusMode;
        this.setItems(list);
    }
}
