package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the support library's RecyclerView under its shrunk names: a ViewGroup that lays
 * its adapter's rows out one under another, rebuilding them whenever the adapter's data changes,
 * and lets its item decorations draw over them.
 */
public class RecyclerView extends LinearLayout {
    private a adapter;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) { }

    public void setHasFixedSize(boolean hasFixedSize) { }

    /** addItemDecoration */
    public void a(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            w holder = adapter.a(this, adapter.a(position));
            holder.position = position;
            adapter.a(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.b(canvas, this, new State());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** The adapter. */
    public abstract static class a<VH extends w> {
        private RecyclerView view;

        /** getItemCount */
        public abstract int a();

        /** getItemViewType */
        public int a(int position) {
            return 0;
        }

        /** onCreateViewHolder */
        public abstract VH a(ViewGroup parent, int viewType);

        /** onBindViewHolder */
        public abstract void a(VH holder, int position);

        /** notifyDataSetChanged */
        public final void c() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    /** The view holder. */
    public abstract static class w {
        public final View itemView;
        private int position = -1;

        public w(View itemView) {
            this.itemView = itemView;
        }

        /** getAdapterPosition */
        public final int d() {
            return position;
        }
    }

    /** The view holder under its long name. */
    public abstract static class ViewHolder extends w {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class ItemDecoration {
        /** onDrawOver */
        public void b(Canvas canvas, RecyclerView parent, State state) { }
    }

    public static class State { }
}
