package jp.gartador.sobaman.fragment;

/**
 * The header under the name some screens use for it: the activity's navigationController is the
 * same object as its navigationFragment.
 */
public class NavigationController extends NavigationFragment {
}
