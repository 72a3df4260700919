/*
 * Static helpers that find or remove fragments in a platform FragmentManager, either by tag or by
 * position in getFragments(). Lookups return null when nothing matches. Removals commit one
 * transaction per fragment and ignore any exception.
 */
package gps.toanthangtracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.List;

public class FragmentUtil {
    /**
     * Scans in list order and returns the first fragment whose tag equals the name; untagged and
     * null entries are skipped.
     */
    public static Fragment getFragmentByTagName(FragmentManager fragmentManager, String fragmentTagName) {
        Fragment fragment = null;
        List<Fragment> listFragment = fragmentManager.getFragments();
        if (listFragment != null) {
            int l = listFragment.size();
            for (int i = 0; i < l; i++) {
                fragment = listFragment.get(i);
                if (fragment != null && fragment.getTag() != null) {
                    if (fragment.getTag().equals(fragmentTagName))
                        return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Takes the second-to-last entry of getFragments(), e.g. index 1 of a list of three. With
     * fewer than two entries, or on error, it returns null.
     */
    public static Fragment GetFragmentPrevious(FragmentManager fragmentManager) {
        Fragment fragment = null;
        try {
            List<Fragment> listFragment = fragmentManager.getFragments();
            if (listFragment != null) {
                int l = listFragment.size();
                if (l > 1) {
                    fragment = listFragment.get(l - 2);
                }
            }
        } catch (Exception ex) {
        }
        return fragment;
    }

    /**
     * Last entry of getFragments(), or null for an empty list or on error.
     */
    public static Fragment GetFragmentCurrent(FragmentManager fragmentManager) {
        Fragment fragment = null;
        try {
            List<Fragment> listFragment = fragmentManager.getFragments();
            if (listFragment != null) {
                int l = listFragment.size();
                if (l > 0) {
                    fragment = listFragment.get(l - 1);
                }
            }
        } catch (Exception ex) {
        }
        return fragment;
    }

    /**
     * Removes and commits in one step; any exception, for example from a null fragment, is
     * ignored.
     */
    public static void DeleteFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment).commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike getFragmentByTagName, this does not stop at the first match: every fragment with the
     * tag is removed, each in its own transaction.
     */
    public static void DeleteFragmentByTagName(FragmentManager fragmentManager, String fragmentTagName) {
        try {
            Fragment fragment = null;
            List<Fragment> listFragment = fragmentManager.getFragments();
            if (listFragment != null) {
                int l = listFragment.size();
                for (int i = 0; i < l; i++) {
                    fragment = listFragment.get(i);
                    if (fragment != null && fragment.getTag() != null) {
                        if (fragment.getTag().equals(fragmentTagName)) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.remove(fragment).commit();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The size is read once before the loop, and each fragment is removed in a separate committed
     * transaction.
     */
    public static void DeleteAllFragment(FragmentManager fragmentManager) {
        try {
            Fragment fragment = null;
            List<Fragment> listFragment = fragmentManager.getFragments();
            if (listFragment != null) {
                int l = listFragment.size();
                for (int i = 0; i < l; i++) {
                    fragment = listFragment.get(i);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment).commit();
                }
            }
        } catch (Exception ex) {
        }
    }
}
