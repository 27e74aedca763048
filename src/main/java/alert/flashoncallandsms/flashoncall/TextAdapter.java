/*
 * Feeds a RecyclerView a fixed number of rows, each a text label cycled from the given list, so a
 * short list repeats as a long scroll.
 */
package alert.flashoncallandsms.flashoncall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;

    public TextAdapter(List<String> items) {
        this.items = items;
    }



    @Override
    public int getItemCount() {
        // The count is fixed whatever the list size; onBindViewHolder maps each position back into
        // the list.
        return 5632;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item2, parent, false)
        );
    }

    /**
     * Wraps the position by the list size: with three items, position 7 shows items.get(1). The
     * list must not be empty, since position % 0 throws ArithmeticException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextHolder) holder).label.setText(items.get(position % items.size()));
    }

    protected class TextHolder extends RecyclerView.ViewHolder {

        protected TextView label;

        public TextHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_tview);
        }
    }
}
