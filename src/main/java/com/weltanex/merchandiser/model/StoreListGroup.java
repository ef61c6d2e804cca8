/*
 * Holds a named group of stores as a full list plus a keyword-filtered view, and every getter
 * reads only the filtered view.
 */
package com.weltanex.merchandiser.model;

import java.util.ArrayList;

public class StoreListGroup {
  protected String mName;
  protected ArrayList<StoreListData> mChildren;
  protected ArrayList<StoreListData> mFilteredChildren;

  public StoreListGroup(String name, ArrayList<StoreListData> children) {
    this.mName = name;
    this.mChildren = children;
    // Both fields share one list until a filter runs, so addChild and removeChild show up in
    // getChildren only before the first filter.
    this.mFilteredChildren = children;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public ArrayList<StoreListData> getChildren() {
    return mFilteredChildren;
  }

  public int getChildrenCount() {
    return mFilteredChildren.size();
  }

  public Object getChild(int position) {
    return  mFilteredChildren.get(position);
  }

  public void setChildren(ArrayList<StoreListData> children) {
    this.mChildren = children;
    this.mFilteredChildren = children;
  }

  public void addChild(StoreListData child) {
    this.mChildren.add(child);
  }

  public void removeChild(StoreListData child) {
    this.mChildren.remove(child);
  }

  public void filterChildrenWithKeyword(String keyword) {
    // A fresh list is built on each call, so mChildren is never changed and a new keyword always
    // filters from all stores.
    this.mFilteredChildren = new ArrayList<>();
    for (StoreListData store : mChildren) {
      if (store.isMatchKeyword(keyword)) mFilteredChildren.add(store);
    }
  }
}
