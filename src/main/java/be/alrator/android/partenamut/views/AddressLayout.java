/*
 * Pairs a street field and a postcode field, found by id inside this layout, checks that both are
 * non-empty and copies them into the shared declaration from ScanByPhoneHelper, as the from or to
 * address depending on mType. ensureFields looks the fields up lazily and restores earlier values
 * from that declaration, so it or isAddressValid must run before the getters return non-null. When
 * a field loses focus, or back is pressed while a field was active, the AddressCompletedListener
 * is told the address may be complete.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

public class AddressLayout extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Selects which half of the declaration this layout reads and writes; any value other than
     * TYPE_FROM is treated as the to address.
     */
    public static final int TYPE_FROM = 0;
    public static final int TYPE_TO = 1;

    private int mType;

    private EditText mPostCodeEditText;
    private EditText mStreetEditText;

    /**
     * Last field that gained focus; it is set in onFocusChange and not cleared afterwards.
     */
    private EditText mActiveEditText;

    private AddressCompletedListener mListener;

    private View mDummyView;

    public void setAddressChangedListener(AddressCompletedListener listener) {
        mListener = listener;
    }

    public AddressLayout(Context context, int type, AddressCompletedListener listener) {
        super(context);
        mType = type;
        mListener = listener;

        init();
    }

    /**
     * Layout-inflated instances keep mType at 0, which is TYPE_FROM, and have no listener until
     * setAddressChangedListener is called.
     */
    public AddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public boolean isAddressValid()
    {
        return isAddressValid(true);
    }

    public boolean isAddressValid(boolean showError)
    {
        ensureFields();
        boolean isStreetValid = isFieldValid(mStreetEditText, showError);
        // The && short-circuits, so when the street is empty the postcode is neither checked nor
        // given an error background.
        boolean isAddressValid = isStreetValid && isFieldValid(mPostCodeEditText, showError);

        if(isAddressValid)
        {
            // The declaration is only updated when both fields pass; with no declaration the
            // result is still returned.
            PADeclaration declaration = ScanByPhoneHelper.getInstance().getDeclaration();

            if(declaration!=null)
            {
                if(mType==TYPE_FROM)
                {
                    declaration.setFromStreet(mStreetEditText.getText().toString());
                    declaration.setFromPostCode(mPostCodeEditText.getText().toString());

                } else
                {
                    declaration.setToStreet(mStreetEditText.getText().toString());
                    declaration.setToPostCode(mPostCodeEditText.getText().toString());
                }
            }
        }

        return isAddressValid;
    }

    public void ensureFields()
    {
        // Lookup and restore happen once, so later calls keep the current text instead of
        // reloading it from the declaration.
        if(mStreetEditText==null || mPostCodeEditText==null)
        {
            mStreetEditText = (EditText) findViewById(R.id.form_address_street_edittext);
            mPostCodeEditText = (EditText) findViewById(R.id.form_address_postcode_edittext);

            mPostCodeEditText.setOnFocusChangeListener(this);
            mStreetEditText.setOnFocusChangeListener(this);

            /**
             * restore from previously stored fields in declaration
             */
            PADeclaration declaration = ScanByPhoneHelper.getInstance().getDeclaration();

            if(declaration!=null)
            {
                String street = mType==TYPE_FROM?declaration.getFromStreet():declaration.getToStreet();
                String postCode = mType==TYPE_FROM?declaration.getFromPostCode():declaration.getToPostCode();

                mStreetEditText.setText(street!=null?street:"");
                mPostCodeEditText.setText(postCode!=null?postCode:"");
            }
        }
    }

    private boolean isFieldValid(EditText edit, boolean withEffect)
    {
        // Any character counts, so a single space passes; the background switches between the
        // normal and error drawables.
        boolean isValid = edit.length() > 0;

        if(withEffect)
        {
            edit.setBackgroundResource(isValid?R.drawable.background_edittext_form:R.drawable.background_edittext_form_error);
        }

        return isValid;
    }

    public String getFullAddress()
    {
       // This shows errors and writes to the declaration as a side effect; street "Main 1" and
       // postcode "1000" give "Main 1, 1000 " with a trailing space.
       if(isAddressValid())
       {
           return mStreetEditText.getText().toString()+", "+mPostCodeEditText.getText().toString() + " ";

       } else
       {
           return null;
       }
    }

    public EditText getStreetEditText() {
        return mStreetEditText;
    }

    public EditText getPostCodeEditText() {
        return mPostCodeEditText;
    }

    private void init() {

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The key action is not checked, so both the down and up events of one back press arrive
        // here. Clearing focus also fires onFocusChange, so the listener can be called several
        // times per press. The event is still passed to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mActiveEditText != null) {
                mActiveEditText.clearFocus();

                if (getParent() != null && getParent() instanceof LinearLayout)
                {
                    ((LinearLayout)getParent()).requestFocus();
                }

                mListener.onAddressCompleted(this);

                Log.i("AddressLayout", "Need to compute address");
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Back is consumed only while the view itself holds focus, which it then loses; otherwise
        // false lets normal handling continue.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view.hasFocus()) {
                view.clearFocus();

                return true;
            }
        }

        return false;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The cast holds because ensureFields registers this listener only on the two
            // EditTexts.
            mActiveEditText = (EditText) view;

        } else {
            mListener.onAddressCompleted(this);
        }
    }

    public interface AddressCompletedListener {
        void onAddressCompleted(AddressLayout addressLayout);
    }
}
