/*
 * Row data for one showtime of a programme, built by the calendar fragment. It reports recycler
 * item type 2, which the fragment and holder use to tell it apart from weekday headers.
 */
package sg.vallavio.laylio;

import java.net.URL;

import org.joda.time.LocalTime;

import sg.vallavio.Tuple2;

public class ProgrammesCalendarViewItem implements RecyclerViewItem{
    private URL programmeImage;
    /**
     * Pair of local times for the showtime; the fragment sorts items by its first element.
     */
    private Tuple2<LocalTime, LocalTime> showtime;
    private String programmeTitle;
    private String programmeDj;
    private String id;

    public ProgrammesCalendarViewItem(String id, URL programmeImage, Tuple2<LocalTime,LocalTime> showtime, String title, String programmeDj) {
        this.id = id;
        this.programmeImage = programmeImage;
        this.showtime = showtime;
        this.programmeTitle = title;
        this.programmeDj = programmeDj;
    }

    public String getProgrammeDj() {
        return programmeDj;
    }

    public URL getProgrammeImage() {
        return programmeImage;
    }

    public Tuple2<LocalTime,LocalTime> getProgrammeTime() {
        return showtime;
    }

    public String getProgrammeTitle() {
        return programmeTitle;
    }

    /**
     * Returns null rather than throwing when no image URL was found.
     */
    public String getURLString() {
        return programmeImage == null? null : programmeImage.toString();
    }

    @Override
    public int getRecyclerViewItemType() {
        return 2;
    }

    @Override
    public String getId() {
        return id;
    }
}
