/*
 * Draws an agency's weekly opening grid: an hour scale across the top, then one row per day label
 * from resources, with coloured bars for opening and appointment slots. A three-entry colour
 * legend goes below, and the agency's HTML message can appear boxed beside it. onMeasure derives
 * cell size from the given width and reserves height for the rows, legend and message, and onDraw
 * reuses those cell sizes, so drawing relies on a prior measure pass. Nothing is drawn without an
 * agency and its opening list, and setAgency only stores the agency, with no redraw or re-measure.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.domain.HoraireV2;
import be.alrator.android.partenamut.util.AppUtils;

import java.util.List;
import java.util.StringTokenizer;

public class HorairesView extends View {

    public static final String DELIM = ":";

    private float mCellWidth;
    private float mCellHeight;

    private int mDaysTextMaxWidth;

    private int mCellsAvailableWidth;
    /**
     * This row count is used only for the height in onMeasure; onDraw draws one row per entry in
     * days, whatever this holds.
     */
    private int mNumberOfDays = 6;
    public static final int COLOR_TEXTS = Color.parseColor("#333333");

    public static final int COLOR_APPOINTMENT = Color.parseColor("#e5a21a");
    public static final int COLOR_OPEN = Color.parseColor("#d7d952");
    public static final int COLOR_CLOSED = Color.parseColor("#e5e4e2");
    public static final int COLOR_DIVIDER = Color.parseColor("#e1e0e0");

    private static final int FIRST_HOUR = 8;
    private static final int LAST_HOUR = 20;

    /**
     * Number of hour cells in the grid; the hour labels run from FIRST_HOUR to LAST_HOUR
     * inclusive, so 13 labels and 13 dividers sit on the boundaries of the 12 cells.
     */
    private static final int HOURS_TO_DRAW = 12;

    private TextPaint mTimeTextPaint;
    private TextPaint mDaysTextPaint;
    private TextPaint mMessageTextPaint;

    private Paint mAppointmentPaint;
    private Paint mCellPaint;

    private Paint mStrokePaint;
    private Paint mOpenPaint;

    private Paint mDividerPaint;

    private float mTimeTextSize;
    private float mDayTextSize;

    private float mStrokeTopBottompadding;
    private float mStrokeLeftRightPadding;

    private int mStrokeHeight;

    private int mStrokeWidth;

    private int mColumnsSpacing;

    private int mLegendSpacing;

    private int mLegendSize;

    private int mLegendRectDP;

    /**
     * Legend square side before conversion by AppUtils.toDP; the converted size is mLegendRectDP.
     */
    private int mLegendRectWidth = 15;

    private String[] days;

    private String rendezvous;
    private String open;
    private String closed;

    /**
     * Longest of the three legend strings by character count, used to size the legend column
     * beside the message.
     */
    private String longestLegendLabel;

    private int mDividerWidth;

    private Agence mAgency;

    public HorairesView(Context context) {
        super(context);

        init();
    }

    public HorairesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HorairesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public HorairesView(Context context, Agence agency) {
        super(context);

        mAgency = agency;

        init();
    }

    private void init() {
        days = getContext().getResources().getStringArray(R.array.agency_schedules);

        mLegendSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

        mTimeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getContext().getResources().getDisplayMetrics());
        mDayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getContext().getResources().getDisplayMetrics());
        mStrokeTopBottompadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getContext().getResources().getDisplayMetrics());
        mStrokeLeftRightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getContext().getResources().getDisplayMetrics());

        mTimeTextPaint = new TextPaint();
        mTimeTextPaint.setTextSize(mTimeTextSize);
        mTimeTextPaint.setColor(COLOR_TEXTS);
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setTextAlign(Paint.Align.RIGHT);

        mDaysTextPaint = new TextPaint();
        mDaysTextPaint.setTextSize(mDayTextSize);
        mDaysTextPaint.setColor(COLOR_TEXTS);
        mDaysTextPaint.setAntiAlias(true);

        mMessageTextPaint = new TextPaint(mDaysTextPaint);
        mMessageTextPaint.setTextAlign(Paint.Align.CENTER);

        mCellPaint = new Paint();
        mCellPaint.setAntiAlias(true);
        mCellPaint.setColor(COLOR_CLOSED);

        mAppointmentPaint = new Paint();
        mAppointmentPaint.setAntiAlias(true);
        mAppointmentPaint.setColor(COLOR_APPOINTMENT);

        mOpenPaint = new Paint();
        mOpenPaint.setAntiAlias(true);
        mOpenPaint.setColor(COLOR_OPEN);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(1);
        mStrokePaint.setColor(COLOR_APPOINTMENT);

        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setColor(Color.BLACK);
        mDividerPaint.setAlpha(15);

        mDaysTextMaxWidth = AppUtils.toDP(getContext(), 40);
        mColumnsSpacing = AppUtils.toDP(getContext(), 5);
        mDividerWidth = AppUtils.toDP(getContext(), 1);
        mLegendRectDP = AppUtils.toDP(getContext(), mLegendRectWidth);

        rendezvous = " = " + getContext().getString(R.string.agency_appointment);
        open = " = " + getContext().getString(R.string.agency_open);
        closed = " = " + getContext().getString(R.string.agency_closed);

        // The choice goes by length in characters, not measured pixels, so a shorter string with
        // wider glyphs can still be drawn wider.
        longestLegendLabel = rendezvous;

        if(open.length() > longestLegendLabel.length())
        {
            longestLegendLabel = open;
        }

        if(closed.length() > longestLegendLabel.length())
        {
            longestLegendLabel = closed;
        }

        invalidate();
    }

    public void setAgency(Agence agency) {
        mAgency = agency;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        mCellsAvailableWidth = measuredWidth - mDaysTextMaxWidth;

        // Integer division truncates here: with a width of 1080 and mDaysTextMaxWidth of 120, 960
        // / 12 gives 80 px cells that are 88 px tall.
        mCellWidth = mCellsAvailableWidth / HOURS_TO_DRAW;
        mCellHeight = mCellWidth * 1.1f;

        // The sum covers the rows with their spacing, three spacings above the first row, and the
        // text height of the hour labels.
        float height = (mCellHeight * mNumberOfDays) + (mNumberOfDays * mColumnsSpacing) + (mColumnsSpacing * 3) + mTimeTextSize;

        mStrokeHeight = 0;

        if (mAgency != null) {
            if (mAgency.isMessageValid()) {
                String message = mAgency.getMessage();

                // knowing width of each legend element
                float legendWidth = mMessageTextPaint.measureText(longestLegendLabel) + mLegendRectDP + mLegendSpacing;

                // The HTML message is wrapped in the width left beside the legend, minus side
                // padding, to learn how tall the boxed message will be; the day paint gives the
                // same size as the message paint, which was copied from it.
                StaticLayout layout = new StaticLayout(Html.fromHtml(message), mDaysTextPaint, (int) (measuredWidth - legendWidth - mStrokeLeftRightPadding * 2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

                mStrokeHeight = layout.getHeight();
                mStrokeHeight = (int) (mStrokeHeight + mStrokeTopBottompadding * 2);
                mStrokeHeight += 4 * mColumnsSpacing;
            }
        }

        mLegendSize = 0;

        mLegendSize += mLegendRectDP + mColumnsSpacing;
        mLegendSize += mLegendRectDP + mColumnsSpacing;
        mLegendSize += mLegendRectDP + mColumnsSpacing;

        mLegendSize += 2 * mColumnsSpacing;

        // The block under the grid takes whichever is taller: the three legend rows plus two
        // spacings, or the message box.
        int additionalHeight = mLegendSize > mStrokeHeight ? mLegendSize : mStrokeHeight;

        height += additionalHeight;

        // bottom margin of 5 column spacings
        height += 5 * mColumnsSpacing;

        setMeasuredDimension(measuredWidth, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mAgency == null) return;
        if (mAgency.getOuverturesV2() == null) return;

        // The time paint is right-aligned, so each hour label ends at timeX, starting where the
        // cells begin and stepping one cell per hour.
        float timeX = mDaysTextMaxWidth;

        for (int time = FIRST_HOUR; time <= LAST_HOUR; time++) {
            String hour = String.valueOf(time);
            canvas.drawText(hour, timeX, mTimeTextSize, mTimeTextPaint);
            timeX += mCellWidth;
        }

        // The first row's top sits below the hour labels, matching the three spacings reserved in
        // onMeasure.
        float y = mTimeTextSize + 3 * mColumnsSpacing;

        List<HoraireV2> ouverturesV2 = mAgency.getOuverturesV2();
        String previousSchedule = "";
        boolean first = true;

        for (String dayLabel : days) {
            // previousSchedule is empty only for the first row, so y moves down one row plus
            // spacing before every later day.
            if (!previousSchedule.equals("")) {
                float cellHeight = (mCellHeight) + mColumnsSpacing;
                y += cellHeight;
            }

            // The baseline sits near the row's vertical middle, and the label starts at x = 0 in
            // the column reserved by mDaysTextMaxWidth.
            canvas.drawText(dayLabel, 0, y + (mCellHeight / 2) + (mDayTextSize / 4), mDaysTextPaint);

            float cellX = mDaysTextMaxWidth - (mTimeTextSize / 2);

            // This background spans all 12 cells in the closed colour, and open and appointment
            // slots are painted over it.
            RectF rect = new RectF(cellX, y, cellX + (mCellWidth * HOURS_TO_DRAW), y + mCellHeight);

            canvas.drawRect(rect, mCellPaint);

            for (HoraireV2 scheduleV2 : ouverturesV2) {
                // Every schedule entry whose day matches the label, ignoring case, is drawn on
                // this row, so a day can have several slots.
                if (scheduleV2.getDay().equalsIgnoreCase(dayLabel)) {
                    float x;

                    int startHour;
                    float startFraction = 0;

                    String startS = scheduleV2.getStart();
                    String endS = scheduleV2.getEnd();

                    // Times are split on ':' into hours and minutes, so both parts must be present
                    // and numeric for nextToken and the parsers to succeed.
                    StringTokenizer st = new StringTokenizer(startS, DELIM);
                    String hours = st.nextToken();
                    String minutes = st.nextToken();

                    startHour = Integer.parseInt(hours);
                    startFraction = Float.parseFloat(minutes);
                    // Dividing by 6 and then by 10 turns minutes into a fraction of an hour. For
                    // 09:30, startHour is 9 and the fraction is 0.5, so x lies 1.5 cells right of
                    // rect.left.
                    startFraction = startFraction / 6 / 10;
                    x = rect.left + (((startHour - FIRST_HOUR) * mCellWidth) + (startFraction * mCellWidth));

                    st = new StringTokenizer(endS, DELIM);
                    hours = st.nextToken();
                    minutes = st.nextToken();

                    int endHour = Integer.parseInt(hours);
                    float endFraction = Float.parseFloat(minutes);
                    endFraction = endFraction / 6 / 10;

                    // This is the slot length in cells: for 09:30 to 12:15 it is 12 - 9 - 0.5 +
                    // 0.25, or 2.75 cells.
                    float fillTo = endHour - startHour - startFraction + endFraction;
                    float w = fillTo * mCellWidth;

                    RectF slotRect = new RectF(x, y, x + w, y + mCellHeight);

                    // Appointment is drawn when both flags are set, and an entry with neither flag
                    // leaves the row in the closed colour.
                    if (scheduleV2.isAppointment()) {
                        canvas.drawRect(slotRect, mAppointmentPaint);

                    } else if (scheduleV2.isOpening()) {
                        canvas.drawRect(slotRect, mOpenPaint);
                    }

                }
            }

            cellX = mDaysTextMaxWidth - (mTimeTextSize / 2);

            for (int i = FIRST_HOUR; i <= LAST_HOUR; i++) {
                // A thin line marks each hour boundary; on the first row the lines start two
                // spacings higher to reach up toward the hour labels.
                RectF dividerRect = new RectF(cellX, y - (first?2*mColumnsSpacing:0), cellX + mDividerWidth, y + mCellHeight);
                canvas.drawRect(dividerRect, mDividerPaint);
                cellX += mCellWidth;
            }

            previousSchedule = dayLabel;
            first = false;
        }

        // After the loop, y is the top of the last row, so the legend starts six spacings below
        // that row's bottom.
        float bottom = y + (mCellHeight + (6 * mColumnsSpacing));

        // Each legend entry is drawn at the origin and the canvas is moved down between entries,
        // so later offsets are relative to the third entry.
        canvas.translate(0, bottom);

        canvas.drawRect(0, 0, mLegendRectDP, mLegendRectDP, mAppointmentPaint);
        canvas.drawText(rendezvous, mLegendRectDP, (float) (mLegendRectDP / 1.35), mDaysTextPaint);

        canvas.translate(0, mLegendRectDP + mColumnsSpacing);

        canvas.drawRect(0, 0, mLegendRectDP, mLegendRectDP, mOpenPaint);
        canvas.drawText(open, mLegendRectDP, (float) (mLegendRectDP / 1.35), mDaysTextPaint);

        canvas.translate(0, mLegendRectDP + mColumnsSpacing);

        canvas.drawRect(0, 0, mLegendRectDP, mLegendRectDP, mCellPaint);
        canvas.drawText(closed, mLegendRectDP, (float) (mLegendRectDP / 1.35), mDaysTextPaint);

        // knowing width of each legend element
        float legendWidth = mDaysTextPaint.measureText(longestLegendLabel) + mLegendRectDP + mLegendSpacing;

        if (mAgency.isMessageValid()) {
            // The canvas moves right to the middle of the space beside the legend and back up one
            // legend row, so the message is level with the middle entry.
            canvas.translate(((getWidth() - legendWidth) / 2) + legendWidth, -(mLegendRectDP + mColumnsSpacing));

            // This wraps at the same width as onMeasure as long as getWidth() equals the measured
            // width, so the drawn height fits the reserved space.
            StaticLayout layout = new StaticLayout(Html.fromHtml(mAgency.getMessage()), mMessageTextPaint, (int) (getWidth() - legendWidth - mStrokeLeftRightPadding * 2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            layout.draw(canvas);

            mStrokeWidth = layout.getWidth();
            mStrokeHeight = layout.getHeight();

            // The canvas shifts left by half the layout width plus side padding and up by the top
            // padding, so the outline drawn from the new origin adds padding around the layout's
            // area, centred on the previous x.
            canvas.translate(-(mStrokeWidth / 2) - mStrokeLeftRightPadding, -mStrokeTopBottompadding);

            canvas.drawRect(0, 0, mStrokeWidth + (mStrokeLeftRightPadding * 2) - 2, mStrokeHeight + (2 * mStrokeTopBottompadding), mStrokePaint);
        }
    }
}
