/*
 * Pairs a tab name with a list of string ids. The list reference is kept as given, so later
 * changes to the caller's list show through getIds.
 */
package sg.vallavio.laylio;

import java.util.ArrayList;

public class TabContent {
    private String tabName;
    private ArrayList<String> ids;


    public TabContent(String category, ArrayList<String> contentList) {
        this.tabName=category;
        this.ids= contentList;
    }


    public String getTabName() {
        return this.tabName;
    }

    public ArrayList<String> getIds() {
        return this.ids;
    }
}
