/*
 * Stand-in for the maker's jp.dralarel.common.fragment.BaseFragment (library not available): the
 * app's plain android.app.Fragment base.
 */
package jp.dralarel.common.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
