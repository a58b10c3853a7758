/*
 * Turns the wrapped adapter and the section list into a table of grid positions held in kinds and
 * values. buildRows fills that table from the grid's column count, and every adapter method here
 * only looks a position up in it. setGridView must come before setSections or getView, as both
 * read gridView. getView checks the column count on each call and posts a rebuild when it has
 * changed.
 */
package teltara.gallery.sectionedgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps a grid's adapter and puts a header row before the first item of each section.
 *
 * A header always starts a new row and fills it: the cells left over in the row before it are
 * empty placeholders, the header takes the row's first cell but is as wide as the grid, and the
 * rest of its row are placeholders under it. Placeholders take the height of the cell before
 * them, so every row is as tall as its content. The grid's column count is read from the
 * GridView (getNumColumns); when the grid lays out with another count, the rows are rebuilt.
 *
 * Grid positions and the wrapped adapter's positions differ: this adapter hands the wrapped
 * adapter its own positions (getView, getItem, getItemId, isEnabled), so the click listeners the
 * wrapped adapter sets on its views see the wrapped positions. Headers and placeholders are not
 * enabled, so they take no clicks.
 */
public class SectionedGridAdapter extends BaseAdapter {
    /**
     * Kinds of grid position stored in kinds.
     */
    private static final int ITEM = 0;
    private static final int HEADER = 1;
    private static final int FILLER = 2;

    private final Context context;
    private final BaseAdapter baseAdapter;
    private final LayoutInflater inflater;
    private final int headerLayout;
    private final int headerTextId;
    private GridView gridView;
    /**
     * Empty until setSections, so getCount is 0 before then.
     */
    private SectionItem[] sections = new SectionItem[0];
    /**
     * The column count the table was last built for; the grid can report 0 or less before layout,
     * so buildRows floors it at 1 and getView ignores such values.
     */
    private int numColumns;
    // For each grid position: what it shows, and the wrapped position or section index.
    private int[] kinds = new int[0];
    /**
     * The wrapped position for ITEM, the section index for HEADER and -1 for FILLER.
     */
    private int[] values = new int[0];

    /**
     * headerLayout is the header's layout resource, headerLayoutId the container inside it (the
     * header is shown whole) and headerTextId the TextView that gets the section title.
     */
    public SectionedGridAdapter(Context context, BaseAdapter baseAdapter, int headerLayout,
                                int headerLayoutId, int headerTextId) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /** Sections in ascending order of their first positions, which are wrapped positions. */
    public void setSections(SectionItem[] sections) {
        this.sections = sections;
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        numColumns = gridView.getNumColumns();
        // With 3 columns, 5 items and sections at 0 and 2, the table is header, filler, filler,
        // items 0 and 1, one filler, header, filler, filler, items 2 to 4: 12 positions.
        int columns = Math.max(1, numColumns);
        ArrayList<int[]> cells = new ArrayList<int[]>();
        int section = 0;
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            // A while, so several sections starting at the same item each get a header row; a
            // section starting past the last item gets none.
            while (section < sections.length && sections[section].firstPosition <= i) {
                // Pads the half-filled row before the header, so the header lands in a first
                // column.
                while (cells.size() % columns != 0) {
                    cells.add(new int[]{FILLER, -1});
                }
                cells.add(new int[]{HEADER, section});
                for (int c = 1; c < columns; c++) {
                    cells.add(new int[]{FILLER, -1});
                }
                section++;
            }
            cells.add(new int[]{ITEM, i});
        }
        // Copied into two parallel int arrays, so each lookup is one array read.
        kinds = new int[cells.size()];
        values = new int[cells.size()];
        for (int p = 0; p < cells.size(); p++) {
            kinds[p] = cells.get(p)[0];
            values[p] = cells.get(p)[1];
        }
    }

    @Override
    public int getCount() {
        return kinds.length;
    }

    @Override
    public Object getItem(int position) {
        if (kinds[position] == ITEM) {
            return baseAdapter.getItem(values[position]);
        }
        // Placeholders have no item and return null.
        return kinds[position] == HEADER ? sections[values[position]] : null;
    }

    @Override
    public long getItemId(int position) {
        // -1 for headers and placeholders, which have no wrapped id.
        return kinds[position] == ITEM ? baseAdapter.getItemId(values[position]) : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types past the wrapped ones: header at count, placeholder at count + 1, so recycling
        // never hands a header or placeholder view to an item.
        return baseAdapter.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (kinds[position] == ITEM) {
            return baseAdapter.getItemViewType(values[position]);
        }
        return baseAdapter.getViewTypeCount() + (kinds[position] == HEADER ? 0 : 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False, so the grid asks isEnabled for each position and skips headers and placeholders.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return kinds[position] == ITEM && baseAdapter.isEnabled(values[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The rebuild is posted, not run here, since the table must not change during the layout
        // pass that is reading it.
        if (gridView.getNumColumns() > 0 && gridView.getNumColumns() != numColumns) {
            // The grid has laid out with another column count than the rows were built for:
            // rebuild them once this layout pass is over.
            numColumns = gridView.getNumColumns();
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    buildRows();
                    notifyDataSetChanged();
                }
            });
        }
        if (kinds[position] == ITEM) {
            return baseAdapter.getView(values[position], convertView, parent);
        }
        if (kinds[position] == HEADER) {
            // A convertView of the header type is always a HeaderView, since that type id is given
            // only to headers.
            HeaderView header = (HeaderView) convertView;
            if (header == null) {
                header = new HeaderView(context);
                // Inflated without attaching, then added, so the header layout is built once for
                // each HeaderView.
                header.addView(inflater.inflate(headerLayout, header, false));
            }
            ((TextView) header.findViewById(headerTextId)).setText(sections[values[position]].title);
            return header;
        }
        View filler = convertView;
        if (filler == null) {
            filler = new FillerView(context);
        }
        // Measured again on every use, as the cell before it may be another one now.
        filler.forceLayout();
        return filler;
    }

    /** Takes the grid's full inner width, whatever width its cell offers. */
    private class HeaderView extends FrameLayout {
        HeaderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width minus its padding, so the header spans every column, not just its
            // own cell.
            int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
            if (width <= 0) {
                // The grid has no size yet.
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            // EXACTLY forces that width onto the inflated header.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the cell before it in its row. */
    private static class FillerView extends View {
        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                // The previous child is the cell to its left or an earlier placeholder in the row,
                // so a run of placeholders copies one height along; as the first child it gets
                // height 0.
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * firstPosition is a position of the wrapped adapter; title is set on the header's TextView.
     */
    public static class SectionItem {
        int firstPosition;
        CharSequence title;

        public SectionItem(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
