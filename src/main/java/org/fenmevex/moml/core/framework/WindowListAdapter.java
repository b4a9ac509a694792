package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

/**
 * 윈도우 객체를 목록에 출력하기 위한 BaseAdapter 클래스
 */
public class WindowListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /* 멤버 */
    private ArrayList windows = new ArrayList();
    /**
     * Both lists are set to empty lists by the constructor, so getCount returns zero until
     * items are added.
     */
    private ArrayList extraItems = new ArrayList();

    /* AbsListView:onItemClick */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public WindowListAdapter() {
        super();
        windows = new ArrayList();
        extraItems = new ArrayList();
    }

    /** AbsListView:getCount */
    public int getCount() {
        // Counts extra items, but getItem and getView index only windows, so positions past
        // windows.size() would throw.
        return this.windows.size() + this.extraItems.size();
    }

    /** AbsListView:getItem */
    public Object getItem(int position) {
        return this.windows.get(position);
    }

    /** AbsListView:getItemId */
    public long getItemId(int position) {
        return position;
    }

    /** AbsListView:getView */
    public View getView(int position, View convertView, ViewGroup parent) {
        MOMLUIWindow component = (MOMLUIWindow)windows.get(position);
        ViewGroup.LayoutParams params = component.getLayoutParams();
        // Layout params are swapped for AbsListView params of the same size, because a list
        // rejects other params.
        component.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));
        return component;
    }
}
