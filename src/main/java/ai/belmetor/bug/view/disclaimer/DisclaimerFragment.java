/*
 * Lists the disclaimers from DisclaimerProvider and passes taps on clickable ones to the activity.
 * When the activity is a DisclaimerHost, onAttach uses it both as the Callbacks listener and as
 * the host. initViews builds the adapter, wires the click handler and saves the host's toolbar
 * title before replacing it. onDestroy puts the saved title back. onCreateOptionsMenu clears the
 * menu, removing items already added to it.
 */
package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.bug.R;
import ai.belmetor.bug.view.DisclaimerHost;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.util.SystemServiceUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DisclaimerFragment extends InstabugBaseFragment {
    ListView listView;
    DisclaimerAdapter adapter;
    Callbacks listener;
    DisclaimerHost host;
    /**
     * Holds the host's toolbar title from before this fragment; the "" default is what onDestroy
     * would restore if initViews ran without a host.
     */
    CharSequence reportData = "";

    public interface Callbacks {
        void onDisclaimerSelected(Disclaimer disclaimer);
    }


    public DisclaimerFragment() {
    }

    public static DisclaimerFragment newInstance() {
        return new DisclaimerFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_lyt_disclaimer;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getActivity() != null) {
            SystemServiceUtils.hideInputMethod(getActivity());
        }

        if (getContext() != null) {
            adapter = new DisclaimerAdapter(
                    getContext(),
                    DisclaimerProvider.getDisclaimers()
            );
        }

        listView = (ListView) findViewById(R.id.instabug_disclaimer_list);
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter != null) {
                        Disclaimer disclaimer = adapter.getItem(position);
                        // Taps on rows that are not clickable are ignored; those rows already show
                        // their body.
                        if (disclaimer.isClickable()) {
                            dispatchDisclaimerSelected(disclaimer);
                        }
                    }
                }
            });

        }

        if (host != null) {
            reportData = host.getToolbarTitle();
            host.setToolbarTitle(getLocalizedString(R.string.ib_str_report_data));
        }
    }

    private void dispatchDisclaimerSelected(Disclaimer disclaimer) {
        if (listener != null) {
            listener.onDisclaimerSelected(disclaimer);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The test is on the activity, but the casts use the context. An activity that is a
        // DisclaimerHost without implementing Callbacks gets the rethrown message. For any other
        // activity, listener and host stay null and taps and title changes are skipped.
        if (getActivity() instanceof DisclaimerHost) {
            try {
                listener = (Callbacks) context;
                host = (DisclaimerHost) getContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement DisclaimerFragment.Callbacks");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and the menu would not
        // be cleared.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // restore the host's previous title
        if (host != null) {
            // onDestroy runs before onDetach, so host is still set here; String.valueOf drops any
            // styling the saved title had.
            host.setToolbarTitle(String.valueOf(reportData));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

}
