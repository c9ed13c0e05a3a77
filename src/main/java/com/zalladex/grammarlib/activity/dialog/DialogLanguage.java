/*
 * Lists the languages through LanguageSelectionAdapter. A tap closes the dialog; if the tapped
 * language differs from the current one, it is stored and made current. If the host is a
 * BaseActivity, that screen is then recreated and content, grades and the search table are
 * invalidated.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.main.LanguageItem;
import com.zalladex.grammarlib.activity.main.LanguageSelectionAdapter;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.SearchDAO;

import java.util.List;

/**
 * Picks one of the app's languages. A change applies at once, as on the first-run language page:
 * the language is stored, the screen comes back in it, and content, grades and search are rebuilt
 * for it.
 */
public class DialogLanguage extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_language, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final List<LanguageItem> languageItemList = LangManager.getInstance().getLanguageItemList(getContext());
        ListView listView = view.findViewById(R.id.ListViewLanguages);
        listView.setAdapter(new LanguageSelectionAdapter(getContext(), languageItemList));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            LanguageItem item = languageItemList.get(position);
            LangManager langManager = LangManager.getInstance();
            // Read before dismiss, since a closed fragment may no longer be attached to its
            // activity.
            FragmentActivity activity = getActivity();
            dismiss();
            // Tapping the current language only closes the dialog.
            if (langManager.getCurrentLanguage().equals(item.id)) return;

            // Stored and made current before the screen is recreated, because
            // BaseActivity.attachBaseContext reads the current language from LangManager.
            PrefManager.getInstance().setAppLanguage(item.id);
            langManager.setCurrentLanguage(item.id);
            // The rebuild happens only for a BaseActivity host; with any other host the language
            // is stored and made current, and nothing else is redone.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).refreshLocale();
                ContentLoader.invalidate();
                GradeManager.invalidate();
                new SearchDAO().recreateTable(activity);
            }
        });
        return view;
    }
}
