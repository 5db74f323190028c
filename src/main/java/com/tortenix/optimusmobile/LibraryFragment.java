/*
 * Lists the configured documents and audio items grouped by category, as one flat list of header
 * and item rows shown through a list adapter. The view is inflated first, then the row list is
 * created and filled from the shared config. The adapter is attached only when at least one row
 * exists; otherwise a toast reports that no data is available. Categories appear in descending
 * order, each followed by its items.
 */
package com.tortenix.optimusmobile;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortenix.optimusmobile.model.ConfigV5Model.AssociatedMedia;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.LibraryModel;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.LibraryAdapter;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LibraryFragment extends CustomFragment {

    /**
     * Flat row list handed to the adapter: a header row for each category followed by that
     * category's media rows.
     */
    private ArrayList<LibraryModel> mLibraryItems;
    public LibraryAdapter listAdapter;
    private ListView listView;
    /**
     * Folder paths under the external storage root, built once when the class is loaded.
     */
    public static final String MAIN_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "SocialAppV5";
    public static final String TEMP_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "SocialAppV5" + File.separator + "Temp";
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.library_main_fragment, null);
        // initVar must run first, since initData appends to the list it creates.
        initVar();
        initData();
        // An empty list leaves the ListView without an adapter.
        if (!mLibraryItems.isEmpty()) {
            listAdapter = new LibraryAdapter(getActivity(), mLibraryItems);
            listView.setAdapter(listAdapter);
        } else
            MainPoster.showToast("Data not available");
        return mView;
    }

    private void initVar() {
        mLibraryItems = new ArrayList<LibraryModel>();
        listView = (ListView) mView.findViewById(R.id.libraryListViewMain);
    }

    private void initData() {
        LinkedHashMap<String, ArrayList<AssociatedMedia>> documentsGroup = new LinkedHashMap<String, ArrayList<AssociatedMedia>>();
        // Documents are grouped before audio, so within a category documents keep their config
        // order and come before audio items. If the config or its document list is null, the loop
        // stops and the groups made so far are kept; the audio loop has its own try, so it still
        // runs.
        try {
            for (int i = 0; i < GenericConstants.configV5.documents.size(); i++) {
                AssociatedMedia doc = GenericConstants.configV5.documents.get(i);
                ArrayList<AssociatedMedia> tempList = documentsGroup.get(doc.category);
                if (tempList == null)
                    tempList = new ArrayList<AssociatedMedia>();
                tempList.add(GenericConstants.configV5.documents.get(i));
                // Putting the list back is needed when it is new; for an existing key the map
                // keeps the key's original position.
                documentsGroup.put(doc.category, tempList);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            for (int i = 0; i < GenericConstants.configV5.audio.size(); i++) {
                AssociatedMedia doc = GenericConstants.configV5.audio.get(i);
                ArrayList<AssociatedMedia> tempList = documentsGroup.get(doc.category);
                if (tempList == null)
                    tempList = new ArrayList<AssociatedMedia>();
                tempList.add(GenericConstants.configV5.audio.get(i));
                documentsGroup.put(doc.category, tempList);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        List<String> keys = new LinkedList<String>(documentsGroup.keySet());
        Collections.sort(keys);
        // This second sort decides the final order, descending: for example, keys Drinks, Menus
        // and Events come out as Menus, Events, Drinks.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs) > 0 ? -1 : 1;     // --> For descending
            }
        });

        LinkedHashMap<String, ArrayList<AssociatedMedia>> sortedMap =
                new LinkedHashMap<String, ArrayList<AssociatedMedia>>();
        // Rebuilding into a LinkedHashMap keeps the sorted order for the iteration below.
        for (String key : keys) {
            sortedMap.put(key, documentsGroup.get(key));
        }

        documentsGroup = sortedMap;


        // Each category yields a header row with no media and the flag true, then one row per
        // media item with the flag false; a category with two items therefore gives three rows.
        for (Map.Entry<String, ArrayList<AssociatedMedia>> entry : documentsGroup.entrySet()) {
            mLibraryItems.add(new LibraryModel(entry.getKey(), null, true));
            for (AssociatedMedia media : entry.getValue()) {
                mLibraryItems.add(new LibraryModel(entry.getKey(), media, false));
            }
        }

    }

    /**
     * The sharing callbacks do nothing for the library.
     */
    @Override
    public void shareViaFacebook() {

    }

    @Override
    public void shareViaLinkedIn() {

    }

    @Override
    public void shareViaTwitter() {

    }

    @Override
    public void shareViaEmail() {

    }
}
