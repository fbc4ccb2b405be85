/*
 * Lets the user pick a product from a search box, edit its price, quantity, discount and tax, and
 * hand it back to the calling screen as a result. onCreate binds the views and reads inventory
 * settings from shared preferences. Those settings decide the search URL, whether the batch
 * spinner is shown and which text watcher guards the quantity field. Choosing a suggestion fills
 * the fields and, with inventory on, loads stock batches whose selection overwrites mrp, discount
 * and tax. Every edit recomputes the total through fetchTotal, and the add button copies the
 * fields and derived amounts into productModel before finishing with RESULT_OK.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.models.SelectedProductModel;
import com.fennelix.rest.models.responses.ProductInventoryResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.InvoiceRelatedService;
import com.fennelix.ui.adapter.BatchNumberAdapter;
import com.fennelix.ui.adapter.ProductListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemsBillingActivity extends BaseAppCompatActivity {
    @BindView(R.id.batchNoIcon)
    ImageView batchNoIcon;
    LogFactory.Log log = LogFactory.getLog(AddItemsBillingActivity.class);
    @BindView(R.id.productIcon)
    ImageView productIcon;
    @BindView(R.id.mrpIcon)
    ImageView mrpIcon;
    @BindView(R.id.qtyIcon)
    ImageView qtyIcon;
    @BindView(R.id.discountIcon)
    ImageView discountIcon;
    @BindView(R.id.taxIcon)
    ImageView taxIcon;
    @BindView(R.id.totalIcon)
    ImageView totalIcon;
    @BindView(R.id.productAutoCompleteText)
    AutoCompleteTextView productAutoCompleteText;
    @BindView(R.id.mrpEditText)
    EditText mrpEditText;
    @BindView(R.id.quantityEditText)
    EditText quantityEditText;
    @BindView(R.id.discountEditText)
    EditText discountEditText;
    @BindView(R.id.taxEditText)
    EditText taxEditText;
    @BindView(R.id.totalEditText)
    EditText totalEditText;
    @BindView(R.id.percentageTypeSpinner)
    Spinner percentageTypeSpinner;
    @BindView(R.id.batchNoContainer)
    ViewGroup batchNoContainer;
    @BindView(R.id.batchNoSpinner)
    Spinner batchNoSpinner;
    /**
     * Null until a search suggestion is chosen, and reset to null by clearAllViews; the add button
     * refuses to finish while it is null.
     */
    private SelectedProductModel productModel;
    /**
     * True matches position 0 (percentage) of the discount type spinner; position 1 makes it
     * false. It is read by fetchTotal and by the add button when deriving amounts.
     */
    private boolean isDiscountInPercent = true;
    /**
     * Formats with up to two fraction digits, for example 0.25 becomes "0.25".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");
    /**
     * Both inventory flags are set once in checkInventory and decide the quantity watcher, the
     * search URL and whether a batch list is fetched.
     */
    private boolean isInventoryActivated;
    private boolean isNegativeInventoryAllowed;
    /**
     * Filled by the success callback of fetchInventoryDetail; the batch spinner adapter is built
     * from this same list, so a spinner position indexes straight into it.
     */
    private List<ProductInventoryResponse> productInventoryList;
    /**
     * Set from the batch spinner and reset to null when the fetched list is empty. While it is
     * non-null, negQtyCheckTextWatcher caps the typed quantity at this batch's stock.
     */
    private ProductInventoryResponse selectedProductInventory;
    /**
     * Attached to the quantity field instead of textWatcher when inventory is on and negative
     * stock is not allowed.
     */
    TextWatcher negQtyCheckTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: batch quantity 5 and the user types 12, so the field is reset to "5" and a
            // red snackbar is shown. The setText re-enters this method with "5", which is not
            // above 5, so that pass only recomputes the total.
            if (selectedProductInventory != null && !TextUtils.isEmpty(s) &&
                    Integer.parseInt(s.toString()) > selectedProductInventory.quantity) {
                final String selectedProductQty = String.valueOf(selectedProductInventory.quantity);
                quantityEditText.setText(selectedProductQty);
                // Puts the cursor after the replaced digits so further typing continues at the
                // end.
                quantityEditText.setSelection(selectedProductQty.length());
                showSnackBarWithColor(getString(R.string.qty_limit_exceeds),
                        ContextCompat.getColor(AddItemsBillingActivity.this, R.color.red));
            }
            // Runs on every change, including after a cap, so the total follows the value now in
            // the field.
            fetchTotal(isDiscountInPercent);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };
    private HealthCenterModel healthCenterModel;
    /**
     * Shared by the mrp, discount and tax fields, and by quantity when no stock cap applies; each
     * keystroke recomputes the total.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            fetchTotal(isDiscountInPercent);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getString(R.string.toolbar_title_add_items));
        setContentView(R.layout.activity_add_items_billing_layout);
        ButterKnife.bind(this);
        initDiscountTypeSpinner();
        initBatchNoSpinner();
        // checkInventory must run before initProductSearchAdapter because the search URL depends
        // on isInventoryActivated. getIntentExtras must also run first, since getDocHealthCenterId
        // reads healthCenterModel.
        checkInventory();
        getIntentExtras();
        setFocusChangeListener();
        initProductSearchAdapter();
    }

    /**
     * The listener is set before any adapter exists; positions line up with productInventoryList
     * because initProductInventorySpinner builds the adapter from that list. String.valueOf of a
     * NaN double gives "NaN", which checkStringValidation turns into "0". Each setText fires the
     * field watchers, so the total is recomputed with the batch values.
     */
    private void initBatchNoSpinner() {
        log.verbose("init batch no spinner");
        batchNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedProductInventory = productInventoryList.get(position);
                mrpEditText.setText(checkStringValidation(String.valueOf(selectedProductInventory.mrp)));
                discountEditText.setText(checkStringValidation(String.valueOf(selectedProductInventory.discount)));
                taxEditText.setText(checkStringValidation(String.valueOf(selectedProductInventory.tax)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not needed
            }
        });
    }

    /**
     * Yields null when the extra is absent, in which case getDocHealthCenterId falls back to the
     * stored doctor health center list.
     */
    private void getIntentExtras() {
        healthCenterModel = (HealthCenterModel) getIntent().getSerializableExtra("health_center_model");
    }

    /**
     * Inventory counts as active when the stored module name contains the substring "inventory",
     * for example "billing,inventory". If extra_setting is empty, is not valid JSON or lacks the
     * key, isNegativeInventoryAllowed stays false.
     */
    private void checkInventory() {
        log.verbose("check inventory");
        SharedPreferences sharedPreferences = App.get().getDefaultAppSharedPreferences();
        String moduleName = sharedPreferences.getString("module_name", "");
        String extraSetting = sharedPreferences.getString("extra_setting", "");
        isInventoryActivated = !TextUtils.isEmpty(moduleName) && moduleName.contains("inventory");
        if (!TextUtils.isEmpty(extraSetting)) {
            try {
                JSONObject jsonObject = new JSONObject(extraSetting);
                isNegativeInventoryAllowed = jsonObject.optBoolean("isNegativeInventoryAllowed", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        batchNoContainer.setVisibility(isInventoryActivated ? View.VISIBLE : View.GONE);
        // Only one of the two quantity watchers is attached, so the total is recomputed once per
        // quantity edit rather than twice.
        if (isInventoryActivated && !isNegativeInventoryAllowed) {
            quantityEditText.addTextChangedListener(negQtyCheckTextWatcher);
        } else {
            quantityEditText.addTextChangedListener(textWatcher);
        }
        mrpEditText.addTextChangedListener(textWatcher);
        discountEditText.addTextChangedListener(textWatcher);
        taxEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Requires a chosen productModel, a non-empty product name and a total text that
     * Utils.isTextToShown accepts. Every field goes through checkStringValidation first, so blank,
     * "null" or "NaN" text becomes "0" before it is stored and parsed.
     */
    @OnClick(R.id.addProductButton)
    public void onAddProductButtonClicked() {
        log.verbose("on add product button clicked");
        final String selectedProductName = productAutoCompleteText.getText().toString();
        final String totalFetchValue = totalEditText.getText().toString();
        if (productModel != null && !TextUtils.isEmpty(selectedProductName) && Utils.isTextToShown(totalFetchValue)) {
            final String mrpValue = checkStringValidation(mrpEditText.getText().toString());
            final String qtyValue = checkStringValidation(quantityEditText.getText().toString());
            final String discountValue = checkStringValidation(discountEditText.getText().toString());
            final String taxValue = checkStringValidation(taxEditText.getText().toString());
            productModel.setMrp(mrpValue);
            productModel.setQuantity(qtyValue);
            productModel.setDiscount(discountValue);
            productModel.setTax(taxValue);
            productModel.setTotal(totalFetchValue);

            final double mrpInDouble = Double.parseDouble(mrpValue);
            final double quantityInDouble = Double.parseDouble(qtyValue);
            final double discountValueInDouble = Double.parseDouble(discountValue);
            final double taxValueInDouble = Double.parseDouble(taxValue);
            // The derived discount and tax amounts come from the same four values and the current
            // discount type that produced the shown total.
            final double discountedPrice = Utils.calculateDiscountPrice(mrpInDouble, quantityInDouble, discountValueInDouble, isDiscountInPercent);
            log.verbose("discounted price: " + discountedPrice);
            final double taxInPrice = Utils.calculateTaxPrice(mrpInDouble, quantityInDouble, discountValueInDouble, taxValueInDouble, isDiscountInPercent);
            log.verbose("tax in price: " + taxInPrice);
            // Derived amounts are stored as text formatted by decimalFormat, together with the
            // discount type used to compute them.
            productModel.setDiscountInPrice(decimalFormat.format(discountedPrice));
            productModel.setTaxInPrice(decimalFormat.format(taxInPrice));
            productModel.setDiscountInPercent(isDiscountInPercent);

            // set batch number
            if (isInventoryActivated && selectedProductInventory != null) {
                productModel.setBatchNumber(selectedProductInventory.batchNumber);
            }

            // NaN values are replaced with 0 so the returned list carries only numbers. These are
            // the same objects held by the spinner adapter, so the change is visible there too.
            if (selectedProductInventory != null) {
                selectedProductInventory.tax = Double.isNaN(selectedProductInventory.tax) ? 0d : selectedProductInventory.tax;
                selectedProductInventory.discount = Double.isNaN(selectedProductInventory.discount) ? 0d : selectedProductInventory.discount;
                selectedProductInventory.mrp = Double.isNaN(selectedProductInventory.mrp) ? 0d : selectedProductInventory.mrp;
            }
            if (productInventoryList != null && productInventoryList.size() != 0) {
                for (ProductInventoryResponse item : productInventoryList) {
                    item.tax = Double.isNaN(item.tax) ? 0d : item.tax;
                    item.discount = Double.isNaN(item.discount) ? 0d : item.discount;
                    item.mrp = Double.isNaN(item.mrp) ? 0d : item.mrp;
                }
            }
            // Attached even when null, which is the case when inventory is off or no fetch has
            // completed.
            productModel.setInventoryList(productInventoryList);
            if (selectedProductInventory != null) {
                // The spinner position is stored rather than the object, so the receiver can index
                // the attached inventory list with it.
                productModel.setSelectedProductInventory(batchNoSpinner.getSelectedItemPosition());
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("selected_product", productModel);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // An empty name resets the whole form. Otherwise the message names the first failing
            // check: e.g. a name typed without choosing a suggestion, with a valid total, reports
            // none_product_selected.
            if (TextUtils.isEmpty(selectedProductName)) {
                clearAllViews();
                showSnackBarWithColor(getString(R.string.empty_product_name), ContextCompat.getColor(this, R.color.red));
            } else {
                showSnackBarWithColor(!Utils.isTextToShown(totalFetchValue) ? getString(R.string.total_error) :
                        getString(R.string.none_product_selected), ContextCompat.getColor(this, R.color.red));
            }
        }
    }

    /**
     * Each setText("") fires the watchers, which recompute the total with blanks as 0. The total
     * is cleared last so it ends empty. productInventoryList and selectedProductInventory are left
     * as they are.
     */
    private void clearAllViews() {
        log.verbose("clear all views");
        batchNoContainer.setVisibility(View.GONE);
        toolbarImageView.setVisibility(View.GONE);
        productAutoCompleteText.setText("");
        productAutoCompleteText.setEnabled(true);
        mrpEditText.setText("");
        quantityEditText.setText("");
        discountEditText.setText("");
        taxEditText.setText("");
        totalEditText.setText("");
        productModel = null;
    }

    /**
     * List order matters: index 0 is the percentage label and index 1 the INR label, matching the
     * position test in the listener below.
     */
    private void initDiscountTypeSpinner() {
        log.verbose(" init discount type spinner");
        final List<String> percentageOrPriceList = new ArrayList<>();
        percentageOrPriceList.add(getString(R.string.percentage));
        percentageOrPriceList.add(getString(R.string.inr));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(AddItemsBillingActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, percentageOrPriceList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        percentageTypeSpinner.setAdapter(spinnerArrayAdapter);
        percentageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recomputes the total immediately so it reflects the new discount type without
                // waiting for another edit.
                isDiscountInPercent = position == 0;
                fetchTotal(isDiscountInPercent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not needed
            }
        });
    }

    /**
     * With inventory on, the search goes to the stock endpoint for the doctor's health center
     * (File.separator is "/" on Android); otherwise it goes to the plain product list. Both URLs
     * end in "?key=" so the search text can follow.
     */
    private void initProductSearchAdapter() {
        log.verbose("init product search adapter");
        String productSearchUrl = isInventoryActivated ? Constants.BASE_URL + "api/inv/stock/" + getDocHealthCenterId() + File.separator + "?key="
                : Constants.BASE_URL + "api/bl/products/?key=";
        ProductListAdapter productListAdapter = new ProductListAdapter(this, R.layout.adapter_specialization_item_row, productSearchUrl);
        productListAdapter.setOnProductClickListener(new ProductListAdapter.OnClickListener() {
            @Override
            public void onViewClicked(SelectedProductModel selectedProductModel) {
                log.verbose("on view clicked: " + selectedProductModel);
                showToolBarIcon(true);
                productModel = selectedProductModel;
                fillProductInformation(selectedProductModel);
                productAutoCompleteText.dismissDropDown();
                if (isInventoryActivated) {
                    fetchInventoryDetail();
                }
            }
        });
        productAutoCompleteText.setAdapter(productListAdapter);
        // A threshold of 1 starts suggestions after the first typed character.
        productAutoCompleteText.setThreshold(1);
    }

    /**
     * While a product is chosen, the toolbar shows a delete icon and the search field is disabled,
     * so the product can only be changed by clearing it first. Passing false hides the icon and
     * re-enables the field.
     */
    private void showToolBarIcon(boolean isVisible) {
        if (isVisible) {
            setToolbarIcon(R.drawable.delete_icon);
        } else {
            toolbarImageView.setVisibility(View.GONE);
        }
        productAutoCompleteText.setEnabled(!isVisible);
    }

    @Override
    protected void onToolbarImageClicked() {
        super.onToolbarImageClicked();
        clearAllViews();
        showToolBarIcon(false);
    }

    /**
     * Does nothing without a chosen product. The progress dialog is shown before the request and
     * hidden in both callbacks. The result is cast unchecked to a list of inventory responses.
     */
    private void fetchInventoryDetail() {
        if (productModel != null) {
            final String doctorHealthCenterId = getDocHealthCenterId();
            showProgressDialog();
            InvoiceRelatedService.get().getProductInventoryRequest(new CallbackInterface() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object productInventoryResponseList) {
                    hideProgressDialog();
                    productInventoryList = (List<ProductInventoryResponse>) productInventoryResponseList;
                    initProductInventorySpinner();
                }

                @Override
                public void onFailure(String error) {
                    hideProgressDialog();
                    log.verbose("error: " + error);
                    showSnackBarWithColor(error, ContextCompat.getColor(AddItemsBillingActivity.this, R.color.red));
                }
            }, doctorHealthCenterId, productModel.getId());
        }
    }

    /**
     * Uses the health center passed in the intent when present. Otherwise it takes the first entry
     * of the stored doctor health center list, and returns null when that list is null.
     */
    private String getDocHealthCenterId() {
        if (healthCenterModel == null) {
            final List<DoctorHealthCenterModel> doctorHealthCenterModelList = DoctorHealthCenterModel.getDoctorHealthCenterList(null);
            if (doctorHealthCenterModelList != null) {
                return doctorHealthCenterModelList.get(0).getDoctorHealthCenterId();
            }
        } else {
            return HealthCenterModel.getDoctorHCIdFromHealthCenterModel(healthCenterModel.id);
        }
        return null;
    }

    /**
     * An empty or null list hides the batch row and drops any selected batch. Example of the stock
     * check below: batches with quantities 0 and -2 have none above zero, so without negative
     * inventory allowed the product is cleared and the row hidden. The adapter is still set on the
     * spinner.
     */
    private void initProductInventorySpinner() {
        log.verbose("init product inventory spinner");
        if (productInventoryList == null || productInventoryList.isEmpty()) {
            batchNoContainer.setVisibility(View.GONE);
            selectedProductInventory = null;
        } else {
            batchNoContainer.setVisibility(View.VISIBLE);
            log.verbose("list: " + productInventoryList);

            // with no batch in stock the product is cleared unless negative inventory is allowed
            boolean isQtyFound = false;
            for (ProductInventoryResponse item : productInventoryList) {
                if (item.quantity > 0) {
                    isQtyFound = true;
                }
            }
            if (!isQtyFound && !isNegativeInventoryAllowed) {
                fillProductInformation(null);
                batchNoContainer.setVisibility(View.GONE);
            }
            // The adapter also receives the negative inventory flag, alongside the same list used
            // for position lookups.
            final BatchNumberAdapter batchNumberAdapter = new BatchNumberAdapter(AddItemsBillingActivity.this,
                    android.R.layout.simple_spinner_item, android.R.id.text1, productInventoryList, isNegativeInventoryAllowed);
            batchNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            batchNoSpinner.setAdapter(batchNumberAdapter);
        }
    }

    /**
     * A null model clears the form and reports that the product quantity is unavailable. Otherwise
     * quantity always starts at "1", and every setText fires the watchers, so the total is
     * recomputed field by field.
     */
    private void fillProductInformation(SelectedProductModel selectedProductModel) {
        log.verbose("fill productModel information");
        if (selectedProductModel != null) {
            final String productName = checkStringValidation(selectedProductModel.getName());
            final String mrp = checkStringValidation(selectedProductModel.getMrp());
            final String qty = "1";
            final String discount = checkStringValidation(selectedProductModel.getDiscount());
            final String tax = checkStringValidation(selectedProductModel.getTax());

            productAutoCompleteText.setText(productName);
            // Focus and cursor go to the end of the product name so the field reads naturally once
            // it is locked.
            productAutoCompleteText.requestFocus();
            productAutoCompleteText.setSelection(selectedProductModel.getName().length());

            mrpEditText.setText(mrp);
            quantityEditText.setText(qty);
            discountEditText.setText(discount);
            taxEditText.setText(tax);
        } else {
            clearAllViews();
            showSnackBarWithColor(getString(R.string.selected_product_qty_na), ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * Called by both text watchers and by the discount type spinner, with the current value of
     * isDiscountInPercent passed as isPercent.
     */
    private void fetchTotal(boolean isPercent) {
        final String mrp = mrpEditText.getText().toString();
        final String qty = quantityEditText.getText().toString();
        final String discount = discountEditText.getText().toString();
        final String tax = taxEditText.getText().toString();
        final double totalPrice = Utils.calculateTotalPrice(Double.parseDouble(checkStringValidation(mrp)),
                Double.parseDouble(checkStringValidation(qty)), Double.parseDouble(checkStringValidation(discount)),
                Double.parseDouble(checkStringValidation(tax)), isPercent);
        // Blank fields count as 0 through checkStringValidation. The "0.##" pattern keeps at most
        // two decimals and one leading digit, so 12.5 shows "12.5" and 0.25 shows "0.25". A
        // zero total is written as "0" directly.
        totalEditText.setText(totalPrice != 0 ? new DecimalFormat("0.##").format(totalPrice) : "0");
    }

    /**
     * Maps empty or null text, and any text containing "null" or "NaN" anywhere, to "0"; anything
     * else is returned unchanged. Examples: "12.5" gives "12.5", "NaN" gives "0", "" gives "0".
     */
    private String checkStringValidation(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("null")) {
                return "0";
            } else {
                if (str.contains("NaN")) {
                    return "0";
                }
                return str;
            }
        } else {
            return "0";
        }
    }

    /**
     * Re-attaches the watcher removed in onStop, mirroring the choice in checkInventory for the
     * quantity field. negQtyCheckTextWatcher is never removed, so it stays attached across stops.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mrpEditText.addTextChangedListener(textWatcher);
        if (!isInventoryActivated || isNegativeInventoryAllowed) {
            quantityEditText.addTextChangedListener(textWatcher);
        }
        discountEditText.addTextChangedListener(textWatcher);
        taxEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Removes only textWatcher. TextView ignores removal of a watcher it does not hold, so the
     * quantity field is unaffected when it uses the stock-capping watcher.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mrpEditText.removeTextChangedListener(textWatcher);
        quantityEditText.removeTextChangedListener(textWatcher);
        discountEditText.removeTextChangedListener(textWatcher);
        taxEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * Pairs six inputs with their icons: each icon fades in while its view has focus and its
     * animation is cleared when focus leaves. The total field's icon is not animated.
     */
    private void setFocusChangeListener() {
        log.verbose("set focus change listener");
        productAutoCompleteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    productIcon.startAnimation(animation);
                } else {
                    productIcon.clearAnimation();
                }
            }
        });

        batchNoSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    batchNoIcon.startAnimation(animation);
                } else {
                    batchNoIcon.clearAnimation();
                }
            }
        });

        mrpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    mrpIcon.startAnimation(animation);
                } else {
                    mrpIcon.clearAnimation();
                }
            }
        });

        quantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    qtyIcon.startAnimation(animation);
                } else {
                    qtyIcon.clearAnimation();
                }
            }
        });

        discountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    discountIcon.startAnimation(animation);
                } else {
                    discountIcon.clearAnimation();
                }
            }
        });

        taxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Animation animation = AnimationUtils.loadAnimation(AddItemsBillingActivity.this, R.anim.image_fade_in);
                    taxIcon.startAnimation(animation);
                } else {
                    taxIcon.clearAnimation();
                }
            }
        });
    }
}
