/*
 * Holds the four views of one programme row and fills them from a programme item. The image is
 * loaded with Picasso, the time pair is formatted through ShowtimeUtils, and the title and DJ text
 * are set directly.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sg.vallavio.laylio.utils.ShowtimeUtils;

public class ProgrammesCalendarViewHolder extends RecyclerViewHolder {
    private ImageView programmeImageImg;
    private TextView programmeTimeLbl;
    private TextView programmeTitleLbl;
    private TextView programmeDjLbl;


    public ProgrammesCalendarViewHolder(View v,
                                        ImageView programmeImageImg,
                                        TextView programmeTimeLbl,
                                        TextView programmeTitleLbl,
                                        TextView programmeDjLbl) {
        super(v);
        this.programmeImageImg = programmeImageImg;
        this.programmeTimeLbl = programmeTimeLbl;
        this.programmeTitleLbl = programmeTitleLbl;
        this.programmeDjLbl = programmeDjLbl;
    }

    public ImageView getProgrammeImage() {
        return programmeImageImg;
    }

    public TextView getProgrammeTime() {
        return programmeTimeLbl;
    }

    public TextView getProgrammeTitle() {
        return programmeTitleLbl;
    }

    public TextView getProgrammeDj() {
        return programmeDjLbl;
    }

    @Override
    public void bindData(RecyclerViewItem recyclerViewItem, Context context) {
        // Only valid for items of type 2; a weekday header passed here would fail the cast.
        ProgrammesCalendarViewItem item = ((ProgrammesCalendarViewItem) recyclerViewItem);
        // A null URL string, from a programme without a matching image, leaves the placeholder
        // shown. fit scales the image to the view's bounds, and centerInside keeps the whole image
        // visible inside them.
        Picasso.with(context)
                .load(item.getURLString())
                .placeholder(R.drawable.generic_img_image)
                .centerInside()
                .fit()
                .into(programmeImageImg);

        programmeTimeLbl.setText(ShowtimeUtils.convertIntervalToString(item.getProgrammeTime()));
        programmeTitleLbl.setText(item.getProgrammeTitle());
        programmeDjLbl.setText(item.getProgrammeDj());
    }

}
