/*
 * Shows ConsumerApi's countryCodes table as a vertical list, with element 0 of each entry as the
 * title and element 1 as the prefix. A tap returns that entry's prefix to the caller as the
 * "prefix" extra with RESULT_OK and closes the screen. The adapter keeps no copy of the data: the
 * row count and every bind read the shared array directly, and the list position is used directly
 * as the array index.
 */
package net.melronex.himenu.ui.scenes.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.ui.util.BaseActivity;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;

public class LoginCountriesActivity extends BaseActivity implements CustomRecyclerView.OnItemClickListener {

    public CustomRecyclerView countriesList;
    public CountryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_countries);

        super.onCreate(savedInstanceState);

        setupToolbar(false);

        // Initialize the list
        countriesList = findViewById(R.id.list);

        // Create the adapter
        adapter = new CountryAdapter();
        countriesList.setAdapter(adapter);
        countriesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        countriesList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent data = new Intent();
        // The position indexes countryCodes directly, and element 1 is the same value shown in the
        // row's prefix view, so the caller gets exactly what the user tapped.
        data.putExtra("prefix", ConsumerApi.getInstance().countryCodes[position][1]);
        // LoginRegisterActivity receives this under request code 90 and copies the prefix into its
        // prefix field.
        setResult(RESULT_OK, data);
        finish();
    }

    public class CountryAdapter extends CustomRecyclerView.HeaderFooterAdapter {

        public LayoutInflater inflater;

        public CountryAdapter() {
            inflater = LayoutInflater.from(LoginCountriesActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layout, and viewType is ignored.
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_login_countries_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CustomRecyclerView.SimpleViewHolder holder = (CustomRecyclerView.SimpleViewHolder) viewHolder;
            // Each entry needs at least two elements: element 0 is the country title and element 1
            // is the dialing prefix.
            String data[] = ConsumerApi.getInstance().countryCodes[position];

            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.prefix)).setText(data[1]);
            ((TextView) view.findViewById(R.id.title)).setText(data[0]);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared array's length, so the list matches whatever
            // countryCodes holds when it is laid out.
            return ConsumerApi.getInstance().countryCodes.length;
        }
    }
}
