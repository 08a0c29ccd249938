/*
 * Wraps one private SharedPreferences file holding the chosen language, the selected tab index and
 * a set of selected url names. Each setter writes through the shared editor and commits
 * synchronously before returning.
 */
package search.keyword.voiss;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Pref_Settings {

    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public Pref_Settings(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences("search.keyword.searchbyvoice;", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setCurrentLanguage(int curLanguage) {
        editor.putInt("currentlanguage", curLanguage);
        editor.commit();
    }

    public int getCurrentLanguage() {
        // Returns 0 when no language has been stored yet.
        return pref.getInt("currentlanguage", 0);
    }

    public void setSelectedTabIndex(int selectedTabIndex) {
        editor.putInt("selectedTabIndex", selectedTabIndex);
        editor.commit();
    }

    public int getSelectedTabIndex() {
        return pref.getInt("selectedTabIndex", 0);
    }

    public void setSelectedUrlName(Set<String> urlSet) {
        editor.putStringSet("selectedUrlName", urlSet);
        editor.commit();
    }

    public Set<String> getSelectedUrlName() {
        // Returns null, not an empty set, when nothing has been stored.
        return pref.getStringSet("selectedUrlName", null);
    }
}
