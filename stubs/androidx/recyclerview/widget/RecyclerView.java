// Stand-in for androidx.recyclerview's RecyclerView (AAR only): a vertical list that binds every item of its adapter.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
  private Adapter<?> adapter;

  public RecyclerView(Context context) {
    this(context, null);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setAdapter(Adapter<?> adapter) {
    if (this.adapter != null) this.adapter.attached = null;
    this.adapter = adapter;
    if (adapter != null) adapter.attached = this;
    rebind();
  }

  public Adapter<?> getAdapter() {
    return adapter;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  void rebind() {
    removeAllViews();
    if (adapter == null) return;
    Adapter raw = adapter;
    // Unlike androidx, which binds only visible items through a LayoutManager and recycles
    // holders, every item gets a new holder on each rebind, and notifyItemChanged rebinds them
    // all.
    for (int i = 0; i < raw.getItemCount(); i++) {
      ViewHolder holder = raw.onCreateViewHolder(this, raw.getItemViewType(i));
      holder.position = i;
      raw.onBindViewHolder(holder, i);
      addView(holder.itemView);
    }
  }

  public abstract static class Adapter<VH extends ViewHolder> {
    RecyclerView attached;

    public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    public int getItemViewType(int position) {
      return 0;
    }

    public final void notifyDataSetChanged() {
      if (attached != null) attached.rebind();
    }

    public final void notifyItemChanged(int position) {
      notifyDataSetChanged();
    }
  }

  public abstract static class ViewHolder {
    public final View itemView;
    int position = -1;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

    public final int getAdapterPosition() {
      return position;
    }

    public final int getBindingAdapterPosition() {
      return position;
    }
  }
}
