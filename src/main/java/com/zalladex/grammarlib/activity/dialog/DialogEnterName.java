/*
 * Fills the field with the current nickname. On OK it trims the text, sets it on the user and
 * persists it, then closes; Cancel closes with no change.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.User;

/**
 * Edits the user's nickname. It is set on the app's user (AppLib.getAppUser()) and persisted; an
 * empty entry clears it.
 */
public class DialogEnterName extends AbstractDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_enter_name, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final User user = AppLib.getAppUser();
        final EditText editNick = view.findViewById(R.id.EditTextNickname);
        // Filled only on first creation, so after a rotation the restored field keeps what the
        // user had typed.
        if (savedInstanceState == null && user.getNick() != null) {
            editNick.setText(user.getNick());
        }

        view.findViewById(R.id.ButtonCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.ButtonOk).setOnClickListener(v -> {
            String nick = editNick.getText().toString().trim();
            // Spaces alone count as empty, so an entry of only spaces clears the nickname to null.
            user.setNick(nick.isEmpty() ? null : nick);
            user.persist();
            dismiss();
        });
        return view;
    }
}
