/*
 * Shows a layout that holds a ForceUpdateView, which AndroidAnnotations binds to forceUpdateView;
 * the fragment itself adds no behaviour.
 */
package no.syrorix.mobillett.fragments;

import android.support.v4.app.Fragment;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.view.ForceUpdateView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.force_update_fragment)
public class ForceUpdateFragment extends Fragment {

    @ViewById(R.id.force_update_view)
    protected ForceUpdateView forceUpdateView;

    public ForceUpdateFragment() {
    }
}
