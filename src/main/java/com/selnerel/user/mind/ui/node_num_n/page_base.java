/*
 * A RecyclerView fragment whose rows come from loadLines, supplied by each subclass, and are
 * copied into mLines by checkData. onCreateView builds the list, reads the zoom and colour
 * settings, and subscribes to their changes and to World's current line; each event refreshes the
 * rows on the main thread, and onDestroyView disposes every subscription. Each row binding asks
 * markedPosition whether it shows the current line, which selects the active colour and the mark
 * background.
 */
package com.selnerel.user.mind.ui.node_num_n;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.entity.TSETTING;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * One page of the pager: a list of lines, the current one marked, text size from the zoom setting
 * (sp) and colours from the colour theme.
 */
public abstract class page_base extends Fragment {
    static final String ARG_PAGE = "page";
    private static final int COLOR_MARK = 0x33808080;

    /**
     * Rebuilt from the arguments in onCreate, so it is restored when the fragment is recreated.
     */
    LinkAddress mPageAddress = null;
    RecyclerView mList = null;
    /**
     * Owned copy of the shown lines; the adapter reads it by position.
     */
    final List<TN> mLines = new ArrayList<>();
    final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Text size in sp until the zoom setting is read.
     */
    float mTextSizeSp = ThisDatabase.ZOOM_DEFAULT;
    int n_normal_color = Color.BLACK;
    int n_active_color = Color.BLACK;

    static <T extends page_base> T withPage(T aPage, LinkAddress aAddress) {
        Bundle args = new Bundle();
        args.putIntArray(ARG_PAGE, aAddress.toArray());
        aPage.setArguments(args);
        return aPage;
    }

    /** The lines to show, in order. */
    abstract List<TN> loadLines();

    void onLineClicked(TN aLine) {
    }

    float textScale() {
        return 1.0f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept when already set, otherwise read back from the arguments given by withPage.
        if ( null == mPageAddress ) mPageAddress = new LinkAddress(requireArguments().getIntArray(ARG_PAGE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new RecyclerView(requireContext());
        mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mList.setAdapter(new LineAdapter());
        ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( null != db ) {
            TSETTING zoom = db.getSetting_zoom();
            if ( null != zoom ) mTextSizeSp = zoom.getValue1();
            // Each change rebinds all rows with the new size or colour.
            subscribe(db.get_sc_event_change_zoom(), z -> { mTextSizeSp = z; refresh(); });
            subscribe(db.get_sc_value_ve_normal_foreground_color(), s -> { n_normal_color = s.getValue1(); refresh(); });
            subscribe(db.get_sc_value_ve_active_foreground_color(), s -> { n_active_color = s.getValue1(); refresh(); });
        }
        subscribe(World.getInstance().get_s_event_change_line(), l -> refresh());
        // Loads the first lines after mList exists, so the first refresh reaches the adapter.
        checkData();
        return mList;
    }

    <T> void subscribe(Observable<T> aSubject, Consumer<T> aConsumer) {
        // Results arrive on the main thread, where the list may be touched, and the disposable is
        // kept so onDestroyView can clear it.
        mDisposables.add(aSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(aConsumer));
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        // A later refresh finds no list and does nothing.
        mList = null;
        super.onDestroyView();
    }

    /**
     * Reloads the lines and shows them.
     */
    public void checkData() {
        mLines.clear();
        mLines.addAll(loadLines());
        refresh();
    }

    void refresh() {
        // Rebinds every row, so marks, sizes and colours all follow the latest state.
        if ( null != mList ) mList.getAdapter().notifyDataSetChanged();
    }

    List<TN> pageLines() {
        TN page = World.getInstance().getNode(mPageAddress);
        // A missing page gives an empty list; a found page returns its child list itself, which
        // checkData copies into mLines.
        return ( null == page ) ? new ArrayList<>() : page.getChildren();
    }

    TN currentLine() {
        return World.getInstance().get_s_event_change_line().getValue();
    }

    int markedPosition() {
        TN line = currentLine();
        if ( null == line ) return -1;
        for (int i = 0; i < mLines.size(); i++) {
            // Compares addresses by their index lists, so equal addresses match across different
            // TN objects; the first match wins.
            if ( mLines.get(i).getAddress().equals(line.getAddress()) ) return i;
        }
        return -1;
    }

    void scrollTo(int aPosition) {
        // Out-of-range positions, including -1 for no mark, are ignored.
        if ( null != mList && 0 <= aPosition && aPosition < mLines.size() ) mList.scrollToPosition(aPosition);
    }

    class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AppCompatTextView tv = new AppCompatTextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 8 dp of padding converted by the display density, e.g. 16 px at density 2.0.
            int pad = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(tv) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TN line = mLines.get(position);
            AppCompatTextView tv = (AppCompatTextView) holder.itemView;
            boolean bMarked = position == markedPosition();
            tv.setText(line.getFirstData());
            // The zoom times the subclass scale, e.g. 18 sp times 2.0 gives 36 sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp * textScale());
            tv.setTextColor(bMarked ? n_active_color : n_normal_color);
            tv.setBackgroundColor(bMarked ? COLOR_MARK : Color.TRANSPARENT);
            tv.setOnClickListener(v -> onLineClicked(line));
        }

        @Override
        public int getItemCount() {
            return mLines.size();
        }
    }
}
