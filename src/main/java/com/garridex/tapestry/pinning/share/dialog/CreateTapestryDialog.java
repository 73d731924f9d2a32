/*
 * Builds the form for creating a tapestry: a name field, a spinner listing candidate parent
 * tapestries from the given list, and Create and Cancel buttons. Create rejects a blank name and
 * rejects a name already shown by a child of the selected parent. Otherwise it passes the parent
 * id, the name and the listener to PinningController. Cancel only calls the listener's onDismiss.
 * The same list feeds both the spinner and the duplicate check, so its entries must carry the ids
 * and parent links that the check compares.
 */
package com.garridex.tapestry.pinning.share.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.R;
import com.garridex.tapestry.pinning.share.adapter.PinningSpinnerAdapter;
import com.garridex.tapestry.pinning.share.controller.PinningController;
import com.garridex.tapestry.pinning.share.parser.listener.TapestryCreateListener;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class CreateTapestryDialog extends LinearLayout {

    private ListView pinningListView = null;

    public CreateTapestryDialog(Context context, final ArrayList<CYITapestryInfo> result, final TapestryCreateListener til) {
        super(context);

        setupView(result, til);
    }

    private void setupView(final ArrayList<CYITapestryInfo> result, final TapestryCreateListener til) {
        inflate(getContext(), R.layout.pinning_dialog_create_tapestry, this);

        final EditText inputTapestryName = (EditText) findViewById(R.id.pinning_dialog_new_tapestry_name);
        final Spinner spn = (Spinner) findViewById(R.id.pinning_dialog_parent_tapestry);
        PinningSpinnerAdapter spnAdapter = new PinningSpinnerAdapter(getContext(), R.layout.list_tapstry_item, result, null, -1);
        spn.setAdapter(spnAdapter);

        // Touching the spinner hides the soft keyboard opened for the name field. Returning false
        // leaves the touch unconsumed, so the spinner still opens its dropdown.
        spn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputTapestryName.getWindowToken(), 0);

                return false;
            }
        });

        Button btnDone = (Button) findViewById(R.id.pinning_dialog_done);
        btnDone.setText(R.string.create);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the emptiness test uses the trimmed text. The duplicate check and the
                // create call get the raw text, so "  Books" passes and is compared and sent with
                // its spaces.
                if (!TextUtils.isEmpty(inputTapestryName.getText().toString().trim())) {
                    // The selected spinner entry's _id, narrowed to int, is the parent id for both
                    // the check and the create call.
                    if (isNameDuplicate(result, (int) ((CYITapestryInfo) spn.getSelectedItem())._id, inputTapestryName.getText().toString())) {
                        inputTapestryName.setError(getResources().getText(R.string.tapestry_exists));
                    } else {
                        PinningController pc = new PinningController();
                        pc.createAndRenameTapestry(getContext(), (int) ((CYITapestryInfo) spn.getSelectedItem())._id, inputTapestryName.getText().toString(), til);
                    }

                } else
                    inputTapestryName.setError(getResources().getText(R.string.error_invalid_tapestry_name));
            }
        });

        Button btnCancel = (Button) findViewById(R.id.pinning_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                til.onDismiss();
            }
        });

    }

    /**
     * Scans the whole list and returns true on the first entry whose parent id equals parentID and
     * whose display name, as LauncherModel resolves it, exactly matches tapestryName. The match is
     * case-sensitive, so under a parent with a child shown as "Books", the name "Books" is a
     * duplicate but "books" is not.
     */
    protected boolean isNameDuplicate(ArrayList<CYITapestryInfo> result, int parentID, String tapestryName){
        for (int i = 0; i < result.size(); i++) {
            if ((result.get(i).getBelongs() == parentID) && (LauncherModel.getTapestryDisplayName(getContext(), result.get(i).getTapestryName()).contentEquals(tapestryName))){
                return true;
            }
        }
        return false;
    }
}
