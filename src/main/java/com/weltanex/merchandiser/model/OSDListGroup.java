/*
 * Groups the list items of one file and date range under a display name, keeping the full list in
 * mChildren and the list the UI reads in mFilteredChildren. The two start as the same list object,
 * so addChild and removeChild also show through getChildren until filterChildrenWithKeyword
 * replaces the filtered list with a new one. After that, additions reach only mChildren until
 * setChildren is called. Lookup by question column and getBeyondTasks always work on the full
 * list.
 */
package com.weltanex.merchandiser.model;

import android.util.Log;

import java.util.ArrayList;

public class OSDListGroup {

	protected ArrayList<OSDListData> mChildren;
	protected ArrayList<OSDListData> mFilteredChildren;
	protected String mName;
	private String mFilename;
	private String mStartDate;
	private String mEndDate;
	
	public OSDListGroup(String filename, String clientName, String taskName, String startDate, String endDate, ArrayList<OSDListData> listChild) {
		mFilename = filename;
		mStartDate = startDate;
		mEndDate = endDate;
		mChildren = listChild;
		mFilteredChildren = listChild;
		// Builds names such as "ClientA Audit (S - E)" from the given client, task, start and end
		// values.
		mName = clientName + " " + taskName + " (" + startDate + " - " + endDate + ")";
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public ArrayList<OSDListData> getChildren() {
		return mFilteredChildren;
	}
	public int getChildrenCount() {
		return mFilteredChildren.size();
	}
	public Object getChild(int i) {
		return mFilteredChildren.get(i);
	}
	public void setChildren(ArrayList<OSDListData> listChild) {
		this.mChildren = listChild;
		this.mFilteredChildren = listChild;
	}
	public String getFilename() {
		return mFilename;
	}
	public void setFilename(String filename) {
		this.mFilename = filename;
	}
	public String getStartDate() {
		return mStartDate;
	}
	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}
	public String getEndDate() {
		return mEndDate;
	}
	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}
	
	public void addChild(OSDListData osd) {
		mChildren.add(osd);
	}
	
	public void removeChild(OSDListData osd) {
		mChildren.remove(osd);
	}
	
	public boolean isMatchGroup(String filename, String startDate, String endDate) {
        if (mFilename.equals(filename) && mStartDate.equals(startDate) && mEndDate.equals(endDate)) {
            return true;
        }
        return false;
    }
	
	public OSDListData getOSDListDataWithQuestionColumn(String questionColumn) {
		Log.d("OSDListGroup", "Question Column: " + questionColumn);
		for (OSDListData osd : mChildren) {
			if (osd.getQuestionColumn().equalsIgnoreCase(questionColumn)) {
				return osd;
			}
		}
		return null;
	}
	
	public void filterChildrenWithKeyword(String query) {
		mFilteredChildren = new ArrayList<OSDListData>();
		for (OSDListData osd : mChildren) {
			if (osd.isMatchKeyword(query)) {
				mFilteredChildren.add(osd);
			}
		}
	}
	
	/**
	 * Returns the items after currentOSD in the full list that already have a non-empty answer, or
	 * null when currentOSD is absent or last. It returns an empty list when no later item is
	 * answered. indexOf uses equals, so which item is found depends on how OSDListData compares.
	 */
	public ArrayList<OSDListData> getBeyondTasks(OSDListData currentOSD) {
		
		int i = mChildren.indexOf(currentOSD);
		if (i < 0) {
			return null;
		}
		
		if (i == mChildren.size() - 1) {
			return null;
		}
		
		ArrayList<OSDListData> result = new ArrayList<OSDListData>();
		for (i = i + 1; i < mChildren.size(); i++) {
			OSDListData osd = mChildren.get(i);
			
			String answer = osd.getAnswer();
			if (answer == null || answer.isEmpty()) {
				continue;
			}
			
			result.add(osd);
		}
		return result;
	}
}
