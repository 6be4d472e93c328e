/*
 * Offers the dwarf ids passed in the "data" extra for photo upload, keeps only those with a local
 * own photo, and selects all of them at first. ImportAdapter shows the list, owns the checkbox
 * state and hands its selection set back through onSelectedItemsChanged. importClick swaps the
 * list for a progress bar, calls Photos.upload for each selected id and closes the activity.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;

import java.util.ArrayList;

public class ImportActivity extends HomeUpActivity implements ImportAdapter.ImportOnClickHandler {

    Button buttonImport;
    ArrayList<Integer> data;
    ArrayList<Integer> filtered;
    /**
     * Starts as the activity's own set; after the first toggle it is the same set object the
     * adapter edits.
     */
    private ArraySet<Integer> selected;

    private ImportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        buttonImport = findViewById(R.id.buttonImport);
        // The "data" extra must be present, since the loop below reads it without a null check.
        data = getIntent().getIntegerArrayListExtra("data");
        filtered = new ArrayList<>();
        selected = new ArraySet<>();
        for(Integer i : data)
        {
            if(Photos.hasLocalOwnPhoto(i))
            {
                Log.i("game", "sugeruj import zdjecia" + i);
                filtered.add(i);
                selected.add(i);
            }
        }

        RecyclerView recyclerView = findViewById(R.id.import_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ImportAdapter(this, this);
        recyclerView.setAdapter(adapter);
        adapter.setData(filtered);
    }

    public void importClick(View view) {
        ProgressBar pb = findViewById(R.id.importProgress);
        pb.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.import_recycler);
        recyclerView.setVisibility(View.INVISIBLE);
        TextView tv = findViewById(R.id.tv_import_header);
        tv.setVisibility(View.INVISIBLE);

        // An empty selection uploads nothing and only closes the screen.
        for(Integer i : selected)
        {
            Log.i("game", "importing " + i.toString());
            Photos.upload(i);
        }
        finish();
    }

    @Override
    public void onSelectedItemsChanged( ArraySet<Integer> selected)
    {
        this.selected = selected;
    }
}
