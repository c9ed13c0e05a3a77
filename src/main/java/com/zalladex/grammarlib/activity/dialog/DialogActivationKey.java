/*
 * Reads the typed key, turns off Activate while ActivationKeyManager checks it, and in the
 * callback either closes the dialog or turns the button back on with a status line.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ActivationKeyManager;

/**
 * Takes an activation key and has the app's server check it. The dialog closes when the key is
 * accepted; otherwise it says why not and stays open.
 */
public class DialogActivationKey extends AbstractDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_activation_key, container, false);
        // Removes the dialog window's own title bar because the layout has its own. A window
        // feature has to be requested before content is set, and onCreateView runs before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final EditText editKey = view.findViewById(R.id.EditTextActivationKey);
        final TextView tStatus = view.findViewById(R.id.TextViewActivationKeyStatus);
        final Button bActivate = view.findViewById(R.id.ButtonActivate);

        view.findViewById(R.id.ButtonCancel).setOnClickListener(v -> dismiss());
        bActivate.setOnClickListener(v -> {
            String key = editKey.getText().toString().trim();
            // A blank or space-only entry does nothing and shows no status.
            if (key.isEmpty()) return;
            // Stays off until the answer comes back, so a second tap cannot start a second check
            // while the first one runs.
            bActivate.setEnabled(false);
            tStatus.setText(R.string.t_activation_key_checking);
            ActivationKeyManager.getInstance().activate(key, (activated, refused) -> {
                // The answer can arrive after the dialog was closed or its screen went away; in
                // that case nothing is touched.
                if (!isAdded()) return;
                if (activated) {
                    dismiss();
                    return;
                }
                bActivate.setEnabled(true);
                // refused is read only when activated is false: true shows the refused text, false
                // shows the no-connection text.
                tStatus.setText(refused ? R.string.t_activation_key_refused : R.string.t_activation_key_no_connection);
            });
        });
        return view;
    }
}
