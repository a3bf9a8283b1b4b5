/*
 * Pager adapter that makes one tab per TabContent entry. Each tab is a fragment from the supplied
 * factory, with its category ids, the item id and the centring flag in its arguments. updateItems
 * replaces the list and notifies the pager, and returning POSITION_NONE from getItemPosition then
 * makes the pager rebuild every page.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ContentCategoryPageAdapter extends FragmentStatePagerAdapter{

    private List<TabContent> pageList;
    private String itemId;
    private boolean centerItemInside;
    private ContentTabFragmentFactory factory;
    /**
     * Created in the constructor and exposed as a plain Observable through getPositionObservable.
     */
    private PublishSubject<Integer> positionSubject;

    public ContentCategoryPageAdapter(FragmentManager fragmentManager, String itemId,boolean centerItemInside, ContentTabFragmentFactory factory) {
        super(fragmentManager);
        pageList = new ArrayList<>();
        this.itemId = itemId;
        this.factory = factory;
        this.centerItemInside = centerItemInside;
        this.positionSubject = PublishSubject.create();
    }

    public Observable<Integer> getPositionObservable() {
        return this.positionSubject;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call; FragmentStatePagerAdapter calls getItem whenever it
        // needs to create a page.
        ContentTabFragment fragment = factory.createFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("selected_category", pageList.get(position).getIds());
        arguments.putString("selected_item", itemId);
        arguments.putBoolean("center_content_image_inside", centerItemInside);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not affect the tabs.
     */
    public void updateItems(List<TabContent> items) {
        pageList.clear();
        pageList.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Every page is rebuilt after updateItems, so no tab keeps the category ids of an earlier list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageList.get(position).getTabName();
    }
}
