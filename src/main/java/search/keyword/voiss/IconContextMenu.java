package search.keyword.voiss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of items in a dialog. The activity shows it with showDialog(dialogId), which keeps
 * the dialog after creating it once, so items cleared and added later show in that same dialog.
 */
public class IconContextMenu {

	/**
	 * Receives the tag of the chosen item.
	 */
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parentActivity;
	private final ArrayAdapter<String> menuAdapter;
	private final List<Integer> actionTags = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler = null;

	/**
	 * id is the one the activity shows this menu under; the activity keeps the dialog itself.
	 */
	public IconContextMenu(Activity parent, int id) {
		parentActivity = parent;
		menuAdapter = new ArrayAdapter<String>(parent,
				android.R.layout.select_dialog_item, android.R.id.text1);
	}

	public void cleanupAdapter() {
		actionTags.clear();
		menuAdapter.clear();
	}

	public void addItem(String title, int actionTag) {
		actionTags.add(actionTag);
		menuAdapter.add(title);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null) {
					clickHandler.onClick(actionTags.get(which));
				}
			}
		});
		return builder.create();
	}
}
