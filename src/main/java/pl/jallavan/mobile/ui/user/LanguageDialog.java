package pl.jallavan.mobile.ui.user;

import java.util.ArrayList;
import java.util.Arrays;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;

/**
 * Shows the languages the app offers, with the current one checked.
 */
public class LanguageDialog {
    private final DialogFragmentActivity activity;
    private final int requestCode;

    public LanguageDialog(DialogFragmentActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * A null language checks no row.
     */
    public void show(LanguagePreferences.Language selected) {
        final ArrayList<LanguagePreferences.Language> languages =
                new ArrayList<LanguagePreferences.Language>(Arrays.asList(LanguagePreferences.Language.values()));
        LanguageDialogFragment.show(activity, requestCode, activity.getString(R.string.select_language), null,
                languages, languages.indexOf(selected));
    }
}
