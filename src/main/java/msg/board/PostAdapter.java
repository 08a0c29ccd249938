/*
 * Feeds a list view with rows built from a list of SearchEngineLink items, showing each item's url
 * name and two info strings in three text views of the mb_recent_list_item layout. The adapter
 * keeps the caller's list reference rather than copying it, so changes to that list appear once
 * the view is refreshed.
 */
package msg.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import search.keyword.voiss.R;

public class PostAdapter extends BaseAdapter {

    private Context ctx;
    private DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
    private ArrayList<SearchEngineLink> engines;

    public PostAdapter(Context ctx, ArrayList<SearchEngineLink> engines) {
        this.ctx = ctx;
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public SearchEngineLink getItem(int index) {
        return engines.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a given item only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A recycled row view is reused as is and a new one is inflated only when none is offered;
        // either way all three text fields are overwritten below.
        if (view == null) {
            view = View.inflate(ctx, R.layout.mb_recent_list_item, null);
        }

        String title = engines.get(index).getUrlName();
        String info1 = engines.get(index).getInfo1();
        String info2 = engines.get(index).getInfo2();

        ((TextView) view.findViewById(R.id.post_title)).setText(title);
        ((TextView) view.findViewById(R.id.post_info1)).setText(info1);
        ((TextView) view.findViewById(R.id.post_info2)).setText(info2);
        return view;
    }
}
