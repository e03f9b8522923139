/*
 * Lists the brand Categories from ClosetStore in a RecyclerView and marks the selected one with a
 * colored dot. A tapped brand goes to a BrandSelectListener and the dialog closes. If the store
 * holds no brands, onCreate first writes a set of defaults and reads them back. The add button and
 * each row's edit button open BrandEditDialog; after a save the adapter rebinds and scrolls to the
 * saved brand. BrandAdapter reads the dialog's selectedBrand, listener and recyclerView directly,
 * and every list it shows ends with the BillingPrefs.brandConfig entry.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.model.Category;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class BrandPickerDialog extends Dialog {
    BrandAdapter adapter;
    RecyclerView recyclerView;
    Button addButton;
    /**
     * The brand to highlight. Null means the row with id 0 is highlighted instead.
     */
    Category selectedBrand = null;
    Activity activity;


    public interface BrandSelectListener {
        void onSelected(Category brand);
    }

    /**
     * Called with no null check when a row is tapped, so it must be supplied.
     */
    BrandSelectListener listener;

    public BrandPickerDialog(Activity activity, Category selected, BrandSelectListener listener) {
        super(activity);
        this.selectedBrand = selected;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_brand);
        getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        addButton = (Button) findViewById(R.id.addBtn);

        recyclerView =(RecyclerView) findViewById(R.id.recyclerView);
        adapter = new BrandAdapter(this.activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        List<Category> lst = ClosetStore.getInstance().getCategories(this.activity.getApplicationContext());
        // seed the default brands on first use
        if(lst.size() == 0){
            // The defaults use the negative ids -16 to -1, so none equals 0, the id the adapter
            // treats as the no-selection row.
            lst.add(new Category(-16, "Nike"));
            lst.add(new Category(-15, "Adidas"));
            lst.add(new Category(-14, "Louis Vuitton"));
            lst.add(new Category(-13, "CHANEL"));
            lst.add(new Category(-12, "PRADA"));
            lst.add(new Category(-11, "DIOR"));
            lst.add(new Category(-10, "HERMÈS"));
            lst.add(new Category(-9, "BURBERRY"));
            lst.add(new Category(-8, "GUCCI"));
            lst.add(new Category(-7, "VERSACE"));
            lst.add(new Category(-6, "DOLCE & GABBANA (D&G)"));
            lst.add(new Category(-5, "ARMANI"));
            lst.add(new Category(-4, "FENDI"));
            lst.add(new Category(-3, "BOTTEGA VENETA"));
            lst.add(new Category(-2, "Givenchy"));
            lst.add(new Category(-1, "Yves Saint Laurent"));

            for(Category brand : lst){
                ClosetStore.getInstance().addCategory(this.activity.getApplicationContext(), brand);
            }
            // Reading back from the store after the inserts makes the adapter show the stored
            // rows, with the ids addCategory gave them.
            lst = ClosetStore.getInstance().getCategories(this.activity.getApplicationContext());
        }

        adapter.setBrands(lst);

        // Posted to the view's queue so the scroll runs after onCreate returns and the adapter
        // already holds its data.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.scrollToBrand(selectedBrand);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandEditDialog dialog = new BrandEditDialog(activity,
                        new BrandEditDialog.BrandSaveListener() {
                            @Override
                            public void onSaved(Category savedBrand) {
                                // A new brand is not yet in the adapter's list, so the list is
                                // reloaded from the store before scrolling to it.
                                adapter.setBrands(ClosetStore.getInstance()
                                        .getCategories(BrandPickerDialog.this.activity.getApplicationContext()));
                                adapter.scrollToBrand(savedBrand);
                            }
                        });
                dialog.show();
            }
        });
    }

    public class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {
        private List<Category> brands = new ArrayList<>();

        public BrandAdapter(Context context) {

        }

        /**
         * Rebinds every row, which refreshes names and highlights. It then scrolls to the first
         * row whose id equals the given brand's id, or 0 when the brand is null. If no row
         * matches, nothing scrolls.
         */
        private void scrollToBrand(Category current) {
            notifyDataSetChanged();
            // without a selection the item with id 0 is the selected one
            int targetId = current == null ? 0 : current.getId();
            for (int i = 0; i < brands.size(); i++) {
                if (targetId == brands.get(i).getId()) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_item_brand, parent, false);
            return new BrandViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {
            final Category brand = this.brands.get(position);

            // Rows are compared by id, so a different Category object with the same id as
            // selectedBrand is still highlighted.
            if((selectedBrand == null && brand.getId() == 0)
                    || (selectedBrand != null && brand.getId() == selectedBrand.getId())) {
                holder.dotView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.button_primary));
            }else{
                holder.dotView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.gray_bg));
            }

            // The id-0 row has no edit button. Rows are recycled, so the else branch must set the
            // button VISIBLE again.
            if (brand.getId() == 0){
                holder.editButton.setVisibility(View.GONE);
            }
            else {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BrandEditDialog renames this same Category object, so the rows only need
                        // rebinding, which scrollToBrand does, with no store reload.
                        BrandEditDialog dialog = new BrandEditDialog(activity, brand, false,
                                new BrandEditDialog.BrandSaveListener() {
                                    @Override
                                    public void onSaved(Category saveBrand) {
                                        BrandAdapter.this.scrollToBrand(saveBrand);
                                    }
                                });
                        dialog.show();
                    }
                });
            }

            holder.nameText.setText(brand.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(brand);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.brands.size();
        }

        /**
         * Keeps the given list itself and adds BillingPrefs.brandConfig to its end, so the
         * caller's list grows by one entry.
         */
        public void setBrands(List<Category> raw) {
            this.brands = raw;
            this.brands.add(BillingPrefs.brandConfig);
            BrandAdapter.this.notifyDataSetChanged();
        }
    }

    class BrandViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public View itemView;
        public View dotView;
        public ImageButton editButton;

        public BrandViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView)itemView.findViewById(R.id.nameTV);
            dotView = itemView.findViewById(R.id.dotView);
            editButton = (ImageButton)itemView.findViewById(R.id.editBtn);
        }
    }
}
