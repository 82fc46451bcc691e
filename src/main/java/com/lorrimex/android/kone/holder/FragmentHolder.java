/*
 * Static helpers that replace the fragment in the R.id.tab_show_music container through the given
 * fragment's FragmentManager, either plainly or with a back-stack entry and slide animations.
 */
package com.lorrimex.android.kone.holder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorrimex.android.kone.R;

public class FragmentHolder {

    public static void MusicReplaceFragment(Fragment pFragment , Fragment pOtherFragment) {
        FragmentTransaction transaction = pFragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.tab_show_music, pOtherFragment);
        transaction.commit();
    }

    public static void MusicAddToBackReplaceFragment(Fragment pFragment, Fragment pOtherFragment) {
        FragmentTransaction transaction = pFragment.getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry lets Back undo this replace and bring back the previous fragment.
        transaction.addToBackStack(null);
        // The four animations are, in order: enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.fragment_push_left_in, R.anim.fragment_push_left_out,
                R.anim.fragment_back_left_in, R.anim.fragment_back_right_out);
        transaction.replace(R.id.tab_show_music, pOtherFragment);
        transaction.commit();
    }
}
