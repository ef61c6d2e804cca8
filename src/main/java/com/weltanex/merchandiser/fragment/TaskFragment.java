/*
 * Base fragment type whose subclasses must narrow their displayed data by a keyword.
 */
package com.weltanex.merchandiser.fragment;

import androidx.fragment.app.Fragment;

/**
 * Filtering capability
 */
public abstract class TaskFragment extends Fragment {
    public abstract void  filterDataWithKeyword(String keyword);
}
