/*
 * Empty Fragment subclass that page fragments here extend.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public class BasePageFragment extends Fragment {

}
